/*
 * Column names for two schedule tables, final_data and final_stop_timeframe. OpenParisDbHelper
 * does not create, drop or rebuild either table, so a schema version change leaves them untouched.
 */
package com.calvatra.openparis.android.persistence.contract;

import android.provider.BaseColumns;

public class SchedulesContract {
    private SchedulesContract() {

    }

    /**
     * Rows are distinguished by stop_id, type_of_day and period, and each row carries the
     * twenty-four std columns below.
     */
    public static abstract class SchedulesIntervalEntry implements BaseColumns {
        public static final String TABLE_NAME = "final_data";
        public static final String COLUMN_STOP_ID = "stop_id";
        public static final String COLUMN_TYPE_OF_DAY = "type_of_day";
        public static final String COLUMN_PERIOD = "period";

        /**
         * The columns run std0 to std23, twenty-four in all, and each name is "std" followed by
         * its index; code that picks a column by index can build the same string instead of using
         * a constant.
         */
        public static final String COLUMN_STD0 = "std0";
        public static final String COLUMN_STD1 = "std1";
        public static final String COLUMN_STD2 = "std2";
        public static final String COLUMN_STD3 = "std3";
        public static final String COLUMN_STD4 = "std4";
        public static final String COLUMN_STD5 = "std5";
        public static final String COLUMN_STD6 = "std6";
        public static final String COLUMN_STD7 = "std7";
        public static final String COLUMN_STD8 = "std8";
        public static final String COLUMN_STD9 = "std9";
        public static final String COLUMN_STD10 = "std10";
        public static final String COLUMN_STD11 = "std11";
        public static final String COLUMN_STD12 = "std12";
        public static final String COLUMN_STD13 = "std13";
        public static final String COLUMN_STD14 = "std14";
        public static final String COLUMN_STD15 = "std15";
        public static final String COLUMN_STD16 = "std16";
        public static final String COLUMN_STD17 = "std17";
        public static final String COLUMN_STD18 = "std18";
        public static final String COLUMN_STD19 = "std19";
        public static final String COLUMN_STD20 = "std20";
        public static final String COLUMN_STD21 = "std21";
        public static final String COLUMN_STD22 = "std22";
        public static final String COLUMN_STD23 = "std23";
    }

    /**
     * Holds a start_time and end_time for each stop, type_of_day and period, and uses the same
     * three key column names as final_data, so rows in both tables can be matched on them.
     */
    public static abstract class StopTimeframeEntry implements BaseColumns {
        public static final String TABLE_NAME = "final_stop_timeframe";

        public static final String COLUMN_STOP_ID = "stop_id";
        public static final String COLUMN_START_TIME = "start_time";
        public static final String COLUMN_END_TIME = "end_time";
        public static final String COLUMN_TYPE_OF_DAY = "type_of_day";
        public static final String COLUMN_PERIOD = "period";
    }
}
