/*
 * Static access to one private SharedPreferences file named by PACKAGE, holding workout values and
 * per-device connection flags and addresses. Every getter and setter first calls getPrefernce,
 * which caches the preferences on first use, then maps its int command to a key through
 * PREF_ARRAY. Integers are stored as strings, each write is committed synchronously, and
 * initialize removes all listed keys.
 */
package com.lge.fitness.minerva.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.fitness.util.LLog;

public class WorkoutPref {
    private static final String TAG = "WorkoutPref";
    private static final String PACKAGE = "com.lantelix.android.data";
    static Context mContext;

    // Indexes into PREF_ARRAY for the SharedPreferences keys

    public static final int DEFAULT_POS_INFO = 0;
    /**
     * Each constant must equal its key's position in PREF_ARRAY; the 17 keys run from 0 to 16, and
     * a command outside that range throws ArrayIndexOutOfBoundsException.
     */
    public static final int WORKOUT_RUN = 1;
    public static final int WORKOUT_CAL = 2;
    public static final int WORKOUT_STEP = 3;
    public static final int WORKOUT_DIST = 4;
    public static final int WORKOUT_DUR = 5;
    public static final int WORKOUT_HEARTRATE = 6;
    public static final int WORKOUT_START_TIME = 7;
    public static final int WORKOUT_END_TIME = 8;
    public static final int WORKOUT_BAND_ISCONNECT = 9;
    public static final int WORKOUT_HEADSET_ISCONNECT = 10;
    public static final int WORKOUT_ZEPHYT_ISCONNECT = 11;
    public static final int WORKOUT_POLAR_ISCONNECT = 12;
    public static final int WORKOUT_BAND_ADDRESS = 13;
    public static final int WORKOUT_HEADSET_ADDRESS = 14;
    public static final int WORKOUT_ZEPHYR_ADDRESS = 15;
    public static final int WORKOUT_POLAR_ADDRESS = 16;

    /**
     * Key order here defines the command constants above, so inserting a key shifts the meaning of
     * every later constant.
     */
    static final String[] PREF_ARRAY = { "default_pos_info", "workout_run",
            "workout_cal", "workout_step", "workout_dist", "workout_dur", "workout_heartrate",
            "workout_start_time", "workout_end_time", "workout_band_isconnect",
            "workout_headset_isconnect", "workout_zephyr_isconnect", "workout_polarconnect",
            "workout_band_address", "workout_headset_address" , "workout_zephyr_address", "workout_polar_address"};

    /**
     * Shared by all callers once set; it stays null only until the first getPrefernce call.
     */
    static SharedPreferences prefs = null;

    /**
     * Synchronized so concurrent first calls assign the reference once; after that the context
     * argument is ignored.
     */
    public static synchronized void getPrefernce(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PACKAGE, Context.MODE_PRIVATE);
        }
    }

    /**
     * Removes every key in PREF_ARRAY in one commit, so later getters return their defaults:
     * false, -1 or null.
     */
    public static void initialize(Context context) {
        getPrefernce(context);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            for (int i = 0; i < PREF_ARRAY.length; i++) {
                edit.remove(PREF_ARRAY[i]);
            }
            edit.commit();

            LLog.i(TAG, "initialize() initialize complete!!");
        }
    }

    /**
     * Returns false when the key is absent; reading a key written by setInt or setStringValue
     * fails, since SharedPreferences raises ClassCastException when the stored type differs.
     */
    public static boolean getBoolean(Context context, int command) {

        getPrefernce(context);

        if (prefs != null) {
            boolean commandValue = prefs.getBoolean(PREF_ARRAY[command], false);
            LLog.i(TAG, "getBoolean() command = [" + PREF_ARRAY[command]
                    + "] value is = " + commandValue);

            return commandValue;
        }

        return false;
    }

    public static synchronized boolean setBoolean(Context context, int command, boolean value) {
        getPrefernce(context);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(PREF_ARRAY[command], value);
            edit.commit();

            LLog.i(TAG, "setBoolean()============================================================");
            LLog.i(TAG, "setValue() command = [" + PREF_ARRAY[command] + "] value is = " + value);
            LLog.i(TAG, "setValue()===========================================================");
            return true;
        }
        return false;
    }

    public static synchronized boolean setInt(Context context, int command, int value) {
        getPrefernce(context);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            // Stored as a string, so it must be read back with getInt, which parses it; for
            // example 1200 under WORKOUT_STEP is kept as "1200".
            String tempValue = Integer.toString(value);
            edit.putString(PREF_ARRAY[command], tempValue);
            edit.commit();


            LLog.i(TAG, "setInt()============================================================");
            LLog.i(TAG, "setValue() command = [" + PREF_ARRAY[command] + "] value is = " + value);
            LLog.i(TAG, "setValue()===========================================================");
            return true;
        }
        return false;
    }

    /**
     * A stored -1 cannot be told apart from a missing value. Integer.valueOf throws
     * NumberFormatException if the key holds non-numeric text saved by setStringValue.
     */
    public static synchronized int getInt(Context context, int command) {

        getPrefernce(context);

        if (prefs != null) {
            String commandValueString = prefs.getString(PREF_ARRAY[command], null);
            if((commandValueString != null)){
                int commandValue = Integer.valueOf(commandValueString);
                LLog.i(TAG, "getInt() command = [" + PREF_ARRAY[command] + "] value is = "
                        + commandValue);

                return commandValue;
            }else{
                // if there is no value, return -1
                return -1;
            }
        }

        return -1;
    }

    public static synchronized boolean setStringValue(Context context, int command, String value) {
        getPrefernce(context);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(PREF_ARRAY[command], value);
            edit.commit();

            LLog.i(TAG, "setStringValue() command = [" + PREF_ARRAY[command] + "] value is = " + value);
            return true;
        }
        return false;
    }

    /**
     * Returns null both when the key is absent and when the preferences could not be obtained.
     */
    public static synchronized String getStringValue(Context context, int command) {

        getPrefernce(context);
        String value = null;

        if (prefs == null) {
            return value;
        } else {
            value = prefs.getString(PREF_ARRAY[command], null);
            LLog.i(TAG, "getValue() command = [" + PREF_ARRAY[command] + "] value is = " + value);

            return value;
        }
    }
}
