/*
 * Shows a dialog for editing the height stored in the first personal-info row. loadUserData reads
 * the height and the unit code. In initView, unit 1 shows one centimetre picker, and any other
 * unit shows a feet picker plus a 0–11 inch picker. The feet and inch values come from
 * setUserHeightPoundFloat, so the caller must supply them before the dialog is created. On OK,
 * imperial input is converted to centimetres when the unit is 2, the height is written as a
 * string, and the raw picker values are passed to onClickOk.
 */
package com.lge.fitness.main.more;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.NumberPicker;

public class DialogMoreChangeHeight extends DialogBase {
    private static final String TAG = DialogMoreChangeHeight.class.getSimpleName();

    private NumberPicker mNumberPickerProfileheight = null;
    private NumberPicker mNumberPickerProfileheightInch = null;
    private TextView textviewHeightUnit = null;
    private LinearLayout mCMLinearLayout;
    private LinearLayout mInchLinearLayout;

    private String mUserHeight = null;
    private String mUserUnit = null;
    private String mMemberID = null;

    /**
     * Height in the unit of the cm picker and of the LENGTH_CM conversion in changePoundToMeter.
     */
    private float mUserMeterHeightFloat = 0F;
    private int mUserPoundHeightFeetInt = 0;
    private float mUserPoundHeightInchFloat = 0F;

    /**
     * 1 selects the centimetre picker and 2 triggers conversion on save. It stays 0 when no unit
     * is stored, which shows the feet and inch pickers.
     */
    private int mUserUnitInt = 0;

    private Button mBtnOk = null;
    private ImageView mBtnDialogClose = null;

    public DialogMoreChangeHeight(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_dialog_height_setting);

        loadUserData();
        initView();
    }

    public void initView() {
        mCMLinearLayout = (LinearLayout)findViewById(R.id.profile_dialog_height_numberpicker_cm_ll);
        mInchLinearLayout = (LinearLayout)findViewById(R.id.profile_dialog_height_numberpicker_inch_ll);

        mNumberPickerProfileheight = (NumberPicker)findViewById(R.id.profile_dialog_height_numberpicker);
        mNumberPickerProfileheightInch = (NumberPicker)findViewById(R.id.profile_dialog_height_numberpicker_inch);
        mNumberPickerProfileheightInch.setRange(0, 11);

        textviewHeightUnit = (TextView)findViewById(R.id.profile_dialog_height_unit);
        mBtnOk = (Button)findViewById(R.id.button_ok);
        mBtnDialogClose = (ImageView)findViewById(R.id.button_cancel);

        mBtnOk.setOnClickListener(mBtnOkListener);
        mBtnDialogClose.setOnClickListener(mBtnCancelListener);

        if(mUserUnitInt == 1) {
            // Range is 1–302, and the stored float is rounded, so 175.6 shows as 176.
            mNumberPickerProfileheight.setRange(1, 302);
            textviewHeightUnit.setText(R.string.reg_physical_cmm);
            mNumberPickerProfileheight.setCurrent(Math.round(mUserMeterHeightFloat));
            mCMLinearLayout.setVisibility(View.VISIBLE);
            mInchLinearLayout.setVisibility(View.GONE);
        } else {
            mNumberPickerProfileheight.setRange(1, 9);
            textviewHeightUnit.setText(R.string.reg_physical_feet);
            // Whole inches are carried into feet, so 5 ft and 14.4 in becomes 14 in, shown as 6 ft
            // 2 in.
            int inches = Math.round(mUserPoundHeightInchFloat);
            mNumberPickerProfileheight.setCurrent(mUserPoundHeightFeetInt + inches / 12);
            mNumberPickerProfileheightInch.setCurrent(inches % 12);
            mCMLinearLayout.setVisibility(View.VISIBLE);
            mInchLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called before the dialog is shown, because initView reads these fields; the feet value is
     * truncated, so 5.9 becomes 5.
     */
    public void setUserHeightPoundFloat(float ftHeight, float inchHeight) {
        mUserPoundHeightFeetInt = (int)ftHeight;
        mUserPoundHeightInchFloat = inchHeight;
    }

    public void loadUserData() {
        float height = 0;

        Cursor c = getContext().getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                height = c.getFloat(c.getColumnIndex("height"));
                mMemberID = c.getString(c.getColumnIndex("member_Id"));
                mUserUnit = c.getString(c.getColumnIndex("unit"));
            }
            c.close();
        }

        // With no row, the height is 0.0; the value passes through a string before being parsed
        // back.
        mUserHeight = Float.toString(height);
        LLog.d(TAG, "loadUserData user_height = " + mUserHeight);

        mUserMeterHeightFloat = Float.parseFloat(mUserHeight);
        // A unit value, when present, must be an integer string. With no row or a null unit,
        // mUserUnitInt keeps its current value.
        if (mUserUnit != null) {
            mUserUnitInt = Integer.parseInt(mUserUnit);
        }
    }

    public void saveUserData() {
        // Only unit 2 converts from feet and inches; otherwise the centimetre value is saved as it
        // is.
        if(mUserUnitInt == 2) {
            changePoundToMeter();
        }

        String saveheight = Float.toString(mUserMeterHeightFloat);
        LLog.d(TAG, "saveUserData saveheight = " + saveheight);

        ContentValues vals = new ContentValues();
        vals.put("height", saveheight);
        getContext().getContentResolver().update(FitnessDb.PersonalInfo.CONTENT_URI, vals, "member_Id=?", new String[] {mMemberID});
    }

    public void changePoundToMeter() {
        // Converts the inches to feet, adds the whole feet, and converts the total feet to
        // centimetres through Util.
        float userPoundHeightTotalFeet = (mUserPoundHeightFeetInt + (float)Util.convertMeterWithPound(Util.WMType.LENGTH_INCH, Util.WMType.LENGTH_FEET, mUserPoundHeightInchFloat, 6));
        mUserMeterHeightFloat = (float)Util.convertMeterWithPound(Util.WMType.LENGTH_FEET, Util.WMType.LENGTH_CM, userPoundHeightTotalFeet, 6);
    }

    /**
     *  press button listener
     */
    /* ok */
    private View.OnClickListener mBtnOkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mUserUnitInt == 1) {
                // In metric mode, the picker's whole-number value becomes the height to save.
                mUserMeterHeightFloat = mNumberPickerProfileheight.getCurrent();
            } else {
                mUserPoundHeightFeetInt = mNumberPickerProfileheight.getCurrent();
                mUserPoundHeightInchFloat = mNumberPickerProfileheightInch.getCurrent();
                LLog.d(TAG, "mUserPoundHeightInchFloat : " + mUserPoundHeightInchFloat);
            }

            saveUserData();

            // height
            Object[] obj = new Object[]{mNumberPickerProfileheight.getCurrent(),mNumberPickerProfileheightInch.getCurrent()};
            // Passes the main and inch picker values as they are; in centimetre mode, the inch
            // value is whatever the hidden picker holds.
            onClickOk(obj);
        }
    };

    /* cancel */
    private View.OnClickListener mBtnCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes without writing to the provider.
            onClickCancel();
        }
    };
}
