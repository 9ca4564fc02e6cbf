/*
 * Reads a single JSON value as a Boolean through Jackson's lenient conversion instead of requiring
 * a literal true or false.
 */
package com.calvatra.openparis.android.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * A {@link Boolean} deserializer.
 *
 */
public class BooleanDeserializer extends JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonParser parser, DeserializationContext context) throws IOException, JsonProcessingException {
        // Never returns null: a JSON null or any text other than "true" becomes false, while a
        // non-zero integer becomes true.
        return parser.getValueAsBoolean();
    }
}
