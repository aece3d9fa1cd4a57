/*
 * Binds rows of a workout-type cursor to list items. Each item is inflated from
 * dialog_change_workout_item and shows an icon and a title for the row's workoutType.
 * CursorAdapter calls newView to create an item and bindView to fill it from the current cursor
 * row.
 */
package com.lge.fitness.main.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;

public class WorkoutTypeAdapter extends CursorAdapter {
    
    public WorkoutTypeAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView icon = (ImageView)view.findViewById(R.id.workout_icon);
        TextView titleText = (TextView)view.findViewById(R.id.workout_type);
        // The cursor must have a workoutType column; getColumnIndex gives -1 otherwise, and getInt
        // would then fail.
        int type = cursor.getInt(cursor.getColumnIndex("workoutType"));
        // Same codes as the workout detail header, but the icons here are the "_m" drawables. A
        // code outside 100 to 103 leaves a reused item showing its previous icon and title.
        switch (type) {
            case 101:
                icon.setBackgroundResource(R.drawable.icon_workout_walk_m);
                titleText.setText(R.string.workout_type_walking);
                break;
            case 102:
                icon.setBackgroundResource(R.drawable.icon_workout_run_m);
                titleText.setText(R.string.workout_type_running);
                break;
            case 103:
                icon.setBackgroundResource(R.drawable.icon_workout_cycle_m);
                titleText.setText(R.string.workout_type_cycling);
                break;
            case 100:
                icon.setBackgroundResource(R.drawable.icon_workout_quick_m);
                titleText.setText(R.string.workout_type_workout);
                break;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_change_workout_item, parent, false);
        return view;
    }

}
