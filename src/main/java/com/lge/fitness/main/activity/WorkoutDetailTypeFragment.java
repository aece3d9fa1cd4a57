/*
 * Shows the header of one stored workout (type icon and title, time range with duration, and a
 * locale-formatted date) and lets the user change that workout's type. The workout is the row of
 * FitnessDb.Workout whose workoutId matches a value kept in UserSharedPref. onActivityCreated
 * reads that row once and fills the views found in onCreateView, so those views must exist before
 * it runs. Tapping the icon opens DialogChangeWorkoutType. When that dialog is confirmed,
 * mDismissListener updates the icon and title and writes the new type back to the same row.
 */
package com.lge.fitness.main.activity;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WorkoutDetailTypeFragment extends Fragment {
    private Context mContext;
    private ImageView mWorkoutIcon;
    private TextView mWorkoutDate;
    private TextView mWorkoutTitle;
    private TextView mWorkoutTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the hosting activity as the context that later queries, string lookups and dialogs
        // use.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout has no parent here, so layout params are set by hand on the next line: full
        // width and wrap-content height.
        View view = inflater.inflate(R.layout.activity_workout_type, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        mWorkoutDate = (TextView)view.findViewById(R.id.workout_date);
        mWorkoutTitle = (TextView)view.findViewById(R.id.workout_title);
        mWorkoutTime = (TextView)view.findViewById(R.id.workout_time);
        mWorkoutIcon = (ImageView)view.findViewById(R.id.workout_icon);
        // The icon is the only way into the change-type dialog.
        mWorkoutIcon.setOnClickListener(mChangeWorkoutType);
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        
        Cursor cursor = null;
        // The id is read under preference key 35, and the dismiss listener reads the same key, so
        // the display and the later update both act on the same row.
        String workoutId = UserSharedPref.getStringValue(mContext, 35);
        cursor = mContext.getContentResolver().query(FitnessDb.Workout.CONTENT_URI,
                null,
                "workoutId = ?", 
                new String[] { String.valueOf(workoutId) },
                null);
        if (cursor != null) {
            // Only the first matching row is used; if none matches, the views keep their layout
            // defaults and the cursor is still closed below.
            if(cursor.moveToFirst()) {
                int workoutType = cursor.getInt(cursor.getColumnIndex(
                "workoutType"));
                setWorkoutType(workoutType);
                
                Calendar timeStamp = Util.getServerStringToCalendar(cursor.getString(cursor
                                        .getColumnIndex("startTime")));
                Calendar endStamp = Util.getServerStringToCalendar(cursor.getString(cursor
                        .getColumnIndex("endTime")));
                
                // Server times are moved to local time before formatting, so both the hour range
                // and the date below show local values.
                Util.setCalendarToLocal(timeStamp);
                Util.setCalendarToLocal(endStamp);
                // Both times are turned back into server-format strings, because the hour-minute
                // helper and the date parser below take that format.
                String startStr = Util.getServerDateTimeFormatter(true)
                        .format(timeStamp.getTime());
                String endStr = Util.getServerDateTimeFormatter(true)
                        .format(endStamp.getTime());
                
            
                int duration = cursor.getInt(cursor.getColumnIndex(
                        "duration"));
                // The text takes the form "start~end (duration)", where duration is a count of
                // seconds formatted as hours and minutes, for example "start~end (1h 5m)" for 3900
                // seconds, depending on the helper's wording.
                String timeStr = new StringBuilder()
                        .append(Util.getDateToTimeFormatHourMin(startStr))
                        .append("~")
                        .append(Util.getDateToTimeFormatHourMin(endStr))
                        .append(" (")
                        .append(Util.getTimeHourMinFormatforSec(mContext, duration)).append(")")
                        .toString();
                mWorkoutTime.setText(timeStr);
                
                // The end time, not the start time, gives the date shown, so a workout that
                // crosses midnight is dated by the day it ended.
                SimpleDateFormat inputFormatter = Util.getServerDateTimeFormatter(true);
                SimpleDateFormat dateFormatter = null;
                Date date;
                try {
                    date = inputFormatter.parse(endStr);
                    Locale defaultLocale = mContext.getResources().getConfiguration().locale;
                    String strLanguage = defaultLocale.getLanguage();
                    
                    // Korean gets a pattern built from the localized year and day suffix strings;
                    // every other language uses month name, period, day, comma and year.
                    if(strLanguage.equals("ko")) {
                        String year = mContext.getString(R.string.year);
                        String day = mContext.getString(R.string.day);
                        dateFormatter = new SimpleDateFormat("yyyy"+year+" MMMM d"+day, defaultLocale);
                    } else {
                        dateFormatter = new SimpleDateFormat("MMMM. d, yyyy", defaultLocale);
                    }
                    mWorkoutDate.setText(dateFormatter.format(date));
                } catch (ParseException e1) {
                    // If parsing fails, the date view keeps whatever text it already had.
                    e1.printStackTrace();
                } 
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();            
        }
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Each tap builds a new dialog and attaches the shared dismiss listener.
     */
    private View.OnClickListener mChangeWorkoutType = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            DialogChangeWorkoutType changeWorkout = new DialogChangeWorkoutType(mContext);
            changeWorkout.setDialogBaseOnDismissListener(mDismissListener);
            changeWorkout.show();
        }
    };
    
    private DialogBase.OnDialogBaseDismissListener mDismissListener = new DialogBase.OnDialogBaseDismissListener() {
        
        @Override
        public void onDismissOk(Dialog dialog, Object object) {
            // The dialog returns its selection as a MatrixCursor, and workoutType is read from the
            // row the cursor is on when it arrives.
            MatrixCursor cursor = ((MatrixCursor)object);
            int workoutType = cursor.getInt(
                    cursor.getColumnIndex("workoutType"));
            
            // The views are updated before the database write, so the header changes even if the
            // update matches no row.
            setWorkoutType(workoutType);
            
            String workoutId = UserSharedPref.getStringValue(mContext, 35);

            ContentValues setContentValues = new ContentValues();
            setContentValues.put("workoutType", workoutType);
            // Along with the new type, the row gets sync value 3.
            setContentValues.put("sync", 3);
    
            mContext.getContentResolver().update(FitnessDb.Workout.CONTENT_URI,
                    setContentValues,
                    "workoutId = ?", new String[] { String.valueOf(workoutId) });
        }
        
        @Override
        public void onDismissCancel(Dialog dialog) {
        }
        
        @Override
        public void onDismiss(Dialog dialog) {
        }
    };

    /**
     * Maps the type codes to the full-size icon and title. 100 maps to generic workout, 101 to
     * walking, 102 to running and 103 to cycling. Any other code leaves the icon and title
     * unchanged.
     */
    private void setWorkoutType(int workoutType) {
        switch (workoutType) {
            case 101:
                mWorkoutIcon.setBackgroundResource(R.drawable.icon_workout_walk);
                mWorkoutTitle.setText(R.string.workout_type_walking);
                break;
                
            case 102:
                mWorkoutIcon.setBackgroundResource(R.drawable.icon_workout_run);
                mWorkoutTitle.setText(R.string.workout_type_running);
                break;
                
            case 103:
                mWorkoutIcon.setBackgroundResource(R.drawable.icon_workout_cycle);
                mWorkoutTitle.setText(R.string.workout_type_cycling);
                break;
                
            case 100:
                mWorkoutIcon.setBackgroundResource(R.drawable.icon_workout_quick);
                mWorkoutTitle.setText(R.string.workout_type_workout);
                break;
        }

    }
}
