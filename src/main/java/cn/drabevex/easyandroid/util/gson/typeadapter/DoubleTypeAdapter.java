/*
 * Reads a double-typed value from any JSON scalar, returning -1.0 when the value is JSON null, an
 * object or an array, or cannot be parsed; skipValue consumes nested values whole.
 */
package cn.drabevex.easyandroid.util.gson.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL
                || !(reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING)) {
            reader.skipValue();
            return -1.0;
        }
        try {
            if (reader.peek() == JsonToken.BOOLEAN) {
                // Booleans map to 1 for true and 0 for false.
                return reader.nextBoolean() ? 1 : 0;
            }
            // A string is parsed with Double.parseDouble, so "3.5" gives 3.5 while "abc" throws
            // and falls through to -1.0.
            return reader.peek() == JsonToken.STRING ? Double.parseDouble(reader.nextString()) : reader.nextDouble();
        } catch (Exception e) {
        }
        return -1.0;
    }

    @Override
    public void write(JsonWriter writer, Number value) throws IOException {
        writer.value(value);
    }
}
