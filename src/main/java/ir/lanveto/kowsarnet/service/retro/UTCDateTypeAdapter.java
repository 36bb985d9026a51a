/*
 * Converts Dates to and from JSON strings with the shared DATE_FORMAT pattern, always in UTC and
 * the US locale, so results don't depend on the device's zone or language. Both directions share
 * one SimpleDateFormat, guarded by locks because that class holds mutable state while parsing and
 * formatting.
 */
package ir.lanveto.kowsarnet.service.retro;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UTCDateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private final DateFormat format;

    /**
     * Package-private, so only code in this package can create the adapter.
     */
    UTCDateTypeAdapter() {
        format = new SimpleDateFormat(RetrofitClient.DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    @Override
    public synchronized Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            synchronized (format) {
                return format.parse(json.getAsString());
            }
        } catch (ParseException e) {
            // Unparseable text is reported as Gson's JsonSyntaxException, with the offending
            // string as its message.
            throw new JsonSyntaxException(json.getAsString(), e);
        }
    }


    @Override
    public synchronized JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        synchronized (format) {
            String dateFormatAsString = format.format(src);
            return new JsonPrimitive(dateFormatAsString);
        }
    }

}
