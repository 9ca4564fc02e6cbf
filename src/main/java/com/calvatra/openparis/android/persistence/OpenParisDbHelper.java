/*
 * Builds the app's SQLite schema of ten tables from the column names in the contract classes, and
 * rebuilds it whenever the stored schema version differs. SQLiteOpenHelper calls onCreate when the
 * database file is new, onUpgrade when the stored version is lower than DATABASE_VERSION, and
 * onDowngrade when it is higher. Both version paths drop every table and recreate it empty, so no
 * stored rows survive a version change. Around the rebuild, the upgrade sets the isFirstLaunch
 * preference to true and then posts a RestartEvent with a localized message on the default
 * EventBus. The only instance state is the Context, used for preferences and string lookup.
 */
package com.calvatra.openparis.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.persistence.contract.FavoriteContract;
import com.calvatra.openparis.android.persistence.contract.LineRouteContract.CoordinateEntry;
import com.calvatra.openparis.android.persistence.contract.LineRouteContract.RouteEntry;
import com.calvatra.openparis.android.persistence.contract.ProfileContract.ProfileEntry;
import com.calvatra.openparis.android.persistence.contract.ProfileContract.ProfileLinesNameEntry;
import com.calvatra.openparis.android.persistence.contract.StationContract.AutoStationEntry;
import com.calvatra.openparis.android.persistence.contract.StationContract.BikeStationEntry;
import com.calvatra.openparis.android.persistence.contract.StationContract.GeolocatedObjectEntry;
import com.calvatra.openparis.android.persistence.contract.StationContract.LineStationEntry;
import com.calvatra.openparis.android.ui.event.RestartEvent;

import de.greenrobot.event.EventBus;

import static com.calvatra.openparis.android.persistence.contract.StationContract.COLUMN_ID;
import static com.calvatra.openparis.android.persistence.contract.StationContract.COLUMN_LATITUDE;
import static com.calvatra.openparis.android.persistence.contract.StationContract.COLUMN_LONGITUDE;
import static com.calvatra.openparis.android.persistence.contract.StationContract.COLUMN_NAME;

public class OpenParisDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the next open of an existing database run onUpgrade, which wipes
     * and recreates all tables; lowering it runs onDowngrade, which does the same.
     */
    public static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "openparis.db";

    /**
     * Each type suffix starts with a space so that appending it to a column name gives "name TEXT"
     * rather than "nameTEXT".
     */
    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String REAL_TYPE = " REAL";

    /**
     * Concatenates to "CREATE TABLE geolocated_object (_id INTEGER PRIMARY KEY,name TEXT,latitude
     * REAL,longitude REAL )", because BaseColumns._ID is "_id" and the other names come from
     * StationContract.
     */
    private static final String SQL_CREATE_GEOLOCATED_ENTRIES =
            "CREATE TABLE " + GeolocatedObjectEntry.TABLE_NAME + " (" +
                    GeolocatedObjectEntry._ID + " INTEGER PRIMARY KEY,"
                    + COLUMN_NAME + TEXT_TYPE + COMMA_SEP
                    + COLUMN_LATITUDE + REAL_TYPE + COMMA_SEP
                    + COLUMN_LONGITUDE + REAL_TYPE + " )";

    /**
     * Repeats the geolocated columns, then adds a text id, the address parts and two integer place
     * counts. The last column takes no COMMA_SEP because " )" closes the list; a column added at
     * the end needs a comma after the previous one.
     */
    private static final String SQL_CREATE_AUTO_ENTRIES =
            "CREATE TABLE " + AutoStationEntry.TABLE_NAME + " (" +
                    AutoStationEntry._ID + " INTEGER PRIMARY KEY,"
                    + COLUMN_NAME + TEXT_TYPE + COMMA_SEP
                    + COLUMN_LATITUDE + REAL_TYPE + COMMA_SEP
                    + COLUMN_LONGITUDE + REAL_TYPE + COMMA_SEP
                    + COLUMN_ID + TEXT_TYPE + COMMA_SEP
                    + AutoStationEntry.COLUMN_STREET + TEXT_TYPE + COMMA_SEP
                    + AutoStationEntry.COLUMN_ZIP_CODE + INTEGER_TYPE + COMMA_SEP
                    + AutoStationEntry.COLUMN_CITY + TEXT_TYPE + COMMA_SEP
                    + AutoStationEntry.COLUMN_AUTOLIB_PLACES + INTEGER_TYPE + COMMA_SEP
                    + AutoStationEntry.COLUMN_NON_AUTOLIB_PLACES + INTEGER_TYPE
                    + " )";

    /**
     * last_update is declared REAL, while the counts and the bonus and banking columns are
     * INTEGER.
     */
    private static final String SQL_CREATE_BIKE_ENTRIES =
            "CREATE TABLE " + BikeStationEntry.TABLE_NAME + " (" +
                    BikeStationEntry._ID + " INTEGER PRIMARY KEY,"
                    + COLUMN_NAME + TEXT_TYPE + COMMA_SEP
                    + COLUMN_LATITUDE + REAL_TYPE + COMMA_SEP
                    + COLUMN_LONGITUDE + REAL_TYPE + COMMA_SEP
                    + COLUMN_ID + TEXT_TYPE + COMMA_SEP
                    + BikeStationEntry.COLUMN_ADDRESS + TEXT_TYPE + COMMA_SEP
                    + BikeStationEntry.COLUMN_STATUS + TEXT_TYPE + COMMA_SEP
                    + BikeStationEntry.COLUMN_BONUS + INTEGER_TYPE + COMMA_SEP
                    + BikeStationEntry.COLUMN_BANKING + INTEGER_TYPE + COMMA_SEP
                    + BikeStationEntry.COLUMN_NUM_AVAILABLE_BIKES + INTEGER_TYPE + COMMA_SEP
                    + BikeStationEntry.COLUMN_NUM_FREE_STANDS + INTEGER_TYPE + COMMA_SEP
                    + BikeStationEntry.COLUMN_NUM_STANDS + INTEGER_TYPE + COMMA_SEP
                    + BikeStationEntry.COLUMN_LAST_UPDATE + REAL_TYPE
                    + " )";

    /**
     * direction is stored as an INTEGER, and its readable form is stored separately as
     * direction_name TEXT.
     */
    private static final String SQL_CREATE_LINE_ENTRIES =
            "CREATE TABLE " + LineStationEntry.TABLE_NAME + " (" +
                    LineStationEntry._ID + " INTEGER PRIMARY KEY,"
                    + COLUMN_NAME + TEXT_TYPE + COMMA_SEP
                    + COLUMN_LATITUDE + REAL_TYPE + COMMA_SEP
                    + COLUMN_LONGITUDE + REAL_TYPE + COMMA_SEP
                    + COLUMN_ID + TEXT_TYPE + COMMA_SEP
                    + LineStationEntry.COLUMN_ADDRESS + TEXT_TYPE + COMMA_SEP
                    + LineStationEntry.COLUMN_LINE_NAME + TEXT_TYPE + COMMA_SEP
                    + LineStationEntry.COLUMN_LINE_TYPE + TEXT_TYPE + COMMA_SEP
                    + LineStationEntry.COLUMN_DIRECTION + INTEGER_TYPE + COMMA_SEP
                    + LineStationEntry.COLUMN_DIRECTION_NAME + TEXT_TYPE
                    + " )";

    /**
     * The bike_contract table name and its _id and commercial_name columns are literal strings,
     * not contract constants, so a rename must be made here and in SQL_DELETE_CONTRACT_ENTRIES
     * together.
     */
    private static final String SQL_CREATE_CONTRACT_ENTRIES =
            "CREATE TABLE bike_contract (" +
                    "_id INTEGER PRIMARY KEY,"
                    + COLUMN_NAME + TEXT_TYPE + COMMA_SEP
                    + "commercial_name" + TEXT_TYPE + COMMA_SEP
                    + COLUMN_LATITUDE + REAL_TYPE + COMMA_SEP
                    + COLUMN_LONGITUDE + REAL_TYPE
                    + " )";

    private static final String SQL_CREATE_LINE_ROUTE_ENTRIES =
            "CREATE TABLE " + RouteEntry.TABLE_NAME + " (" +
                    RouteEntry._ID + " INTEGER PRIMARY KEY,"
                    + RouteEntry.COLUMN_NAME + TEXT_TYPE + COMMA_SEP
                    + RouteEntry.COLUMN_COLOR + TEXT_TYPE + COMMA_SEP
                    + RouteEntry.COLUMN_DIRECTION + INTEGER_TYPE
                    + " )";

    /**
     * route_id is declared REAL, so under SQLite's type affinity, whole numbers written to it are
     * stored and read back as floating values.
     */
    private static final String SQL_CREATE_LINE_ROUTE_COORDINATES_ENTRIES =
            "CREATE TABLE " + CoordinateEntry.TABLE_NAME + " (" +
                    CoordinateEntry._ID + " INTEGER PRIMARY KEY,"
                    + CoordinateEntry.COLUMN_LATITUDE + REAL_TYPE + COMMA_SEP
                    + CoordinateEntry.COLUMN_LONGITUDE + REAL_TYPE + COMMA_SEP
                    + CoordinateEntry.COLUMN_ROUTE_ID + REAL_TYPE
                    + " )";

    private static final String SQL_CREATE_PROFILE_ENTRIES =
            "CREATE TABLE " + ProfileEntry.TABLE_NAME + " (" +
                    ProfileEntry._ID + " INTEGER PRIMARY KEY,"
                    + ProfileEntry.COLUMN_NAME + TEXT_TYPE + COMMA_SEP
                    + ProfileEntry.COLUMN_ACTIVATED + INTEGER_TYPE
                    + " )";

    /**
     * profile_id is declared REAL, like route_id above, so integer ids written to it come back as
     * floating values.
     */
    private static final String SQL_CREATE_PROFILE_LINES_NAME_ENTRIES =
            "CREATE TABLE " + ProfileLinesNameEntry.TABLE_NAME + " (" +
                    ProfileLinesNameEntry._ID + " INTEGER PRIMARY KEY,"
                    + ProfileLinesNameEntry.COLUMN_LINE_NAME + TEXT_TYPE + COMMA_SEP
                    + ProfileLinesNameEntry.COLUMN_PROFILE_ID + REAL_TYPE
                    + " )";

    /**
     * No unique constraint covers station_id and station_type, so inserting the same station twice
     * stores two rows unless the caller checks first.
     */
    private static final String SQL_CREATE_FAVORITE_ENTRIES =
            "CREATE TABLE " + FavoriteContract.TABLE_NAME + " (" +
                    FavoriteContract._ID + " INTEGER PRIMARY KEY,"
                    + FavoriteContract.COLUMN_STATION_ID + TEXT_TYPE + COMMA_SEP
                    + FavoriteContract.COLUMN_STATION_TYPE + INTEGER_TYPE
                    + " )";

    /**
     * IF EXISTS lets onUpgrade run against a database from a version that never had this table,
     * without failing.
     */
    private static final String SQL_DELETE_GEOLOCATED_ENTRIES =
            "DROP TABLE IF EXISTS " + GeolocatedObjectEntry.TABLE_NAME;

    private static final String SQL_DELETE_AUTO_ENTRIES =
            "DROP TABLE IF EXISTS " + AutoStationEntry.TABLE_NAME;

    private static final String SQL_DELETE_BIKE_ENTRIES =
            "DROP TABLE IF EXISTS " + BikeStationEntry.TABLE_NAME;

    private static final String SQL_DELETE_LINE_ENTRIES =
            "DROP TABLE IF EXISTS " + LineStationEntry.TABLE_NAME;

    private static final String SQL_DELETE_CONTRACT_ENTRIES =
            "DROP TABLE IF EXISTS bike_contract";

    private static final String SQL_DELETE_LINE_ROUTE_ENTRIES =
            "DROP TABLE IF EXISTS " + RouteEntry.TABLE_NAME;

    private static final String SQL_DELETE_LINE_ROUTE_COORDINATES_ENTRIES =
            "DROP TABLE IF EXISTS " + CoordinateEntry.TABLE_NAME;

    private static final String SQL_DELETE_PROFILE_ENTRIES =
            "DROP TABLE IF EXISTS " + ProfileEntry.TABLE_NAME;

    private static final String SQL_DELETE_PROFILE_LINES_NAME_ENTRIES =
            "DROP TABLE IF EXISTS " + ProfileLinesNameEntry.TABLE_NAME;

    private static final String SQL_DELETE_FAVORITE_ENTRIES =
            "DROP TABLE IF EXISTS " + FavoriteContract.TABLE_NAME;

    /**
     * Kept so that onUpgrade can reach the preferences file and the string resource after
     * construction.
     */
    private Context context;

    /**
     * Passing a null cursor factory selects the default cursor; the database itself is opened
     * later, on the first getReadableDatabase or getWritableDatabase call.
     */
    public OpenParisDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Order does not matter here because no table declares a foreign key to another.
        db.execSQL(SQL_CREATE_GEOLOCATED_ENTRIES);
        db.execSQL(SQL_CREATE_AUTO_ENTRIES);
        db.execSQL(SQL_CREATE_BIKE_ENTRIES);
        db.execSQL(SQL_CREATE_LINE_ENTRIES);
        db.execSQL(SQL_CREATE_CONTRACT_ENTRIES);
        db.execSQL(SQL_CREATE_LINE_ROUTE_ENTRIES);
        db.execSQL(SQL_CREATE_LINE_ROUTE_COORDINATES_ENTRIES);
        db.execSQL(SQL_CREATE_PROFILE_ENTRIES);
        db.execSQL(SQL_CREATE_PROFILE_LINES_NAME_ENTRIES);
        db.execSQL(SQL_CREATE_FAVORITE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The preferences file name and key are literals that must match whatever code reads the
        // flag; commit writes synchronously, so the flag is stored before any table is dropped.
        SharedPreferences pref = context.getSharedPreferences("OpenParisPrefs", Context.
                MODE_PRIVATE);
        pref.edit().putBoolean("isFirstLaunch", true).commit();
        // Every table created in onCreate needs a matching drop here; otherwise the onCreate call
        // below fails with a table-already-exists error.
        db.execSQL(SQL_DELETE_GEOLOCATED_ENTRIES);
        db.execSQL(SQL_DELETE_AUTO_ENTRIES);
        db.execSQL(SQL_DELETE_BIKE_ENTRIES);
        db.execSQL(SQL_DELETE_LINE_ENTRIES);
        db.execSQL(SQL_DELETE_CONTRACT_ENTRIES);
        db.execSQL(SQL_DELETE_LINE_ROUTE_ENTRIES);
        db.execSQL(SQL_DELETE_LINE_ROUTE_COORDINATES_ENTRIES);
        db.execSQL(SQL_DELETE_PROFILE_ENTRIES);
        db.execSQL(SQL_DELETE_PROFILE_LINES_NAME_ENTRIES);
        db.execSQL(SQL_DELETE_FAVORITE_ENTRIES);
        // Recreates all ten tables empty, with the current schema.
        onCreate(db);
        // SQLiteOpenHelper runs onUpgrade inside a transaction, so this event is posted before the
        // schema change commits.
        EventBus.getDefault().post(new RestartEvent(context.getString(R.string.databaseUpdated)));
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws, so without this override, installing an older
     * schema version would fail to open the database; here, it wipes and recreates instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
