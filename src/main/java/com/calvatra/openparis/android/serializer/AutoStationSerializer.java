/*
 * Writes an AutoStation as an outer object holding a "fields" object with the same keys
 * AutoStationDeserializer reads, so a station can be stored and later parsed back into the same
 * values.
 */
package com.calvatra.openparis.android.serializer;

import com.calvatra.openparis.android.model.AutoStation;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Serializes auto stations (Autolib) to a JSON string.
 *
 */
public class AutoStationSerializer extends JsonSerializer<AutoStation> {
    @Override
    public void serialize(AutoStation autoStation, JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
            throws IOException, JsonProcessingException {
        jsonGenerator.writeStartObject(); // Open station object
        // The deserializer looks for every value under "fields", so the keys must stay inside this
        // nested object. The two end calls at the bottom must close it before closing the outer
        // object.
        jsonGenerator.writeObjectFieldStart("fields"); // Open fields object

        jsonGenerator.writeStringField("identifiant_dsp", autoStation.getId());
        jsonGenerator.writeStringField("identifiant_autolib", autoStation.getName());
        jsonGenerator.writeStringField("rue", autoStation.getStreet());
        jsonGenerator.writeNumberField("code_postal", autoStation.getZipCode());
        jsonGenerator.writeStringField("ville", autoStation.getCity());
        // Order inside the array carries meaning: the reader takes index 0 as latitude and index 1
        // as longitude, so swapping these two writes swaps the coordinates on reading.
        jsonGenerator.writeArrayFieldStart("field13"); // Open coordinates array
        jsonGenerator.writeNumber(autoStation.getLat());
        jsonGenerator.writeNumber(autoStation.getLng());
        jsonGenerator.writeEndArray(); // Close coordinates array
        jsonGenerator.writeNumberField("bornes_de_charge_autolib", autoStation.getAutolibPlaces());
        jsonGenerator.writeNumberField("bornes_de_charge_pour_vehicule_tiers", autoStation.getOtherAutoPlaces());

        jsonGenerator.writeEndObject(); // Close fields object
        jsonGenerator.writeEndObject(); // Close station object
    }
}
