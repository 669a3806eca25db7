/*
 * Gives Gson the full generic type LinkedList<SkinnyLocation> so a stored GPS history list
 * deserializes with typed elements.
 */
package com.talsanix.client;

import com.google.gson.reflect.TypeToken;
import com.talsanix.client.entities.SkinnyLocation;

import java.util.LinkedList;

final class GpsHistoryListType extends TypeToken<LinkedList<SkinnyLocation>> {
	private StaticModeToggler toggler;

	GpsHistoryListType(StaticModeToggler toggler) { }
}
