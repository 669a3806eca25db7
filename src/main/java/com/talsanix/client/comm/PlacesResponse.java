package com.talsanix.client.comm;

import com.talsanix.client.entities.Place;

/**
 * The server's answer with the user's places.
 */
public class PlacesResponse extends DataResponseBase<Place> {
}
