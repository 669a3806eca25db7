/*
 * Operating systems, each mapped to a fixed integer id from getValue, e.g. Web is 3.
 */
package com.nordavan.sdk.analytics.common;

public enum DeviceOS {
	iOS(0),
	Android(1),
	Windows8(2),
	Web(3),
	;

	private final int id;
	DeviceOS(int id) {
		this.id = id;
	}
	public int getValue() {
		return id;
	}
}
