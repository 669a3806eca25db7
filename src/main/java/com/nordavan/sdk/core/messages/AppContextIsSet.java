/*
 * Fixed black info message announcing that the activity context is set, rendered by getText as
 * "info: Activity Context Is Set".
 */
package com.nordavan.sdk.core.messages;

import android.graphics.Color;

public class AppContextIsSet extends BaseMessage {
    @Override
    protected int getMessageColor() {
        return Color.BLACK;
    }

    @Override
    protected String getAdditionalText() {
        return "Activity Context Is Set";
    }

    @Override
    protected String getMessageTitle() {
        return "info";
    }
}
