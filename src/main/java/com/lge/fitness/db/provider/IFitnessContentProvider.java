/*
 * Callbacks a fitness provider implements for its database lifecycle, namely creation,
 * post-creation and upgrade hooks, plus a check of whether a URI matches one of its tables.
 */
package com.lge.fitness.db.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public interface IFitnessContentProvider {
    void onDatabaseCreated(SQLiteDatabase db);

    void onCreateDatabase(SQLiteDatabase db, int dbVersion);

    void onPostCreateDatabase(SQLiteDatabase db, int dbVersion);

    void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);

    void onPostUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);

    boolean isMatchedUri(Uri uri);
}
