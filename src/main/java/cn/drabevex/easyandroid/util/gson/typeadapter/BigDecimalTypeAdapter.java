/*
 * Reads BigDecimal leniently: a number, a numeric string or a boolean is parsed, while JSON null,
 * an object or an array is consumed with skipValue and yields null, leaving the reader on the
 * following token.
 */
package cn.drabevex.easyandroid.util.gson.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class BigDecimalTypeAdapter extends TypeAdapter<BigDecimal> {

    @Override
    public BigDecimal read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL
                || !(reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING)) {
            reader.skipValue();
            return null;
        }
        try {
            // Booleans become "true" or "false", which the BigDecimal constructor rejects, so they
            // end in the catch and return null, like the string "abc".
            return new BigDecimal(reader.peek() == JsonToken.BOOLEAN ? Boolean.toString(reader.nextBoolean()) : reader.nextString());
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void write(JsonWriter writer, BigDecimal value) throws IOException {
        writer.value(value);
    }
}
