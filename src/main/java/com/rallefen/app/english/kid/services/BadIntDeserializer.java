/*
 * Gson deserializer that reads an integer from any string or number form by parsing it as a float
 * and rounding.
 */
package com.rallefen.app.english.kid.services;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BadIntDeserializer implements JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            String number = element.getAsString();
            // Rounds half up, e.g. "3.6" gives 4 and "2.5" gives 3; text such as "abc" throws a
            // JsonParseException.
            return Math.round(Float.parseFloat(number));
        } catch (NumberFormatException e) {
            throw new JsonParseException(e);
        }
    }
}
