/*
 * Receives alarm broadcasts and checks whether recent activity beats the stored personal bests.
 * When it does, it rewrites those records and posts a notification if the app is not in front. The
 * alarm_type extra picks daily checks, workout checks or both. Daily checks sum calories and steps
 * for each whole day since a date kept under preference key 28. Workout checks scan only workout
 * rows whose ROWID is above an id kept under key 60. Every candidate goes through one compare
 * step: it finds the best-record row by two-digit record type, updates it with sync 3 when the
 * stored value is lower, and builds a before/after message in the profile's units.
 */
package com.lge.fitness.main;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lge.fitness.R;
import com.lge.fitness.data.AMData;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.login.DummyActivity;
import com.lge.fitness.main.loader.LoaderUtil;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmService extends BroadcastReceiver {
    /**
     * Set at the start of every onReceive and read by all helpers, so none of them may run before
     * a broadcast has been received.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String alarmType = intent.getStringExtra("alarm_type");
        // A missing extra is treated as a plain broadcast: the daily check runs only when the
        // intent has an action and the main screen instance exists, and that screen is then told
        // the date did not change.
        if (alarmType == null) {
            if (intent.getAction() != null && MainMenuActivity.instance != null ) {
                dailyAlarm();
                MainMenuActivity.instance.setDateChange(false);
            }
        } else if (alarmType.equals("date_change")) {
            // An explicit date change runs only the daily check and flags the main screen, if one
            // is alive, that the date changed.
            dailyAlarm();
            if (MainMenuActivity.instance != null) {
                MainMenuActivity.instance.setDateChange(true);
            }
        } else if (alarmType.equals("workout_stop")) {
            workoutAlarm();
        } else {
            // Any other alarm_type value runs both checks, daily first.
            dailyAlarm();
            workoutAlarm();
        }
    }

    private void dailyAlarm() {
        getAMData();
    }

    private void workoutAlarm() {
        // Types 3, 4 and 7 map to the calories, duration and distance columns and to record types
        // 03, 04 and 07; speed and pace go through their own lap-based path.
        getWorkoutData(3);
        getWorkoutData(4);
        getWorkoutSpeedData();
        getWorkoutData(7);
        // Storing the newest ROWID must come last: every query above selects only rows after the
        // saved id, so moving this earlier would make the later checks see no rows. The next run
        // then starts after this workout.
        UserSharedPref.setInt(mContext, 60, WorkoutUtil.getWorkoutLastRowId(mContext));
    }

    // workout 최고 속도 및 페이스 구하기
    private void getWorkoutSpeedData() {
        ContentResolver resolver = mContext.getContentResolver();
        // Only rows added since the last workoutAlarm are scanned, using the ROWID threshold from
        // preference key 60.
        int rowId = UserSharedPref.getInt(mContext, 60);
        String[] projection = new String[] { "lapSpeedPerKm", "endTime", "endDateTime" };
        String selection = rowId + " < ROWID";
        String sortOrder = "lapSpeedPerKm";
        Cursor workoutCursor = resolver.query(FitnessDb.Workout.CONTENT_URI, projection, selection, null, sortOrder, null);
        ArrayList<Float> lapSpeed = new ArrayList<Float>();
        ArrayList<Float> allSpeed = new ArrayList<Float>();
        String dateTime = null;
        String sqlDateTime = null;
        while (workoutCursor.moveToNext()) {
            // Rows without lap data are skipped entirely and add nothing to allSpeed.
            if (workoutCursor.getString(workoutCursor.getColumnIndex("lapSpeedPerKm")) != null) {
                String[] value = workoutCursor.getString(workoutCursor.getColumnIndex("lapSpeedPerKm")).split(";");
                float avgSpeed = 0;
                int count = 0;
                // A row with fewer than ten lap values records a single 0 instead of an average.
                if (value.length < 10) {
                    lapSpeed.add(avgSpeed);
                } else {
                    // Lap values are averaged in blocks of ten and any trailing remainder is
                    // dropped; for example, values 1 to 12 yield one entry, 55 / 10 = 5.5, and 11
                    // and 12 are ignored.
                    for (int i = 0; i < value.length; i++) {
                        avgSpeed += Float.valueOf(Util.nullCheck(value[i]));
                        count++;
                        if (count == 10) {
                            lapSpeed.add(avgSpeed / count);
                            avgSpeed = 0;
                            count = 0;
                        }
                    }
                }
                // lapSpeed is declared outside the row loop and never cleared, so this is the
                // highest block average over this row and every earlier row.
                float rowMax = getMax(lapSpeed);
                // After the loop these hold the times of the row that first reached the
                // highest averaged lap speed.
                if (allSpeed.isEmpty() || rowMax > getMax(allSpeed)) {
                    dateTime = workoutCursor.getString(workoutCursor.getColumnIndex("endTime"));
                    sqlDateTime = workoutCursor.getString(workoutCursor.getColumnIndex("endDateTime"));
                }
                allSpeed.add(rowMax);
            }
        }
        workoutCursor.close();
        // With no qualifying rows allSpeed is empty, so 0 and null times are passed on.
        compareSpeedData(getMax(allSpeed), dateTime, sqlDateTime);
    }

    // ArrayList에서 최대값 가져오기
    private float getMax(ArrayList<Float> data) {
        // Starting at 0 means an empty list returns 0 and a negative value is never returned.
        float max = 0;
        for (int i = 0; i < data.size(); i++) {
            if (max < data.get(i)) {
                max = data.get(i);
            }
        }
        return max;
    }

    // 최고 속도 비교 및 DB 업데이트
    private void compareSpeedData(double newVal, String dateTime, String sqlDateTime) {
        ContentResolver resolver = mContext.getContentResolver();
        String speedRecordType = getRecordType(5);
        String paceRecordType = getRecordType(6);
        // A row comes back only when the stored speed best, cast to a number, is below the new
        // value; an equal or higher record leaves both rows untouched and sends no notification.
        String selection = "recordType='" + speedRecordType + "' and cast(bestRecord as unsigned) < " + newVal;
        Cursor bestCursor = resolver.query(FitnessDb.MyBestRecord.CONTENT_URI, null, selection, null, null);
        if (bestCursor.moveToFirst()) {
            int recUpdate = bestCursor.getInt(bestCursor.getColumnIndex("bestRecordUpdate"));
            double oldVal = bestCursor.getDouble(bestCursor.getColumnIndex("bestRecord"));
            ContentValues bestSpeedValues = new ContentValues();
            ContentValues bestPaceValues = new ContentValues();
            // The update flag is read from the speed row alone but written to both the speed and
            // pace rows while it is still 0.
            if (recUpdate == 0) {
                bestPaceValues.put("bestRecordUpdate", 1);
                bestSpeedValues.put("bestRecordUpdate", 1);
            }

            bestSpeedValues.put("bestRecord", newVal);
            bestSpeedValues.put("bestRecordTime", dateTime);
            bestSpeedValues.put("bestRecordDateTime", sqlDateTime);
            bestSpeedValues.put("sync", 3);
            resolver.update(FitnessDb.MyBestRecord.CONTENT_URI, bestSpeedValues, "recordType='" + speedRecordType + "'", null);
            // Pace is stored as minutes per unit derived from the same speed, for example 12 km/h
            // gives 60 / 12 = 5.0.
            bestPaceValues.put("bestRecord", getPaceVal(newVal));
            bestPaceValues.put("bestRecordTime", dateTime);
            bestPaceValues.put("bestRecordDateTime", sqlDateTime);
            bestPaceValues.put("sync", 3);
            resolver.update(FitnessDb.MyBestRecord.CONTENT_URI, bestPaceValues, "recordType='" + paceRecordType + "'", null);
            String speedUnit = mContext.getString(R.string.workout_km_h);
            String paceUnit = mContext.getString(R.string.workout_min_km);
            // 단위 변환
            if (Util.getProfileUnit(mContext) == 2){
                speedUnit = mContext.getString(R.string.workout_mph);
                paceUnit = mContext.getString(R.string.workout_min_mile);
                oldVal = Util.convertMeterWithPound(Util.WMType.SPEED_KM_PER_H,
                        Util.WMType.SPEED_MILE_PER_H, oldVal, 1);
                newVal = Util.convertMeterWithPound(Util.WMType.SPEED_KM_PER_H,
                        Util.WMType.SPEED_MILE_PER_H, newVal, 1);
            }

            // Pace in the message is recomputed from the already converted speed, so in miles mode
            // it is minutes per mile; each figure is shown with one decimal.
            String beforeStr = Util.convertDoubleOnePoint(oldVal) + " " + speedUnit + ", "
                    + Util.convertDoubleOnePoint(getPaceVal(oldVal)) + " " + paceUnit;
            String afterStr = Util.convertDoubleOnePoint(newVal) + " " + speedUnit + ", "
                    + Util.convertDoubleOnePoint(getPaceVal(newVal)) + " " + paceUnit;

            // The record is saved either way; notification id 5 is posted only when another app's
            // activity is on top.
            if (isApplicationInBackground()) {
                setDefault(5, beforeStr, afterStr);
            }
        }
        bestCursor.close();
    }

    // 페이스 계산
    private double getPaceVal(double speedVal) {
        double paceVal = 0;
        // A zero speed yields pace 0 rather than the infinity a double division by zero would
        // give.
        if (speedVal != 0) {
            paceVal = 60 / speedVal;
        }
        return paceVal;

    }

    private void getAMData() {
        ArrayList<AMData> list = new ArrayList<AMData>();
        // Preference key 28 holds the midnight of the day last checked, in the server date format.
        String bestDailyCheckDateTime = UserSharedPref.getStringValue(mContext, 28);
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 00);
        todayCal.set(Calendar.MINUTE, 00);
        todayCal.set(Calendar.SECOND, 00);
        todayCal.set(Calendar.MILLISECOND, 00);
        Util.setCalendarToGMTZero(todayCal);

        // The new check date is saved before the scan, so a second run on the same day finds a
        // zero-day gap and compares nothing.
        UserSharedPref.setStringValue(mContext, 28, Util.getServerDateTimeFormatter(false).format(
                        todayCal.getTime()));

        // The previous date is converted back to local time, truncated to its midnight, then
        // shifted like todayCal, so both ends are measured the same way.
        Calendar bestDailyCheck = Util.getServerStringToCalendar(bestDailyCheckDateTime);
        Util.setCalendarToLocal(bestDailyCheck);
        Calendar start = Calendar.getInstance();
        start.setTime(bestDailyCheck.getTime());
        start.set(Calendar.HOUR_OF_DAY, 00);
        start.set(Calendar.MINUTE, 00);
        start.set(Calendar.SECOND, 00);
        start.set(Calendar.MILLISECOND, 00);
        Util.setCalendarToGMTZero(start);
        // Whole days between the two midnights; integer division drops any partial day.
        long diffDay = (todayCal.getTimeInMillis() - start.getTimeInMillis()) / (24 * 60 * 60 * 1000);

        // Each pass covers one full day from start and stops before today, so the unfinished
        // current day is never compared; a last check three days ago gives diffDay 3 and sums the
        // three previous days.
        while (diffDay > 0) {
            // A clone is passed so the helper cannot move start, which the loop advances by one
            // day itself.
            AMData amData = LoaderUtil.getAmWorkoutCaloriesStepDistanceSum(mContext, (Calendar) start.clone(), 24, 0);
            amData.setEndTime(Util.getServerDateTimeFormatter(false).format(start.getTime()));
            list.add(amData);
            start.add(Calendar.DAY_OF_MONTH, 1);
            diffDay = (todayCal.getTimeInMillis() - start.getTimeInMillis()) / (24 * 60 * 60 * 1000);
        }

        // Nothing is compared when no whole day has passed.
        if (list.size() > 0) {
            getMaxAMData(list);
        }
    }

    // Daily 최고 칼로리 구하기
    private void getMaxAMData(ArrayList<AMData> list) {
        int idxMaxCalories = 0;
        int idxMaxStep = 0;
        // Strict comparisons keep the earliest day when two days tie.
        for (int i = 1; i < list.size(); i++) {
            if (list.get(idxMaxCalories).getCalories() < list.get(i).getCalories()) {
                idxMaxCalories = i;
            }

            if (list.get(idxMaxStep).getStep() < list.get(i).getStep()) {
                idxMaxStep = i;
            }
        }
        AMData maxCalories = list.get(idxMaxCalories);
        AMData maxStep = list.get(idxMaxStep);

        // Calories are divided by 1000 before comparison, so the daily calories record is kept on
        // that scale; the winning day's formatted date is passed as the SQL date time.
        compareData(1, String.valueOf(maxCalories.getCalories() / 1000.0f), maxCalories.getEndTime(),
                Util.getDateTimeFormat(maxCalories.getEndTime()));
        compareData(2, String.valueOf(maxStep.getStep()), maxStep.getEndTime(), Util.getDateTimeFormat(maxStep.getEndTime()));
    }

    // Workout DB Max 구하기
    private void getWorkoutData(int type) {
        ContentResolver resolver = mContext.getContentResolver();
        int rowId = UserSharedPref.getInt(mContext, 60);
        String[] projection = new String[] { getWorkoutColumnName(type), "endTime", "endDateTime" };
        String selection = rowId + " < ROWID";
        // limit 1 is appended to the sort clause so the provider returns only the top row; equal
        // values go to the latest endDateTime.
        String sortOrder = getWorkoutColumnName(type) + " desc, " + "endDateTime" + " desc limit 1";
        Cursor workoutCursor = resolver.query(FitnessDb.Workout.CONTENT_URI, projection, selection, null, sortOrder);
        String value = null;
        String dateTime = null;
        String sqlDateTime = null;
        if (workoutCursor.moveToFirst()) {
            value = workoutCursor.getString(workoutCursor.getColumnIndex(getWorkoutColumnName(type)));
            dateTime = workoutCursor.getString(workoutCursor.getColumnIndex("endTime"));
            sqlDateTime = workoutCursor.getString(workoutCursor.getColumnIndex("endDateTime"));
        }
        workoutCursor.close();
        // When no new workout rows exist, value stays null and goes through Util.nullCheck before
        // the comparison.
        compareData(type, Util.nullCheck(value), dateTime, sqlDateTime);
    }

    // 최고기록 여부 비교
    private void compareData(int type, String newVal, String dateTime, String sqlDateTime) {
        ContentResolver resolver = mContext.getContentResolver();
        String recordType = getRecordType(type);
        // newVal is placed into the SQL as a number, so it must be a numeric string; a row comes
        // back only when the stored record is lower.
        String selection = "recordType='" + recordType + "' and cast(bestRecord as unsigned) < " + newVal;
        Cursor bestCursor = resolver.query(FitnessDb.MyBestRecord.CONTENT_URI, null, selection, null, null);
        if (bestCursor.moveToFirst()) {
            int recUpdate = bestCursor.getInt(bestCursor.getColumnIndex("bestRecordUpdate"));
            String oldVal = bestCursor.getString(bestCursor.getColumnIndex("bestRecord"));
            ContentValues bestValues = new ContentValues();
            // bestRecordUpdate is set to 1 only on the first improvement and left as is
            // afterwards; sync 3 is written on every update.
            if (recUpdate == 0) {
                bestValues.put("bestRecordUpdate", 1);
            }
            bestValues.put("bestRecord", newVal);
            bestValues.put("bestRecordTime", dateTime);
            bestValues.put("bestRecordDateTime", sqlDateTime);
            bestValues.put("sync", 3);
            resolver.update(FitnessDb.MyBestRecord.CONTENT_URI, bestValues, "recordType='" + recordType + "'", null);
            if (isApplicationInBackground()) {
                // Duration is held in seconds, and both values are turned into a time string with
                // no unit appended.
                if (type == 4) {
                    oldVal = Util.getTimeforSec3(Integer.valueOf(oldVal));
                    newVal = Util.getTimeforSec3(Integer.valueOf(newVal));
                } else {
                    // For distance both values get the unit, and are converted to miles first
                    // under profile unit 2; for calories and steps only the new value gets a unit.
                    if (type == 7) {
                        // Distance unit change
                        if (Util.getProfileUnit(mContext) == 2) {
                            oldVal =  String.valueOf(Util.convertMeterWithPound(Util.WMType.LENGTH_KM,
                                    Util.WMType.LENGTH_MILE, Double.valueOf(oldVal), 6));
                            newVal = String.valueOf(Util.convertMeterWithPound(Util.WMType.LENGTH_KM,
                                    Util.WMType.LENGTH_MILE, Double.valueOf(newVal), 6));
                        }
                        oldVal += " " +mContext.getString(getUnitId(type));
                    }
                    newVal += " " + mContext.getString(getUnitId(type));
                }
                // The notification id is the record type, so each kind of record keeps at most one
                // notification.
                setDefault(type, oldVal, newVal);
            }
        }
        bestCursor.close();
    }

    private String getWorkoutColumnName(int type) {
        // An unknown type yields an empty column name; types 5 and 6 are mapped but not requested
        // through getWorkoutData here.
        String columnName = "";
        switch (type) {
        case 3:
            columnName = "calories";
            break;
        case 4:
            columnName = "duration";
            break;
        case 5:
            columnName = "lapSpeedPerKm";
            break;
        case 6:
            columnName = "lapPacePerKm";
            break;
        case 7:
            columnName = "distance";
        default:
            break;
        }
        return columnName;
    }

    private String getRecordType(int type) {
        // Zero-padded to two digits to match the recordType column, for example 5 becomes 05.
        return String.format("%02d", type);
    }

    private void setDefault(int type, String oldVal, String newVal) {
        Intent i = new Intent(mContext, DummyActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_my_best", true);
        i.putExtras(bundle);
        // Request code 1 is shared by every record type and FLAG_UPDATE_CURRENT refreshes the
        // extras, so every notification opens the same activity with is_my_best set.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        String sTitle = mContext.getString(R.string.app_name);
        // The message resource is filled with one argument built from the old value, the arrow
        // string and the new value.
        String sMsg = mContext.getString(getMessageId(type), oldVal + mContext.getString(R.string.my_best_arrow) + newVal);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext);
        nb.setSmallIcon(R.drawable.ic_launcher);
        nb.setContentTitle(sTitle);
        nb.setContentText(sMsg);
        nb.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first removes the earlier notification of this type before the new one is
        // posted.
        notificationManager.cancel(type);
        notificationManager.notify(type, nb.getNotification());
    }

    // get message content
    private int getMessageId(int type) {
        // A type without a case, such as 6, returns resource id 0.
        int resId = 0;
        switch (type) {
        case 1:
            resId = R.string.my_best_noti_daily_cal;
            break;
        case 2:
            resId = R.string.my_best_noti_daily_steps;
            break;
        case 3:
            resId = R.string.my_best_noti_workout_cal;
            break;
        case 4:
            resId = R.string.my_best_noti_workout_time;
            break;
        case 7:
            resId = R.string.my_best_noti_workout_distance;
            break;
        case 5:
            resId = R.string.my_best_noti_workout_speed_pace;
            break;
        }
        return resId;
    }

    // get best record unit
    private int getUnitId(int type) {
        // Duration, speed and pace have no case and return 0; distance picks miles under profile
        // unit 2.
        int resId = 0;
        switch (type) {
            case 1:
            case 3:
                resId = R.string.workout_cal;
                break;
            case 2:
                resId = R.string.steps;
                break;
            case 7:
                resId = R.string.workout_km;
                if (Util.getProfileUnit(mContext) == 2) {
                    resId = R.string.workout_mile;
                }
                break;
            default:
                break;
        }
        return resId;
    }

    public boolean isApplicationInBackground() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is checked.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // Counts as background only when the top activity belongs to another package; an empty
            // task list counts as foreground, so no notification is posted.
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
