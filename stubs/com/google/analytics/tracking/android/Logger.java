// Stand-in for Google Analytics v3's Logger: the log level that GoogleAnalyticsProvider sets.
package com.google.analytics.tracking.android;

public interface Logger {

    enum LogLevel {
        /**
         * The library also has WARNING and ERROR.
         */
        VERBOSE, INFO
    }

    void setLogLevel(LogLevel level);
}
