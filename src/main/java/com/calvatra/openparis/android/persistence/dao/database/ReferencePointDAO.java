package com.calvatra.openparis.android.persistence.dao.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvatra.openparis.android.model.GeolocatedObject;
import com.calvatra.openparis.android.persistence.OpenParisDbHelper;
import com.calvatra.openparis.android.utils.DistanceUtils;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton bean. Every method opens its own helper and closes the database before returning, and
 * the synchronized methods keep one caller at a time on that connection.
 */
@EBean(scope = Scope.Singleton)
public class ReferencePointDAO {

	@RootContext
	Context context;

	/**
	 * Reads every row of geolocated_object in no set order. An empty table gives an empty list,
	 * never null.
	 */
	public synchronized List<GeolocatedObject> all() {
		List<GeolocatedObject> referencePoints = new ArrayList<GeolocatedObject>();

		OpenParisDbHelper stationDbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = stationDbHelper.getReadableDatabase();
		try {
			Cursor cursor = db.query(
					"geolocated_object", //
					null, //
					null, //
					null, //
					null, //
					null, //
					null);//
			try {
				if (cursor.moveToFirst()) {
					// parcours de la liste de résultats
					do {
						GeolocatedObject referencePoint = cursorToGeolocatedObject(cursor);
						if (referencePoint != null) {
							referencePoints.add(referencePoint);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				// The cursor is closed before the database it reads from, which the nested finally
				// blocks guarantee even when reading throws.
				cursor.close();
			}
		} finally {
			db.close();
		}

		return referencePoints;
	}

	/**
	 * Returns 0 when the count query yields no row.
	 */
	public synchronized int count() {
		int count = 0;
		OpenParisDbHelper stationDbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = stationDbHelper.getReadableDatabase();
		try {
			Cursor countCursor = db.rawQuery("SELECT COUNT(*) FROM geolocated_object", null);
			try {
				if (countCursor.moveToFirst()) {
					count = countCursor.getInt(0);
				}
			} finally {
				countCursor.close();
			}
		} finally {
			db.close();
		}
		return count;
	}

	/**
	 * Converts a {@link Cursor} to a {@link GeolocatedObject}.
	 * 
	 * @param cursor
	 *            the {@link Cursor} to convert
	 * @return the equivalent {@link GeolocatedObject} or <code>null</code>, if
	 *         the {@link Cursor} is <code>null</code>
	 */
	private GeolocatedObject cursorToGeolocatedObject(Cursor cursor) {
		// Columns are looked up by name, so a schema rename must be matched here and in
		// geolocatedObjectToContentValues.
		return cursor == null ? null : new GeolocatedObject(//
				cursor.getLong(cursor.getColumnIndex("_id")), //
				cursor.getString(cursor.getColumnIndex("name")), //
				cursor.getDouble(cursor.getColumnIndex("latitude")), //
				cursor.getDouble(cursor.getColumnIndex("longitude")));
	}

	/**
	 * Adds a reference point to the database.
	 * 
	 * @param referencePoint
	 *            the reference point to add
	 * @return the reference point with its database id initialized according
	 *         to the column _id
	 */
	public synchronized GeolocatedObject add(GeolocatedObject referencePoint) {
		OpenParisDbHelper stationDbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = stationDbHelper.getWritableDatabase();

		// _id is left out of the values so SQLite assigns it. The assigned value comes back from
		// insert().
		ContentValues values = geolocatedObjectToContentValues(referencePoint);
		try {
			// insert() returns -1 on failure rather than throwing, and that -1 is what gets stored
			// as the database id.
			long databaseId = db.insert(//
					"geolocated_object", //
					null, //
					values);
			// initialize the database id with the _id value.
			referencePoint.setDatabaseId(databaseId);
		} finally {
			db.close();
		}

		return referencePoint;
	}

	/**
	 * Checks if a reference point exists in the database by name.
	 * 
	 * @param referencePointName
	 * @return true if the reference point already exists, otherwise, return false
	 */
	public synchronized boolean exist(final String referencePointName) {
		boolean isFound = false;

		OpenParisDbHelper stationDbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = stationDbHelper.getReadableDatabase();
		try {
			final String selection = "name=?";
			String[] selectionArgs = new String[] { referencePointName };

			// Equality on the bound name. Any matching row counts, so duplicates still give true.
			Cursor cursor = db.query("geolocated_object", // TABLE FROM
					null, // COLUMNS TO RETURN
					selection, // COLUMNS FOR THE WHERE CLAUSE
					selectionArgs, // VALUES FOR THE WHERE CLAUSE
					null, // DON'T GROUP THE ROWS
					null, // DON'T FILTER BY ROW GROUPS
					null); // SORTING ORDER

			try {
				isFound = cursor.moveToFirst();
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return isFound;
	}

	/**
	 * Converts a {@link GeolocatedObject} to a {@link ContentValues}.
	 * 
	 * @param geolocatedObject
	 *            the {@link GeolocatedObject} to convert
	 * @return the equivalent {@link ContentValues}
	 */
	private ContentValues geolocatedObjectToContentValues(final GeolocatedObject geolocatedObject) {
		ContentValues values = new ContentValues();
		values.put("name", geolocatedObject.getName());
		values.put("latitude", Double.valueOf(geolocatedObject.getLat()));
		values.put("longitude", Double.valueOf(geolocatedObject.getLng()));
		return values;
	}

	/**
	 * Removes a {@link GeolocatedObject} from the database.
	 * 
	 * @param geolocatedObject
	 *            the {@link GeolocatedObject} to remove
	 */
	public synchronized void delete(GeolocatedObject geolocatedObject) {
		OpenParisDbHelper stationDbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = stationDbHelper.getWritableDatabase();

		String where = "_id=?";
		// Matches on _id only, so the object must carry the id set by add() or read by all(); the
		// name plays no part.
		String[] whereArgs = new String[] { String.valueOf(geolocatedObject.getDatabaseId()) };

		try {
			db.delete("geolocated_object", where, whereArgs);
		} finally {
			db.close();
		}
	}

	/**
	 * Returns the first row whose coordinates fall inside the box of plus or minus distance around
	 * (lat, lng). Rows come in no set order and no distance is compared. Gives null when the box
	 * is empty.
	 */
	public GeolocatedObject nearestReferencePoint(final double lat, final double lng, final int distance) {
		GeolocatedObject nearestReferencePoint = null;

		SQLiteDatabase db = new OpenParisDbHelper(context).getReadableDatabase();
		double minLat = lat + DistanceUtils.offsetLatitude(-distance);
		double maxLat = lat + DistanceUtils.offsetLatitude(distance);
		// The longitude offset takes the latitude because the same distance spans a different
		// longitude width at each latitude.
		double minLng = lng + DistanceUtils.offsetLongitude(lat, -distance);
		double maxLng = lng + DistanceUtils.offsetLongitude(lat, distance);

		// BETWEEN includes both bounds, so points exactly on the box edge match.
		String selection = "(latitude BETWEEN ? AND ?) AND " + //
				"(longitude BETWEEN ? AND ?)";

		String[] selectionArgs = new String[] {//
		String.valueOf(minLat), String.valueOf(maxLat), String.valueOf(minLng), String.valueOf(maxLng) };

		try {
			Cursor cursor = db.query("geolocated_object", // TABLE FROM
					null, // COLUMNS TO RETURN
					selection, // COLUMNS FOR THE WHERE CLAUSE
					selectionArgs, // VALUES FOR THE WHERE CLAUSE
					null, // DON'T GROUP THE ROWS
					null, // DON'T FILTER BY ROW GROUPS
					null); // SORTING ORDER
			try {
				if (cursor.moveToFirst()) {
					nearestReferencePoint = cursorToGeolocatedObject(cursor);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}

		return nearestReferencePoint;
	}

}
