/*
 * Implements the StationDAO queries once for any single station table; subclasses supply the table
 * name and the row and ContentValues mappings. Reads go through query, which opens a connection
 * per call and maps each row with cursorToStation, while writes open their own writable connection
 * inside a transaction. The methods are synchronized, so calls on one instance never overlap.
 */
package com.calvatra.openparis.android.persistence.dao.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.persistence.OpenParisDbHelper;
import com.calvatra.openparis.android.persistence.dao.StationDAO;
import com.calvatra.openparis.android.utils.DistanceUtils;
import com.googlecode.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * CRUD operations on a table of one station type, whose rows the subclass maps.
 */
abstract class TableStationDAO<T extends Station> implements StationDAO<T> {

	@RootContext
	Context context;

	private final String table;

	TableStationDAO(String table) {
		this.table = table;
	}

	abstract T cursorToStation(Cursor cursor);

	abstract ContentValues stationToContentValues(T station);

	@Override
	public synchronized List<T> all() {
		return all(-1);
	}

	@Override
	public synchronized List<T> all(int maxResult) {
		// LIMIT -1 means no limit.
		return query("SELECT * FROM " + table + " ORDER BY name LIMIT ?", String.valueOf(maxResult > 0 ? maxResult : -1));
	}

	@Override
	public synchronized T byId(String id) {
		// LIMIT 1 stops at the first match, so a duplicate id yields only one row; no match gives
		// null.
		List<T> stations = query("SELECT * FROM " + table + " WHERE id=? LIMIT 1", id);
		return stations.isEmpty() ? null : stations.get(0);
	}

	/**
	 * Replaces all the stations in one transaction.
	 */
	@Override
	public synchronized Collection<T> createStations(Collection<T> stations) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The old rows are deleted inside the transaction, so if an exception interrupts the
			// inserts, endTransaction rolls back and the previous stations remain. An empty
			// collection leaves the table empty. The collection returned is the one passed in, not
			// rows read back.
			db.delete(table, null, null);
			for (T station : stations) {
				db.insert(table, null, stationToContentValues(station));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		return stations;
	}

	@Override
	public synchronized T updateStation(T station) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] selectionArgs = { station.getId() };
		db.beginTransaction();
		try {
			// A station whose id has no row changes nothing, and the station is still returned.
			db.update(table, stationToContentValues(station), "id=?", selectionArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		return station;
	}

	/**
	 * Filters on a box, not a circle, so a station near a corner can be up to about 1.41 times
	 * distance away. The half-sides come from DistanceUtils, and the longitude one depends on the
	 * latitude.
	 */
	@Override
	public synchronized List<T> allAroundPoint(double latitude, double longitude, int distance) {
		// Lower bound first, as BETWEEN needs.
		return query("SELECT * FROM " + table + " WHERE (latitude BETWEEN ? AND ?) AND (longitude BETWEEN ? AND ?)",
				String.valueOf(latitude - DistanceUtils.offsetLatitude(distance)),
				String.valueOf(latitude + DistanceUtils.offsetLatitude(distance)),
				String.valueOf(longitude - DistanceUtils.offsetLongitude(latitude, distance)),
				String.valueOf(longitude + DistanceUtils.offsetLongitude(latitude, distance)));
	}

	@Override
	public synchronized T getNearestStation(double latitude, double longitude) {
		// Longitude degrees are scaled by cos(latitude) so that both axes count the same distance.
		double cosLatitude = Math.cos(Math.toRadians(latitude));
		// Squared distances sort in the same order as distances, so no square root is needed. For
		// example at latitude 60 the factor is 0.25, so a station 1 degree east scores like one
		// 0.5 degree north. An empty table yields null.
		List<T> stations = query(
				"SELECT * FROM " + table + " ORDER BY ((?-longitude) * (?-longitude) * ? + (?-latitude) * (?-latitude)) LIMIT 1",
				String.valueOf(longitude), String.valueOf(longitude), String.valueOf(cosLatitude * cosLatitude),
				String.valueOf(latitude), String.valueOf(latitude));
		return stations.isEmpty() ? null : stations.get(0);
	}

	/*
	 * Runs the query with its bound arguments and maps every row.
	 */
	private List<T> query(String sql, String... selectionArgs) {
		List<T> stations = new ArrayList<T>();
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		// Each call uses a new helper and connection; the finally blocks close the cursor, then
		// the database, even if mapping throws.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			try {
				while (cursor.moveToNext()) {
					stations.add(cursorToStation(cursor));
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return stations;
	}
}
