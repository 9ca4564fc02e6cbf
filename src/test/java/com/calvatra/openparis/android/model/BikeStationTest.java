/*
 * Builds bike stations from a status, bike and stand counts and an age, and checks which State
 * getState returns when more than one of its rules applies.
 */
package com.calvatra.openparis.android.model;

import static org.junit.Assert.assertEquals;

import com.calvatra.openparis.android.model.BikeStation.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BikeStationTest {

	/**
	 * Capacity is bikes plus stands, and the last update is set age milliseconds before now, so an
	 * age of 0 is a reading taken just now.
	 */
	private static State state(String status, int bikes, int stands, long age) {
		return new BikeStation("1", "N", "A", 0, 0, status, false, false, bikes, stands, bikes + stands,
				System.currentTimeMillis() - age).getState();
	}

	// Only the cases where two checks match, so the order decides.
	@Test
	public void getStateFirstMatchingCheckWins() {
		// An age of 200000 ms wins over the CLOSED status; with an age of 0 the same station comes
		// out CLOSE.
		assertEquals(State.OUTDATED, state("CLOSED", 0, 0, 200000));
		assertEquals(State.CLOSE, state("CLOSED", 0, 0, 0));
		// With no bikes and no stands FULL comes out, not EMPTY, so a station with no free stands
		// is FULL whatever its bike count.
		assertEquals(State.FULL, state("OPEN", 0, 0, 0));
		assertEquals(State.FULL, state("OPEN", 1, 0, 0));
		assertEquals(State.EMPTY, state("OPEN", 0, 1, 0));
		assertEquals(State.FEW_BIKES, state("OPEN", 1, 1, 0));
	}

}
