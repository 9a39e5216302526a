// Stand-in for DataFixerUpper's JsonOps: DynamicOps over Gson's JSON tree.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public DataResult<JsonElement> get(JsonElement input, String key) {
        if (!(input instanceof JsonObject object)) return DataResult.error(() -> "Not a JSON object: " + input);
        JsonElement field = object.get(key);
        return field == null ? DataResult.error(() -> "No key " + key + " in " + input) : DataResult.success(field);
    }

    @Override public JsonElement set(JsonElement input, String key, JsonElement value) {
        if (!(input instanceof JsonObject object)) return input;
        JsonObject result = new JsonObject();
        for (var entry : object.entrySet()) result.add(entry.getKey(), entry.getValue());
        result.add(key, value);
        return result;
    }

    @Override public JsonElement createList(Stream<JsonElement> elements) {
        JsonArray array = new JsonArray();
        elements.forEachOrdered(array::add);
        return array;
    }

    @Override public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (!(input instanceof JsonArray array)) return DataResult.error(() -> "Not a JSON array: " + input);
        // A JSON null element stays a JsonNull here, unlike DataFixerUpper's JsonOps, which hands
        // it on as null.
        return DataResult.success(StreamSupport.stream(array.spliterator(), false));
    }

    @Override public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive && primitive.isString()) return DataResult.success(primitive.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override public String toString() { return "JSON"; }
}
