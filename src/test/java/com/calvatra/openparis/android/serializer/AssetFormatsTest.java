/*
 * Parses the bundled JSON assets with Jackson into the app's model types and checks the data the
 * map depends on. Routes from both route files are read first: their colours must parse and every
 * point must lie in the Paris box, and their keys are collected. Every line station must then have
 * a unique id, a line type that matches its name prefix, a direction of 0 or 1, a route key that
 * exists and a position in Paris. Car-share stations must also lie in Paris, and every contract
 * name must be one ContractDAO has a location for.
 */
package com.calvatra.openparis.android.serializer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.model.Contract;
import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.model.LineRoute;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.persistence.dao.database.ContractDAO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The asset files read through the app's deserializers, as the first launch reads them. */
@RunWith(RobolectricTestRunner.class)
public class AssetFormatsTest {

	/**
	 * The TypeReference decides what Jackson builds; for an abstract Collection that is an
	 * ArrayList, which is why callers can assign the result to a List and add to it.
	 */
	private static <T> T read(String asset, TypeReference<?> type) throws IOException {
		return new ObjectMapper().readValue(RuntimeEnvironment.getApplication().getAssets().open(asset), type);
	}

	// [lat, lng] in station files, "lng,lat" in route files: swapped, a point leaves the Paris area.
	private static boolean inParis(double lat, double lng) {
		// For example (48.85, 2.35) passes, while the swapped pair (2.35, 48.85) already fails on
		// latitude.
		return lat > 48.7 && lat < 49 && lng > 2.2 && lng < 2.5;
	}

	@Test
	public void everyLineStationHasKnownTypeDirectionAndRoute() throws IOException {
		List<LineRoute> routes = read("lines_route.json", new TypeReference<Collection<LineRoute>>() {});
		// Bus routes are appended to the same list, so the key set below covers both files.
		routes.addAll(AssetFormatsTest.<List<LineRoute>>read("bus_lines_route.json", new TypeReference<Collection<LineRoute>>() {}));
		Set<String> routeKeys = new HashSet<>();
		for (LineRoute route : routes) {
			Color.parseColor(route.getLineColor()); // throws on a colour the map cannot draw
			for (LatLng point : route.getCoordinates())
				assertTrue(route.getLineName(), inParis(point.latitude, point.longitude));
			// Both the bare name and name/direction are recorded, so a single set serves the bus
			// check by direction and the check of other lines by name; a BUS 29 route with
			// direction 0 adds "BUS 29" and "BUS 29/0".
			routeKeys.add(route.getLineName());
			routeKeys.add(route.getLineName() + "/" + route.getDirection());
		}
		// ids.add returns false for an id already seen, so a duplicate station fails the assertion
		// below, with the station's id as the failure message.
		Set<String> ids = new HashSet<>();
		List<LineStation> stations = read("ratp_stops_with_routes.json", new TypeReference<Collection<LineStation>>() {});
		for (LineStation station : stations) {
			Line line = station.getLine();
			String name = line.getLineName();
			// the icons and live-schedule URLs tell the type by these name prefixes
			Line.Type type = name.startsWith("BUS ") ? Line.Type.BUS : name.startsWith("M ") ? Line.Type.SUBWAY
					: name.startsWith("RER ") ? Line.Type.RER : name.startsWith("T ") ? Line.Type.TRAM : Line.Type.UNKNOWN;
			// bus lines are drawn per direction, the others with every direction
			String key = type == Line.Type.BUS ? name + "/" + station.getDirection() : name;
			// One assertion covers every rule; the failure message is the station id, which points
			// at the bad entry but not at the rule it broke.
			assertTrue(station.getId(), ids.add(station.getId()) && type != Line.Type.UNKNOWN && line.getLineType() == type
					&& (station.getDirection() == 0 || station.getDirection() == 1) && routeKeys.contains(key)
					&& inParis(station.getLat(), station.getLng()));
		}
	}

	@Test
	public void autoStationsAndContractsParse() throws IOException {
		// The emptiness check keeps an empty file from passing the loop below without checking
		// anything.
		List<AutoStation> autoStations = read("autolib.json", new TypeReference<Collection<AutoStation>>() {});
		assertFalse(autoStations.isEmpty());
		for (AutoStation station : autoStations)
			assertTrue(station.getId(), inParis(station.getLat(), station.getLng()));
		List<Contract> contracts = read("contracts.json", new TypeReference<Collection<Contract>>() {});
		assertFalse(contracts.isEmpty());
		// Each contract name from the asset must be a key of allContractsLocation, otherwise
		// switching to that contract would find no location for it.
		for (Contract contract : contracts)
			assertTrue(contract.getName(), new ContractDAO().allContractsLocation().containsKey(contract.getName()));
	}
}
