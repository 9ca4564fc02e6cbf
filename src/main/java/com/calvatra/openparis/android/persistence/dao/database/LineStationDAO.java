package com.calvatra.openparis.android.persistence.dao.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.persistence.LineStationsSchedulesDbHelper;
import com.calvatra.openparis.android.persistence.OpenParisDbHelper;
import com.calvatra.openparis.android.persistence.dao.StationDAO;
import com.calvatra.openparis.android.utils.DatabaseStationUtils;
import com.calvatra.openparis.android.utils.DistanceUtils;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dao class to perform CRUD operations on the line station table.
 * 
 */
@EBean(scope = Scope.Singleton)
public class LineStationDAO implements StationDAO<LineStation> {

	/**
	 * Injected root context. Every method builds a new helper from it and closes its database
	 * before returning.
	 */
	@RootContext
	Context context;

	/**
	 * Gets a list of all the line stations.
	 * 
	 * @return all the line stations
	 */
	@Override
	public synchronized List<LineStation> all() {
		// A limit of -1 adds no LIMIT clause, so every row comes back, ordered by name.
		return all(-1);
	}

	/**
	 * Gets a list of the line stations ordered by name.
	 * 
	 * @param maxResult
	 *            the maximum number of line stations, no limit if not greater than 0
	 * @return the line stations
	 */
	@Override
	public synchronized List<LineStation> all(int maxResult) {
		List<LineStation> stations = new ArrayList<LineStation>();
		LineStation station;

		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// A null limit leaves the query unbounded. For example, maxResult 0 or -1 returns all
		// rows, while 20 returns at most 20.
		String limit = null;
		if (maxResult > 0) {
			limit = String.valueOf(maxResult);
		}

		try {
			Cursor cursor = db.query("line_station", null, null, null, null, null, "name", limit);
			try {
				if (cursor.moveToFirst()) {
					do {
						// Rows the mapper turns into null are skipped, so the list can be shorter
						// than the row count.
						station = DatabaseStationUtils.cursorToLineStation(cursor);
						if (station != null) {
							stations.add(station);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				// The cursor is closed in the inner finally, before the database is closed in the
				// outer one.
				cursor.close();
			}
		} finally {
			db.close();
		}
		return stations;
	}

	/**
	 * Gets a line station with the specified id.
	 * 
	 * @param id
	 *            the id of the line station to get
	 * @return the line station with the specified id
	 */
	@Override
	public synchronized LineStation byId(String id) {
		LineStation station = null;

		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selection = "id=?";
		String[] selectionArgs = { id };

		try {
			Cursor cursor = db.query("line_station", null, selection, selectionArgs, null, null, null);
			try {
				// Only the first matching row is used. With no match, the method returns null.
				if (cursor.moveToFirst()) {
					station = DatabaseStationUtils.cursorToLineStation(cursor);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return station;
	}

	/**
	 * Get all the stations from one line with the specified name.
	 * 
	 * @param lineName
	 *            the name of the line
	 * @return a list that contains all the stations from this line
	 */
	public synchronized List<LineStation> byLineName(String lineName) {
		List<LineStation> stations = new ArrayList<LineStation>();
		LineStation station;

		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selection = "line_name=?";
		String[] selectionArgs = { lineName };

		try {
			Cursor cursor = db.query("line_station", null, selection, selectionArgs, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						station = DatabaseStationUtils.cursorToLineStation(cursor);
						if (station != null) {
							stations.add(station);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return stations;
	}

	/**
	 * Get all the stations from one line with the specified name.
	 * 
	 * @param lineName
	 *            the name of the line
	 * @param direction
	 *            the direction of the station
	 * @return a list that contains all the stations from this line
	 */
	public synchronized List<LineStation> byLineName(String lineName, int direction) {
		List<LineStation> stations = new ArrayList<LineStation>();
		LineStation station;

		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selection = "line_name=? AND direction=?";
		// The direction is compared as its decimal text, for example 1 becomes "1".
		String[] selectionArgs = { lineName, String.valueOf(direction) };

		try {
			Cursor cursor = db.query("line_station", null, selection, selectionArgs, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						station = DatabaseStationUtils.cursorToLineStation(cursor);
						if (station != null) {
							stations.add(station);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return stations;
	}

	/**
	 * Replaces all the line stations in persistent storage with the specified ones.
	 * 
	 * @param stationsList
	 *            the line stations to save.
	 * @return the saved line stations
	 */
	@Override
	public synchronized Collection<LineStation> createStations(Collection<LineStation> stationsList) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and all inserts share one transaction. If any step throws, endTransaction
		// runs without setTransactionSuccessful, the whole batch is rolled back, and the
		// previously saved stations remain.
		db.beginTransaction();
		try {
			// Delete the line stations currently saved in the database.
			db.delete("line_station", null, null);

			// Save the new line stations in the database.
			for (LineStation lineStation : stationsList) {
				// A station with an empty or null line name is logged and not inserted, but it
				// still appears in the returned collection.
				if (TextUtils.isEmpty(lineStation.getLine().getLineName())) {
					LogWrapper.debug(getClass(), "The lineStation '" + lineStation.getName()
							+ "' is not saved in the database because its line name is not available.");
				} else {
					ContentValues contentValues = DatabaseStationUtils.lineStationToContentValues(lineStation);
					db.insert("line_station", null, contentValues);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		// Returns the given collection as it was passed, including any stations that were not
		// inserted.
		return stationsList;
	}

	/**
	 * Updates the specified line station in persistent storage.
	 * 
	 * @param lineStation
	 *            the line station to update.
	 * @return the updated line station
	 */
	@Override
	public synchronized LineStation updateStation(LineStation lineStation) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues contentValues = DatabaseStationUtils.lineStationToContentValues(lineStation);

		String selection = "id=?";
		String[] selectionArgs = { lineStation.getId() };

		db.beginTransaction();
		try {
			// Rows are matched by id. If none matches, nothing is written and the station is still
			// returned.
			db.update("line_station", contentValues, selection, selectionArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		return lineStation;
	}

	@Override
	public List<LineStation> allAroundPoint(double latitude, double longitude, int distance) {
		List<LineStation> stations = new ArrayList<LineStation>();
		LineStation station;

		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// The box reaches distance on each side of the point. BETWEEN only matches when its first
		// bound is the smaller one, so each first argument must be the lower value.
		double minLatitude = latitude + DistanceUtils.offsetLatitude(-distance);
		double maxLatitude = latitude + DistanceUtils.offsetLatitude(distance);
		double minLongitude = longitude + DistanceUtils.offsetLongitude(latitude, -distance);
		double maxLongitude = longitude + DistanceUtils.offsetLongitude(latitude, distance);

		// This is a rectangle, not a circle. A station near a corner can be about 1.41 times
		// distance away, for example about 707 for a distance of 500.
		String selection = "(latitude BETWEEN ? AND ?) AND (longitude BETWEEN ? AND ?)";
		String[] selectionArgs = { String.valueOf(minLatitude), String.valueOf(maxLatitude), String.valueOf(minLongitude), String.valueOf(maxLongitude) };

		try {
			Cursor cursor = db.query("line_station", null, selection, selectionArgs, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						station = DatabaseStationUtils.cursorToLineStation(cursor);
						if (station != null) {
							stations.add(station);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return stations;
	}

	/**
	 * Gets the next schedules for the specified period and line station id.
	 * 
	 * @param lineStationId
	 *            the line station to get the next schedules.
	 * @param period
	 *            the period we want the schedules for.
	 * @param timePlot
	 *            the time plot use to get the first schedule.
	 * @param numberOfInterval
	 *            the number of interval associated to the time plot use to get the first schedule.
	 * @return the next schedules, by type of day.
	 */
	public Map<Integer, List<Integer>> getNextSchedules(String lineStationId, int period, int timePlot, int numberOfInterval) {
		Map<Integer, List<Integer>> nextSchedules = new HashMap<Integer, List<Integer>>();

		LineStationsSchedulesDbHelper dbHelper = new LineStationsSchedulesDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// We query only the columns that are useful for the required data.
		List<String> columnsList = new ArrayList<String>();
		columnsList.add("type_of_day");
		// Only the needed columns are read. For example, timePlot 10 and numberOfInterval 3 read
		// std10, std11 and std12. With numberOfInterval 0, only type_of_day is read and the map
		// stays empty.
		for (int i = 0; i < numberOfInterval; i++) {
			columnsList.add("std" + (timePlot + i) % 24);
		}
		String[] columns = columnsList.toArray(new String[columnsList.size()]);

		String selection = "stop_id =? AND period =?";
		String[] selectionArgs = { lineStationId, String.valueOf(period) };

		try {
			Cursor cursor = db.query("final_data", columns, selection, selectionArgs, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						int columnIndex = cursor.getColumnIndex("type_of_day");
						int typeOfDay = cursor.getInt(columnIndex);
						for (int i = 0; i < numberOfInterval; i++) {
							columnIndex = cursor.getColumnIndex("std" + (timePlot + i) % 24);
							int schedule = cursor.getInt(columnIndex);

							// Rows with the same type of day append to one list, in row order and
							// then column order.
							List<Integer> schedulesList = nextSchedules.get(typeOfDay);
							if (schedulesList == null) {
								schedulesList = new ArrayList<Integer>();
								schedulesList.add(schedule);
								nextSchedules.put(typeOfDay, schedulesList);
							} else {
								schedulesList.add(schedule);
							}

						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}

		return nextSchedules;
	}

	/**
	 * Gets the first and last schedules for a line station.
	 * 
	 * @param lineStationId
	 *            the id of the line station.
	 * @param period
	 *            the period.
	 * @return a map that contains the first and last schedule (in time format) associated to the day type.
	 */
	public Map<Integer, List<String>> getFirstAndLastSchedules(String lineStationId, int period) {
		Map<Integer, List<String>> firstAndLastSchedules = new HashMap<Integer, List<String>>();

		LineStationsSchedulesDbHelper dbHelper = new LineStationsSchedulesDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selection = "stop_id =? AND period =?";
		String[] selectionArgs = { lineStationId, String.valueOf(period) };

		try {
			Cursor cursor = db.query("final_stop_timeframe", null, selection, selectionArgs, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						int columnIndex = cursor.getColumnIndex("type_of_day");
						int typeOfDay = cursor.getInt(columnIndex);

						columnIndex = cursor.getColumnIndex("start_time");
						String startTime = cursor.getString(columnIndex);

						columnIndex = cursor.getColumnIndex("end_time");
						String endTime = cursor.getString(columnIndex);

						List<String> times = new ArrayList<String>();
						// Index 0 holds the first time and index 1 the last.
						times.add(formatTime(startTime));
						times.add(formatTime(endTime));

						// If two rows share a type of day, the later row replaces the earlier one.
						firstAndLastSchedules.put(typeOfDay, times);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}

		return firstAndLastSchedules;

	}

	/*
	 * Formats a schedule time to display it to the user. We sometimes have times that are expressed in hours greater than 23.
	 */
	private String formatTime(String time) {
		String formatedTime;
		// Worked examples: "" gives the not-available text, "5" gives "00:05", "45" gives "00:45",
		// "930" gives "09:30", and "2615" gives "02:15".
		int length = time.length();
		if (length < 1) {
			formatedTime = context.getString(R.string.notAvailable);
		} else if (length == 1) {
			formatedTime = "00:0" + time;
		} else if (length == 2) {
			formatedTime = "00:" + time;
		} else {
			// Only four-digit times are checked for an hour above 23. Subtracting 24 can leave a
			// one-digit hour, so "2530" becomes "130", which the next step pads to "0130".
			if (length == 4) {
				Integer hours = Integer.valueOf(time.substring(0, 2));
				if (hours > 23) {
					hours = hours - 24;
					time = hours + time.substring(2);
				}
			}
			if (time.length() == 3) {
				time = "0" + time;
			}
			// The colon goes before the last two digits, the minutes.
			formatedTime = new StringBuilder(time).insert(time.length() - 2, ":").toString();
		}
		return formatedTime;
	}

	/**
	 * Gets the line station nearest to the specified geographic point.
	 * 
	 * @param latitude
	 *            the latitude of the point
	 * @param longitude
	 *            the longitude of the point
	 * @return the nearest line station
	 */
	@Override
	public LineStation getNearestStation(double latitude, double longitude) {
		LineStation station = null;

		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// Ordering by the squared difference in degrees gives the same order as the unsquared one,
		// so no square root is needed.
		String sql = "SELECT *,  ((?-longitude)  * (?-longitude)  + (?-latitude)   * (?-latitude))  As distance FROM line_station ORDER BY distance LIMIT ?";
		String sLatitude = String.valueOf(latitude);
		String sLongitude = String.valueOf(longitude);
		String limit = "1";
		// The argument order must follow the placeholders: longitude twice, then latitude twice,
		// then the limit of one row.
		String[] parameters = { sLongitude, sLongitude, sLatitude, sLatitude, limit };

		try {
			Cursor cursor = db.rawQuery(sql, parameters);
			try {
				if (cursor.moveToFirst()) {
					// Returns null when the table has no rows.
					station = DatabaseStationUtils.cursorToLineStation(cursor);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return station;
	}



}
