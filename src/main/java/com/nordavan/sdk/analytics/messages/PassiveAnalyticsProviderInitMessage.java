/*
 * Message reporting that a passive analytics provider started, shown in a fixed colour with the
 * provider's class simple name. Unlike the other provider init message, it accepts any object
 * rather than only an IAnalyticsProvider.
 */
package com.nordavan.sdk.analytics.messages;

import android.graphics.Color;

import com.nordavan.sdk.core.messages.BaseMessage;

public class PassiveAnalyticsProviderInitMessage extends BaseMessage {
    private final String mProviderName;

    public PassiveAnalyticsProviderInitMessage(Object provider) {
        // A null provider throws here, because getClass is called on it.
        mProviderName = provider.getClass().getSimpleName();
    }

    @Override
    protected int getMessageColor() {
        return Color.parseColor("#C31A7D");
    }

    @Override
    protected String getAdditionalText() {
        return mProviderName;
    }

    @Override
    protected String getMessageTitle() {
        return "Passive Analytics init";
    }
}
