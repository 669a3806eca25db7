/*
 * Carries an opt-out flag as an event-bus message: subscribers read it through isOptout, while the
 * display side shows it in black under an "Info" title.
 */
package com.nordavan.sdk.analytics.messages;

import android.graphics.Color;

import com.nordavan.sdk.core.messages.BaseMessage;

public class OptOutMessage extends BaseMessage {
    private final boolean mOptout;

    public boolean isOptout() {
        return mOptout;
    }

    public OptOutMessage(boolean optOut) {
        mOptout = optOut;
    }

    @Override
    protected int getMessageColor() {
        return Color.BLACK;
    }

    @Override
    protected String getAdditionalText() {
        // Renders as "OptOut set to true" or "OptOut set to false".
        return String.format("OptOut set to %s", mOptout);
    }

    @Override
    protected String getMessageTitle() {
        return "Info";
    }
}
