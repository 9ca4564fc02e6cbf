/*
 * Names the profile table, which holds a name and an integer activated column, and the
 * profile_lines_name table, where each row pairs a line name with a profile_id, so several rows
 * can share one profile.
 */
package com.calvatra.openparis.android.persistence.contract;

import android.provider.BaseColumns;

public class ProfileContract {
    private ProfileContract() {
    }

    public static abstract class ProfileEntry implements BaseColumns {
        public static final String TABLE_NAME = "profile";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_ACTIVATED = "activated";
    }

    public static abstract class ProfileLinesNameEntry implements BaseColumns {
        public static final String TABLE_NAME = "profile_lines_name";
        public static final String COLUMN_LINE_NAME = "line_name";
        public static final String COLUMN_PROFILE_ID = "profile_id";
    }
}
