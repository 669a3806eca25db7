/*
 * Stand-in for android.net.http.AndroidHttpClient, which the Android SDK no longer ships: an
 * Apache HTTP client (the served httpclient's DefaultHttpClient) sending the given user agent.
 * Only NetworkRequestQueue's pre-API-9 path uses it.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends DefaultHttpClient {
    private AndroidHttpClient() {
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        // Only the user agent is set; Android's newInstance also sets timeouts.
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
