/*
 * Builds Gson instances whose Date fields are parsed by DateDeserializer using the same timestamp
 * pattern.
 */
package com.talsanix.client;

import java.util.Date;

public final class GsonFactory {
    public static com.google.gson.Gson createGson()
    {
        return new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").registerTypeAdapter(Date.class, new DateDeserializer()).create();
    }
}
