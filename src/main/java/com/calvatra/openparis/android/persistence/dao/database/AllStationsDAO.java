/*
 * Lists auto, bike and line stations as one name-ordered sequence, page by page, optionally
 * filtered by words of the name. Both public methods append paging to the same UNION query. query
 * then maps each row by its type column, opening and closing its own connection on every call.
 */
package com.calvatra.openparis.android.persistence.dao.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.persistence.OpenParisDbHelper;
import com.calvatra.openparis.android.utils.DatabaseStationUtils;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the bike, auto and line stations together, by pages ordered by name, type and id.
 */
@EBean(scope = Scope.Singleton)
public class AllStationsDAO {

	/**
	 * The three station tables with their columns aligned; type tells which mapper reads the row
	 * (1 auto, 2 bike, 3 line).
	 */
	private static final String ALL_STATIONS = "SELECT * FROM ("
			+ "SELECT 1 AS type, id, name, latitude, longitude, NULL AS address, street, zip_code, city, autolib_places, non_autolib_places,"
			+ " NULL AS status, NULL AS bonus, NULL AS banking, NULL AS num_available_bikes, NULL AS num_free_stands, NULL AS num_stands, NULL AS last_update,"
			+ " NULL AS line_name, NULL AS line_type, NULL AS direction, NULL AS direction_name FROM auto_station"
			+ " UNION ALL SELECT 2, id, name, latitude, longitude, address, NULL, NULL, NULL, NULL, NULL,"
			+ " status, bonus, banking, num_available_bikes, num_free_stands, num_stands, last_update, NULL, NULL, NULL, NULL FROM bike_station"
			+ " UNION ALL SELECT 3, id, name, latitude, longitude, address, NULL, NULL, NULL, NULL, NULL,"
			+ " NULL, NULL, NULL, NULL, NULL, NULL, NULL, line_name, line_type, direction, direction_name FROM line_station)";

	/**
	 * Sorting on type and id after name gives a total order, so consecutive pages neither repeat
	 * nor skip stations whose names tie.
	 */
	private static final String PAGE = " ORDER BY name, type, id LIMIT ? OFFSET ?";

	@RootContext
	Context context;

	/**
	 * @param from
	 *            the number of stations to skip
	 * @param maxResult
	 *            the maximum number of stations
	 */
	public synchronized List<Station> all(int from, int maxResult) {
		// The LIMIT argument comes first and OFFSET second; for example all(40, 20) returns the
		// 41st to 60th stations.
		return query(ALL_STATIONS + PAGE, String.valueOf(maxResult), String.valueOf(from));
	}

	/**
	 * Gets the stations whose name contains every space-separated word of the specified name,
	 * ignoring case and accents.
	 */
	public synchronized List<Station> byName(String name, int from, int maxResult) {
		// name must not be null, since stripAccents returns null for it and trim would then throw.
		// Blank input splits into one empty word, whose pattern %% matches every non-null name.
		String[] words = StringUtils.stripAccents(name).trim().split("\\s+");
		StringBuilder sql = new StringBuilder(ALL_STATIONS);
		List<String> args = new ArrayList<String>();
		for (int i = 0; i < words.length; i++) {
			sql.append(i == 0 ? " WHERE" : " AND").append(" name LIKE ? ESCAPE '\\'");
			// Backslash is doubled first so that the escapes added for % and _ are not doubled
			// again; the word a_b becomes %a\_b%, which matches a literal underscore.
			args.add("%" + words[i].replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
		}
		// The paging arguments go last because their placeholders follow the WHERE clause in the
		// SQL.
		args.add(String.valueOf(maxResult));
		args.add(String.valueOf(from));
		return query(sql.append(PAGE).toString(), args.toArray(new String[args.size()]));
	}

	private List<Station> query(String sql, String... selectionArgs) {
		List<Station> stations = new ArrayList<Station>();
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			try {
				while (cursor.moveToNext()) {
					// Any type other than 1 or 2 is read as a line station.
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					if (type == 1) {
						stations.add(DatabaseStationUtils.cursorToAutoStation(cursor));
					} else if (type == 2) {
						stations.add(DatabaseStationUtils.cursorToBikeStation(cursor));
					} else {
						stations.add(DatabaseStationUtils.cursorToLineStation(cursor));
					}
				}
			} finally {
				// The cursor is closed before the database, and both are closed even when mapping
				// a row throws.
				cursor.close();
			}
		} finally {
			db.close();
		}
		return stations;
	}
}
