/*
 * Reads schedules from the bundled schedules database through LineStationDAO, after copying the
 * asset file to the path the DAO opens. It checks next-schedule values around midnight, the first
 * and last times of one station, and the not-available text for a station that has no schedule
 * data.
 */
package com.calvatra.openparis.android.persistence.dao.database;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.persistence.LineStationsSchedulesDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class LineStationDAOTest {

	@Test
	public void readsSchedulesFromTheAssetDatabase() throws Exception {
		// The DAO's context field supplies the database path, the assets and the strings used
		// below.
		LineStationDAO dao = LineStationDAO_.getInstance_(RuntimeEnvironment.getApplication());
		// Copied where the DAO opens it, as the first launch does.
		File db = dao.context.getDatabasePath(LineStationsSchedulesDbHelper.DATABASE_NAME);
		// The databases folder may not exist yet in a fresh test process, and the copy needs its
		// parent folder.
		db.getParentFile().mkdirs();
		// REPLACE_EXISTING lets the copy succeed when a file is already at that path.
		Files.copy(dao.context.getAssets().open(db.getName()), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// From 23:00, the hours wrap to std0.
		assertEquals(asList(8, 8, 8, 0), dao.getNextSchedules("1001", 1, 23, 4).get(1));
		// Index 2 holds a first time of 05:30 and a last time after midnight, 02:15, left as the
		// clock time rather than as 26:15.
		assertEquals(asList("05:30", "02:15"), dao.getFirstAndLastSchedules("1001", 1).get(2));
		String notAvailable = dao.context.getString(R.string.notAvailable);
		// Station 2901 has no times, so both entries fall back to the notAvailable string.
		assertEquals(asList(notAvailable, notAvailable), dao.getFirstAndLastSchedules("2901", 1).get(3));
	}
}
