package com.talsanix.client;

import java.util.Date;

public final class GsonFactory {
    public static com.google.igson.k createGson()
    {
        // The date pattern must match DateDeserializer's, or dates written here will not parse
        // back.
        return new com.google.igson.r().a("yyyy-MM-dd'T'HH:mm:ss.SSSZ").a().a(Date.class, new DateDeserializer()).b();
    }
}
