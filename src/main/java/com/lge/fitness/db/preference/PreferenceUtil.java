/*
 * Reads, writes and deletes typed preferences through the content URIs, with one table per type.
 * Each getter queries its type's URI with key=? and reads pref_value from the first row. It
 * returns null when no row matches or the cursor is null, and the defValue overloads turn that
 * null into the default. Each setter packs its value into ContentValues and hands it to set, which
 * checks whether the key exists and then either updates or inserts. The only state is constants;
 * every call makes its own resolver round trips.
 */
package com.lge.fitness.db.preference;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class PreferenceUtil {

    private static final String TAG = "PreferenceUtil";
    /**
     * This single-column projection is shared by the getters and by set's existence check;
     * getColumnIndex finds pref_value in the result.
     */
    private static final String[] COLS_VALUES = new String[] {
        PreferenceProviderConstant.COL_VAL
    };

    /**
     * There is one placeholder, and each call passes the key as the only selection argument, so
     * the key is bound rather than spliced into SQL.
     */
    private static final String SELECTION_KEY = PreferenceProviderConstant.COL_KEY + "=?";

    /*
     * getter
     */
    public static String getStringValue(final Context context, final String key) {
        String ret = null;
        Cursor c = context.getContentResolver().query(PreferenceProviderConstant.URI_STRING,
                COLS_VALUES,
                SELECTION_KEY,
                new String[] { key },
                null);
        if (c != null) {
            // Only the first row is read, and with no sort order, which of several duplicate rows
            // comes first is up to the provider.
            if (c.moveToFirst()) {
                ret = c.getString(c.getColumnIndex(PreferenceProviderConstant.COL_VAL));
            }
            c.close();
        }
        return ret;
    }

    public static String getStringValue(final Context context, final String key, final String defValue) {
        String ret = getStringValue(context, key);
        // Only null falls back to the default; a stored empty string is returned as is. A value
        // stored as SQL NULL also reads back as null here, so it looks the same as a missing key.
        return ret != null ? ret : defValue;
    }

    public static Float getFloatValue(final Context context, final String key) {
        Float ret = null;
        Cursor c = context.getContentResolver().query(PreferenceProviderConstant.URI_FLOAT,
                COLS_VALUES,
                SELECTION_KEY,
                new String[] { key },
                null);
        if (c != null) {
            if (c.moveToFirst()) {
                ret = c.getFloat(c.getColumnIndex(PreferenceProviderConstant.COL_VAL));
            }
            c.close();
        }
        return ret;
    }

    public static Integer getIntegerValue(final Context context, final String key) {
        Integer ret = null;
        Cursor c = context.getContentResolver().query(PreferenceProviderConstant.URI_INTEGER,
                COLS_VALUES,
                SELECTION_KEY,
                new String[] { key },
                null);
        if (c != null) {
            if (c.moveToFirst()) {
                ret = c.getInt(c.getColumnIndex(PreferenceProviderConstant.COL_VAL));
            }
            c.close();
        }
        return ret;
    }

    /**
     * The default is a primitive float, so the conditional unboxes ret and the result is never
     * null.
     */
    public static Float getFloatValue(final Context context, final String key, final float defValue) {
        Float ret = getFloatValue(context, key);
        return ret != null ? ret : defValue;
    }

    /**
     * Both branches are Integer, so nothing is unboxed and a null default makes this return null.
     */
    public static Integer getIntegerValue(final Context context, final String key, final Integer defValue) {
        Integer ret = getIntegerValue(context, key);
        return ret != null ? ret : defValue;
    }

    public static Boolean getBooleanValue(final Context context, final String key) {
        Boolean ret = null;
        Cursor c = context.getContentResolver().query(PreferenceProviderConstant.URI_BOOLEAN,
                COLS_VALUES,
                SELECTION_KEY,
                new String[] { key },
                null);
        if (c != null) {
            if (c.moveToFirst()) {
                // The value is read as an int and any nonzero value counts as true, for example 1
                // gives true and 0 gives false.
                int val = c.getInt(c.getColumnIndex(PreferenceProviderConstant.COL_VAL));
                if (val == 0) {
                    ret = false;
                } else {
                    ret = true;
                }
            }
            c.close();
        }
        return ret;
    }

    /**
     * A null defValue is returned as null when the key is missing.
     */
    public static Boolean getBooleanValue(final Context context, final String key, final Boolean defValue) {
        Boolean ret = getBooleanValue(context, key);
        return ret != null ? ret : defValue;
    }

    /*
     * setter
     */
    private static boolean set(final ContentResolver cr,
            final Uri uri,
            final String key,
            final ContentValues values) {
        boolean updated = false;
        // The copy leaves the caller's ContentValues untouched and adds the key, so an inserted
        // row carries both key and value.
        ContentValues cv = new ContentValues(values);
        cv.put(PreferenceProviderConstant.COL_KEY, key);

        // This query only tests whether any row has the key; its projection is never read.
        Cursor c = cr.query(uri,
                COLS_VALUES,
                SELECTION_KEY,
                new String[] { key },
                null);
        if (c != null) {
            if (c.moveToFirst()) {
                updated = true;
            }
            c.close();
        }

        if (updated) {
            // The update rewrites every row matching the key, so duplicate rows all end up with
            // the same value.
            cr.update(uri, cv, SELECTION_KEY, new String[] { key });
        } else {
            // A null cursor is treated like a missing key, so the value is inserted.
            cr.insert(uri, cv);
        }
        // The result is always true, whatever update or insert report.
        return true;
    }

    public static boolean setStringValue(final Context context, final String key, final String value) {
        ContentValues cv = new ContentValues();
        // A null value is stored as SQL NULL, which getStringValue then reads back as null.
        cv.put(PreferenceProviderConstant.COL_VAL, value);
        return set(context.getContentResolver(), PreferenceProviderConstant.URI_STRING, key, cv);
    }

    public static boolean setFloatValue(final Context context, final String key, final float value) {
        ContentValues cv = new ContentValues();
        cv.put(PreferenceProviderConstant.COL_VAL, value);
        return set(context.getContentResolver(), PreferenceProviderConstant.URI_FLOAT, key, cv);
    }

    public static boolean setIntegerValue(final Context context, final String key, final Integer value) {
        ContentValues cv = new ContentValues();
        cv.put(PreferenceProviderConstant.COL_VAL, value);
        return set(context.getContentResolver(), PreferenceProviderConstant.URI_INTEGER, key, cv);
    }

    public static boolean setBooleanValue(final Context context, final String key, final Boolean value) {
        ContentValues cv = new ContentValues();
        cv.put(PreferenceProviderConstant.COL_VAL, value);
        return set(context.getContentResolver(), PreferenceProviderConstant.URI_BOOLEAN, key, cv);
    }

    /**
     * Deletes the key from the string, float, integer and boolean tables; a key that is not stored
     * deletes nothing.
     */
    public static void remove(final Context context, final String key) {
        // The same key can exist in several type tables at once, so all four deletes run whichever
        // table actually holds it.
        ContentResolver cr = context.getContentResolver();
        cr.delete(PreferenceProviderConstant.URI_STRING, SELECTION_KEY, new String[] { key });
        cr.delete(PreferenceProviderConstant.URI_FLOAT, SELECTION_KEY, new String[] { key });
        cr.delete(PreferenceProviderConstant.URI_INTEGER, SELECTION_KEY, new String[] { key });
        cr.delete(PreferenceProviderConstant.URI_BOOLEAN, SELECTION_KEY, new String[] { key });
    }

}
