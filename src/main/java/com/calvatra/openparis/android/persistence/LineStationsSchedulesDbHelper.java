/*
 * Gives access to the bundled schedules file through SQLiteOpenHelper without defining any schema.
 */
package com.calvatra.openparis.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the schedules database that SplashScreenActivity copies from the assets. Its tables come
 * with the file, so nothing is created or dropped here. DATABASE_VERSION must equal the
 * file's user_version.
 */
public class LineStationsSchedulesDbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "line_stations_schedules.db";

    public LineStationsSchedulesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this when the file has no user_version yet, for instance when it was
     * never copied; nothing is created here, so such a database has no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
