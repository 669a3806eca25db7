/*
 * Base for the SDK's log messages. Each subclass supplies a title, a body text and a colour, and
 * getText joins them into one coloured line. logToLogcat writes that line at verbose level under
 * the rumble-sdk tag, and subclasses may override it to pick another level.
 */
package com.nordavan.sdk.core.messages;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.nordavan.sdk.core.common.RumbleLogger;

public abstract class BaseMessage {
    public Spannable getText() {
        // A null title falls back to the concrete class's simple name, and null text becomes an
        // empty string, so a class Foo that returns null for both renders as "Foo: ".
        String messageTitle = (getMessageTitle() == null)
                ? getClass().getSimpleName()
                : getMessageTitle();

        Spannable spannableText = new SpannableString(String.format("%s: %s",
                    messageTitle,
                    (getAdditionalText() == null) ? "" : getAdditionalText()));

        // The span runs from 0 to the full length, so the title and the text share one colour.
        spannableText.setSpan(new ForegroundColorSpan(getMessageColor()),
                0,
                spannableText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableText;
    }

    protected abstract int getMessageColor();
    protected abstract String getAdditionalText();
    protected abstract String getMessageTitle();

    public void logToLogcat() {
        // copy spannable string to logcat
        RumbleLogger.v("rumble-sdk", getText().toString());
    }
}
