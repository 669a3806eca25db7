package com.evtaria.rest;

/**
 * Retrying version of the {@link BaseRestClient}. A synchronous request is
 * attempted up to three times before it fails.
 */
public class RetryingRestClient extends BaseRestClient {
    private static final int MAX_FIB = 20;

    /**
     * Holds F(0) to F(19): 0, 1, 1, 2, 3, 5, 8 and so on up to 4181, which fits easily in an int.
     */
    private static int[] fibonacciTable = new int[MAX_FIB];

    // precomputed Fibonacci numbers
    static {
        for (int i = 0; i < MAX_FIB; i++) {
            fibonacciTable[i] = (i < 2) ? i : fibonacciTable[i - 2] + fibonacciTable[i - 1];
        }
    }

    public RetryingRestClient(String schemeOnHostPort) {
        this(schemeOnHostPort, new ClientOptions((byte) 0) {});
    }

    private RetryingRestClient(String schemeOnHostPort, ClientOptions opts) {
        super(schemeOnHostPort, opts);
    }

    private void dispatch(RestRequest request, ResponseListener listener) {
        new RequestExecutor(this, listener).run(request);
    }

    private int maxRetries = 3;
    
    /**
     * performs a synchronous request, retrying on errors
     *
     * @return the response, or null if no attempt returned one
     */
    public final RestResponse execute(RestRequest request) throws ResponseException {
        // Attempts run in order. There are at most maxRetries of them, three unless changed.
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < maxRetries; i++) {
            try {
                // The 60000 ms (60 s) timeout is reapplied before every attempt, not just the
                // first.
                setTimeout(60000);
                // This is reset per attempt, so shouldRetry judges only the attempt that just
                // failed.
                startTime = System.currentTimeMillis();
                RestResponse result = send(request.getUrl(), request.getMethod(), request.getBody(), request.getParams());
                // A null result is not returned. It counts as a failed attempt and the loop moves
                // on.
                if (result != null) return result;
            }
            catch (ResponseException e) {
                // The failure is rethrown once shouldRetry refuses or no attempts remain; an
                // allowed retry waits retryDelay first.
                if (!shouldRetry(startTime) || i >= maxRetries - 1) throw e;
                try { // don't flood the server
                    Thread.sleep(retryDelay);
                }
                catch (InterruptedException e1) {
                    // An interrupted sleep ends the retries and rethrows the request's own
                    // exception, with the thread's interrupt flag set again.
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
        // This is reached only when every attempt returned null without throwing.
        return null;
    }

    public final void resetRetries() {
        // This restores the default of three attempts per execute call.
        maxRetries = 3;
    }

    public final void enqueueGet(String url, FormParams params, ResponseListener listener) {
        dispatch(new MethodRequest(url, params), listener);
    }

    public final void enqueuePut(String url, String body, ResponseListener listener) {
        dispatch(new MethodRequest(url, body), listener);
    }
    public final void enqueueBytes(String url, String contentType, byte[] body,
                                   ResponseListener listener) {
        dispatch(new BodyRequest(url, contentType, body), listener);
    }
    public final void enqueuePost(String url, FormParams params, ResponseListener listener) {
        dispatch(new BodyRequest(url, params), listener);
    }
}
