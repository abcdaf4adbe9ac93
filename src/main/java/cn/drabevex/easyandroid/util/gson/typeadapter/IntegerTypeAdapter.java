/*
 * Reads an int-typed value from any JSON scalar, booleans as 1 or 0, and returns -1 for JSON null,
 * objects, arrays and values that fail to parse.
 */
package cn.drabevex.easyandroid.util.gson.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerTypeAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL
                || !(reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING)) {
            reader.skipValue();
            return -1;
        }
        try {
            // Fractions fail rather than truncate: both the number 1.5, through nextInt, and the
            // string "1.5", through Integer.parseInt, throw and yield -1, while "42" gives 42.
            return reader.peek() == JsonToken.BOOLEAN ? (reader.nextBoolean() ?1:0) : (reader.peek() == JsonToken.STRING ? Integer.parseInt(reader.nextString()) : reader.nextInt());
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public void write(JsonWriter writer, Number value) throws IOException {
        writer.value(value);
    }
}
