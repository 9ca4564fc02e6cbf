/*
 * Names the favorite table and its columns for a station's text id and integer type, next to the
 * inherited _id.
 */
package com.calvatra.openparis.android.persistence.contract;

import android.provider.BaseColumns;

public class FavoriteContract implements BaseColumns {
    public static final String TABLE_NAME = "favorite";
    public static final String COLUMN_STATION_ID = "station_id";
    public static final String COLUMN_STATION_TYPE = "station_type";

    private FavoriteContract() {
    }
}
