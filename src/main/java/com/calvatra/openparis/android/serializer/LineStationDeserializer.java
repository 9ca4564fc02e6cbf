/*
 * Turns one stop record into a LineStation, taking values from its nested "fields" object and
 * reducing the line name and type text to a single Line. LineStationSerializer writes the same
 * shape, and its type codes map back to the same Line.Type here.
 */
package com.calvatra.openparis.android.serializer;

import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.model.LineStation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Deserializes line stations (SUBWAY, BUS...).
 * Used to translate open data API to {@link com.calvatra.openparis.android.model.LineStation}.
 *
 */
public class LineStationDeserializer extends JsonDeserializer<LineStation> {
    @Override
    public LineStation deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        ObjectCodec oc = jsonParser.getCodec();
        JsonNode node = oc.readTree(jsonParser);
        JsonNode fieldsNode = node.get("fields");

        String id = fieldsNode.get("stop_id").asText();
        String name = fieldsNode.get("stop_name").asText().toUpperCase();
        String address = fieldsNode.get("stop_desc").asText();
        // field10 is a two-element array with latitude at index 0 and longitude at index 1.
        double lat = fieldsNode.get("field10").get(0).asDouble();
        double lng = fieldsNode.get("field10").get(1).asDouble();
        JsonNode lineNameNode = fieldsNode.get("line_name");
        // Line name and line type are the only optional values: when absent they become "" and
        // UNKNOWN. Every other key read here must be present.
        String lineName = "";
        if (lineNameNode != null)
            lineName = cleanLineName(lineNameNode.asText());
        JsonNode lineTypeNode = fieldsNode.get("line_type");
        Line.Type lineType = Line.Type.UNKNOWN;
        if (lineTypeNode != null)
            lineType = getLineType(lineTypeNode.asText());
        int direction = fieldsNode.get("direction").asInt();
        String directionName = fieldsNode.get("directionName").asText();

        return new LineStation(id, name, address, lat, lng,
                new Line(lineName, lineType), direction, directionName);
    }

    private String cleanLineName(String lineName) {
        // Some stations are in several lines (separated by ';') => keep the first one
        String[] lineNameOccurences = lineName.split(";");
        // split drops trailing empty strings, so "1;4" gives "1" and "" gives "". ";" gives an
        // empty array, and the length check then returns the input ";" unchanged.
        return lineNameOccurences != null && lineNameOccurences.length >= 1 ? lineNameOccurences[0] : lineName;
    }

    private Line.Type getLineType(String lineType) {
        // The tests run in order and are case-sensitive. Any text containing "BUS" is BUS even if
        // it also holds "M" or "T"; after that, any "M" is SUBWAY, then "RER", then any "T". The
        // serializer's codes "M", "RER" and "T" each reach their own branch, and "" falls through
        // to UNKNOWN.
        return lineType.contains("BUS") ? Line.Type.BUS : (lineType.contains("M") ? Line.Type.SUBWAY
                : (lineType.contains("RER") ? Line.Type.RER : (lineType.contains("T") ? Line.Type.TRAM : Line.Type.UNKNOWN)));
    }
}
