/*
 * Converts auto, bike and line stations between model objects and SQLite rows. Each cursorTo
 * method reads the cursor's current row by column name into a new model. Each ToContentValues
 * method builds the matching column map for an insert or update. For each station type, the pair
 * of methods must use the same column names. Names are written with accents stripped, so a row
 * read back holds the stripped name and not the original.
 */
package com.calvatra.openparis.android.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.model.LineStation;

import org.apache.commons.lang3.StringUtils;

public class DatabaseStationUtils {

	/**
	 * Reads only the row the cursor is currently on, so the caller must position the cursor first.
	 * A null cursor gives null. A column missing from the query makes getColumnIndex return -1.
	 */
	public static AutoStation cursorToAutoStation(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		String id = cursor.getString(cursor
				.getColumnIndex("id"));
		String name = cursor.getString(cursor
				.getColumnIndex("name"));
		String street = cursor.getString(cursor
				.getColumnIndex("street"));
		int zipCode = cursor.getInt(cursor
				.getColumnIndex("zip_code"));
		String city = cursor.getString(cursor
				.getColumnIndex("city"));
		double lat = cursor.getDouble(cursor
				.getColumnIndex("latitude"));
		double lng = cursor.getDouble(cursor
				.getColumnIndex("longitude"));
		int autolibPlaces = cursor.getInt(cursor
				.getColumnIndex("autolib_places"));
		int otherAutoPlaces = cursor.getInt(cursor
				.getColumnIndex("non_autolib_places"));
		return new AutoStation(id, name, street, zipCode, city, lat, lng,
				autolibPlaces, otherAutoPlaces);
	}

	public static ContentValues autoStationToContentValues(AutoStation autoStation) {
		ContentValues values = new ContentValues();
		values.put("id", autoStation.getId());
		// stripAccents rewrites, for example, "Étoile" as "Etoile" before it is stored.
		values.put("name", StringUtils.stripAccents(autoStation.getName()));
		values.put("street", autoStation.getStreet());
		values.put("zip_code", autoStation.getZipCode());
		values.put("city", autoStation.getCity());
		values.put("latitude", autoStation.getLat());
		values.put("longitude", autoStation.getLng());
		values.put("autolib_places", autoStation.getAutolibPlaces());
		values.put("non_autolib_places", autoStation.getOtherAutoPlaces());
		return values;
	}
	
	public static BikeStation cursorToBikeStation(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		String id = cursor.getString(cursor
				.getColumnIndex("id"));
		String name = cursor.getString(cursor
				.getColumnIndex("name"));
		String address = cursor.getString(cursor
				.getColumnIndex("address"));
		double lat = cursor.getDouble(cursor
				.getColumnIndex("latitude"));
		double lng = cursor.getDouble(cursor
				.getColumnIndex("longitude"));
		String status = cursor.getString(cursor
				.getColumnIndex("status"));
		// Only a stored value of exactly 1 reads as true, and any other integer reads as false.
		// bikeStationToContentValues puts these fields as booleans, which SQLite stores as 1 or 0.
		boolean bonus = cursor.getInt(cursor
				.getColumnIndex("bonus")) == 1;
		boolean banking = cursor.getInt(cursor
				.getColumnIndex("banking")) == 1;
		int numAvailableBikes = cursor.getInt(cursor
				.getColumnIndex("num_available_bikes"));
		int numFreeStands = cursor.getInt(cursor
				.getColumnIndex("num_free_stands"));
		int numStands = cursor.getInt(cursor
				.getColumnIndex("num_stands"));
		// Read with getLong rather than getInt, so values beyond the int range keep their full
		// width.
		long lastUpdate = cursor.getLong(cursor
				.getColumnIndex("last_update"));
		return new BikeStation(id, name, address, lat, lng, status, bonus,
				banking, numAvailableBikes, numFreeStands, numStands,
				lastUpdate);
	}

	public static ContentValues bikeStationToContentValues(BikeStation bikeStation) {
		ContentValues values = new ContentValues();
		values.put("id", bikeStation.getId());
		values.put("name", StringUtils.stripAccents(bikeStation.getName()));
		values.put("address", bikeStation.getAddress());
		values.put("latitude", bikeStation.getLat());
		values.put("longitude", bikeStation.getLng());
		values.put("status", bikeStation.getStatus());
		values.put("bonus", bikeStation.isBonus());
		values.put("banking", bikeStation.isBanking());
		values.put("num_available_bikes", bikeStation.getNumAvailableBikes());
		values.put("num_free_stands", bikeStation.getNumFreeStands());
		values.put("num_stands", bikeStation.getNumStands());
		values.put("last_update", bikeStation.getLastUpdate());
		return values;
	}

	public static LineStation cursorToLineStation(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		String id = cursor.getString(cursor
				.getColumnIndex("id"));
		String name = cursor.getString(cursor
				.getColumnIndex("name"));
		String address = cursor.getString(cursor
				.getColumnIndex("address"));
		double lat = cursor.getDouble(cursor
				.getColumnIndex("latitude"));
		double lng = cursor.getDouble(cursor
				.getColumnIndex("longitude"));
		String lineName = cursor.getString(cursor
				.getColumnIndex("line_name"));
		// Enum.valueOf needs the stored text to match a constant name exactly. It throws
		// IllegalArgumentException on a mismatch and NullPointerException on a null column.
		Line.Type lineType = Line.Type.valueOf(cursor.getString(cursor
				.getColumnIndex("line_type")));
		int lineDirection = cursor.getInt(cursor
				.getColumnIndex("direction"));
		String lineDirectionName = cursor.getString(cursor.getColumnIndex("direction_name"));
		// The line is stored flattened into the station row as two columns, and a fresh Line is
		// rebuilt for every row read.
		Line line = new Line(lineName, lineType);
		return new LineStation(id, name, address, lat, lng, line, lineDirection, lineDirectionName);
	}
	
	public static ContentValues lineStationToContentValues(LineStation lineStation) {
		ContentValues values = new ContentValues();
		values.put("id", lineStation.getId());
		values.put("name", StringUtils.stripAccents(lineStation.getName()));
		values.put("address", lineStation.getAddress());
		values.put("latitude", lineStation.getLat());
		values.put("longitude", lineStation.getLng());
		values.put("line_name", lineStation.getLine().getLineName());
		// The type is written with toString and read back with valueOf. The two match as long as
		// Line.Type keeps the default toString, which returns the constant name.
		values.put("line_type", lineStation.getLine().getLineType().toString());
		values.put("direction", lineStation.getDirection());
		values.put("direction_name", lineStation.getDirectionName());
		return values;
	}
}
