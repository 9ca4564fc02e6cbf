/*
 * Column names for the station tables. The four top-level names are shared: the geolocated, auto,
 * bike and line station tables use all of them, and bike_contract uses name, latitude and
 * longitude. Each nested class adds a table name and that table's extra columns.
 */
package com.calvatra.openparis.android.persistence.contract;

import android.provider.BaseColumns;

public class StationContract {
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    /**
     * "id" is a separate text column, distinct from BaseColumns._ID ("_id"); the auto, bike and
     * line station tables carry both.
     */
    public static final String COLUMN_ID = "id";

    private StationContract() {
    }

    /**
     * Defines only the table name, so this table holds _id, name, latitude and longitude and
     * nothing else.
     */
    public static abstract class GeolocatedObjectEntry implements BaseColumns {
        public static final String TABLE_NAME = "geolocated_object";
    }

    public static abstract class AutoStationEntry implements BaseColumns {
        public static final String TABLE_NAME = "auto_station";
        public static final String COLUMN_STREET = "street";
        public static final String COLUMN_ZIP_CODE = "zip_code";
        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_AUTOLIB_PLACES = "autolib_places";
        public static final String COLUMN_NON_AUTOLIB_PLACES = "non_autolib_places";
    }

    public static abstract class BikeStationEntry implements BaseColumns {
        public static final String TABLE_NAME = "bike_station";
        /**
         * This name is the same "address" string as LineStationEntry.COLUMN_ADDRESS, so queries
         * against either table can share it.
         */
        public static final String COLUMN_ADDRESS = "address";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_BONUS = "bonus";
        public static final String COLUMN_BANKING = "banking";
        public static final String COLUMN_NUM_AVAILABLE_BIKES = "num_available_bikes";
        public static final String COLUMN_NUM_FREE_STANDS = "num_free_stands";
        public static final String COLUMN_NUM_STANDS = "num_stands";
        public static final String COLUMN_LAST_UPDATE = "last_update";
    }

    public static abstract class LineStationEntry implements BaseColumns {
        public static final String TABLE_NAME = "line_station";
        public static final String COLUMN_ADDRESS = "address";
        public static final String COLUMN_LINE_NAME = "line_name";
        public static final String COLUMN_LINE_TYPE = "line_type";
        public static final String COLUMN_DIRECTION = "direction";
        public static final String COLUMN_DIRECTION_NAME = "direction_name";
    }
}
