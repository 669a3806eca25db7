package com.talsanix.client.comm;

/**
 * The server's answer to a monitor report.
 */
public class MonitorResponse extends DataResponseBase<Object> {
}
