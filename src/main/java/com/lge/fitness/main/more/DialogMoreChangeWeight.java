/*
 * Lets the user pick a whole-number weight in the profile's unit and writes it back to the first
 * row of the personal-info provider. onCreate loads the weight, member id and unit before
 * initView, which uses them to set the picker's range, unit label and start value. The stored
 * weight is read as kilograms, while the pound start value comes only from
 * setUserWeightPoundFloat, which must be called before the first show(). On OK the picker value is
 * converted back to kilograms when needed and saved.
 */
package com.lge.fitness.main.more;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.NumberPicker;

public class DialogMoreChangeWeight extends DialogBase {
        private static final String TAG = DialogMoreChangeWeight.class.getSimpleName();

        private NumberPicker mNumberPickerProfileWeight;
        private TextView textviewWeightUnit;
        private String mUserWeight = null;
        private String mUserUnit = null;
        private String mMemberID = null;
        private float mUserMeterWeightFloat = 0;
        private float mUserPoundWeightFloat = 0;
        /**
         * Parsed from the unit column; 1 selects kilograms with range 1 to 453, and any other
         * value, including the default 0 when the column is null, selects pounds with range 1 to
         * 999.
         */
        private int mUserUnitInt = 0;
        private double temp = 0;

        private Button mBtnOk = null;
        private ImageView mBtnDialogClose = null;

        private View.OnClickListener mBtnOkListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Puts the picked value into the field for the active unit, so saveUserData
                // converts only pound input.
                if (mUserUnitInt == 1) {
                    mUserMeterWeightFloat = mNumberPickerProfileWeight.getCurrent();
                } else {
                    mUserPoundWeightFloat = mNumberPickerProfileWeight.getCurrent();

                }

                saveUserData();

                // Receives the raw picker value in the displayed unit, not the converted
                // kilograms.
                onClickOk(mNumberPickerProfileWeight.getCurrent());
            }
        };

        private View.OnClickListener mBtnCancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onClickCancel();
            }
        };

        public DialogMoreChangeWeight(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.more_dialog_weight_setting);

            loadUserData();
            initView();
        }

        public void initView() {
            mNumberPickerProfileWeight = (NumberPicker) findViewById(R.id.profile_dialog_weight_numberpicker);
            textviewWeightUnit = (TextView) findViewById(R.id.profile_dialog_weight_unit);

            mBtnOk = (Button) findViewById(R.id.button_ok);
            mBtnDialogClose = (ImageView) findViewById(R.id.button_cancel);

            mBtnOk.setOnClickListener(mBtnOkListener);
            mBtnDialogClose.setOnClickListener(mBtnCancelListener);

            if (mUserUnitInt == 1)
            {
                mNumberPickerProfileWeight.setRange(1, 453);
                textviewWeightUnit.setText(R.string.reg_physical_kg);
                // Rounds the stored float to the nearest whole number, so 70.6 starts the picker
                // at 71.
                mNumberPickerProfileWeight.setCurrent(Math.round(mUserMeterWeightFloat));
            }
            else
            {
                mNumberPickerProfileWeight.setRange(1, 999);
                textviewWeightUnit.setText(R.string.reg_physical_lbs);
                // mUserPoundWeightFloat stays 0 unless setUserWeightPoundFloat was called before
                // the dialog was created.
                mNumberPickerProfileWeight.setCurrent(Math.round(mUserPoundWeightFloat));
            }

        }

        public void setUserWeightPoundFloat(float userPoundWeightFloat) {
            this.mUserPoundWeightFloat = userPoundWeightFloat;
        }
        /**
         * Reads only the first row. With no cursor or no rows the weight stays 0, the member id
         * and unit stay null, and mUserUnitInt keeps 0, which selects pounds.
         */
        public void loadUserData() {
            Cursor cursor = getContext().getContentResolver().query(
                    FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);

            float weight = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    weight = cursor.getFloat(cursor
                            .getColumnIndex("weight"));
                    mMemberID = cursor.getString(cursor
                            .getColumnIndex("member_Id"));
                    mUserUnit = cursor.getString(cursor
                            .getColumnIndex("unit"));
                }
                cursor.close();
            }
            mUserWeight = Float.toString(weight);
            LLog.d(TAG, "loadUserData user_weight = " + mUserWeight);

            mUserMeterWeightFloat = Float.valueOf(mUserWeight);
            if (mUserUnit != null) {
                // Integer.parseInt throws NumberFormatException if the unit column holds
                // non-numeric text.
                mUserUnitInt = Integer.parseInt(mUserUnit);
            }
        }

        public void saveUserData() {
            // Pound input is converted first, so the column always receives the value held in
            // mUserMeterWeightFloat.
            if (mUserUnitInt == 2) {
                changePoundToMeter();
            }

            String saveweight = Float.toString(mUserMeterWeightFloat);
            LLog.d(TAG, "saveUserData saveweight = " + saveweight);
            ContentValues vals = new ContentValues();
            vals.put("weight", saveweight);
            // Writes the weight as text to the rows whose member_Id equals the id read in
            // loadUserData, e.g. 72.0 becomes "72.0".
            getContext().getContentResolver().update(
                    FitnessDb.PersonalInfo.CONTENT_URI, vals,
                    "member_Id=?", new String[] { mMemberID });
        }

        /**
         * Converts mUserPoundWeightFloat from WEIGHT_LB to WEIGHT_KGRAM with
         * Util.convertMeterWithPound and overwrites mUserMeterWeightFloat with the result.
         */
        public void changePoundToMeter() {

            mUserMeterWeightFloat = (float) Util.convertMeterWithPound(
                            Util.WMType.WEIGHT_LB, Util.WMType.WEIGHT_KGRAM, mUserPoundWeightFloat, 6);
        }
}
