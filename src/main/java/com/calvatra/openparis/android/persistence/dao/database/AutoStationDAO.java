package com.calvatra.openparis.android.persistence.dao.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.persistence.OpenParisDbHelper;
import com.calvatra.openparis.android.persistence.dao.StationDAO;
import com.calvatra.openparis.android.utils.DatabaseStationUtils;
import com.calvatra.openparis.android.utils.DistanceUtils;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Dao class to perform CRUD operations on the auto station table.
 */
@EBean(scope = Scope.Singleton)
public class AutoStationDAO implements StationDAO<AutoStation> {

	@RootContext
	Context context;

	@Override
	public synchronized List<AutoStation> all() {
		return all(-1);
	}

	@Override
	public synchronized List<AutoStation> all(int maxResult) {
		// LIMIT -1 means no limit.
		return query("SELECT * FROM auto_station ORDER BY name LIMIT ?", String.valueOf(maxResult > 0 ? maxResult : -1));
	}

	@Override
	public synchronized AutoStation byId(String id) {
		List<AutoStation> stations = query("SELECT * FROM auto_station WHERE id=? LIMIT 1", id);
		return stations.isEmpty() ? null : stations.get(0);
	}

	/**
	 * Replaces all the auto stations in one transaction.
	 */
	@Override
	public synchronized Collection<AutoStation> createStations(Collection<AutoStation> stations) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("auto_station", null, null);
			for (AutoStation station : stations) {
				db.insert("auto_station", null, DatabaseStationUtils.autoStationToContentValues(station));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		return stations;
	}

	@Override
	public synchronized AutoStation updateStation(AutoStation station) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] selectionArgs = { station.getId() };
		db.beginTransaction();
		try {
			db.update("auto_station", DatabaseStationUtils.autoStationToContentValues(station), "id=?", selectionArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		return station;
	}

	@Override
	public synchronized List<AutoStation> allAroundPoint(double latitude, double longitude, int distance) {
		// Lower bound first, as BETWEEN needs.
		return query("SELECT * FROM auto_station WHERE (latitude BETWEEN ? AND ?) AND (longitude BETWEEN ? AND ?)",
				String.valueOf(latitude - DistanceUtils.offsetLatitude(distance)),
				String.valueOf(latitude + DistanceUtils.offsetLatitude(distance)),
				String.valueOf(longitude - DistanceUtils.offsetLongitude(latitude, distance)),
				String.valueOf(longitude + DistanceUtils.offsetLongitude(latitude, distance)));
	}

	@Override
	public synchronized AutoStation getNearestStation(double latitude, double longitude) {
		// Longitude degrees are scaled by cos(latitude) so that both axes count the same distance.
		double cosLatitude = Math.cos(Math.toRadians(latitude));
		List<AutoStation> stations = query(
				"SELECT * FROM auto_station ORDER BY ((?-longitude) * (?-longitude) * ? + (?-latitude) * (?-latitude)) LIMIT 1",
				String.valueOf(longitude), String.valueOf(longitude), String.valueOf(cosLatitude * cosLatitude),
				String.valueOf(latitude), String.valueOf(latitude));
		return stations.isEmpty() ? null : stations.get(0);
	}

	/*
	 * Runs the query with its bound arguments and maps every row.
	 */
	private List<AutoStation> query(String sql, String... selectionArgs) {
		List<AutoStation> stations = new ArrayList<AutoStation>();
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			try {
				while (cursor.moveToNext()) {
					stations.add(DatabaseStationUtils.cursorToAutoStation(cursor));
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
