/*
 * Builds an event-bus message describing one analytics event, keeping the event name and how many
 * providers it was sent to. The inherited message display uses the title, the fixed green colour
 * and the formatted text below.
 */
package com.nordavan.sdk.analytics.messages;

import android.graphics.Color;

import com.nordavan.sdk.core.messages.BaseMessage;

public class AnalyticsEventMessage extends BaseMessage {
    private final String mAnalyticsEventName;
    private final int mTargetProviderCount;

    public AnalyticsEventMessage(String eventName, int targetProviderCount) {
        mAnalyticsEventName = eventName;
        mTargetProviderCount = targetProviderCount;
    }

    @Override
    protected int getMessageColor() {
        return Color.parseColor("#00B274");
    }

    @Override
    protected String getAdditionalText() {
        // For example, the name "Login" and a count of 3 give "'Login' event sent to 3 providers".
        return String.format("'%s' event sent to %s providers", mAnalyticsEventName, mTargetProviderCount);
    }

    @Override
    protected String getMessageTitle() {
        return "Analytics Event";
    }
}
