/*
 * Ties the shared table DAO logic to the auto_station table, mapping rows and values through the
 * auto-station conversions in DatabaseStationUtils.
 */
package com.calvatra.openparis.android.persistence.dao.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.utils.DatabaseStationUtils;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

/**
 * Dao class to perform CRUD operations on the auto station table.
 */
@EBean(scope = Scope.Singleton)
public class AutoStationDAO extends TableStationDAO<AutoStation> {

	AutoStationDAO() {
		// Every SQL statement in TableStationDAO uses this table name, so it must match the table
		// in the database that OpenParisDbHelper opens.
		super("auto_station");
	}

	@Override
	AutoStation cursorToStation(Cursor cursor) {
		return DatabaseStationUtils.cursorToAutoStation(cursor);
	}

	@Override
	ContentValues stationToContentValues(AutoStation station) {
		return DatabaseStationUtils.autoStationToContentValues(station);
	}
}
