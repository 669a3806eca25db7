/*
 * Rebuilds an Android Location from the JSON object that LocationSerializer writes, reading the
 * fields by the same keys. Time, latitude and longitude must be present, while provider, accuracy,
 * speed and extras are optional. Every number extra comes back as a float.
 */
package com.talsanix.client.entities;

import android.location.Location;
import android.os.Bundle;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads a Location written by LocationSerializer. Number extras come back as floats, the type the
 * toggler keeps its tolerance in.
 */
public class LocationDeserializer implements JsonDeserializer<Location> {
    @Override
    public Location deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) {
        JsonObject json = element.getAsJsonObject();
        // A missing "provider" key gives a Location with a null provider.
        Location location = new Location(json.has("provider") ? json.get("provider").getAsString() : null);
        // These three keys are required: JsonObject.get returns null for a missing key, so the
        // getAs call throws a NullPointerException.
        location.setTime(json.get("time").getAsLong());
        location.setLatitude(json.get("lat").getAsDouble());
        location.setLongitude(json.get("lon").getAsDouble());
        // Accuracy and speed are set only when their keys exist, so hasAccuracy and hasSpeed stay
        // false for a location written without them.
        if (json.has("accuracy")) {
            location.setAccuracy(json.get("accuracy").getAsFloat());
        }
        if (json.has("speed")) {
            location.setSpeed(json.get("speed").getAsFloat());
        }
        if (json.has("extras")) {
            Bundle extras = new Bundle();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("extras").entrySet()) {
                // Each extra must be a primitive: a nested object or array makes
                // getAsJsonPrimitive throw.
                JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
                if (value.isNumber()) {
                    // An int extra of 3 comes back as 3.0f, and long or double extras lose any
                    // precision beyond a float.
                    extras.putFloat(entry.getKey(), value.getAsFloat());
                } else if (value.isBoolean()) {
                    extras.putBoolean(entry.getKey(), value.getAsBoolean());
                } else {
                    extras.putString(entry.getKey(), value.getAsString());
                }
            }
            location.setExtras(extras);
        }
        return location;
    }
}
