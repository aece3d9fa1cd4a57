/*
 * Shows a dialog listing workout types for the workout whose id is stored in user preferences.
 * onCreate runs setLayout, setListener and setAdapter in that order, because the listeners are
 * attached to views that setLayout finds. The rows come from a fixed in-memory cursor, and the
 * database is read only for the workout's deviceType. Tapping a row hands that row's cursor to
 * onClickOk, and the cancel button just dismisses.
 */
package com.lge.fitness.main.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.sharedpreferences.UserSharedPref;

public class DialogChangeWorkoutType extends DialogBase {
    private Context mContext;

    private ListView mWorkoutTypeList;
    private Button mBtnCancel;
    private WorkoutTypeAdapter mAdapter;

    public DialogChangeWorkoutType(final Context context) {
        super(context, R.style.Dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout();
        setListener();
        setAdapter();
    }

    private void setLayout() {
        setContentView(R.layout.dialog_change_workout_type);

        mWorkoutTypeList = (ListView) findViewById(R.id.workout_type_list);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
    }
    
    private void setListener() {
        mWorkoutTypeList.setOnItemClickListener(mChangeListener);
        mBtnCancel.setOnClickListener(mCancelListener);
    }

    private void setAdapter() {
        // Key 35 holds the workout id. The query below matches on it, and only the first row
        // returned is read.
        String workoutId = UserSharedPref.getStringValue(mContext, 35);

        Cursor cursor = mContext.getContentResolver().query(FitnessDb.Workout.CONTENT_URI, null,
                "workoutId = '" + workoutId + "'", null, null);
        // With no matching row the adapter is never set, so the list stays empty and mAdapter
        // stays null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));

                // Rows pair ids 1 to 4 with workout type values 100 to 103, in that order.
                MatrixCursor mc = new MatrixCursor(new String[]{"_id", "workoutType"});
                mc.addRow(new Object[]{1, 100});
                mc.addRow(new Object[]{2, 101});
                mc.addRow(new Object[]{3, 102});
                // The fourth workout type is not offered for device type 1
                if (deviceType != 1) {
                    mc.addRow(new Object[]{4, 103});
                }

                mAdapter = new WorkoutTypeAdapter(mContext, mc);
                mWorkoutTypeList.setAdapter(mAdapter);
            }

            // Only the query cursor is closed here. The MatrixCursor stays open because the
            // adapter keeps reading it.
            cursor.close();
        }
    }

    private AdapterView.OnItemClickListener mChangeListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            // The adapter's item for the tapped position is cast to MatrixCursor and passed on as
            // is.
            MatrixCursor cursor = (MatrixCursor) mAdapter.getItem(pos);
            onClickOk(cursor);
        }
    };
    
    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    
}
