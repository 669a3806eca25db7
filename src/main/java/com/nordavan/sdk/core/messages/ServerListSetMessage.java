/*
 * Blue "init" message for applied server-list settings. It shows the settings object's simple
 * class name and keeps the account-info URL for receivers, who read it through getAccountInfoUrl.
 */
package com.nordavan.sdk.core.messages;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.nordavan.sdk.core.settings.ServerListSettings;

public class ServerListSetMessage extends BaseMessage {
    private String mAccountInfoUrl;
    private String mClassName;

    public ServerListSetMessage(@NonNull ServerListSettings settings) {
        // Both values are read at construction, so later changes to the settings are not reflected
        // in the message.
        mAccountInfoUrl = settings.getAccountInfoUrl();
        mClassName = settings.getClass().getSimpleName();
    }

    @Override
    protected int getMessageColor() {
        return Color.BLUE;
    }

    @Override
    protected String getAdditionalText() {
        return mClassName;
    }

    public String getAccountInfoUrl() {
        return mAccountInfoUrl;
    }

    @Override
    protected String getMessageTitle() {
        return "init";
    }

    public String getClassName() {
        return mClassName;
    }
}
