/*
 * Creates the SQLite schema for a typed preference store. There are four tables, one per value
 * type, for text, integer, boolean and real values. Each table has an _id primary key, a key
 * column and a pref_value column. SQLiteOpenHelper runs onCreate only when the database file does
 * not exist yet, so the schema is built once per install.
 */
package com.lge.fitness.db.preference;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PreferenceDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "preference.db";
    public static final int DATABSE_VERSION = 1;

    /**
     * The table names double as URI paths in PreferenceProviderConstant, so renaming one means
     * changing the matching URI too.
     */
    public static final String TABLE_STRING = "pref_string";
    public static final String TABLE_INTEGER = "pref_int";
    public static final String TABLE_BOOLEAN = "pref_boolean";
    public static final String TABLE_FLOAT = "pref_float";

    public PreferenceDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABSE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder def = new StringBuilder();
        // The key column has no UNIQUE constraint, so the schema allows duplicate keys;
        // PreferenceUtil.set avoids them by updating an existing row instead of inserting.
        def.append("CREATE TABLE ").append(TABLE_STRING).append("(_id INTEGER PRIMARY KEY,");
        def.append("key TEXT,").append("pref_value TEXT").append(")");
        db.execSQL(def.toString());

        def = new StringBuilder();
        def.append("CREATE TABLE ").append(TABLE_INTEGER).append("(_id INTEGER PRIMARY KEY,");
        def.append("key TEXT,").append("pref_value INTEGER").append(")");
        db.execSQL(def.toString());

        def = new StringBuilder();
        def.append("CREATE TABLE ").append(TABLE_BOOLEAN).append("(_id INTEGER PRIMARY KEY,");
        // SQLite has no real boolean storage class, so this column holds whatever is written, and
        // PreferenceUtil reads it back as an int.
        def.append("key TEXT,").append("pref_value BOOLEAN").append(")");
        db.execSQL(def.toString());

        def = new StringBuilder();
        def.append("CREATE TABLE ").append(TABLE_FLOAT).append("(_id INTEGER PRIMARY KEY,");
        def.append("key TEXT,").append("pref_value REAL").append(")");
        db.execSQL(def.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

}
