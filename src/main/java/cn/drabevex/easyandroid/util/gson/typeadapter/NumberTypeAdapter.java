/*
 * Reads a generic Number from any JSON scalar, booleans as 1 or 0, and returns -1 for JSON null,
 * objects and arrays after skipping them.
 */
package cn.drabevex.easyandroid.util.gson.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NumberTypeAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL
                || !(reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING)) {
            reader.skipValue();
            return -1;
        }
        try {
            // Other scalars are kept as text inside a LazilyParsedNumber, so the number 12 and the
            // string "12" both become a number backed by the text "12".
            return reader.peek() == JsonToken.BOOLEAN ? (reader.nextBoolean()?1:0) : new LazilyParsedNumber(reader.nextString());
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public void write(JsonWriter writer, Number value) throws IOException {
        writer.value(value);
    }
}
