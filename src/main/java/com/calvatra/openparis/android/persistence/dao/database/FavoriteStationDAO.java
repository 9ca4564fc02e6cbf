package com.calvatra.openparis.android.persistence.dao.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.persistence.OpenParisDbHelper;
import com.calvatra.openparis.android.service.AutoStationService;
import com.calvatra.openparis.android.service.BikeStationService;
import com.calvatra.openparis.android.service.LineStationService;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * Store the Favorite stations into database.
 */

@EBean(scope = Scope.Singleton)
public class FavoriteStationDAO {

	/** Station type AUTO used by database operation. */
	private static final int AUTO_STATION_TYPE = 1;
	/** Station type BIKE used by database operation. */
	private static final int BIKE_STATION_TYPE = 2;
	/** Station type LINE used by database operation. */
	private static final int LINE_STATION_TYPE = 3;
	@RootContext
	Context context;
	@Bean
	AutoStationService autoStationService;
	@Bean
	BikeStationService bikeStationService;
	@Bean
	LineStationService lineStationService;

	/**
	 * Count number of favorites stations.
	 * 
	 * @return The number of favorites stations.
	 */
	public synchronized long count() {

		// The count is read as an int and widened to the long return type.
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase dbReadable = dbHelper.getReadableDatabase();

		try {
			int nbFavorites = 0;
			Cursor cursor = dbReadable.rawQuery("SELECT COUNT(*) FROM favorite", null);
			try {
				if (cursor.moveToFirst()) {
					nbFavorites = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
			return nbFavorites;

		} finally {
			dbReadable.close();
		}
	}

	/**
	 * Insert a new favorite Station into database.
	 * 
	 * @param station The station to save.
	 * @see Station
	 */
	public synchronized void add(Station station) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase dbWritable = dbHelper.getWritableDatabase();
		ContentValues stationValues = stationToContentValues(station);

		try {
			// Nothing here checks for an existing row with the same station_id.
			dbWritable.insert("favorite", null, stationValues);
		} finally {
			dbWritable.close();
		}
	}

	/**
	 * Create a new instance of ContentValues that can be passed to an SQL
	 * request.
	 * 
	 * @param station The station.
	 * @see ContentValues
	 */
	private ContentValues stationToContentValues(Station station) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("station_id", station.getId());

		// A station that is none of the three types is stored with type 0. cursorToStation maps 0
		// to no station, so all() leaves that row out.
		int stationType = 0;
		if (station instanceof BikeStation) {
			stationType = BIKE_STATION_TYPE;
		} else if (station instanceof AutoStation) {
			stationType = AUTO_STATION_TYPE;
		} else if (station instanceof LineStation) {
			stationType = LINE_STATION_TYPE;
		}

		contentValues.put("station_type", stationType);

		return contentValues;
	}

	/**
	 * Check if the given station has been saved into database.
	 * 
	 * @param station The station.
	 * @return True if the station has been saved.
	 */
	public synchronized boolean isSaved(Station station) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase dbReadable = dbHelper.getReadableDatabase();

		// Matching uses station_id only. A row with the same id but another station_type also
		// counts as saved.
		String whereClause = "station_id=?";
		String[] whereArgs = new String[] { station.getId() };

		try {
			Cursor cursor = dbReadable.query("favorite", null, whereClause, whereArgs, null, null, null);

			try {
				// Any matching row is enough; the row's contents are not read.
				if (cursor.moveToFirst()) {
					return true;
				}
			} finally {
				cursor.close();
			}
		} finally {
			dbReadable.close();
		}

		return false;
	}

	/**
	 * Delete the specified station from database.
	 * 
	 * @param station The station to delete.
	 */
	public synchronized void delete(Station station) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase dbWritable = dbHelper.getWritableDatabase();
		// Removes every row with this station_id, whatever its station_type.
		String whereClause = "station_id=?";
		String[] whereArgs = new String[] { station.getId() };

		try {
			dbWritable.delete("favorite", whereClause, whereArgs);
		} finally {
			dbWritable.close();
		}
	}

	/**
	 * Get the list of favorite stations from database.
	 * 
	 * @return The Station list.
	 * @see Station
	 */
	public synchronized List<Station> all() {
		List<Station> stations = new ArrayList<Station>();

		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase dbReadable = dbHelper.getReadableDatabase();

		try {
			Cursor cursor = dbReadable.query("favorite", null, null, null, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						Station station = cursorToStation(cursor);
						if (station != null) {
							stations.add(station);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}

		} finally {
			dbReadable.close();
		}

		return stations;
	}

	/**
	 * Create a Station that matches the data identified by the Cursor current
	 * row.
	 * 
	 * @param cursor The cursor.
	 * @return An instance of Station.
	 * @see Station
	 */
	private Station cursorToStation(Cursor cursor) {
		Station station = null;
		if (cursor != null) {
			String stationId = cursor.getString(cursor.getColumnIndex("station_id"));
			int stationType = cursor.getInt(cursor.getColumnIndex("station_type"));

			// These type codes are stored in the favorite table, so their values must stay
			// unchanged for saved rows to resolve.
			if (stationType == AUTO_STATION_TYPE) {
				// byId may return null, for example for an id the service no longer knows; all()
				// drops such results.
				station = autoStationService.byId(stationId);
			} else if (stationType == BIKE_STATION_TYPE) {
				station = bikeStationService.byId(stationId);
			} else if (stationType == LINE_STATION_TYPE) {
				station = lineStationService.byId(stationId);
			}
		}
		return station;
	}
}
