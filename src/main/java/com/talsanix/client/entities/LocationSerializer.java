/*
 * Turns an Android Location into a flat JSON object under the keys that LocationDeserializer
 * reads. Provider, time, latitude and longitude are always written, while accuracy and speed are
 * written only when the Location has them. Extras are copied only when their values are numbers,
 * booleans or strings.
 */
package com.talsanix.client.entities;

import android.location.Location;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a Location as JSON: provider, time, position, accuracy and speed where it has them, and
 * the number, flag and text extras. LocationDeserializer reads it back.
 */
public class LocationSerializer implements JsonSerializer<Location> {
    @Override
    public JsonElement serialize(Location location, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        // The provider is written even when it is null.
        json.addProperty("provider", location.getProvider());
        json.addProperty("time", location.getTime());
        json.addProperty("lat", location.getLatitude());
        json.addProperty("lon", location.getLongitude());
        // Leaving out an unset accuracy or speed keeps the reader from setting a value that was
        // never measured.
        if (location.hasAccuracy()) {
            json.addProperty("accuracy", location.getAccuracy());
        }
        if (location.hasSpeed()) {
            json.addProperty("speed", location.getSpeed());
        }
        Bundle extras = location.getExtras();
        if (extras != null) {
            JsonObject extrasJson = new JsonObject();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Number covers int, long, float and double alike, and the reader turns every one
                // of them into a float.
                if (value instanceof Number) {
                    extrasJson.addProperty(key, (Number) value);
                } else if (value instanceof Boolean) {
                    extrasJson.addProperty(key, (Boolean) value);
                } else if (value instanceof String) {
                    extrasJson.addProperty(key, (String) value);
                }
            }
            // An empty Bundle still writes an empty "extras" object, so the reader sets an empty
            // Bundle rather than none.
            json.add("extras", extrasJson);
        }
        return json;
    }
}
