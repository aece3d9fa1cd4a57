/*
 * Maps each URI path directly onto a table in PreferenceDBHelper's database. The static block
 * gives each table name a match code equal to its index in TABLES, so getTable turns a URI into a
 * table name by array lookup. Each CRUD method passes its arguments unchanged to SQLiteDatabase
 * for that table.
 */
package com.lge.fitness.db.preference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the preference tables of PreferenceDBHelper under authority com.lge.preference, one path
 * per table, as PreferenceProviderConstant names them.
 */
public class PreferenceProvider extends ContentProvider {

    /**
     * Starting from NO_MATCH makes match return -1 for any URI that is not registered.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String[] TABLES = {
        PreferenceDBHelper.TABLE_STRING, PreferenceDBHelper.TABLE_INTEGER,
        PreferenceDBHelper.TABLE_BOOLEAN, PreferenceDBHelper.TABLE_FLOAT
    };

    static {
        for (int i = 0; i < TABLES.length; i++) {
            // Match code i is the index into TABLES, and getTable reads the same array, so the two
            // stay consistent.
            sMatcher.addURI("com.lge.preference", TABLES[i], i);
        }
    }

    private PreferenceDBHelper mHelper;

    @Override
    public boolean onCreate() {
        // No database is opened here; each operation asks the helper for one.
        mHelper = new PreferenceDBHelper(getContext());
        return true;
    }

    private static String getTable(Uri uri) {
        int match = sMatcher.match(uri);
        // Any path other than the four table names throws, including a table URI with a row id
        // appended.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having clause is used; selection and sort order go to SQLite unchanged.
        return mHelper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(getTable(uri), null, values);
        // insert returns -1 on failure, which becomes null. Otherwise the row id is appended, so
        // id 5 gives the table URI plus /5, a URI this provider does not match.
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
    }
}
