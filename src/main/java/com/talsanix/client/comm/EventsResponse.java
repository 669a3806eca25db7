package com.talsanix.client.comm;

import com.talsanix.client.entities.Event;

/**
 * The server's answer with the user's events.
 */
public class EventsResponse extends DataResponseBase<Event> {
}
