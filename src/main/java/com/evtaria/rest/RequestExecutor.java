/*
 * Queues requests on one process-wide thread and reports each outcome to this executor's listener.
 * Because the queue is static, requests from all executors run one at a time, in submission order.
 */
package com.evtaria.rest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs requests one after another on the agent's REST thread and hands each outcome to its listener. */
public final class RequestExecutor {
    /**
     * One thread shared by every RequestExecutor, so requests never run in parallel.
     */
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "pg-rest");
            // A daemon thread does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private final RetryingRestClient client;
    private final ResponseListener listener;

    public RequestExecutor(RetryingRestClient client, ResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    public void run(final RestRequest request) {
        QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                RestResponse response;
                // Any exception from the client, checked or not, goes to onError.
                try {
                    response = client.execute(request);
                } catch (Exception e) {
                    listener.onError(e);
                    return;
                }
                // onResponse is outside the try, so an exception thrown by the listener is not
                // reported to its own onError.
                listener.onResponse(response);
            }
        });
    }
}
