/*
 * Gson deserializer that reads a value as a string and parses it to a Double, turning unparsable
 * text into 0.0.
 */
package com.welvalix.work.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BadDoubleDeserializer implements JsonDeserializer<Double> {

    /**
     * Quoted "2.5" and bare 2.5 both give 2.5. Only NumberFormatException is caught, so "" or
     * "abc" give 0.0 and other exceptions propagate.
     */
    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Double result = 0.0;
        try {
            result = Double.parseDouble(json.getAsString());
        } catch (NumberFormatException e) {
            result = 0.0;
        }
        return result;
    }
}
