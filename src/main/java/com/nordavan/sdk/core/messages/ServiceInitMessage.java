/*
 * Blue "init" message naming a started service by its simple class name. The field is
 * package-visible so that subclasses in this package can reuse it.
 */
package com.nordavan.sdk.core.messages;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.nordavan.sdk.core.common.TestingPurpose;
import com.nordavan.sdk.core.service.BaseService;

public class ServiceInitMessage extends BaseMessage {
    String mClassName;

    /**
     * This constructor leaves the class name null, so getText renders just "init: ".
     */
    @SuppressWarnings("unused")
    @TestingPurpose
    public ServiceInitMessage() {}

    public ServiceInitMessage(@NonNull BaseService service) {
        mClassName = service.getClass().getSimpleName();
    }

    @Override
    protected int getMessageColor() {
        return Color.BLUE;
    }

    @Override
    protected String getAdditionalText() {
        return mClassName;
    }

    @Override
    protected String getMessageTitle() {
        return "init";
    }

    public String getClassName() {
        return mClassName;
    }
}
