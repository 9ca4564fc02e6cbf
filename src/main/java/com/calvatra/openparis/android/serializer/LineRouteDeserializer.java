/*
 * Reads a route as its line name, color and direction plus an ordered list of map points, one
 * LatLng per text entry in the "coordinates" array, and wraps them in a LineRoute.
 */
package com.calvatra.openparis.android.serializer;

import com.calvatra.openparis.android.model.LineRoute;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Deserializes lines route.
 * Used to translate open data API to {@link com.calvatra.openparis.android.model.LineRoute}.
 *
 */
public class LineRouteDeserializer extends JsonDeserializer<LineRoute> {
    @Override
    public LineRoute deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        ObjectCodec oc = jsonParser.getCodec();
        JsonNode node = oc.readTree(jsonParser);

        String lineName = node.get("name").asText();
        String lineColor = node.get("color").asText();
        int direction = node.get("direction").asInt();
        List<LatLng> coordinates = new ArrayList<LatLng>();
        JsonNode coordinatesNode = node.get("coordinates");
        // Points are added in array order.
        for (Iterator<JsonNode> elements = coordinatesNode.elements(); elements.hasNext(); ) {
            JsonNode coordinateNode = elements.next();
            // Each entry is text of the form "longitude,latitude", so "2.35,48.85" splits into
            // ["2.35", "48.85"] and the point created below is LatLng(48.85, 2.35), with the two
            // values swapped.
            String[] coordinatesSplit = coordinateNode.asText().split(",");
            // An entry without a comma makes index 1 out of bounds, and non-numeric text makes
            // Double.valueOf throw NumberFormatException, so one bad point fails the whole route.
            coordinates.add(new LatLng(Double.valueOf(coordinatesSplit[1]), Double.valueOf(coordinatesSplit[0])));
        }

        return new LineRoute(lineName, lineColor, direction, coordinates);
    }
}
