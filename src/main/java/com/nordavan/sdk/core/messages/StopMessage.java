/*
 * Fixed black info message for an activity stop, rendered as "info: Activity Stopped".
 */
package com.nordavan.sdk.core.messages;

import android.graphics.Color;

public class StopMessage extends BaseMessage {
    @Override
    protected int getMessageColor() {
        return Color.BLACK;
    }

    @Override
    protected String getAdditionalText() {
        return "Activity Stopped";
    }

    @Override
    protected String getMessageTitle() {
        return "info";
    }
}
