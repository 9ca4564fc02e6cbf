/*
 * Turns one charging-station record into an AutoStation by reading it as a tree and taking every
 * value from its nested "fields" object. AutoStationSerializer writes the same shape, so stored
 * stations come back through this path.
 */
package com.calvatra.openparis.android.serializer;

import com.calvatra.openparis.android.model.AutoStation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Deserializes Auto stations (Autolib).
 * Used to translate open data API to {@link com.calvatra.openparis.android.model.AutoStation}.
 *
 */
public class AutoStationDeserializer extends JsonDeserializer<AutoStation> {
    @Override
    public AutoStation deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        ObjectCodec oc = jsonParser.getCodec();
        JsonNode node = oc.readTree(jsonParser);
        // Every key read below must be present, because JsonNode.get returns null for a missing
        // key and the next call then throws a NullPointerException.
        JsonNode fieldsNode = node.get("fields");

        String id = fieldsNode.get("identifiant_dsp").asText();
        // Upper-casing is idempotent, so a name already written in upper case by the serializer
        // reads back unchanged.
        String name = fieldsNode.get("identifiant_autolib").asText().toUpperCase();
        String street = fieldsNode.get("rue").asText();
        int zipCode = fieldsNode.get("code_postal").asInt();
        String city = fieldsNode.get("ville").asText();
        // The coordinates are a two-element array with latitude at index 0 and longitude at index
        // 1.
        double lat = fieldsNode.get("field13").get(0).asDouble();
        double lng = fieldsNode.get("field13").get(1).asDouble();
        int autolibPlaces = fieldsNode.get("bornes_de_charge_autolib").asInt();
        int otherAutoPlaces = fieldsNode.get("bornes_de_charge_pour_vehicule_tiers").asInt();

        return new AutoStation(id, name, street, zipCode, city, lat, lng, autolibPlaces, otherAutoPlaces);
    }
}
