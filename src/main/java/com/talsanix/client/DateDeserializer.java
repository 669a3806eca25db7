/*
 * Gson deserializer that parses string timestamps into Dates; unparseable text is logged and
 * yields null instead of failing.
 */
package com.talsanix.client;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class DateDeserializer implements com.google.gson.JsonDeserializer {
    @Override
    public final Object deserialize(com.google.gson.JsonElement json, Type typeOfT, com.google.gson.JsonDeserializationContext context) {
        return parseDate(json);
    }

    private static Date parseDate(com.google.gson.JsonElement json){
        Date d = null;
        try {
            // The pattern's Z needs a numeric offset, so only a final Z becomes +0000; an offset
            // like -0500 passes unchanged.
            String dateStr = json.getAsJsonPrimitive().getAsString().replaceAll("Z$", "+0000");
            d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(dateStr);
        }
        catch(ParseException ex){
            PlacerService.logException(ex);
        }
        return d;
    }
}
