/*
 * Holds one shared tag string; the private constructor prevents instances.
 */
package com.nordavan.sdk.analytics.common;

public final class Constants {

	public static final String TAG						= "rumble-analytics";

	private Constants() {
	}

}
