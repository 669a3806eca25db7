/*
 * Fixed black info message for an activity start, rendered as "info: Activity Start".
 */
package com.nordavan.sdk.core.messages;

import android.graphics.Color;

public class StartMessage extends BaseMessage {
    @Override
    protected int getMessageColor() {
        return Color.BLACK;
    }

    @Override
    protected String getAdditionalText() {
        return "Activity Start";
    }

    @Override
    protected String getMessageTitle() {
        return "info";
    }
}
