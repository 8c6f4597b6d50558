/*
 * Reads optional fields from a Gson JsonObject and returns null when the key is absent or holds
 * JSON null; otherwise it converts the element with Gson's getAs accessors. Dates are parsed from
 * ISO-style strings that carry a numeric offset. A parse failure also produces null rather than an
 * exception.
 */
package com.zalsavo.link.helpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class GsonHelper {

    public static Boolean getAsBoolean(final JsonObject jsonObject, final String key) {
        return jsonObject.get(key) != null && !(jsonObject.get(key) instanceof JsonNull) ?
                jsonObject.get(key).getAsBoolean() : null;
    }

    public static Date getAsDateWhenIsoString(final JsonObject jsonObject, final String key) {
        if (jsonObject.get(key) == null || jsonObject.get(key) instanceof JsonNull) {
            return null;
        }

        final String dateAsIsoDate = jsonObject.get(key).getAsString();
        // Strips the colon from the time zone offset so that the "Z" pattern accepts it.
        final SimpleDateFormat javaSucksAtParsingIsoDates =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ") {
                    @Override
                    public Date parse(final String string, final ParsePosition position) {
                        // Only a colon followed by exactly two digits at the very end is removed,
                        // so the offset "+02:00" becomes "+0200" while the colons in the time part
                        // stay.
                        return super.parse(string.replaceFirst(":(?=[0-9]{2}$)", ""),
                                position);
                    }
                };

        // Unparseable text returns null, the same result as a missing key, so callers cannot tell
        // the two apart.
        try {
            return javaSucksAtParsingIsoDates.parse(dateAsIsoDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Integer getAsInteger(final JsonObject jsonObject, final String key) {
        return jsonObject.get(key) != null && !(jsonObject.get(key) instanceof JsonNull) ?
                jsonObject.get(key).getAsInt() : null;
    }

    public static JsonArray getAsJsonArray(final JsonObject jsonObject, final String key) {
        return jsonObject.get(key) != null && !(jsonObject.get(key) instanceof JsonNull) ?
                jsonObject.get(key).getAsJsonArray() : null;
    }

    public static String getAsString(final JsonObject jsonObject, final String key) {
        return jsonObject.get(key) != null && !(jsonObject.get(key) instanceof JsonNull) ?
                jsonObject.get(key).getAsString() : null;
    }

}
