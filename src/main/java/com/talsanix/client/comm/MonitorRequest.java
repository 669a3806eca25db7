/*
 * Holds prebuilt JSON text and returns it unchanged from toString.
 */
package com.talsanix.client.comm;

/**
 * The body of a monitor report: the report package's JSON text, sent as it is.
 */
public class MonitorRequest {
    private final String json;

    public MonitorRequest(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
