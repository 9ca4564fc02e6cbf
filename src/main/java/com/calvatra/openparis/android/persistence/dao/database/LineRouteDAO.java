package com.calvatra.openparis.android.persistence.dao.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvatra.openparis.android.model.LineRoute;
import com.calvatra.openparis.android.persistence.OpenParisDbHelper;
import com.google.android.gms.maps.model.LatLng;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Store lines route into database.
 */

@EBean(scope = Scope.Singleton)
public class LineRouteDAO {

	@RootContext
	Context context;

	/**
	 * Get list of LineRoute object from the specified line name.
	 * 
	 * @param lineName The line name of routes.
	 * @return List of line route.
	 */
	public synchronized List<LineRoute> byLineName(String lineName) {
		List<LineRoute> lineRoutes = new ArrayList<LineRoute>();

		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase dbReadable = dbHelper.getReadableDatabase();

		String selection = "name=?";
		String[] selectionArgs = new String[] { lineName };
		try {
			// cursorToLineRoute runs a second query on dbReadable for each row. The database must
			// therefore stay open through the whole loop, and it is closed only in the outer
			// finally.
			Cursor cursor = dbReadable.query("line_route", null, selection, selectionArgs, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						LineRoute lineRoute = cursorToLineRoute(dbReadable, cursor);
						if (lineRoute != null) {
							lineRoutes.add(lineRoute);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}

		} finally {
			dbReadable.close();
		}

		return lineRoutes;
	}

	/**
	 * Get list of LineRoute object from the specified line name and direction.
	 * 
	 * @param lineName The line name of routes.
	 * @param direction The route direction.
	 * @return List of line route.
	 */
	public synchronized List<LineRoute> byLineName(String lineName, int direction) {
		List<LineRoute> lineRoutes = new ArrayList<LineRoute>();

		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase dbReadable = dbHelper.getReadableDatabase();

		String selection = "name=? AND direction=?";
		// The direction is passed as a string because query selection arguments are strings.
		String[] selectionArgs = new String[] { lineName, String.valueOf(direction) };
		try {
			Cursor cursor = dbReadable.query("line_route", null, selection, selectionArgs, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						LineRoute lineRoute = cursorToLineRoute(dbReadable, cursor);
						if (lineRoute != null) {
							lineRoutes.add(lineRoute);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}

		} finally {
			dbReadable.close();
		}

		return lineRoutes;
	}

	/**
	 * Get LineRoute object from a Cursor object.
	 * 
	 * @param dbReadable The database access for reading.
	 * @param cursor The cursor.
	 * @return LineRoute object.
	 */
	private LineRoute cursorToLineRoute(SQLiteDatabase dbReadable, Cursor cursor) {
		LineRoute lineRoute = null;
		if (cursor != null) {
			// This _id is the key that rows in line_route_coordinates refer to through route_id.
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String color = cursor.getString(cursor.getColumnIndex("color"));
			int direction = cursor.getInt(cursor.getColumnIndex("direction"));

			List<LatLng> coordinates = new ArrayList<LatLng>();
			String selection = "route_id=?";
			String[] selectionArgs = new String[] { String.valueOf(id) };
			// A route with no coordinate rows gets an empty list, not null.
			Cursor coordinatesCursor = dbReadable.query("line_route_coordinates", null, selection, selectionArgs, null, null, null);

			try {
				if (coordinatesCursor.moveToFirst()) {
					do {
						LatLng latLng = cursorToLatLng(coordinatesCursor);
						if (latLng != null) {
							coordinates.add(latLng);
						}
					} while (coordinatesCursor.moveToNext());
				}
			} finally {
				coordinatesCursor.close();
			}

			// The _id is used only to find the coordinates and is not passed to LineRoute.
			lineRoute = new LineRoute(name, color, direction, coordinates);
		}

		return lineRoute;
	}

	/**
	 * Get LatLng object from a Cursor object.
	 * 
	 * @param cursor The cursor.
	 * @return LatLng object.
	 */
	private LatLng cursorToLatLng(Cursor cursor) {
		LatLng latLng = null;

		if (cursor != null) {
			double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			latLng = new LatLng(latitude, longitude);
		}

		return latLng;
	}

	/**
	 * <p>Remove all LineRoute and create new one into the line route table.</p>
	 * <p>A transaction is created into the database in order to delete and
	 * create all the lines route. We insert first the line route object and
	 * then its LatLng coordinates.</p>
	 * 
	 * @param linesRouteList The lines route to store in database.
	 */
	public void createLinesRoute(Collection<LineRoute> linesRouteList) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase dbWritable = dbHelper.getWritableDatabase();

		// The delete, the route inserts and the coordinate inserts share one transaction. If
		// anything throws, endTransaction rolls all of it back and the previous routes remain.
		dbWritable.beginTransaction();
		try {
			// Delete all the routes to insert new values.
			dbWritable.delete("line_route", null, null);

			// Insert all the routes into the database.
			for (LineRoute lineRoute : linesRouteList) {
				ContentValues newValues = lineRouteToContentValues(lineRoute);
				// insert returns -1 when the row cannot be written. That id is still passed on,
				// and createLinesRouteCoordinates then writes no coordinates for this route.
				long routeId = dbWritable.insert("line_route", null, newValues);
				// Insert the geographical coordinates of the current line route.
				createLinesRouteCoordinates(dbWritable, routeId, lineRoute.getCoordinates());
			}
			dbWritable.setTransactionSuccessful();

		} finally {
			dbWritable.endTransaction();
			dbWritable.close();
		}

	}

	/**
	 * Get instance of ContentValues object from LineRoute object.
	 * 
	 * @param lineRoute The lineRoute object.
	 * @return Instance of ContentValues object.
	 */
	private ContentValues lineRouteToContentValues(LineRoute lineRoute) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", lineRoute.getLineName());
		contentValues.put("color", lineRoute.getLineColor());
		contentValues.put("direction", lineRoute.getDirection());
		return contentValues;
	}

	/**
	 * Insert the geographical coordinates of a line route, unless the route
	 * insertion failed or there are no coordinates.
	 * 
	 * @param dbWritable The database access for writing.
	 * @param routeId The id of the inserted line route.
	 * @param coordinates The coordinates of the line route.
	 */
	private void createLinesRouteCoordinates(SQLiteDatabase dbWritable, long routeId, List<LatLng> coordinates) {
		// No coordinate rows are written for a failed route insert (-1) or for a null or empty
		// list.
		if (routeId != -1 && coordinates != null && !coordinates.isEmpty()) {
			for (LatLng latLng : coordinates) {
				ContentValues contentValues = new ContentValues();
				// Links each point to the route row just inserted.
				contentValues.put("route_id", routeId);
				contentValues.put("latitude", latLng.latitude);
				contentValues.put("longitude", latLng.longitude);
				dbWritable.insert("line_route_coordinates", null, contentValues);
			}
		}
	}

}
