/*
 * Drives the station services against the app's stores: bike synchronisation and single-station
 * refresh per contract, car-share lookups by distance, paging and searching across all station
 * types, and favourites of each type. Each test starts from TestApp.fresh(). storeOneOfEachType
 * fills the bike, car-share and line tables through their own services, and only after that do
 * AllStationsService and FavoriteStationService read those stations back. The fixed stations are
 * fields so that expected lists can be compared by equality.
 */
package com.calvatra.openparis.android.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvatra.openparis.android.TestApp;
import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Station;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class StationServicesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * A last update of 0 is used for this bike station; no test here depends on its age.
	 */
	private final BikeStation bike = new BikeStation("10", "RUE DE RIVOLI", "", 48.85, 2.35, "OPEN", false, false, 1, 1, 2, 0);
	private final AutoStation auto = auto("1", "PARIS/RIVOLI/12", 48.85, 2.35);
	private final LineStation hotel = line("100", "HÔTEL DE VILLE");
	private final LineStation paul = line("101", "SAINT-PAUL");

	/**
	 * The assertions compare whole tables, so every test begins with TestApp.fresh().
	 */
	@Before
	public void freshProcess() throws Exception {
		TestApp.fresh();
	}

	private static AutoStation auto(String id, String name, double lat, double lng) {
		return new AutoStation(id, name, "", 75004, "Paris", lat, lng, 1, 0);
	}

	private static LineStation line(String id, String name) {
		return new LineStation(id, name, "", 48.85, 2.35, new Line("M 1", Line.Type.SUBWAY), 0, "");
	}

	/**
	 * Each type goes through its own service, so the tables are filled separately before any
	 * cross-type query.
	 */
	private void storeOneOfEachType() {
		BikeStationService_.getInstance_(ctx).createStations(asList(bike));
		AutoStationService_.getInstance_(ctx).createStations(asList(auto));
		LineStationService_.getInstance_(ctx).createStations(asList(hotel, paul));
	}

	@Test
	public void synchronisesAContractThenRefreshesOneStation() throws Exception {
		BikeStationService service = BikeStationService_.getInstance_(ctx);
		service.createStations(service.synchroAllStationsDetails("Paris", false));
		// Lyon is synchronised and stored after Paris, so the comparison below shows what is left
		// of the first contract.
		Collection<BikeStation> lyon = service.synchroAllStationsDetails("Lyon", false);
		service.createStations(lyon);
		List<BikeStation> stored = service.all();
		// The table holds the current contract only.
		assertEquals(new HashSet<BikeStation>(lyon), new HashSet<BikeStation>(stored));
		BikeStation station = stored.get(0);
		// The result depends on the stored last update: null while the stored reading is recent, a
		// refreshed station with a positive last update once it has been stored as 0.
		assertNull(service.synchroStationDetails(station.getId()));
		station.setLastUpdate(0);
		service.updateStation(station);
		BikeStation refreshed = service.synchroStationDetails(station.getId());
		assertEquals(station.getId(), refreshed.getId());
		assertTrue(refreshed.getLastUpdate() > 0);
	}

	@Test
	public void findsStationsAroundAPointAndTheNearest() {
		AutoStationService service = AutoStationService_.getInstance_(ctx);
		AutoStation north = auto("1", "N", 48.8593, 2.3522); // 300 m
		AutoStation east = auto("2", "E", 48.8566, 2.35562); // 250 m
		// In the 500 m square around the point, but 630 m away.
		service.createStations(asList(north, east, auto("3", "C", 48.8606, 2.3583), auto("4", "F", 48.88, 2.35)));
		// Station 3 is inside the 500 m square but is dropped by the distance check; station 4, at
		// 48.88, is about 2.6 km north and outside both.
		assertEquals(new HashSet<AutoStation>(asList(north, east)), new HashSet<AutoStation>(service.allAroundPoint(48.8566, 2.3522, 500)));
		// North is stored first, but east wins on distance, about 250 m against 300 m.
		assertEquals(east, service.getNearestStation(48.8566, 2.3522));
	}

	@Test
	public void pagesAndSearchesAllStations() {
		storeOneOfEachType();
		AllStationsService service = AllStationsService_.getInstance_(ctx);
		// Results come in name order across the three types: HÔTEL DE VILLE, PARIS/RIVOLI/12, RUE
		// DE RIVOLI, SAINT-PAUL. Offset 0 with a count of 2 gives the first two, and offset 2 with
		// a count of 50 gives the rest.
		assertEquals(asList(hotel, auto), service.all(0, 2));
		assertEquals(asList(bike, paul), service.all(2, 50));
		// Every word matches, in any order, ignoring case and accents; % and _ are plain characters.
		assertEquals(asList(bike), service.byName("rivoli rue", 0, 50));
		// Both RIVOLI stations match here, and offset 1 skips PARIS/RIVOLI/12, which sorts first.
		assertEquals(asList(bike), service.byName("rivoli", 1, 50));
		assertEquals(asList(hotel), service.byName("hôtel", 0, 50));
		// As a wildcard, % would match every name; taken literally it matches none.
		assertTrue(service.byName("%", 0, 50).isEmpty());
		// As a wildcard, t_p would match the T-P in SAINT-PAUL; taken literally it matches
		// nothing.
		assertTrue(service.byName("t_p", 0, 50).isEmpty());
	}

	@Test
	public void savesAndRemovesFavouritesOfEachType() {
		storeOneOfEachType();
		FavoriteStationService favorites = FavoriteStationService_.getInstance_(ctx);
		// Favourites of all three types are added only after their stations are stored in their
		// own tables.
		favorites.add(bike);
		favorites.add(auto);
		favorites.add(hotel);
		assertEquals(new HashSet<Station>(asList(bike, auto, hotel)), new HashSet<Station>(favorites.all()));
		// Deleting the car-share favourite leaves the bike and line favourites in place.
		favorites.delete(auto);
		assertFalse(favorites.isSaved(auto));
		assertEquals(new HashSet<Station>(asList(bike, hotel)), new HashSet<Station>(favorites.all()));
	}
}
