/*
 * Analytics-specific subtype of the service initialisation message that adds no behaviour, so
 * subscribers can tell analytics service startup apart by its type.
 */
package com.nordavan.sdk.analytics.messages;

import android.support.annotation.NonNull;

import com.nordavan.sdk.core.common.TestingPurpose;
import com.nordavan.sdk.core.messages.ServiceInitMessage;
import com.nordavan.sdk.core.service.BaseService;

public class AnalyticsServiceInitMessage extends ServiceInitMessage {
    public AnalyticsServiceInitMessage(@NonNull BaseService service) {
        super(service);
    }

    /**
     * For tests: relies on the parent's no-argument constructor instead of supplying a service.
     */
    @TestingPurpose
    public AnalyticsServiceInitMessage() {
    }
}
