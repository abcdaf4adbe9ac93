/*
 * Reads BigInteger the same lenient way as the BigDecimal adapter: JSON null, objects and arrays
 * are skipped and give null, as does any text the constructor rejects.
 */
package cn.drabevex.easyandroid.util.gson.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigInteger;

public class BigIntegerTypeAdapter extends TypeAdapter<BigInteger> {

    @Override
    public BigInteger read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL
                || !(reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING)) {
            reader.skipValue();
            return null;
        }
        try {
            // Only whole-number text parses: 15 or "15" gives 15, while 1.5, "1e3" and booleans
            // throw in the constructor and return null.
            return new BigInteger(reader.peek() == JsonToken.BOOLEAN ? Boolean.toString(reader.nextBoolean()) : reader.nextString());
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void write(JsonWriter writer, BigInteger value) throws IOException {
        writer.value(value);
    }
}
