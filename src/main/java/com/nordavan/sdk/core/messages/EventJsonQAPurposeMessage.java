/*
 * Black message that carries a raw JSON string for QA checks. The JSON is reachable only through
 * getJson and never appears in getText.
 */
package com.nordavan.sdk.core.messages;

import android.graphics.Color;

public class EventJsonQAPurposeMessage extends BaseMessage {

    private final String mJsonString;

    public EventJsonQAPurposeMessage(String jsonString) {
        mJsonString = jsonString;
    }

    @Override
    protected int getMessageColor() {
        return Color.BLACK;
    }

    /**
     * The title and text are empty rather than null, so getText yields just ": " instead of
     * falling back to the class name.
     */
    @Override
    protected String getAdditionalText() {
        return "";
    }

    @Override
    protected String getMessageTitle() {
        return "";
    }

    public String getJson() {
        return mJsonString;
    }

}
