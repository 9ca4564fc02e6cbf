package com.calvatra.openparis.android.serializer;

import com.calvatra.openparis.android.model.BikeStation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Deserializes the Bike stations.
 * Used to translate open data API to {@link com.calvatra.openparis.android.model.BikeStation}.
 *
 */
public class BikeStationDeserializer extends JsonDeserializer<BikeStation> {
    /**
     * Matches a prefix of 1 to 5 digits, an optional space, '-' or '_', an optional space, then at
     * least one more character. For example, "12 - BASTILLE" gives group 1 "12 - " and leaves
     * "BASTILLE".
     */
    private static final String STATION_ID_PATTERN = "([0-9]{1,5} {0,1}(-|_) {0,1}).+";

    /**
     * Set back to true for each station, and set to false by cleanStationName when the station's
     * name has no numeric prefix. It decides both whether that name is stripped and where its
     * lastUpdate comes from. Jackson shares one instance, so deserialize is synchronized.
     */
    private boolean retrieveFromWebService = true;

    @Override
    public synchronized BikeStation deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        retrieveFromWebService = true;
        ObjectCodec oc = jsonParser.getCodec();
        JsonNode node = oc.readTree(jsonParser);

        JsonNode idNode = node.get("number");
        String id = idNode.asText();
        // The name is cleaned before lastUpdate is chosen. A name without the numeric prefix
        // therefore also switches this station to the stored timestamp.
        String name = cleanStationName(node.get("name").asText());
        String address = node.get("address").asText();
        double lat = node.get("position").get("lat").asDouble();
        double lng = node.get("position").get("lng").asDouble();
        String status = node.get("status").asText();
        boolean bonus = node.get("bonus").asBoolean();
        boolean banking = node.get("banking").asBoolean();
        JsonNode numAvailableBikesNode = node.get("available_bikes");
        // Missing counts default to 0.
        int numAvailableBikes = 0;
        if (numAvailableBikesNode != null)
            numAvailableBikes = numAvailableBikesNode.asInt();
        JsonNode numFreeStandsNode = node.get("available_bike_stands");
        int numFreeStands = 0;
        if (numFreeStandsNode != null)
            numFreeStands = numFreeStandsNode.asInt();
        JsonNode numStandsNode = node.get("bike_stands");
        int numStands = 0;
        if (numStandsNode != null)
            numStands = numStandsNode.asInt();
        // While the flag is set, the parse time in milliseconds is stored and any timestamp in the
        // JSON is ignored. Otherwise last_update_timestamp is read, defaulting to 0.
        long lastUpdate = 0;
        if (retrieveFromWebService)
            lastUpdate = new Date().getTime();
        else {
            JsonNode lastUpdateNode = node.get("last_update_timestamp");
            if (lastUpdateNode != null)
                lastUpdate = lastUpdateNode.asLong();
        }

        return new BikeStation(id, name, address, lat, lng, status, bonus, banking, numAvailableBikes, numFreeStands, numStands, lastUpdate);
    }

    private String cleanStationName(String stationName) {
        if (!retrieveFromWebService)
            return stationName;

        Pattern pattern = Pattern.compile(STATION_ID_PATTERN);
        Matcher matcher = pattern.matcher(stationName);

        if (matcher.matches()) {
            String stationId = matcher.group(1);
            stationName = stationName.substring(stationId.length());
        } else { // Nothing to format
            // This station's name is kept as it is, and its stored timestamp is read.
            retrieveFromWebService = false;
        }

        return stationName.trim();
    }
}
