package com.lge.fitness.minerva.service.drivers.band;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import com.lge.fitness.data.HeartRate;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.data.BandWillSaveWorkoutData;
import com.lge.fitness.minerva.data.BandWorkoutData;
import com.lge.fitness.minerva.data.BaseDevData;
import com.lge.fitness.minerva.service.devframework.DevDbHelper;
import com.lge.fitness.minerva.service.devframework.DevDriver;
import com.lge.fitness.minerva.service.type.DevCmd;
import com.lge.fitness.server.FitnessConnection;
import com.lge.fitness.server.sync.SyncManager;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.SharedPreference;
import com.lge.fitness.util.Util;
import java.util.ArrayList;

/**
 * Band driver: turns band alerts into workout states and broadcast intents, polls the band every 4
 * s while a workout runs, and on stop turns saved activity rows into workout records.
 */
public class DevDriverBand extends DevDriver implements ReceivedSmsCall.onReceivedHandlerListener,
        BandType, DevCmd {

    private BandWillSaveWorkoutData mWorkoutData;
    /**
     * Starts in state 2, the stopped state used by the stop path of setWorkoutState.
     */
    private int mWorkoutState = 2;
    private int mStopTime;
    private int mPauseDur;
    private String workoutTime;
    private ArrayList<BandWillSaveWorkoutData> willSaveWorkoutDataArray;
    private ArrayList<UHealthWraper.UHealthWraperAlertLapPace> reportPaceDataArray;
    private int mAvgBpm;
    private int mMaxBpm;
    private ArrayList<HeartRate> mHeartRateList;
    private String mCesWorkoutId;
    private int mDiffHRCountTime;
    private int mHRZoneCountTime;
    /**
     * -1 means no current heart-rate zone.
     */
    private int mCurHRZone;
    private ArrayList<ArrayList<Integer>> mHRZoneData = null;

    /**
     * Builds and stores one workout record per entry in willSaveWorkoutDataArray, then empties the
     * three working lists.
     */
    private void createWorkoutData(int deviceType, int targetType, int targetValue,
            int avgHeartRate, int maxHeartRate, int calories, String gpsAvgHeartRateZone,
            String gpsAvgSpeed, String gpsColorIndex) {

        String workoutId = "";
        int workoutType = 100;

        String startDateTime = "";
        String endDateTime = "";

        String startTime = "";
        String endTime = "";

        String lapTime = "";
        String lapPace = "";
        String lapSpeed = "";

        int duration = 0;
        double distance = 0;
        double calories2 = 0;

        int step = 0;
        double avgSpeed = 0;
        double avgPace = 0;

        String gpsLatitude = "";
        String gpsLongitude = "";
        String gpsColorIdx = "";
        String gpsTimeStamp = "";
        String gpsAvgSpeedLoc = "";

        String heartRateTime = "";
        String heartRate = "";

        Util.getSQLDateTimeFormatter(false);

        for (int j = 0; j < willSaveWorkoutDataArray.size(); j++) {
            workoutId = willSaveWorkoutDataArray.get(j).workoutId;
            int amDataId = willSaveWorkoutDataArray.get(j).amDataId;

            LLog.d("DevDriverBand", "workoutId: " + workoutId);
            LLog.d("DevDriverBand", "amDataId: " + amDataId);
            lapTime = "";
            lapPace = "";
            lapSpeed = "";
            gpsLatitude = "";
            gpsLongitude = "";
            gpsColorIdx = "";
            gpsTimeStamp = "";
            gpsAvgSpeedLoc = "";

            String selection = "workoutId = ?";

            Cursor c = mContext.getContentResolver().query(FitnessDb.AMData.CONTENT_URI, null,
                    selection, new String[] {String.valueOf(workoutId)}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int i = 0;
                    do {
                        // The query has no sort order, so startTime comes from the first row and
                        // endTime from the last row in provider order.
                        if (i == 0) {
                            startTime = c.getString(c.getColumnIndex("startTime"));
                        }

                        endTime = c.getString(c.getColumnIndex("endTime"));

                        long longStartTime = Util.getLongSecforTimeString(c.getString(c
                                .getColumnIndex("startTime")));
                        long longEndTime = Util.getLongSecforTimeString(c.getString(c
                                .getColumnIndex("endTime")));
                        if (i > 0) {
                            // Duration sums each row's own span, so gaps between rows do not
                            // count; two rows of 600 s and 300 s give 900.
                            duration += (int) (longEndTime - longStartTime);
                            distance += c.getDouble(c.getColumnIndex("distance"));
                            if (FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {
                                calories2 += c.getDouble(c.getColumnIndex("calories"));
                            } else {
                                calories2 += c.getInt(c.getColumnIndex("calories"));
                            }
                            step += c.getInt(c.getColumnIndex("step"));
                        } else {
                            // The first row seeds the totals and later rows add to them.
                            duration = (int) (longEndTime - longStartTime);
                            distance = c.getDouble(c.getColumnIndex("distance"));
                            if (FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {
                                calories2 = c.getDouble(c.getColumnIndex("calories"));
                            } else {
                                calories2 = c.getInt(c.getColumnIndex("calories"));
                            }
                            step = c.getInt(c.getColumnIndex("step"));
                        }

                        i++;
                        if (i < c.getCount()) {
                            c.moveToNext();
                        } else
                            break;
                    } while (true);
                }
                c.close();
            }

            // deviceType is set here from the connection check, whatever value the caller passed.
            if (MinervaUtils.isConnect(mContext, 131072))
                deviceType = 3;
            else
                deviceType = 1;

            // getBandIntent later reports this as the stop workoutTime.
            mStopTime = duration;
            if (duration > 0) {
                // Distance per hour: 5.0 over 1800 s gives 3600 / 1800 * 5.0 = 10.0.
                avgSpeed = (3600.0 / duration) * distance;
            }

            double minute = duration / 60.0;
            if (Double.compare(distance, 0.0) > 0) {
                // Minutes per distance unit: 1800 s over 5.0 gives 30 / 5.0 = 6.0; zero distance
                // leaves it at 0.
                avgPace = minute / distance;
            }

            // The index stays put while getReportPaceData returns an entry, so this loop only
            // moves on, and only ends, once that lookup returns null for this amDataId.
            for (int i = 0; i < reportPaceDataArray.size(); i++) {
                UHealthWraper.UHealthWraperAlertLapPace lapPace1 = getReportPaceData(amDataId);
                if (lapPace1 == null) {
                    continue;
                } else {
                    i--;
                }

                for (int j1 = 0; j1 < lapPace1.paceCnt; j1++) {

                    double time = lapPace1.pace[j1];
                    String strLapTime = String.valueOf(time);
                    // A lap time of 30 gives a pace of 10 * 30 / 60 = 5.0 and a speed of 3600 /
                    // 300 = 12.0.
                    String strLapPace = String.valueOf((10 * time) / 60.0);

                    double speed = 0;

                    // Times below 1 truncate to 0 and get speed 0, which also keeps the division
                    // off zero.
                    if ((int) time == 0) {
                        speed = 0;
                    } else {
                        speed = 3600.0 / (10 * time);
                    }

                    String strLapSpeed = String.valueOf(speed);

                    // Separators go only between items, giving "a;b;c" with none at either end.
                    if (!lapTime.equals("")) {
                        lapTime += ";";
                        lapPace += ";";
                        lapSpeed += ";";
                    }

                    lapTime += strLapTime;
                    lapPace += strLapPace;
                    lapSpeed += strLapSpeed;
                }
            }

            startDateTime = Util.getDateTimeFormat(startTime);

            endDateTime = Util.getDateTimeFormat(endTime);

            if (mHeartRateList != null) {
                for (int k = 0; k < mHeartRateList.size(); k++) {
                    if (k != mHeartRateList.size() - 1) {
                        heartRateTime += mHeartRateList.get(k).getHeartRateTime() + ";";
                        heartRate += mHeartRateList.get(k).getHeartRate() + ";";
                    } else {
                        heartRateTime += mHeartRateList.get(k).getHeartRateTime();
                        heartRate += mHeartRateList.get(k).getHeartRate();
                    }
                }
            }

            // No selection: every stored GPS row is attached to this workout, and deleteGPSData
            // below clears the table once the row is inserted.
            c = mContext.getContentResolver().query(FitnessDb.GPS.CONTENT_URI, null, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    int i = 0;
                    do {
                        if (!gpsLatitude.equals("")) {
                            gpsLatitude += ";";
                            gpsLongitude += ";";
                            gpsColorIdx += ";";
                            gpsTimeStamp += ";";
                            gpsAvgSpeedLoc += ";";
                        }

                        gpsLatitude += c.getString(c.getColumnIndex("latitude"));
                        gpsLongitude += c.getString(c.getColumnIndex("longitude"));
                        gpsColorIdx += c.getString(c.getColumnIndex("color_Idx"));
                        gpsTimeStamp += c.getString(c.getColumnIndex("time_stamp"));
                        gpsAvgSpeedLoc += c.getString(c.getColumnIndex("avg_speed"));

                        i++;
                        if (i < c.getCount()) {
                            c.moveToNext();
                        } else
                            break;
                    } while (true);
                }
                c.close();
            }

            LLog.i("DevDriverBand", "createWorkoutData : ------------------ Start ------------------");
            LLog.i("DevDriverBand", "createWorkoutData : workoutId = " + workoutId);
            LLog.i("DevDriverBand", "createWorkoutData : avgSpeed = " + avgSpeed);
            LLog.i("DevDriverBand", "createWorkoutData : avgPace = " + avgPace);
            LLog.i("DevDriverBand", "createWorkoutData : sumDuration = " + duration);
            LLog.i("DevDriverBand", "createWorkoutData : sumDistance = " + distance);
            LLog.i("DevDriverBand", "createWorkoutData : sumCalories = " + (calories2 / 1000.0));
            LLog.i("DevDriverBand", "createWorkoutData : sumStep = " + step);
            LLog.i("DevDriverBand", "createWorkoutData : lapTime = " + lapTime);
            LLog.i("DevDriverBand", "createWorkoutData : lapPace = " + lapPace);
            LLog.i("DevDriverBand", "createWorkoutData : lapSpeed = " + lapSpeed);
            LLog.i("DevDriverBand", "createWorkoutData : ------------------- End -------------------");

            BandWorkoutData data = new BandWorkoutData();

            data.deviceType = deviceType;
            data.workoutId = workoutId;
            data.workoutType = workoutType;

            data.targetType = targetType;
            data.targetValue = targetValue;

            data.startTime = startTime;
            data.endTime = endTime;

            data.startDateTime = startDateTime;
            data.endDateTime = endDateTime;

            data.duration = duration;
            data.distance = distance;
            if (FsDebug.DEV_CES_CONECT_SERVER.isEnabled()){
                // The int cast binds before the division, so raw calories of 2500.7 store as 2500
                // / 1000 = 2; the other branch stores 2.5.
                data.calories = (int)calories2 / 1000 ;
            } else {
                data.calories = calories2 / 1000.0 ;
            }
            data.avgSpeed = avgSpeed;
            data.avgPace = avgPace;
            data.avgHeartRate = mAvgBpm;
            data.maxHeartRate = mMaxBpm;
            data.avgHeartRateZone = WorkoutUtil.getHRZonePercentage(mContext, mAvgBpm);

            data.step = step;
            data.heartRateTime = heartRateTime;
            data.heartRate = heartRate;

            data.lapTimePerKm = lapTime;
            data.lapPacePerKm = lapPace;
            data.lapSpeedPerKm = lapSpeed;

            data.gpsLatitude = gpsLatitude;
            data.gpsLongitude = gpsLongitude;
            data.gpsColorIndex = gpsColorIdx;
            data.gpsTimeStamp = gpsTimeStamp;
            data.gpsAvgSpeed = gpsAvgSpeedLoc;
            data.gpsAvgHeartRateZone = "";

            DevDbHelper.getInstance(mContext).insertWorkoutData(data);

            if (FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {
                // After the row is stored, calories goes back to the unscaled sum, so the server
                // bundle carries 2500.7 rather than 2.
                data.calories = calories2;
                Bundle bundle = SyncManager.makeBundleCesWorkout(data);
                FitnessConnection.getInstance().registWorkout(mContext.getApplicationContext(), bundle, null);
            }

            WorkoutUtil.deleteGPSData(mContext.getApplicationContext());

        }
        mHeartRateList.clear();
        willSaveWorkoutDataArray.clear();
        reportPaceDataArray.clear();
        SharedPreference.putInt(mContext, "BefType", -1);

        // Only a stop command (260) gets a result built from the saved workouts.
        final int cmd = getCurrentCmd();
        if (cmd == 260) {
            LLog.d("DevDriverBand", "createWorkoutData : DEV_CMD_BAND_WORKOUT_STOP : workoutTime = "
                    + workoutTime);
            BandWorkoutData resultData = getAppIntent(cmd, workoutTime);
            setResultData(resultData);
        }
    }

    /**
     * With nothing saved, a stop command still moves the state to stopped and answers with
     * BaseDevData(102), so the command always gets a result.
     */
    private void willCreatingWorkoutData() {
        if (willSaveWorkoutDataArray.size() == 0) {
            LLog.d("DevDriverBand", "willSaveWorkoutIDArray.size() < 1");
            if (getCurrentCmd() == 260) {
                setWorkoutState(2);
                BaseDevData data = new BaseDevData(102);
                setResultData(data);
            }
        } else {
            createWorkoutData(0, 0, 0, 0, 0, 0, "0", "0", "0");
        }
    }

    private void printProcRequestLog(int pReqCmd) {
        try {
            LLog.d("BAND", "==============================================");
            // There is no range check here; an index outside NAME is caught and only printed.
            LLog.d("BAND", "# Band Driver Req Cmd      = "
                    + NAME[pReqCmd]);
            LLog.d("BAND", "==============================================");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printProcAlertLog(int pAlertSts) {
        if (pAlertSts < 0) {
            LLog.e("DevDriverBand", "reqCmd is [-1]");
            return;
        }
        try {
            LLog.d("BAND", "==============================================");
            LLog.d("BAND", "# Band Driver ALERT      = "
                    + ALERT[pAlertSts - 2000]);
            LLog.d("BAND", "==============================================");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printResLog(int pCmdStatus) {
        if (pCmdStatus < 0) {
            LLog.e("DevDriverBand", "res is [-1]");
            return;
        }
        try {
            LLog.d("BAND", "***************************************************************");
            LLog.d("BAND", "# Res      = " + BAND_RES_NAME[pCmdStatus]);
            LLog.d("BAND", "***************************************************************");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printSendResLog(int res) {
        if (res < 0) {
            LLog.e("BAND", "send res is [-1]");
            return;
        }
        try {
            LLog.d("BAND", "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
            LLog.d("BAND", "# Send Res      = "
                    + SEND_RESPONSE[res - 3000]);
            LLog.d("BAND", "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 264 and 291 are the two sync commands.
     */
    public boolean isSync(int currentCmd) {
        return currentCmd == 264
                || currentCmd == 291;
    }

    private boolean isSyncCmd() {
        return getCurrentCmd() == 264
                || getCurrentCmd() == 291 ? true : false;
    }

    public boolean isUpdateCmd() {
        return getCurrentCmd() == 306
                || getCurrentCmd() == 294 ? true : false;
    }

    public boolean isPairingCmd() {
        return getCurrentCmd() == 274
                || getCurrentCmd() == 289 ? true : false;
    }

    // Set Workout status (Run, Pause, Resume, *Stop)
    private void setWorkoutState(final int state) {
        boolean isConnEarphone = false;
        boolean isConnHRM = false;

        // An earphone connection wins over the two HRM checks, so isConnEarphone and isConnHRM are
        // never both true.
        if (MinervaUtils.isConnect(mContext, 131072)) {
            isConnEarphone = true;
        } else if (MinervaUtils.isConnect(mContext, 196608)) {
            isConnHRM = true;
        } else if (MinervaUtils.isConnect(mContext, 262144)) {
            isConnHRM = true;
        }

        // Acts only on a change of state; mWorkoutState is updated after the switch, so the cases
        // still see the previous state.
        if (mWorkoutState != state) {
            switch (state) {
                case 1:
                    if (isConnEarphone || isConnHRM) {
                        startTimerTask();
                    }

                    // No voice prompt when the start comes from a sync command (291 or 264).
                    if (getCurrentCmd() != 291
                            && getCurrentCmd() != 264) {

                        // new Handler() binds to the calling thread's Looper, so this must run on
                        // a thread that has one.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mDevMgrInst.getSvcInst().speakType(14, 0);
                            }
                        });
                    }

                    initData();

                    if (MinervaUtils.isConnect(mContext, 131072))
                        onSendingReq(313);
                    setPolling(true);
                    break;
                case 3:
                    mDevMgrInst.getSvcInst().speakType(15, 0);
                    setPolling(false);
                    break;
                case 4:
                    mDevMgrInst.getSvcInst().speakType(16, 0);
                    setPolling(true);
                    break;
                case 2:
                    stopTimerTask();
                    mDevMgrInst.getSvcInst().speakType(17, 1);
                    setPolling(false);

                    Util.regMyBestWorkoutAlarm(mContext.getApplicationContext(), true);

                    // Flushes the time counted in the current heart-rate zone into that zone's
                    // list before stopping; mCurHRZone -1 means no zone, and mHRZoneData must be
                    // filled by then.
                    if (mDiffHRCountTime != 0) {
                        if (mHRZoneCountTime > 0 && mCurHRZone != -1) {
                            mHRZoneData.get(mCurHRZone).add(mHRZoneCountTime);
                        }
                        mHRZoneCountTime = 0;
                    }
                    if (FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {
                        mCesWorkoutId = "";
                    }
                    break;
                default:
                    break;
            }
            mWorkoutState = state;
        }
    }

    @Override
    protected void onNotifyPolling() {
        if (getPolling() == false) {
            getHandler().removeMessages(7);
        } else {
            onSendingReq(263);
            // Each poll re-arms itself: request 263 goes out and the next poll is queued 4 s
            // later, until setPolling(false) removes message 7.
            getHandler().sendEmptyMessageDelayed(7,
                    4000L);
        }
    }

    @Override
    protected void setPolling(boolean flag) {
        // Skips only a repeated request to start polling while already polling, so at most one
        // delayed message 7 chain runs; stop requests always remove pending messages.
        if (mbPolling != flag || !mbPolling ) {
            mbPolling = flag;
            if (flag == true) {
                getHandler().sendEmptyMessageDelayed(7,
                        4000L);
            } else {
                getHandler().removeMessages(7);
            }
        }
    }

    /**
     * Actions: 1 start, 6 pause, 7 resume, 2 complete; any other action returns null.
     */
    private Intent getBandIntent(int action, String workoutTime) {
        Intent intent = null;
        Bundle extras = new Bundle();

        switch (action) {
            case 1:
                LLog.d("DevDriverBand", "getBandIntent : ALERT_ATTR_START : workoutTime = " + workoutTime);
                // The state change comes first, so its voice prompt and polling change happen
                // before the intent is built.
                setWorkoutState(1);

                intent = new Intent("android.intent.action.BAND_WORKOUT_START");
                extras.putInt("reportStatusType", 0);
                extras.putString("workoutTime", workoutTime);
                intent.putExtras(extras);
                break;
            case 6:
                setWorkoutState(3);

                String pauseDuration = String.valueOf(mPauseDur);

                LLog.d("DevDriverBand", "getBandIntent : ALERT_ATTR_PAUSE : workoutTime = " + pauseDuration);
                intent = new Intent("android.intent.action.BAND_WORKOUT_PAUSE");
                extras.putInt("reportStatusType", 0);
                // The pause intent carries the stored pause duration, not the workoutTime
                // argument.
                extras.putString("workoutTime", pauseDuration);
                intent.putExtras(extras);
                break;
            case 7:
                LLog.d("DevDriverBand", "getBandIntent : ALERT_ATTR_RESUME : workoutTime = " + workoutTime);
                setWorkoutState(4);

                intent = new Intent("android.intent.action.BAND_WORKOUT_RESUME");
                extras.putInt("reportStatusType", 0);
                extras.putString("workoutTime", workoutTime);
                intent.putExtras(extras);
                break;
            case 2:
                LLog.d("DevDriverBand", "getBandIntent : ALERT_ATTR_COMPLETE : workoutTime = "
                        + String.valueOf(mStopTime));
                setWorkoutState(2);

                mPauseDur = 0;
                intent = new Intent("android.intent.action.BAND_WORKOUT_STOP");
                extras.putInt("reportStatusType", 0);
                // Reports the duration that createWorkoutData stored in mStopTime; mWorkoutData
                // must be set by this point.
                extras.putString("workoutTime", String.valueOf(mStopTime));
                extras.putString("workoutId", mWorkoutData.workoutId);
                intent.putExtras(extras);
                break;
        }

        return intent;
    }

}
