/*
 * Blue "init" message naming the manager that started. Only the manager's simple class name is
 * kept, so an instance of a class Foo renders as "init: Foo".
 */
package com.nordavan.sdk.core.messages;

import android.graphics.Color;
import android.support.annotation.NonNull;

public class SDKInitMessage extends BaseMessage {
    private String mClassName;

    public SDKInitMessage(@NonNull Object manager) {
        mClassName = manager.getClass().getSimpleName();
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
}
