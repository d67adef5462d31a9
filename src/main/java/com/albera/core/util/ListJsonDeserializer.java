/*
 * Gson deserializer for List types: it turns a JSON array into an ArrayList, decoding each element
 * with the list's declared element type, and turns any non-array JSON into an empty list.
 */
package com.albera.core.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListJsonDeserializer implements JsonDeserializer<List<?>> {

    @Override
    public List<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            // Requires a parameterized target such as List<Foo>; with a raw List, typeOfT is not a
            // ParameterizedType and this cast throws ClassCastException.
            Type itemType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>(array.size());
            for (int i = 0; i < array.size(); i++) {
                Object item = context.deserialize(array.get(i), itemType);
                list.add(item);
            }
            return list;
        }
        // Objects and primitives give this shared immutable empty list, so callers that try to add
        // to it get an exception.
        return Collections.emptyList();
    }
}
