/*
 * Reads a float-typed value from any JSON scalar, with -1f standing for JSON null, objects, arrays
 * and unparseable text; booleans read as 1 or 0.
 */
package cn.drabevex.easyandroid.util.gson.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FloatTypeAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL
                || !(reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING)) {
            reader.skipValue();
            return -1f;
        }
        try {
            if (reader.peek() == JsonToken.BOOLEAN) {
                return reader.nextBoolean() ? 1 : 0;
            }
            // A number token is read as double and narrowed to float, so 0.1 becomes the nearest
            // float; a string such as "abc" throws and yields -1f.
            return reader.peek() == JsonToken.STRING ? Float.parseFloat(reader.nextString()) : (float) reader.nextDouble();
        } catch (Exception e) {
        }
        return -1f;
    }

    @Override
    public void write(JsonWriter writer, Number value) throws IOException {
        writer.value(value);
    }
}
