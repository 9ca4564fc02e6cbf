/*
 * Writes a BikeStation as a flat JSON object using the same keys and nesting that
 * BikeStationDeserializer reads. The coordinates go in a "position" object and the last update
 * time is written as a number.
 */
package com.calvatra.openparis.android.serializer;

import com.calvatra.openparis.android.model.BikeStation;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Serializes bike stations (BIKE) to a JSON string.
 *
 */
public class BikeStationSerializer extends JsonSerializer<BikeStation> {
    @Override
    public void serialize(BikeStation bikeStation, JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
            throws IOException, JsonProcessingException {
        jsonGenerator.writeStartObject(); // Open station object

        jsonGenerator.writeStringField("number", bikeStation.getId());
        // This is the name the deserializer left after stripping a leading number and dash or
        // underscore, so "12 - GARE" was stored as "GARE". Such a name usually no longer matches
        // the prefix pattern on reading. That clears the flag, so lastUpdate comes from the stored
        // timestamp rather than the current time.
        jsonGenerator.writeStringField("name", bikeStation.getName());
        jsonGenerator.writeStringField("address", bikeStation.getAddress());
        jsonGenerator.writeObjectFieldStart("position"); // Open position object
        jsonGenerator.writeNumberField("lat", bikeStation.getLat());
        jsonGenerator.writeNumberField("lng", bikeStation.getLng());
        jsonGenerator.writeEndObject(); // Close position object
        jsonGenerator.writeStringField("status", bikeStation.getStatus());
        jsonGenerator.writeBooleanField("bonus", bikeStation.isBonus());
        jsonGenerator.writeBooleanField("banking", bikeStation.isBanking());
        // On reading, these three counts and last_update_timestamp default to 0 when their key is
        // absent. Every other key written here must be present for the reader.
        jsonGenerator.writeNumberField("available_bikes", bikeStation.getNumAvailableBikes());
        jsonGenerator.writeNumberField("available_bike_stands", bikeStation.getNumFreeStands());
        jsonGenerator.writeNumberField("bike_stands", bikeStation.getNumStands());
        // This value is read back only when the deserializer's flag is false for the station.
        jsonGenerator.writeNumberField("last_update_timestamp", bikeStation.getLastUpdate());

        jsonGenerator.writeEndObject(); // Close station object
    }
}
