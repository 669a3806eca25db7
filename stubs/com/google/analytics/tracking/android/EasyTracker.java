// Stand-in for Google Analytics v3's EasyTracker: the one tracker of the app. Besides the hits and
// values that a Tracker keeps, it counts the hits dispatched and the sessions: a session begins when
// the first activity starts and lasts until every started activity has stopped.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    public int dispatchedHits;
    public int startedActivities;
    public int sessions;

    private EasyTracker() {
        super(null);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    /**
     * Only counts the kept hits and never empties hits; Google Analytics uploads them.
     */
    public synchronized void dispatchLocalHits() {
        dispatchedHits = hits.size();
    }

    public synchronized void activityStart(Activity activity) {
        if (startedActivities++ == 0)
            sessions++;
    }

    public synchronized void activityStop(Activity activity) {
        if (startedActivities > 0)
            startedActivities--;
    }
}
