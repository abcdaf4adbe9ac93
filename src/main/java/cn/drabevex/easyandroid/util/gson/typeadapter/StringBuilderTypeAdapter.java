/*
 * Reads a StringBuilder that is never null: numbers and strings keep their text, booleans become
 * "true" or "false", and JSON null, objects, arrays or a failed read give an empty builder.
 */
package cn.drabevex.easyandroid.util.gson.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringBuilderTypeAdapter extends TypeAdapter<StringBuilder> {

    @Override
    public StringBuilder read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL
                || !(reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING)) {
            reader.skipValue();
            return new StringBuilder();
        }
        try {
            return new StringBuilder(reader.peek() == JsonToken.BOOLEAN ? Boolean.toString(reader.nextBoolean()) : reader.nextString());
        } catch (Exception e) {
        }
        return new StringBuilder();
    }

    @Override
    public void write(JsonWriter writer, StringBuilder value) throws IOException {
        // Converting to String first lets the value(String) overload write a null builder as JSON
        // null.
        writer.value(value == null ? null : value.toString());
    }
}
