package com.calvatra.openparis.android.persistence.dao.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvatra.openparis.android.model.Profile;
import com.calvatra.openparis.android.persistence.OpenParisDbHelper;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@EBean(scope = Scope.Singleton)
public class ProfileDAO {

	@RootContext
	Context context;

	/**
	 * Gets the profiles count.
	 * @return the profiles count
	 */
	public synchronized long count() {
		// Stays 0 if the count query returns no row.
		int count = 0;
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql = "SELECT COUNT(*) FROM profile";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			try {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return count;
	}

	public synchronized Profile add(Profile profile) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues contentValues = profileToContentValues(profile);
		// The profile and its line names commit together, and a failure rolls back both.
		db.beginTransaction();
		try {
			// Insert the profile in the database.
			long id = db.insertOrThrow("profile", null, contentValues);

			// Insert the profile line names in the database.
			List<String> linesName = profile.getLinesName();
			for (String lineName : linesName) {
				// The new profile row id becomes the profile_id of each line name row.
				// insertOrThrow throws when an insert fails, so nothing is committed.
				contentValues = profileLineNameToContentValues(id, lineName);
				db.insertOrThrow("profile_lines_name", null, contentValues);
			}
			// The id is set on the caller's object only after all inserts have run.
			profile.setId(id);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		return profile;
	}

	private ContentValues profileToContentValues(Profile profile) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("name", profile.getName());
		// The boolean is stored as 1 or 0, and cursorToProfile reads it back by comparing with 1.
		contentValues.put("activated", profile.isActivated());

		return contentValues;
	}

	private ContentValues profileLineNameToContentValues(long id, String lineName) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("line_name", lineName);
		contentValues.put("profile_id", id);

		return contentValues;
	}

	/**
	 * Inserts every profile and its line names in one transaction, so either all are saved or
	 * none. Each profile object receives its new row id.
	 */
	public synchronized void addAll(Collection<Profile> profiles) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues contentValues;
		db.beginTransaction();
		try {
			// Save the new profiles in the database.
			for (Profile profile : profiles) {

				// Insert the profile in the database.
				contentValues = profileToContentValues(profile);
				long id = db.insertOrThrow("profile", null, contentValues);
				List<String> linesName = profile.getLinesName();
				// Insert the profile line names in the database.
				for (String lineName : linesName) {
					contentValues = profileLineNameToContentValues(id, lineName);
					db.insertOrThrow("profile_lines_name", null, contentValues);
				}
				profile.setId(id);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Deletes the profile.
	 * @param profileToDelete the profile to delete.
	 */
	public synchronized void delete(Profile profileToDelete) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String profilewhereClause = "_id=?";
		String profileLinesNamewhereClause = "profile_id=?";
		// Both deletes key on the profile id, so one argument array serves both clauses.
		String[] whereArgs = {String.valueOf(profileToDelete.getId())};

		try {
			// Delete the profile in the database.
			db.delete("profile", profilewhereClause, whereArgs);
			// Delete the profile line name in the database.
			db.delete("profile_lines_name", profileLinesNamewhereClause, whereArgs);
		} finally {
			db.close();
		}
	}

	/**
	 * Gets all the profiles.
	 * @return all the profiles.
	 */
	public synchronized List<Profile> all() {
		List<Profile> profiles = new ArrayList<Profile>();
		Profile profile;

		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		try {
			Cursor cursor = db.query("profile", null, null, null, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						// The open database is passed so the line names of each profile can be
						// read before it is closed.
						profile = this.cursorToProfile(db, cursor);
						if (profile != null) {
							profiles.add(profile);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return profiles;
	}

	/**
	 * Builds a profile from the current row plus a second query on its line names. A profile
	 * without line names gets an empty list. The database must still be open.
	 */
	private Profile cursorToProfile(SQLiteDatabase db, Cursor cursor) {
		Profile profile;
		if (cursor == null) {
			profile = null;
		} else {
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			int cursorIndex = cursor.getColumnIndex("activated");
			boolean activated = cursor.getInt(cursorIndex) == 1;

			// Get the lines name associate to this profile.
			List<String> linesName = new ArrayList<String>();
			String selection = "profile_id=?";
			String[] selectionArgs = { String.valueOf(id) };

			Cursor linesNameCursor = db.query("profile_lines_name", null, selection, selectionArgs, null, null, null);
			try {
				if (linesNameCursor.moveToFirst()) {
					do {
						String lineName = linesNameCursor.getString(linesNameCursor.getColumnIndex("line_name"));
						linesName.add(lineName);
					} while (linesNameCursor.moveToNext());
				}
			} finally {
				linesNameCursor.close();
			}

			// Create the profile.
			profile = new Profile(id, name, linesName, activated);
		}
		return profile;
	}

	/**
	 * Updates the profile.
	 * @param profile the profile to the update.
	 * @return the updated profile.
	 */
	public synchronized Profile updateProfile(Profile profile) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Only the name and activated state are written, and the stored line names stay as they
		// are.
		ContentValues contentValues = profileToContentValues(profile);

		String selection = "_id LIKE ?";
		String[] selectionArgs = { String.valueOf(profile.getId()) };

		try {
			db.update("profile", contentValues, selection, selectionArgs);
		} finally {
			db.close();
		}

		return profile;
	}

	/**
	 * Verifies if an active profile contains a specified line name.
	 * @param lineName the line name to verify.
	 * @return <code>true</code> if an active profile contains the line name; <code>false</code> otherwise.
	 */
	public synchronized boolean exist(String lineName) {
		OpenParisDbHelper dbHelper = new OpenParisDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String profileLinesNameSelection = "line_name=?";
		String[] profileLinesNameSelectionArgs = { lineName };

		try {
			Cursor profileLinesNameCursor = db.query("profile_lines_name", null, profileLinesNameSelection, profileLinesNameSelectionArgs, null, null, null);
			try {
				// Iterates through the result.
				if (profileLinesNameCursor.moveToFirst()) {
					do {
						// Get the profile id.
						int cursorIndex = profileLinesNameCursor.getColumnIndex("profile_id");
						long profileId = profileLinesNameCursor.getLong(cursorIndex);
						
						String profileSelection = "_id=?";
						String[] profileSelectionArgs = { String.valueOf(profileId) };
						// Get the corresponding profile.
						Cursor profileCursor = db.query("profile", null, profileSelection, profileSelectionArgs, null, null, null);
						try {
							if (profileCursor.moveToFirst()) {
								do {
									cursorIndex = profileCursor.getColumnIndex("activated");
									boolean activated = profileCursor.getInt(cursorIndex) == 1;
									if (activated) {
										// Returning from inside the loops still runs every finally
										// block, so both cursors and the database are closed.
										return true;
									}
								} while (profileCursor.moveToNext());
							}
						}
						finally {
							profileCursor.close();
						}
					} while (profileLinesNameCursor.moveToNext());
				}
			}
			finally {
				profileLinesNameCursor.close();
			}
		}
		finally {
			db.close();
		}
		// Also reached when the line name belongs only to deactivated profiles or to no profile at
		// all.
		return false;
	}

}
