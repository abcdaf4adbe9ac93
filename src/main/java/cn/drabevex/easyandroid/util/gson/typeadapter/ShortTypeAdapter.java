/*
 * Reads a short-typed value from any JSON scalar, booleans as 1 or 0, with -1 for JSON null,
 * objects, arrays and failed parses.
 */
package cn.drabevex.easyandroid.util.gson.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ShortTypeAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL
                || !(reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING)) {
            reader.skipValue();
            return -1;
        }
        try {
            if (reader.peek() == JsonToken.BOOLEAN) {
                return reader.nextBoolean() ? 1 : 0;
            }
            // The two paths differ on range: the string "40000" fails Short.parseShort and gives
            // -1, but the number 40000 is read as int and cast, keeping the low 16 bits, which
            // gives -25536.
            return reader.peek() == JsonToken.STRING ? Short.parseShort(reader.nextString()) : (short) reader.nextInt();
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public void write(JsonWriter writer, Number value) throws IOException {
        writer.value(value);
    }
}
