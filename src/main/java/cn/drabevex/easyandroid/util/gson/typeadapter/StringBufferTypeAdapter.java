/*
 * Reads a StringBuffer that is never null: a scalar keeps its text, booleans as "true" or "false",
 * while JSON null, objects, arrays and failed reads give an empty buffer.
 */
package cn.drabevex.easyandroid.util.gson.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringBufferTypeAdapter extends TypeAdapter<StringBuffer> {

    @Override
    public StringBuffer read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL
                || !(reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING)) {
            reader.skipValue();
            return new StringBuffer();
        }
        try {
            return new StringBuffer(reader.peek() == JsonToken.BOOLEAN ? Boolean.toString(reader.nextBoolean()) : reader.nextString());
        } catch (Exception e) {
        }
        return new StringBuffer();
    }

    @Override
    public void write(JsonWriter writer, StringBuffer value) throws IOException {
        // A null buffer is written as JSON null, since the value(String) overload writes null for
        // a null argument.
        writer.value(value == null ? null : value.toString());
    }
}
