/*
 * Holds the content URIs and column names that callers pass to a ContentResolver to reach the
 * preference tables, one URI per value type.
 */
package com.lge.fitness.db.preference;

import android.net.Uri;

public class PreferenceProviderConstant {

    private static final String AUTHORITY = "com.lge.preference";

    public static final String COL_ID = "_id";
    public static final String COL_KEY = "key";
    public static final String COL_VAL = "pref_value";

    public static final Uri URI_STRING = Uri.parse("content://" + AUTHORITY + "/" + PreferenceDBHelper.TABLE_STRING);
    /**
     * These three paths spell the table names as literals rather than using the PreferenceDBHelper
     * constants.
     */
    public static final Uri URI_FLOAT = Uri.parse("content://" + AUTHORITY + "/pref_float");
    public static final Uri URI_INTEGER = Uri.parse("content://" + AUTHORITY + "/pref_int");
    public static final Uri URI_BOOLEAN = Uri.parse("content://" + AUTHORITY + "/pref_boolean");
}
