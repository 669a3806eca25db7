/*
 * Holds a latitude and longitude in public fields that can be changed, with no check on their
 * range.
 */
package com.talsanix.client.entities;

/**
 * A bare latitude and longitude.
 */
public class SkinnyLocation {
    public double lat;
    public double lon;

    public SkinnyLocation(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
