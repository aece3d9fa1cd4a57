/*
 * Writes data that comes from devices into the fitness content provider, using the ContentResolver
 * of the stored Context. It handles paired-device records, per-device raw samples, activity
 * summaries, workouts and notices. One shared instance is built from the Context passed to the
 * first getInstance call. Activity and workout inserts decide for each row whether the MFP and RKP
 * uploads are skipped, based on calories and on each service's connectivity at insert time.
 * Notices are upserted by sequence number, and a GPS update to a workout can put its sync state
 * back so the change is sent again.
 */
package com.lge.fitness.minerva.service.devframework;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.more.app.MFPHttpUtil;
import com.lge.fitness.main.more.app.RKPHttpUtil;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.data.BandAMData;
import com.lge.fitness.minerva.data.BandNotisData;
import com.lge.fitness.minerva.data.BandWorkoutData;
import com.lge.fitness.minerva.data.BaseDevData;
import com.lge.fitness.minerva.data.HeadSetWorkoutData;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

public final class DevDbHelper {

    private final static String TAG = "MinervaDbHelper";

    private static DevDbHelper mInstance = null;
    private Context mContext;

    /**
     * Synchronized so that concurrent first calls build only one instance. The Context passed on
     * any later call is ignored, because the instance keeps the Context from its first
     * construction.
     */
    public static synchronized DevDbHelper getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new DevDbHelper(c);
        }
        return mInstance;
    }

    private DevDbHelper(Context c) {
        mContext = c;
    }


    /**
     * The raw type goes through ReqType.getDevType and ReqType.getCommandType to get the dev_type
     * and is_ble columns. If a device of that dev_type is already registered, its row's name and
     * address are updated instead of a second row being inserted. That path returns a fixed
     * provider Uri when the update result is above -1 and null otherwise. The insert path returns
     * the Uri that the resolver gives back.
     */
    public Uri insertOpenDevData(String name, String address, int type) {
        if (MinervaUtils.haveRegisterDev(mContext, ReqType.getDevType(type))) {
            int res = updateOpenDevData(name, address, ReqType.getDevType(type));
            LLog.i(TAG, "insertOpenDevData update ret" + type);
            if (res > -1) {
                return Uri.parse("content://com.lge.fitness");
            } else {
                return null;
            }
        } else {
            LLog.i(TAG, "insertOpenDevData insert" + type + "addr" + address);
            int isBle = ReqType.getCommandType(type);
            int devType = ReqType.getDevType(type);
            Uri uri = FitnessDb.DevInfoTable.CONTENT_URI;
            ContentValues values = new ContentValues();
            values.put("dev_name", name);
            values.put("dev_type", devType);
            values.put("dev_address", address);
            values.put("is_ble", isBle);
            Uri res =
                    mContext.getContentResolver().insert(uri,
                            values);
            return res;
        }
    }

    /**
     * type is compared directly with dev_type, so it must already be a decoded device type, as
     * insertOpenDevData passes it. Every row with that dev_type gets the new name and address, and
     * the updated row count is returned.
     */
    public int updateOpenDevData(String name, String address, int type) {
        Uri uri = FitnessDb.DevInfoTable.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("dev_name", name);
        values.put("dev_address", address);
        int res = mContext.getContentResolver().update(uri, values, "dev_type" + "=" + type, null);
        return res;
    }


    /**
     * Deletes every row whose dev_name equals name. The name is bound as a selection argument
     * rather than concatenated into the clause.
     */
    public void deleteCloseDevData(String name, int type) {
        Uri uri = FitnessDb.DevInfoTable.CONTENT_URI;
        int devType = ReqType.getDevType(type);
        int res =
                mContext.getContentResolver().delete(uri, "dev_name" + "=?",
                        new String[] {
                            name
                        });
    }

    /**
     * Deletes the rows whose dev_type matches the given string and returns how many were removed.
     */
    public int deleteDevData(String name) {
        Uri uri = FitnessDb.DevInfoTable.CONTENT_URI;
        int res = mContext.getContentResolver().delete(uri, "dev_type" + " = ?",
                new String[] {
                    name
                });
        return res;
    }

    /**
     * type is a device name string, compared with ReqType.getDevName for the band and the Mercury
     * device, and the match picks DevOneTable or DevTwoTable. Any other name is logged and returns
     * null without writing. data must have the subclass that matches the name, or the cast throws
     * ClassCastException.
     */
    public Uri insertDevRawData(String type, BaseDevData data) {

        Uri uri = null;
        ContentValues values = new ContentValues();
        if (type.equals(ReqType.getDevName(BleSdkUtils.DEV_DEVICE_BAND))) {
            BandWorkoutData wourkData = (BandWorkoutData) data;

            uri = FitnessDb.DevOneTable.CONTENT_URI;

        } else if (type.equals(ReqType.getDevName(BleSdkUtils.DEV_DEVICE_MERCURY))) {
            HeadSetWorkoutData wourkData = (HeadSetWorkoutData) data;

            uri = FitnessDb.DevTwoTable.CONTENT_URI;
            // Headset rows store the device name string itself in dev_type, together with the two
            // sample values.
            values.put("dev_type", type);
            values.put("val_1", wourkData.value1);
            values.put("val_2", wourkData.value2);
        } else {
            LLog.e(TAG, " dev type is not existed...");
            return null;
        }


        Uri res = mContext.getContentResolver().insert(uri, values);
        return res;
    }

    /**
     * data must be a BandAMData. Sync flags are set only when an upload is skipped; otherwise the
     * columns are left to the provider's defaults.
     */
    public Uri insertAMData(BaseDevData data) {
        BandAMData data1 = (BandAMData) data;
        ContentValues values = new ContentValues();
        values.put("workoutId", data1.id);
        values.put("startTime", data1.startTime);
        values.put("endTime", data1.endTime);
        values.put("startDateTime", data1.startDateTime);
        values.put("endDateTime", data1.endDateTime);

        values.put("type", data1.type);

        // Rows of type 2 never upload. For another type, 800 calories sets both flags to 2. With
        // 1500 calories, an unconnected MFP and a connected RKP, only mfpSync is set to 2.
        if (data1.type == 2) {
            values.put("mfpSync", 2);
            values.put("rkpSync", 2);
        } else if (data1.calories < 1000) {
            LLog.d(TAG, "AMData : low calories do not upload");
            values.put("mfpSync", 2);
            values.put("rkpSync", 2);
        } else {
            // skip when network cannot connect.
            if (!MFPHttpUtil.getInstance().getConnected(mContext)) {
                values.put("mfpSync", 2);
            }
            if (!RKPHttpUtil.getInstance().getConnected(mContext)) {
                values.put("rkpSync", 2);
            }
        }

        values.put("calories", data1.calories);
        values.put("distance", data1.distance);
        values.put("step", data1.step);

        values.put("walk_cal", data1.walkCal);
        values.put("run_cal", data1.runCal);
        values.put("ald_cal", data1.aldCal);
        values.put("climb_cal", data1.climbCal);
        values.put("idle_cal", data1.idleCal);

        Uri res =
                mContext.getContentResolver().insert(FitnessDb.AMData.CONTENT_URI, values);
        return res;
    }


    /**
     * data must be a BandWorkoutData. Every workout field, including heart-rate, lap and GPS
     * series, is copied into one row of the Workout table.
     */
    public Uri insertWorkoutData(BaseDevData data) {
        BandWorkoutData data1 = (BandWorkoutData) data;
        ContentValues values = new ContentValues();

        values.put("deviceType", data1.deviceType);
        values.put("workoutId", data1.workoutId);
        values.put("workoutType", data1.workoutType);

        values.put("targetType", data1.targetType);
        values.put("targetValue", data1.targetValue);

        values.put("startTime", data1.startTime);
        values.put("endTime", data1.endTime);

        values.put("startDateTime", data1.startDateTime);
        values.put("endDateTime", data1.endDateTime);

        values.put("duration", data1.duration);
        values.put("distance", data1.distance);
        values.put("calories", data1.calories);

        values.put("avgSpeed", data1.avgSpeed);
        values.put("avgPace", data1.avgPace);

        values.put("avgHeartRate", data1.avgHeartRate);
        values.put("maxHeartRate", data1.maxHeartRate);
        values.put("avgHeartRateZone", data1.avgHeartRateZone);

        values.put("step", data1.step);
        values.put("heartRateTime", data1.heartRateTime);
        values.put("heartRate", data1.heartRate);

        values.put("lapTimePerKm", data1.lapTimePerKm);
        values.put("lapPacePerKm", data1.lapPacePerKm);
        values.put("lapSpeedPerKm", data1.lapSpeedPerKm);

        values.put("gpsLatitude", data1.gpsLatitude);
        values.put("gpsLongitude", data1.gpsLongitude);
        values.put("gpsColorIndex", data1.gpsColorIndex);
        values.put("gpsTimeStamp", data1.gpsTimeStamp);
        values.put("gpsAvgSpeed", data1.gpsAvgSpeed);
        values.put("gpsAvgHeartRateZone", data1.gpsAvgHeartRateZone);


        // A calories value below 1, such as 0, skips both uploads. Otherwise each service is
        // skipped only when it reports no connection at insert time.
        if (data1.calories < 1) {
            LLog.d(TAG, "WorkoutData : low calories do not upload");
            values.put("mfpSync", 2);
            values.put("rkpSync", 2);
        } else {
            // skip when network cannot connect.
            if (!MFPHttpUtil.getInstance().getConnected(mContext)) {
                values.put("mfpSync", 2);
            }
            if (!RKPHttpUtil.getInstance().getConnected(mContext)) {
                values.put("rkpSync", 2);
            }
        }

        Uri res =
                mContext.getContentResolver().insert(FitnessDb.Workout.CONTENT_URI, values);
        return res;

    }

    /**
     * Updates only the three GPS columns of the workout whose workoutId equals id, with the column
     * keys built by Util.getUpdateColumn. Returns the number of updated rows.
     */
    public int updateWorkoutGps(String id, BaseDevData data) {
        BandWorkoutData data1 = (BandWorkoutData) data;
        ContentValues values = new ContentValues();

        values.put(Util.getUpdateColumn("gpsLatitude"),
                data1.gpsLatitude);
        values.put(Util.getUpdateColumn("gpsLongitude"),
                data1.gpsLongitude);
        values.put(Util.getUpdateColumn("gpsColorIndex"),
                data1.gpsColorIndex);
        // The current sync state is read before the update. Only the values 101 and 103 cause sync
        // to be written; any other state is left unchanged.
        int sync = WorkoutUtil.getWorkoutSync(mContext, id);
        if (sync == 101 || sync == 103) {
            // mark the workout for another sync so the updated GPS data is sent
            values.put("sync", 3);
        }

        int res =
                mContext.getContentResolver().update(FitnessDb.Workout.CONTENT_URI, values,
                        "workoutId" + " = ?",
                        new String[] {
                            id
                        });
        return res;

    }

    /**
     * Upsert keyed by notisseq: the update runs first and the insert runs only when no row
     * matched. For example, an existing sequence 5 updates one row and inserts nothing, while a
     * new sequence updates 0 rows and is then inserted.
     */
    public Uri insertNotis(BaseDevData data) {
        BandNotisData data1 = (BandNotisData) data;
        ContentValues values = new ContentValues();

        values.put("notisseq", data1.NotisSeq);
        values.put("notistype", data1.NotisType);
        values.put("notistitle", data1.NotisTitle);
        values.put("notisstartdate", data1.NotisStartDate);
        values.put("notisenddate", data1.NotisEndDate);
        values.put("notismessage", data1.NotisMessage);
        values.put("notisread", data1.NotisRead);

        int res =
                mContext.getContentResolver().update(FitnessDb.Notis.CONTENT_URI, values,
                        "notisseq" + " = ?",
                        new String[] {
                            String.valueOf(data1.NotisSeq)
                        });
        if (res <= 0) {
            mContext.getContentResolver().insert(FitnessDb.Notis.CONTENT_URI, values);
        }
        return null;
    }

    /**
     * Sets notisread to "1" on the notice whose notisseq equals Seq and returns the number of
     * updated rows.
     */
    public int updateNotisRead(String Seq, BaseDevData data) {
        BandNotisData data1 = (BandNotisData) data;

        ContentValues values = new ContentValues();
        values.put("notisread", "1");

        int res =
                mContext.getContentResolver().update(FitnessDb.Notis.CONTENT_URI, values,
                        "notisseq" + " = ?",
                        new String[] {
                            Seq
                        });

        return res;

    }

    /**
     * Removes the notice whose notisseq equals Seq and returns the number of deleted rows.
     */
    public int deleteNotis(String Seq) {
        Uri uri = FitnessDb.Notis.CONTENT_URI;
        int res =
                mContext.getContentResolver().delete(uri, "notisseq" + "=?",
                        new String[] {
                            Seq
                        });
        return res;
    }
}
