/*
 * Holds three integer mode constants in an enum with no values; getModes returns a copy so callers
 * cannot alter the shared array.
 */
package com.talsanix.client;

public enum LocationMode {
	;
	public static final int MODE_FIRST = 1;
	public static final int MODE_SECOND = 2;
	public static final int MODE_THIRD = 3;
	private static final int[] MODES = { MODE_FIRST, MODE_SECOND, MODE_THIRD  };
	
	public static int[] getModes() {
		return MODES.clone();
	}
}
