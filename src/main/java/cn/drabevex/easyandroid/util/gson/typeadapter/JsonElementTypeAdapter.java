package cn.drabevex.easyandroid.util.gson.typeadapter;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads and writes JsonElement fields as JSON trees, untouched by the lenient number and string
 * adapters registered beside it; a JSON null reads as JsonNull.
 */
public class JsonElementTypeAdapter extends TypeAdapter<JsonElement> {

    @Override
    public JsonElement read(JsonReader reader) throws IOException {
        return TypeAdapters.JSON_ELEMENT.read(reader);
    }

    @Override
    public void write(JsonWriter writer, JsonElement value) throws IOException {
        TypeAdapters.JSON_ELEMENT.write(writer, value);
    }
}
