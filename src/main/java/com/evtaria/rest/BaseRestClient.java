/*
 * The shared HTTP sender for the REST clients. send builds the URL, picks the body from a payload,
 * a plain object or the form params, runs one HttpURLConnection request and returns the status and
 * body text. Subclasses use shouldRetry and retryDelay to decide on retries.
 */
package com.evtaria.rest;

import com.evtaria.core.PgLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sends requests over HttpURLConnection. */
public class BaseRestClient {
    private final String schemeOnHostPort;
    private final ClientOptions options;
    /**
     * Used as both the connect and the read timeout, and as the retry window in shouldRetry.
     */
    private int timeout = 60000;
    /** The wait, in ms, before each retry. */
    protected long retryDelay = 1000;

    public BaseRestClient(String schemeOnHostPort, ClientOptions options) {
        this.schemeOnHostPort = schemeOnHostPort;
        this.options = options;
    }

    /** The connect and read timeout in ms. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** An attempt that failed before its timeout ran out may be retried. */
    protected boolean shouldRetry(long startTime) {
        // For example, with the 60000 ms timeout an attempt started 45 s ago may retry, and one
        // started 61 s ago may not.
        return System.currentTimeMillis() - startTime < timeout;
    }

    /**
     * Sends one request. Form params go in the query of a GET and in the body of other methods. An
     * answer below 500 is returned; a server error, or no answer, throws.
     */
    protected RestResponse send(String url, HttpMethod method, Object body, FormParams params) throws ResponseException {
        // A URL with "://" is used as given; any other URL is a path added to schemeOnHostPort.
        String target = url.contains("://") ? url : schemeOnHostPort + url;
        String query = params == null ? "" : params.toString();
        String contentType = null;
        byte[] data = null;
        // A Payload supplies its own content type and bytes. Any params still go in the query.
        if (body instanceof BodyRequest.Payload) {
            contentType = ((BodyRequest.Payload) body).contentType;
            data = ((BodyRequest.Payload) body).data;
        } else if (body != null) {
            contentType = "text/plain; charset=utf-8";
            data = body.toString().getBytes(StandardCharsets.UTF_8);
        } else if (method != HttpMethod.GET) {
            contentType = "application/x-www-form-urlencoded";
            data = query.getBytes(StandardCharsets.UTF_8);
            query = "";
        }
        // Adds with "&" when the URL already has a query, so a GET of "/x?a=1" with b=2 gets
        // "/x?a=1&b=2".
        if (query.length() > 0) {
            target += (target.indexOf('?') < 0 ? "?" : "&") + query;
        }
        RestResponse response;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method.name());
            if (data != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            int status = connection.getResponseCode();
            // A status of 400 or more reads the error stream, which can be null and then gives a
            // null body.
            response = new RestResponse(status, read(status >= 400 ? connection.getErrorStream() : connection.getInputStream()));
        } catch (IOException e) {
            // No answer at all, so the exception carries no response.
            throw new ResponseException(e.getMessage(), null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Logs url as passed in, so form params added to the query are not in the line.
        PgLogger.INSTANCE.logHttp(method + " " + url + " " + response.getStatusCode());
        // Answers of 500 and up throw, with the response attached, so callers can still read them.
        if (response.getStatusCode() >= 500) {
            throw new ResponseException("Server error " + response.getStatusCode(), response, null);
        }
        return response;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads until the stream returns no more bytes. The body is then decoded as UTF-8, and
            // the stream is always closed.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
