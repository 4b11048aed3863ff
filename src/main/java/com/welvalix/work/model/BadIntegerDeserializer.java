/*
 * Gson deserializer that parses a value's string form to an Integer, turning unparsable text into
 * 0.
 */
package com.welvalix.work.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BadIntegerDeserializer implements JsonDeserializer<Integer> {

    /**
     * "12" gives 12, while "12.5", "" or "abc" throw NumberFormatException and yield 0. Other
     * exceptions are not caught.
     */
    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        int result = 0;
        try {
            result = Integer.parseInt(json.getAsString());
        } catch (NumberFormatException e) {
            result = 0;
        }
        return result;
    }
}
