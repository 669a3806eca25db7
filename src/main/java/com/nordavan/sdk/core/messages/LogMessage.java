/*
 * Log line with a severity: the type picks the colour, the title word and the logcat level, and
 * the text forms the body. The one-argument constructor defaults the type to info.
 */
package com.nordavan.sdk.core.messages;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.nordavan.sdk.core.common.RumbleLogger;

public class LogMessage extends BaseMessage {

    public String getmText() {
        return mText;
    }

    private final String mText;
    /**
     * Expected to be non-null, since every switch below dereferences it.
     */
    private LogType mLogType;

    public LogMessage(@NonNull String text) {
        this(text, LogType.enInfo);
    }

    public LogMessage(@NonNull String text, LogType type) {
        mText = text;
        mLogType = type;
    }

    @Override
    protected int getMessageColor() {
        // Warning is drawn in orange and error in red, while info and verbose both fall through to
        // black.
        switch (mLogType) {
            case enWarning:
                return Color.parseColor("#F58220");
            case enError:
                return Color.RED;
            default:
                return Color.BLACK;
        }
    }

    @Override
    protected String getAdditionalText() {
        return mText;
    }

    @Override
    protected String getMessageTitle() {
        String retVal;
        switch (mLogType) {
            // Verbose has no title of its own and shares this branch, so a verbose message renders
            // as "info: text" but is still logged at verbose level.
            default:
            case enInfo:
                retVal = "info";
                break;
            case enWarning:
                retVal = "warning";
                break;
            case enError:
                retVal = "error";
                break;
        }

        return retVal;
    }

    @Override
    public void logToLogcat() {
        // The logcat level follows the type; for example, LogMessage("disk low", enWarning) logs
        // "warning: disk low" at warning level.
        switch (mLogType) {
            case enInfo:
                RumbleLogger.i("rumble-sdk", getText().toString());
                break;
            case enWarning:
                RumbleLogger.w("rumble-sdk", getText().toString());
                break;
            case enError:
                RumbleLogger.e("rumble-sdk", getText().toString());
                break;
            default:
                RumbleLogger.v("rumble-sdk", getText().toString());
        }
    }

    public enum LogType {
        enVerbose,
        enInfo,
        enWarning,
        enError,
    }
}
