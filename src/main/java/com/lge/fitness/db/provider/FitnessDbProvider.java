/*
 * Exposes one SQLite database, opened through an inner SQLiteOpenHelper, as a content provider in
 * which each URI names one table under AUTHORITY. A static UriMatcher turns a URI path into an
 * integer code, and a SparseArray turns that code into the table name. Every CRUD method follows
 * the same path: match, look up the table, then call SQLite on the cached database that
 * getDatabases returns. When the database file is first created, the helper calls back into
 * onCreateDatabase, which builds every table and seeds WorkoutType. Writes notify observers of the
 * request URI, and query cursors watch that same URI.
 */
package com.lge.fitness.db.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.SparseArray;

public class FitnessDbProvider extends ContentProvider implements IFitnessContentProvider {

    private static final String TAG = "MinervaDbProvider";
    public static final String AUTHORITY = "com.lge.fitness.provider";

    private static UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Second half of the lookup, from code to table name. A failed match gives -1, which has no
     * entry, so get returns null; the write methods use that null to reject the URI.
     */
    private static SparseArray<String> sTableMatcher = new SparseArray<String>();
    /**
     * The codes below run consecutively from this value, 500 through 523, one for each table
     * registered in the static block.
     */
    private static final int BASE_URI_INDEX = 500;

    private static final int DEV_OPEN_DATA          = 500;
    private static final int DEV_RAW_ONE            = 501;
    private static final int DEV_RAW_TWO            = 502;

    private static final int AM_DATA                = 503;
    private static final int ALARM_SETTING          = 504;
    private static final int DB_INFO                = 505;
    private static final int DAILLY_GOAL            = 506;
    private static final int GPS                    = 507;
    private static final int HEART_RATE             = 508;
    private static final int MY_BEST_RECORD         = 509;
    private static final int PERSONAL_INFO          = 510;
    private static final int VO2MAX                 = 511;
    private static final int WEIGHT                 = 512;
    private static final int WORKOUT                = 513;
    private static final int WORKOUT_GOAL           = 514;
    private static final int WORKOUT_TYPE           = 515;
    private static final int VOICE                  = 516;
    private static final int SQLITE_SEQUENCE        = 517;
    private static final int BAND_SETTING           = 518;
    private static final int JALRINO           = 519;
    private static final int RUNKEEPER              = 520;
    private static final int NOTIS                  = 521;
    private static final int MAPMYFITNESS           = 522;
    private static final int CALL_SMS_ID            = 523;

    static {
        // Each registration pairs addURI with a put of the same code, which keeps both maps in
        // step. A new table needs both lines plus a CREATE TABLE in onCreateDatabase, or calls for
        // it reach a table that does not exist.
        sURIMatcher.addURI(AUTHORITY, "dev_info_table", DEV_OPEN_DATA);
        sTableMatcher.put(DEV_OPEN_DATA, "dev_info_table");

        sURIMatcher.addURI(AUTHORITY, "dev_one_table", DEV_RAW_ONE);
        sTableMatcher.put(DEV_RAW_ONE, "dev_one_table");

        sURIMatcher.addURI(AUTHORITY, "dev_two_table", DEV_RAW_TWO);
        sTableMatcher.put(DEV_RAW_TWO, "dev_two_table");

        sURIMatcher.addURI(AUTHORITY, "AMData", AM_DATA);
        sTableMatcher.put(AM_DATA, "AMData");

        sURIMatcher.addURI(AUTHORITY, "AlarmSetting", ALARM_SETTING);
        sTableMatcher.put(ALARM_SETTING, "AlarmSetting");

        sURIMatcher.addURI(AUTHORITY, "DBInfo", DB_INFO);
        sTableMatcher.put(DB_INFO, "DBInfo");

        sURIMatcher.addURI(AUTHORITY, "DailyGoal", DAILLY_GOAL);
        sTableMatcher.put(DAILLY_GOAL, "DailyGoal");

        sURIMatcher.addURI(AUTHORITY, "GPS", GPS);
        sTableMatcher.put(GPS, "GPS");

        sURIMatcher.addURI(AUTHORITY, "HeartRate", HEART_RATE);
        sTableMatcher.put(HEART_RATE, "HeartRate");

        sURIMatcher.addURI(AUTHORITY, "MyBestRecord", MY_BEST_RECORD);
        sTableMatcher.put(MY_BEST_RECORD, "MyBestRecord");

        sURIMatcher.addURI(AUTHORITY, "PersonalInfo", PERSONAL_INFO);
        sTableMatcher.put(PERSONAL_INFO, "PersonalInfo");

        sURIMatcher.addURI(AUTHORITY, "VO2Max", VO2MAX);
        sTableMatcher.put(VO2MAX, "VO2Max");

        sURIMatcher.addURI(AUTHORITY, "Weight", WEIGHT);
        sTableMatcher.put(WEIGHT, "Weight");

        sURIMatcher.addURI(AUTHORITY, "Workout", WORKOUT);
        sTableMatcher.put(WORKOUT, "Workout");

        sURIMatcher.addURI(AUTHORITY, "WorkoutGoal", WORKOUT_GOAL);
        sTableMatcher.put(WORKOUT_GOAL, "WorkoutGoal");

        sURIMatcher.addURI(AUTHORITY, "WorkoutType", WORKOUT_TYPE);
        sTableMatcher.put(WORKOUT_TYPE, "WorkoutType");

        sURIMatcher.addURI(AUTHORITY, "Voice", VOICE);
        sTableMatcher.put(VOICE, "Voice");

        // sqlite_sequence is the table SQLite itself keeps for AUTOINCREMENT columns. It is
        // exposed here like any other table and is not created in onCreateDatabase.
        sURIMatcher.addURI(AUTHORITY, "sqlite_sequence", SQLITE_SEQUENCE);
        sTableMatcher.put(SQLITE_SEQUENCE, "sqlite_sequence");

        sURIMatcher.addURI(AUTHORITY, "fitness_band_setting", BAND_SETTING);
        sTableMatcher.put(BAND_SETTING, "fitness_band_setting");

        sURIMatcher.addURI(AUTHORITY, "myfitness", JALRINO);
        sTableMatcher.put(JALRINO, "myfitness");

        sURIMatcher.addURI(AUTHORITY, "runkeeper", RUNKEEPER);
        sTableMatcher.put(RUNKEEPER, "runkeeper");

        sURIMatcher.addURI(AUTHORITY, "notis", NOTIS);
        sTableMatcher.put(NOTIS, "notis");

        sURIMatcher.addURI(AUTHORITY, "mapmyfitness", MAPMYFITNESS);
        sTableMatcher.put(MAPMYFITNESS, "mapmyfitness");

        sURIMatcher.addURI(AUTHORITY, "callsmsid", CALL_SMS_ID);
        sTableMatcher.put(CALL_SMS_ID, "callsmsid");

    }

    /**
     * Cached connection shared by every operation. It is set by getDatabases on first use or by
     * onDatabaseCreated, and nothing in this class clears it.
     */
    protected SQLiteDatabase mDatabase;

    /**
     * Resolves the table from the URI and deletes the rows matching selection and its args.
     * Observers of the URI are notified even when zero rows were deleted. A null selection deletes
     * every row, as SQLiteDatabase.delete does.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = getDatabases(getContext());
        int ret;

        int matchType = sURIMatcher.match(uri);
        String tableName = sTableMatcher.get(matchType);

        if (tableName == null) {
            throw new IllegalArgumentException("uri does not matched. " + uri.toString());
        }

        // delete contents
        ret = db.delete(tableName, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        return ret;
    }

    /**
     * Returns null for every URI, so no MIME type is reported.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts all values inside one transaction, so the batch commits together. count rises once
     * for each element reached, whatever row id insert returned. If an exception escapes the loop,
     * it is printed and the transaction ends without being marked successful, so its inserts are
     * rolled back; the count reached so far is still returned.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        SQLiteDatabase db = getDatabases(getContext());

        int count = 0;
        int matchType = sURIMatcher.match(uri);
        String tableName = sTableMatcher.get(matchType);

        if (tableName == null) {
            throw new IllegalArgumentException("uri does not matched. " + uri.toString());
        }

        db.beginTransaction();
        try {
            // An empty array commits an empty transaction and returns 0. A null array throws
            // inside the try, is caught below, and also yields 0.
            for (ContentValues value : values) {
                db.insert(tableName, null, value);
                count++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // Observers are notified even when count is 0 or the batch was rolled back.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = getDatabases(getContext());
        int matchType = sURIMatcher.match(uri);
        String tableName = sTableMatcher.get(matchType);

        if (tableName == null) {
            throw new IllegalArgumentException("uri does not matched. " + uri.toString());
        }

        long rowID = db.insert(tableName, null, values);

        getContext().getContentResolver().notifyChange(uri, null);

        return Uri.withAppendedPath(uri, String.valueOf(rowID));
    }

    /**
     * Opens the database eagerly, creating it on first run, so the table build in onCreateDatabase
     * runs when the provider starts rather than on the first request. Returning true reports a
     * successful start.
     */
    @Override
    public boolean onCreate() {

        // CREATE TABLE here
        mDatabase = getDatabases(getContext());

        return true;
    }

    /**
     * Looks up the table the same way as the write methods and returns every column when
     * projection is null; grouping and having are passed as null. The cursor's notification URI is
     * the request URI, so notifyChange calls on that URI from insert, bulkInsert, delete and
     * update tell its observers to requery.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = getDatabases(getContext());
        int matchType = sURIMatcher.match(uri);
        String tableName = sTableMatcher.get(matchType);
        Cursor ret = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);

        ret.setNotificationUri(getContext().getContentResolver(), uri);

        return ret;
    }

    /**
     * Updates the rows matching selection and notifies observers only when at least one row
     * changed, whereas delete notifies every time.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = getDatabases(getContext());
        int ret;
        int matchType = sURIMatcher.match(uri);
        String tableName = sTableMatcher.get(matchType);

        if (tableName == null) {
            throw new IllegalArgumentException("uri does not matched. " + uri.toString());
        }

        // update contents
        ret = db.update(tableName, values, selection, selectionArgs);

        if (ret != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return ret;
    }

    /**
     * Opens minerva.db once and caches it in mDatabase. The method is synchronized so that two
     * threads calling at first use don't each build a helper and open separate connections. The
     * Context argument is used only on that first call. getWritableDatabase runs the helper's
     * onCreate or onUpgrade before returning, and it throws if the file cannot be opened.
     */
    public synchronized SQLiteDatabase getDatabases(Context c) {
        if (mDatabase != null) {
            return mDatabase;
        }

        MinervaDatabaseHelper mdbh = new MinervaDatabaseHelper(c, "minerva.db");
        mDatabase = mdbh.getWritableDatabase();

        return mDatabase;
    }

    /**
     * True when the URI maps to any registered table. It consults only the UriMatcher, not
     * sTableMatcher, which holds the same codes.
     */
    @Override
    public boolean isMatchedUri(Uri uri) {
        return sURIMatcher.match(uri) != UriMatcher.NO_MATCH;
    }

    /**
     * Replaces the cached connection with db, so later calls to getDatabases return it instead of
     * opening minerva.db.
     */
    @Override
    public void onDatabaseCreated(SQLiteDatabase db) {
        mDatabase = db;
    }

    /**
     * The helper's onCreate calls this inside the transaction SQLiteOpenHelper opens for creation.
     * If any statement throws, the whole schema and seed are rolled back, and creation is
     * attempted again on the next open. databaseVersion is not read here.
     */
    @Override
    public void onCreateDatabase(SQLiteDatabase db, int databaseVersion) {
        // Tables with an _id column use AUTOINCREMENT, which is what fills sqlite_sequence; the
        // others have only SQLite's implicit rowid, which insert still returns. Columns named
        // sync, mfpSync and rkpSync default to 1 when an insert leaves them out.
        db.execSQL("CREATE TABLE IF NOT EXISTS dev_info_table (_id integer primary key autoincrement, dev_name text, dev_type integer, dev_address text default '0001' , is_register integer, is_ble integer, is_connect integer, is_sync integer, bt_status integer, have_register integer, sync INTEGER DEFAULT 1);");
        db.execSQL("CREATE TABLE IF NOT EXISTS dev_one_table (_id integer primary key autoincrement, dev_type text, val_1 integer,val_2 integer);");
        db.execSQL("CREATE TABLE IF NOT EXISTS dev_two_table (_id integer primary key autoincrement, dev_type text, val_1 integer,val_2 integer);");
        db.execSQL("CREATE TABLE IF NOT EXISTS AMData (workoutId text, mfpSync INTEGER DEFAULT 1,rkpSync INTEGER DEFAULT 1,sync INTEGER DEFAULT 1,startTime text, endTime text, startDateTime datetime, endDateTime datetime, type integer, calories integer, distance float, step integer, walk_cal integer, run_cal integer, ald_cal integer, climb_cal integer, idle_cal integer );");
        // Composite index on (startTime, endTime). Queries filtering on startTime alone can use
        // it; queries filtering on endTime alone cannot.
        db.execSQL("CREATE INDEX idxAMData ON AMData(startTime, endTime)");
        db.execSQL("CREATE TABLE IF NOT EXISTS AlarmSetting (_id integer primary key autoincrement, hour integer, min integer, enabled integer, snooze integer );");
        db.execSQL("CREATE TABLE IF NOT EXISTS DBInfo (version integer );");
        db.execSQL("CREATE TABLE IF NOT EXISTS DailyGoal (date text, dateTime datetime, dailyGoal integer,sync INTEGER DEFAULT 1);");
        db.execSQL("CREATE TABLE IF NOT EXISTS GPS (latitude text, longitude text, speed text, time_stamp text, color_Idx text, avg_speed text, avg_heartrate_zone text );");
        db.execSQL("CREATE TABLE IF NOT EXISTS HeartRate (date DATETIME, restingHeartRate integer, maxHeartRate integer, sync INTEGER DEFAULT 1);");
        db.execSQL("CREATE TABLE IF NOT EXISTS MyBestRecord (recordType text, bestRecord float, bestRecordTime text, bestRecordDateTime datetime, bestRecordUpdate integer, sync INTEGER DEFAULT 1);");
        db.execSQL("CREATE TABLE IF NOT EXISTS PersonalInfo (member_Id text, idType integer, gender integer, birthdate text, unit integer, height float, weight float, device integer, band_device_Id text, hrm_device_Id text, registTime text, change_password boolean, sync INTEGER DEFAULT 1);");
        db.execSQL("CREATE TABLE IF NOT EXISTS VO2Max (date DATETIME, vo2max integer, sync INTEGER DEFAULT 1);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Weight (bmi float, height integer, date text, weight integer, sync INTEGER DEFAULT 1);");
        // The list-like text columns, such as heartRate, lapDistance and the gps* fields, default
        // to '', so a row inserted without them reads back as empty strings rather than null.
        db.execSQL("CREATE TABLE IF NOT EXISTS Workout (deviceType integer, workoutId text, workoutType integer, targetType integer, targetValue integer, startTime text, endTime text, startDateTime datetime, endDateTime datetime, duration integer, distance float, calories float, avgSpeed float, avgPace float, avgHeartRate integer, maxHeartRate integer, avgHeartRateZone integer, step integer, heartRateTime text DEFAULT '', heartRate text DEFAULT '', lapDistance text DEFAULT '', lapTimePerKm text DEFAULT '', lapPacePerKm text DEFAULT '', lapSpeedPerKm text DEFAULT '', gpsLatitude text DEFAULT '', gpsLongitude text DEFAULT '', gpsColorIndex text DEFAULT '', gpsTimeStamp text DEFAULT '', gpsAvgSpeed text DEFAULT '', gpsAvgHeartRateZone text DEFAULT '', mfpSync INTEGER DEFAULT 1,rkpSync INTEGER DEFAULT 1,sync INTEGER DEFAULT 1);");
        db.execSQL("CREATE TABLE IF NOT EXISTS WorkoutGoal (goalType integer, distance integer, distanceWarmUp integer, distanceCoolDown integer, timeDuration integer, timeWarmUp integer, timeCoolDown integer, caloriesConsumed integer, caloriesWarmUp integer, caloriesCoolDown integer, totalTimeDuration integer, intervalDuration integer, intervalRest integer, intervalRepeat integer, intervalWarmUp integer, intervalCoolDown integer, intervalCurrentRepeat integer, goalAlarmProgress integer );");
        // The same (startTime, endTime) index for Workout. It is created after WorkoutGoal, but it
        // only needs Workout to exist.
        db.execSQL("CREATE INDEX idxWorkout ON Workout(startTime, endTime)");
        // calories_burn is declared integer, but SQLite's INTEGER affinity keeps the fractional
        // seed values as REAL, since they cannot be converted losslessly, so they read back
        // unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS WorkoutType (img text, calories_burn integer, type integer );");
        db.execSQL("CREATE TABLE IF NOT EXISTS Voice (voiceOn boolean, alarmType integer, alarmValue integer, volumeValue integer, voiceTime boolean, voiceDistance boolean, voiceCalories boolean, voicePace boolean, voiceSpeed boolean, voiceHeartRate boolean, voiceHeartRateZone boolean, voiceStartStop boolean, voiceGoalAlarm boolean );");
        db.execSQL("CREATE TABLE IF NOT EXISTS fitness_band_setting (_id integer primary key autoincrement, displaytime integer, timeformat integer, alarmcall integer, alarmmessage integer, alarmcheer integer, musiccontrol integer, alarmspeed integer, alarmpace integer, alarmheartrate integer, displaysetting integer, vsetting integer, vts text, vte text, gesture integer, language text );");
        db.execSQL("CREATE TABLE IF NOT EXISTS myfitness (_id integer primary key autoincrement, access_token text, refresh_token text );");
        db.execSQL("CREATE TABLE IF NOT EXISTS runkeeper (_id integer primary key autoincrement, access_token text, refresh_token text );");
        db.execSQL("CREATE TABLE IF NOT EXISTS notis (_id integer primary key autoincrement, notisseq text, notistype text, notistitle text ,notisstartdate text, notisenddate text, notismessage text, notisread text );");
        db.execSQL("CREATE TABLE IF NOT EXISTS mapmyfitness (_id integer primary key autoincrement, access_token text, refresh_token text );");
        db.execSQL("CREATE TABLE IF NOT EXISTS callsmsid (_id integer primary key autoincrement, idtype integer, idvalue integer );");
        // Seeding happens only here, so WorkoutType is filled once, when the database file is
        // first created.
        insertWorkoutTypeDB(db);
    }

    // Seeds WorkoutType with image id, calorie burn factor and type index
    private void insertWorkoutTypeDB(SQLiteDatabase db){
        // Values are positional: img, calories_burn, type. type runs from 0 to 48 without gaps,
        // giving 49 rows, while img repeats across several types; for example, '13' covers types
        // 14 to 17.
        db.execSQL("INSERT INTO WorkoutType VALUES('01',0.0665,0)");
        db.execSQL("INSERT INTO WorkoutType VALUES('02',0.1575,1)");
        db.execSQL("INSERT INTO WorkoutType VALUES('03',0.08749999999999999,2)");
        db.execSQL("INSERT INTO WorkoutType VALUES('04',0.06125,3)");
        db.execSQL("INSERT INTO WorkoutType VALUES('05',0.07875,4)");
        db.execSQL("INSERT INTO WorkoutType VALUES('06',0.14,5)");
        db.execSQL("INSERT INTO WorkoutType VALUES('07',0.04375,6)");
        db.execSQL("INSERT INTO WorkoutType VALUES('08',0.0525,7)");
        db.execSQL("INSERT INTO WorkoutType VALUES('09',0.21,8)");
        db.execSQL("INSERT INTO WorkoutType VALUES('09',0.1575,9)");
        db.execSQL("INSERT INTO WorkoutType VALUES('10',0.04375,10)");
        db.execSQL("INSERT INTO WorkoutType VALUES('11',0.0525,11)");
        db.execSQL("INSERT INTO WorkoutType VALUES('11',0.14,12)");
        db.execSQL("INSERT INTO WorkoutType VALUES('12',0.21,13)");
        db.execSQL("INSERT INTO WorkoutType VALUES('13',0.121,14)");
        db.execSQL("INSERT INTO WorkoutType VALUES('13',0.129,15)");
        db.execSQL("INSERT INTO WorkoutType VALUES('13',0.14,16)");
        db.execSQL("INSERT INTO WorkoutType VALUES('13',0.147,17)");
        db.execSQL("INSERT INTO WorkoutType VALUES('14',0.09625,18)");
        db.execSQL("INSERT INTO WorkoutType VALUES('14',0.1225,19)");
        db.execSQL("INSERT INTO WorkoutType VALUES('14',0.18375,20)");
        db.execSQL("INSERT INTO WorkoutType VALUES('15',0.0525,21)");
        db.execSQL("INSERT INTO WorkoutType VALUES('15',0.07875,22)");
        db.execSQL("INSERT INTO WorkoutType VALUES('15',0.08400000000000001,23)");
        db.execSQL("INSERT INTO WorkoutType VALUES('16',0.14,24)");
        db.execSQL("INSERT INTO WorkoutType VALUES('17',0.035,25)");
        db.execSQL("INSERT INTO WorkoutType VALUES('18',0.175,26)");
        db.execSQL("INSERT INTO WorkoutType VALUES('19',0.07875,27)");
        db.execSQL("INSERT INTO WorkoutType VALUES('20',0.07000000000000001,28)");
        db.execSQL("INSERT INTO WorkoutType VALUES('21',0.14,29)");
        db.execSQL("INSERT INTO WorkoutType VALUES('22',0.07000000000000001,30)");
        db.execSQL("INSERT INTO WorkoutType VALUES('23',0.175,31)");
        db.execSQL("INSERT INTO WorkoutType VALUES('24',0.1225,32)");
        db.execSQL("INSERT INTO WorkoutType VALUES('26',0.08749999999999999,33)");
        db.execSQL("INSERT INTO WorkoutType VALUES('26',0.105,34)");
        db.execSQL("INSERT INTO WorkoutType VALUES('26',0.14,35)");
        db.execSQL("INSERT INTO WorkoutType VALUES('27',0.1225,36)");
        db.execSQL("INSERT INTO WorkoutType VALUES('27',0.175,37)");
        db.execSQL("INSERT INTO WorkoutType VALUES('27',0.1925,38)");
        db.execSQL("INSERT INTO WorkoutType VALUES('27',0.14,39)");
        db.execSQL("INSERT INTO WorkoutType VALUES('27',0.14,40)");
        db.execSQL("INSERT INTO WorkoutType VALUES('27',0.07000000000000001,41)");
        db.execSQL("INSERT INTO WorkoutType VALUES('27',0.1925,42)");
        db.execSQL("INSERT INTO WorkoutType VALUES('28',0.07000000000000001,43)");
        db.execSQL("INSERT INTO WorkoutType VALUES('29',0.1225,44)");
        db.execSQL("INSERT INTO WorkoutType VALUES('30',0.14,45)");
        db.execSQL("INSERT INTO WorkoutType VALUES('31',0.06125,46)");
        db.execSQL("INSERT INTO WorkoutType VALUES('31',0.14,47)");
        db.execSQL("INSERT INTO WorkoutType VALUES('32',0.21,48)");
    }

    /**
     * Does nothing; no step follows table creation.
     */
    @Override
    public void onPostCreateDatabase(SQLiteDatabase db, int databaseVersion) {
        return;
    }

    /**
     * Does nothing. Existing database files skip the helper's onCreate, so schema changes placed
     * only in onCreateDatabase reach freshly created files alone. Files that already exist would
     * need statements here together with a higher helper version.
     */
    @Override
    public void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        return;
    }

    /**
     * Empty post-upgrade hook; returns immediately.
     */
    @Override
    public void onPostUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        return;
    }

    /**
     * A non-static inner class, so its callbacks can call the enclosing provider's
     * onCreateDatabase and onUpgradeDatabase; each instance holds a reference to that provider.
     * The schema version is fixed at 1, and the cursor factory is the default (null).
     */
    public class MinervaDatabaseHelper extends SQLiteOpenHelper {

        public MinervaDatabaseHelper(Context context, String databaseName) {
            super(context, databaseName, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Passes the literal 1, matching the version given to super.
            onCreateDatabase(db, 1);
            return;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgradeDatabase(db, oldVersion, newVersion);
            return;
        }
    }

}
