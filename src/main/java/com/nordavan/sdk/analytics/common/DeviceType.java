/*
 * Device kinds, each mapped to a fixed integer id from getValue, e.g. Tablet is 1.
 */
package com.nordavan.sdk.analytics.common;

public enum DeviceType {
	Phone(0),
	Tablet(1),
	Unknown(2),
	;

	private final int id;
	DeviceType(int id) {
		this.id = id;
	}
	public int getValue() {
		return id;
	}
}
