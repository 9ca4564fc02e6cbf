/*
 * Ties the shared table DAO logic to the bike_station table, mapping rows and values through the
 * bike-station conversions in DatabaseStationUtils.
 */
package com.calvatra.openparis.android.persistence.dao.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.utils.DatabaseStationUtils;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

/**
 * Dao class to perform CRUD operations on the bike station table.
 */
@EBean(scope = Scope.Singleton)
public class BikeStationDAO extends TableStationDAO<BikeStation> {

	BikeStationDAO() {
		// Every SQL statement in TableStationDAO uses this table name, so it must match the table
		// in the database that OpenParisDbHelper opens.
		super("bike_station");
	}

	@Override
	BikeStation cursorToStation(Cursor cursor) {
		return DatabaseStationUtils.cursorToBikeStation(cursor);
	}

	@Override
	ContentValues stationToContentValues(BikeStation station) {
		return DatabaseStationUtils.bikeStationToContentValues(station);
	}
}
