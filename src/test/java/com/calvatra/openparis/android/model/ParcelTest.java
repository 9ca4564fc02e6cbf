/*
 * Writes stations of each subtype and a profile into a Bundle, flattens it into a Parcel and reads
 * it back with the app's class loader. Each Parcelable must come back as its own class with every
 * field intact. The round trip is checked three ways: equality of the restored objects, a value
 * computed from several restored fields, and identical bytes when the original and the copy are
 * both marshalled again. roundTrip and bytes each obtain their own Parcel, so they never share a
 * write position.
 */
package com.calvatra.openparis.android.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bundles go through real bytes and are read back as the app reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

	/**
	 * setDataPosition(0) rewinds the parcel after writing; without it readBundle would start
	 * reading at the end of the data. The Station class loader lets the bundle find the app's
	 * Parcelable classes when it unpacks them.
	 */
	private static Bundle roundTrip(Bundle bundle) {
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return parcel.readBundle(Station.class.getClassLoader());
	}

	/**
	 * The parcel is only marshalled, never read, so no rewind is needed here.
	 */
	private static byte[] bytes(Bundle bundle) {
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		return parcel.marshall();
	}

	@Test
	public void stationsComeBackAsTheirOwnClassWithEveryField() {
		ArrayList<Station> stations = new ArrayList<Station>();
		stations.add(new BikeStation("7", "BASTILLE", "1 rue", 48.85, 2.36, "OPEN", true, false, 3, 4, 7, 1234L));
		stations.add(new LineStation("7", "BASTILLE", "Place", 48.85, 2.37, new Line("M 1", Line.Type.SUBWAY), 1, "Vincennes"));
		stations.add(new AutoStation("7", "PARIS/RIVOLI/12", "12 rue de Rivoli", 75004, "Paris", 48.86, 2.35, 4, 1));
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("stations", stations);

		Bundle back = roundTrip(bundle);
		ArrayList<Station> read = back.getParcelableArrayList("stations");

		// The list comparison uses each station's equals, so a station read back as the wrong
		// subtype or without a field fails here.
		assertEquals(stations, read);
		// The car-share address is put together from street, postcode and city, so this one value
		// shows that all three fields survived the trip.
		assertEquals("12 rue de Rivoli, 75004 Paris", read.get(2).getAddress());
		// Marshalling the copy must give the very same bytes as the original, so nothing is lost
		// or reordered between writing and reading.
		assertArrayEquals(bytes(bundle), bytes(back));
	}

	@Test
	public void profileKeepsItsId() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("profile", new Profile(42, "Work", Arrays.asList("M 1", "BUS 29"), true));

		Profile read = roundTrip(bundle).getParcelable("profile");

		// The id passed to the constructor has to survive the trip, as well as the name, the line
		// names and the activated flag.
		assertEquals(42, read.getId());
		assertEquals("Work", read.getName());
		assertEquals(Arrays.asList("M 1", "BUS 29"), read.getLinesName());
		assertEquals(true, read.isActivated());
	}

}
