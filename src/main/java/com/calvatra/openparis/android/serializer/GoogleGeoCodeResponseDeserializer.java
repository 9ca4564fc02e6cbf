/*
 * Turns a geocoding response into a GoogleGeoCodeResponse holding the status and one
 * GeolocatedObject per entry in "results", built from its formatted address and geometry location.
 * A status other than "OK" yields null, so callers must handle a null result as well as an empty
 * list.
 */
package com.calvatra.openparis.android.serializer;

import com.calvatra.openparis.android.model.GeolocatedObject;
import com.calvatra.openparis.android.model.GoogleGeoCodeResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Deserializes a Google Maps geo code request response.
 * Used to translate Google API to {@link com.calvatra.openparis.android.model.GoogleGeoCodeResponse}.
 *
 */
public class GoogleGeoCodeResponseDeserializer extends JsonDeserializer<GoogleGeoCodeResponse> {
    @Override
    public GoogleGeoCodeResponse deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        ObjectCodec oc = jsonParser.getCodec();
        JsonNode node = oc.readTree(jsonParser);

        // Check status
        String status = null;
        // A missing status is accepted and leaves status null in the returned response; only a
        // status that is present is compared.
        JsonNode statusNode = node.get("status");
        if (statusNode != null) {
            status = statusNode.asText();
            // The comparison is exact and case-sensitive, so "ZERO_RESULTS" or "ok" both make this
            // method return null.
            if (!status.equals("OK"))
                return null;
        }

        // Get all results
        Iterator<JsonNode> resultsNodes = node.get("results").elements();
        if (resultsNodes == null)
            return null;
        // An empty "results" array gives a response with an empty list rather than null.
        ArrayList<GeolocatedObject> geolocatedObjects = new ArrayList<GeolocatedObject>();
        while (resultsNodes.hasNext()) {
            JsonNode resultsNode = resultsNodes.next();
            if (resultsNode != null) {
                String name = resultsNode.get("formatted_address").asText();
                // Each result must carry formatted_address and geometry.location with lat and lng,
                // or the chained get calls throw a NullPointerException.
                double lat = resultsNode.get("geometry").get("location").get("lat").asDouble();
                double lng = resultsNode.get("geometry").get("location").get("lng").asDouble();
                geolocatedObjects.add(new GeolocatedObject(name, lat, lng));
            }
        }

        return new GoogleGeoCodeResponse(status, geolocatedObjects);
    }
}
