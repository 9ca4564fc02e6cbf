/*
 * Writes a LineStation as an outer object holding a "fields" object with the keys
 * LineStationDeserializer reads. The line type becomes a short code that the reader maps back to
 * the same Line.Type.
 */
package com.calvatra.openparis.android.serializer;

import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.model.LineStation;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Serializes line stations (SUBWAY, BUS...) to a JSON string.
 *
 */
public class LineStationSerializer extends JsonSerializer<LineStation> {
    @Override
    public void serialize(LineStation lineStation, JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
            throws IOException, JsonProcessingException {
        jsonGenerator.writeStartObject(); // Open station object
        jsonGenerator.writeObjectFieldStart("fields"); // Open fields object

        jsonGenerator.writeStringField("stop_id", lineStation.getId());
        jsonGenerator.writeStringField("stop_name", lineStation.getName());
        jsonGenerator.writeStringField("stop_desc", lineStation.getAddress());
        // Index 0 must be latitude and index 1 longitude, the order the reader expects.
        jsonGenerator.writeArrayFieldStart("field10"); // Open coordinates array
        jsonGenerator.writeNumber(lineStation.getLat());
        jsonGenerator.writeNumber(lineStation.getLng());
        jsonGenerator.writeEndArray(); // Close coordinates array
        // Only one line name is stored, because the reader already kept just the part before the
        // first ';'.
        jsonGenerator.writeStringField("line_name", lineStation.getLine().getLineName());
        jsonGenerator.writeStringField("line_type", getLineType(lineStation.getLine().getLineType()));
        jsonGenerator.writeNumberField("direction", lineStation.getDirection());
        jsonGenerator.writeStringField("directionName", lineStation.getDirectionName());

        jsonGenerator.writeEndObject(); // Close fields object
        jsonGenerator.writeEndObject(); // Close station object
    }

    /**
     * Each code is chosen so the reader's contains tests, run in the order BUS, M, RER, T, land on
     * the same type. "RER" holds no "M", and "T" holds neither "M" nor "RER", so an earlier test
     * catches none of them.
     */
    private String getLineType(Line.Type lineType) {
        switch (lineType) {
            case BUS:
                return "BUS";
            case SUBWAY:
                return "M";
            case RER:
                return "RER";
            case TRAM:
                return "T";
            default:
                // UNKNOWN is written as an empty string, which matches none of the reader's tests
                // and so reads back as UNKNOWN.
                return "";
        }
    }
}
