/*
 * Shows a dialog of seven personal-best records read from a content provider, then clears their
 * update flags and cancels a notification. The constructor inflates the layout and looks up every
 * view before getData fills them, so setLayout must run first. getData reads the rows in a fixed
 * order and formats each value with its unit, switching to miles when the profile unit setting is
 * 2. It marks a section selected when its row's update flag is 1. getDateTime turns each stored
 * date string into a localized date.
 */
package com.lge.fitness.main.home;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DialogMyBest extends DialogBase {
    /**
     * Used for string, resource and content resolver lookups in getData and getDateTime.
     */
    private Context mContext;

    /**
     * getData only ever sets this visible and never hides it, so when no band is found its
     * visibility comes from the layout.
     */
    private LinearLayout mRecBandOnlyLayout;
    private RelativeLayout mRecDailyCalLayout;
    private RelativeLayout mRecWalkLayout;
    private RelativeLayout mRecWorkoutCalLayout;
    private RelativeLayout mRecTimeLayout;
    private RelativeLayout mRecSpeedPaceLayout;
    private RelativeLayout mRecDistanceLayout;

    private TextView mRecDailyCalValue;
    private TextView mRecDailyCalDate;
    private TextView mRecWalkValue;
    private TextView mRecWalkDate;
    private TextView mRecWorkoutCalValue;
    private TextView mRecWorkoutCalDate;
    private TextView mRecTimeValue;
    private TextView mRecTimeDate;
    private TextView mRecSpeedValue;
    private TextView mRecPaceValue;
    private TextView mRecSpeedPaceDate;
    private TextView mRecDistanceValue;
    private TextView mRecDistanceDate;

    public DialogMyBest(Context context) {
        super(context);
        this.mContext = context;

        // setLayout must come first because getData writes into the views it finds.
        setLayout();
        getData();
        this.setCanceledOnTouchOutside(false);
    }

    private void setLayout() {
        this.setContentView(R.layout.dialog_my_best);

        mRecBandOnlyLayout = (LinearLayout) findViewById(R.id.rec_band_only_layout);

        mRecDailyCalLayout = (RelativeLayout) findViewById(R.id.rec_daily_cal_layout);
        mRecWalkLayout = (RelativeLayout) findViewById(R.id.rec_walk_layout);
        mRecWorkoutCalLayout = (RelativeLayout) findViewById(R.id.rec_workout_cal_layout);
        mRecTimeLayout = (RelativeLayout) findViewById(R.id.rec_time_layout);
        mRecSpeedPaceLayout = (RelativeLayout) findViewById(R.id.rec_speed_pace_layout);
        mRecDistanceLayout = (RelativeLayout) findViewById(R.id.rec_distance_layout);

        mRecDailyCalValue = (TextView) findViewById(R.id.rec_daily_cal_value_1);
        mRecDailyCalDate = (TextView) findViewById(R.id.rec_daily_cal_date);
        mRecWalkValue = (TextView) findViewById(R.id.rec_walk_value_1);
        mRecWalkDate = (TextView) findViewById(R.id.rec_walk_date);
        mRecWorkoutCalValue = (TextView) findViewById(R.id.rec_workout_cal_value_1);
        mRecWorkoutCalDate = (TextView) findViewById(R.id.rec_workout_cal_date);
        mRecTimeValue = (TextView) findViewById(R.id.rec_time_value_1);
        mRecTimeDate = (TextView) findViewById(R.id.rec_time_date);
        mRecSpeedValue = (TextView) findViewById(R.id.rec_speed_pace_value_1);
        mRecPaceValue = (TextView) findViewById(R.id.rec_speed_pace_value_2);
        mRecSpeedPaceDate = (TextView) findViewById(R.id.rec_speed_pace_date);
        mRecDistanceValue = (TextView) findViewById(R.id.rec_distance_value_1);
        mRecDistanceDate = (TextView) findViewById(R.id.rec_distance_date);
    }

    private void getData() {
        if (MinervaUtils.haveRegisterDev(mContext, BleSdkUtils.DEV_DEVICE_BAND)
                || (FsDebug.DEV_REGISTERED_DEVICE_BAND.isEnabled())) {
            mRecBandOnlyLayout.setVisibility(View.VISIBLE);
        }

        ContentResolver resolver = mContext.getContentResolver();
        // Sorting by recordType gives the fixed row order that the reads below depend on.
        Cursor cursor = resolver.query(FitnessDb.MyBestRecord.CONTENT_URI, null, null, null, "recordType");

        // Rows are read by position, in record type order 01..07: daily calories, steps, workout
        // calories, workout time, speed, pace, distance. moveToFirst/moveToNext results are not
        // checked, so all seven rows must exist.
        if (cursor != null) {
            cursor.moveToFirst();

            int index;

            index = cursor.getColumnIndex("bestRecord");
            int dailyCal = cursor.getInt(index);

            index = cursor.getColumnIndex("bestRecordDateTime");
            String dailyCalDateTime = cursor.getString(index);

            index = cursor.getColumnIndex("bestRecordUpdate");
            int recUpdate = cursor.getInt(index);

            mRecDailyCalValue.setText(dailyCal + " " + mContext.getString(R.string.calories));
            mRecDailyCalDate.setText(getDateTime(dailyCalDateTime));
            // setSelected(true) marks the section when the row's bestRecordUpdate is 1; any other
            // value clears the selection.
            mRecDailyCalLayout.setSelected(isUpdate(recUpdate));

            cursor.moveToNext();

            index = cursor.getColumnIndex("bestRecord");
            int walk = cursor.getInt(index);

            index = cursor.getColumnIndex("bestRecordDateTime");
            String walkDateTime = cursor.getString(index);

            index = cursor.getColumnIndex("bestRecordUpdate");
            recUpdate = cursor.getInt(index);

            mRecWalkValue.setText(walk + " " + mContext.getString(R.string.steps));
            mRecWalkDate.setText(getDateTime(walkDateTime));
            mRecWalkLayout.setSelected(isUpdate(recUpdate));

            cursor.moveToNext();

            index = cursor.getColumnIndex("bestRecord");
            int workoutCal = cursor.getInt(index);

            index = cursor.getColumnIndex("bestRecordDateTime");
            String workoutCalDateTime = cursor.getString(index);

            index = cursor.getColumnIndex("bestRecordUpdate");
            recUpdate = cursor.getInt(index);

            mRecWorkoutCalValue.setText(workoutCal + " " + mContext.getString(R.string.calories));
            mRecWorkoutCalDate.setText(getDateTime(workoutCalDateTime));
            mRecWorkoutCalLayout.setSelected(isUpdate(recUpdate));

            cursor.moveToNext();

            index = cursor.getColumnIndex("bestRecord");
            int workoutTime = cursor.getInt(index);

            index = cursor.getColumnIndex("bestRecordDateTime");
            String workoutTimeDateTime = cursor.getString(index);

            index = cursor.getColumnIndex("bestRecordUpdate");
            recUpdate = cursor.getInt(index);

            mRecTimeValue.setText(Util.getTimeforSec(workoutTime));
            mRecTimeDate.setText(getDateTime(workoutTimeDateTime));
            mRecTimeLayout.setSelected(isUpdate(recUpdate));

            cursor.moveToNext();

            index = cursor.getColumnIndex("bestRecord");
            // The fifth (speed) row supplies only its value; its date and update flag are not
            // read.
            double workoutSpeed = cursor.getDouble(index);

            cursor.moveToNext();

            index = cursor.getColumnIndex("bestRecord");
            double workoutPace = cursor.getDouble(index);

            index = cursor.getColumnIndex("bestRecordDateTime");
            // The date and selection shown for the combined speed and pace section both come from
            // the sixth (pace) row.
            String workoutSpeedDateTime = cursor.getString(index);

            index = cursor.getColumnIndex("bestRecordUpdate");
            recUpdate = cursor.getInt(index);

            String speedUnit = mContext.getString(R.string.workout_km_h);
            String paceUnit = mContext.getString(R.string.workout_min_km);

            // Profile unit 2 switches speed and pace to mile-based units and converts the stored
            // km-based values; any other setting keeps km/h and min/km.
            if(Util.getProfileUnit(mContext) == 2){
                speedUnit = mContext.getString(R.string.workout_mph);
                paceUnit = mContext.getString(R.string.workout_min_mile);

                workoutSpeed = Util.convertMeterWithPound(Util.WMType.SPEED_KM_PER_H, Util.WMType.SPEED_MILE_PER_H, workoutSpeed, 1);
                workoutPace = Util.convertMeterWithPound(Util.WMType.TIME_MIN_PER_KM, Util.WMType.TIME_MIN_PER_MILE, workoutPace, 1);
            }

            mRecSpeedValue.setText(Util.convertDoubleOnePoint(workoutSpeed) + " " + speedUnit);
            mRecPaceValue.setText(Util.convertDoubleOnePoint(workoutPace) + " " + paceUnit);
            mRecSpeedPaceDate.setText(getDateTime(workoutSpeedDateTime));
            mRecSpeedPaceLayout.setSelected(isUpdate(recUpdate));

            cursor.moveToNext();

            index = cursor.getColumnIndex("bestRecord");
            double workoutDistance = cursor.getDouble(index);

            index = cursor.getColumnIndex("bestRecordDateTime");
            String workoutDistanceDateTime = cursor.getString(index);

            index = cursor.getColumnIndex("bestRecordUpdate");
            recUpdate = cursor.getInt(index);

            String distanceUnit = mContext.getString(R.string.workout_km);

            // Same unit check as above, read from the profile a second time; the distance is
            // converted from km to miles.
            if(Util.getProfileUnit(mContext) == 2){
                distanceUnit = mContext.getString(R.string.workout_mile);

                workoutDistance = Util.convertMeterWithPound(Util.WMType.LENGTH_KM, Util.WMType.LENGTH_MILE, workoutDistance, 6);
            }
            mRecDistanceValue.setText(Util.convertDoubleOnePoint(workoutDistance) + " " + distanceUnit);
            mRecDistanceDate.setText(getDateTime(workoutDistanceDateTime));
            mRecDistanceLayout.setSelected(isUpdate(recUpdate));

            cursor.close();
        }

        // This runs even when the query returned null. It resets bestRecordUpdate to 0 on every
        // row, so a later opening shows no section selected unless something sets the flag back to
        // 1.
        ContentValues values = new ContentValues();
        values.put("bestRecordUpdate", 0);
        resolver.update(FitnessDb.MyBestRecord.CONTENT_URI, values, null, null);

        // Called after the flags are cleared, whether or not any rows were read.
        Util.cancelNotification(mContext);
    }

    /**
     * Only exactly 1 counts as updated; 0, negatives and every other value return false.
     */
    private boolean isUpdate(int recUpdate) {
        return recUpdate == 1;
    }

    /**
     * Parses a SQL-style date-time string with the formatter from
     * Util.getSQLDateTimeFormatter(false), adjusts the parsed calendar with
     * Util.setCalendarToLocal, and formats it for the current locale. Returns null when parsing
     * fails.
     */
    private String getDateTime(String strDateTime) {
        SimpleDateFormat dfSQLDate = Util.getSQLDateTimeFormatter(false);
        Calendar cal;
        try {
            // The returned Date is ignored. The fields come from the formatter's own Calendar,
            // which SimpleDateFormat.parse fills as it parses.
            dfSQLDate.parse(strDateTime);
            cal = dfSQLDate.getCalendar();
            Util.setCalendarToLocal(cal);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        SimpleDateFormat dfDateTime;
        Locale locale = mContext.getResources().getConfiguration().locale;
        // For Korean the year comes first, followed by the localized year suffix, the full month
        // name, the day and the localized day suffix. Other languages use the full month name, the
        // day, a comma, then the four-digit year.
        if (locale.getLanguage().equals("ko")) {
            final String YEAR = mContext.getString(R.string.year);
            final String DAY = mContext.getString(R.string.day);
            dfDateTime = new SimpleDateFormat("yyyy" + YEAR + " MMMM d" + DAY, locale);
        } else {
            dfDateTime = new SimpleDateFormat("MMMM d, yyyy", locale);
        }
        return dfDateTime.format(cal.getTime());
    }
}
