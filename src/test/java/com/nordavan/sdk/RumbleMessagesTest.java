/*
 * Checks the SDK's message classes row by row. Each message is posted to RumbleEventBus, then
 * three things are checked: its Spannable text, the single colour span covering that text, and the
 * text and level of the newest entry under the rumble-sdk log tag. A second test checks two Utils
 * helpers, JSONP unwrapping and UTC ISO-8601 formatting. It uses the plain Robolectric runner and
 * a bare Application, so the SDK is not integrated here.
 */
package com.nordavan.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.nordavan.sdk.analytics.messages.AnalyticsEventMessage;
import com.nordavan.sdk.analytics.messages.OptOutMessage;
import com.nordavan.sdk.analytics.messages.PassiveAnalyticsProviderInitMessage;
import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.common.Utils;
import com.nordavan.sdk.core.messages.BaseMessage;
import com.nordavan.sdk.core.messages.LogMessage;
import com.nordavan.sdk.core.messages.ServiceInitMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The SDK's message log, and the text and data rules of its Utils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RumbleMessagesTest {

    @Test
    public void messagesPostedToTheBusHaveTheirTextColourAndLogLevel() {
        // Each row holds the message, its expected text, its span colour and its log level.
        Object[][] cases = {
                {new LogMessage("saved"), "info: saved", Color.BLACK, Log.INFO},
                {new LogMessage("slow", LogMessage.LogType.enWarning), "warning: slow", Color.parseColor("#F58220"), Log.WARN},
                {new LogMessage("failed", LogMessage.LogType.enError), "error: failed", Color.RED, Log.ERROR},
                {new LogMessage("trace", LogMessage.LogType.enVerbose), "info: trace", Color.BLACK, Log.VERBOSE},
                {new AnalyticsEventMessage("Open", 0), "Analytics Event: 'Open' event sent to 0 providers", Color.parseColor("#00B274"), Log.VERBOSE},
                {new PassiveAnalyticsProviderInitMessage("provider"), "Passive Analytics init: String", Color.parseColor("#C31A7D"), Log.VERBOSE},
                {new OptOutMessage(true), "Info: OptOut set to true", Color.BLACK, Log.VERBOSE},
                {new ServiceInitMessage(), "init: ", Color.BLUE, Log.VERBOSE},
        };
        for (Object[] c : cases) {
            BaseMessage message = (BaseMessage) c[0];
            RumbleEventBus.postEvent(message);

            // The text is read after the post, and the newest log entry under the tag is read
            // right after that, so each row checks the entry its own message produced.
            Spannable text = message.getText();
            ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
            assertEquals(c[1], text.toString());
            assertEquals(c[1].toString(), 1, spans.length);
            // Colour, start and end are compared as one array, and the span must run from 0 to the
            // text's full length.
            assertArrayEquals(new int[]{(Integer) c[2], 0, text.length()},
                    new int[]{spans[0].getForegroundColor(), text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])});
            List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("rumble-sdk");
            ShadowLog.LogItem last = logged.get(logged.size() - 1);
            assertEquals(c[1], last.msg);
            assertEquals(c[1].toString(), c[3], last.type);
        }
    }

    @Test
    public void jsonpIsUnwrappedPlainJsonKeptAndTimestampsUtcIso8601() {
        // The leading space, the callback name and its parentheses, the semicolon and the newline
        // are all stripped, leaving the JSON inside.
        assertEquals("{\"a\":[1,2]}", Utils.cleanJsonPSyntax(" accountInfoCallback({\"a\":[1,2]});\n"));
        // Plain JSON comes back unchanged, even when a string value holds parentheses.
        assertEquals("{\"b\":\"(x)\"}", Utils.cleanJsonPSyntax("{\"b\":\"(x)\"}"));
        // 97445006 ms is 1 day (86400000) plus 3 h (10800000), 4 min (240000) and 5006 ms after
        // the epoch, which formats in UTC as 1970-01-02T03:04:05.006Z.
        assertEquals("1970-01-02T03:04:05.006Z", Utils.getTimeStampInISO8601Format(97445006L));
    }
}
