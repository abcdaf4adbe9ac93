/*
 * Reads a long-typed value from any JSON scalar, booleans as 1 or 0, with -1L returned for JSON
 * null, objects, arrays and failed parses.
 */
package cn.drabevex.easyandroid.util.gson.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LongTypeAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL
                || !(reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING)) {
            reader.skipValue();
            return -1L;
        }
        try {
            if (reader.peek() == JsonToken.BOOLEAN) {
                return reader.nextBoolean() ? 1 : 0;
            }
            // Numeric strings are parsed exactly by Long.parseLong, so "9007199254740993" keeps
            // all digits; a value past the long range, such as "99999999999999999999", throws and
            // gives -1L.
            return reader.peek() == JsonToken.STRING ? Long.parseLong(reader.nextString()) : reader.nextLong();
        } catch (Exception e) {
        }
        return -1L;
    }

    @Override
    public void write(JsonWriter writer, Number value) throws IOException {
        writer.value(value);
    }
}
