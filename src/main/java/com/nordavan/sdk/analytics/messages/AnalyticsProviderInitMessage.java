/*
 * Message announcing that an analytics provider finished initialising, posted from
 * BaseAnalyticsProvider.setIsInit; it shows the provider's runtime class simple name in magenta
 * under a fixed title.
 */
package com.nordavan.sdk.analytics.messages;

import android.graphics.Color;

import com.nordavan.sdk.analytics.provider.IAnalyticsProvider;
import com.nordavan.sdk.core.messages.BaseMessage;

public class AnalyticsProviderInitMessage extends BaseMessage {
    private final String mAnalyticsProviderName;

    public AnalyticsProviderInitMessage(IAnalyticsProvider provider) {
        // The name is captured once, at construction, so a GoogleAnalyticsProvider instance yields
        // "GoogleAnalyticsProvider"; a null provider throws here.
        mAnalyticsProviderName = provider.getClass().getSimpleName();
    }

    @Override
    protected int getMessageColor() {
        return Color.MAGENTA;
    }

    @Override
    protected String getAdditionalText() {
        return mAnalyticsProviderName;
    }

    @Override
    protected String getMessageTitle() {
        return "Analytics Provider init";
    }
}
