/*
 * Names the line_route table, holding each route's name, color and integer direction, and the
 * line_route_coordinates table, whose latitude and longitude rows carry a route_id value.
 */
package com.calvatra.openparis.android.persistence.contract;

import android.provider.BaseColumns;

/**
 * Private constructors on the outer class and on the other contract classes block instantiation;
 * only the static constants are used.
 */
public class LineRouteContract implements BaseColumns {
    private LineRouteContract() {
    }

    public static abstract class RouteEntry implements BaseColumns {
        public static final String TABLE_NAME = "line_route";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_COLOR = "color";
        public static final String COLUMN_DIRECTION = "direction";
    }

    public static abstract class CoordinateEntry implements BaseColumns {
        public static final String TABLE_NAME = "line_route_coordinates";
        public static final String COLUMN_LATITUDE = "latitude";
        public static final String COLUMN_LONGITUDE = "longitude";
        public static final String COLUMN_ROUTE_ID = "route_id";
    }
}
