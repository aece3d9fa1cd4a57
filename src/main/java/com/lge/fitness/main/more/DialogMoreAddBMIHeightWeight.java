/*
 * Lets the user record a new height and weight and stores them in metric units along with a
 * computed BMI. onCreate sets the layout, then loadUserData reads unit, height and weight from the
 * first personal-info row. For unit 2 it also splits the height into feet and inches. initView
 * sets the picker ranges, shows the metric pickers only for unit 1 and the feet/inch/pound pickers
 * otherwise, presets them and writes today's date. On OK, saveUserData reads the visible pickers,
 * converts imperial input to cm and kg, inserts a weight-history row and updates personal-info row
 * 1, after which onClickOk receives the imperial picker values.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogMoreAddBMIHeightWeight extends DialogBase {
    private static final String TAG = DialogMoreAddBMIHeightWeight.class.getSimpleName();

    private Context mContext;
    private RelativeLayout mFtLbMph;
    private LinearLayout mCmKgKm;
    private NumberPicker mHeight;
    private NumberPicker mWeight;
    private NumberPicker mFtPound;
    private NumberPicker mInchPound;
    private NumberPicker mLbsPound;

    /**
     * Metric working values in cm and kg; loadUserData seeds them from the profile and
     * saveUserData overwrites them before storing.
     */
    private float mUserMeterHeightFloat = 0;
    private float mUserMeterWeightFloat = 0;
    private float mUserPoundWeightFloat = 0;
    private double temp = 0;
    /**
     * Imperial height as whole feet plus leftover inches; when the unit is 2, loadUserData
     * replaces values set through setUserHeightPoundFloat before onCreate.
     */
    private int mUserPoundHeightFeetInt = 0;
    private float mUserPoundHeightInchFloat = 0;

    /**
     * 1 selects the metric pickers and 2 also triggers the feet/inch conversion. Any other value,
     * including the 0 left when no profile row exists, shows the imperial pickers without
     * converting.
     */
    private int mProfileUnit = 0;
    private float mProfileHeight = 0;
    private float mProfileWeight = 0;

    private Button mBtnOk = null;
    private ImageView mBtnDialogClose = null;
    private TextView mBmiDate = null;
    private SimpleDateFormat sdf = Util.getServerDateTimeFormatter(false);
    private SimpleDateFormat sdfDialogEn = new SimpleDateFormat("MMM.dd, yyyy");
    private SimpleDateFormat sdfDialogKo = new SimpleDateFormat("yyyy년 MM월 dd일");

    public DialogMoreAddBMIHeightWeight(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_dialog_bmi_setting_data);

        loadUserData();

        initView();
    }

    public void setUserHeightPoundFloat(float feetHeight, float inchHeight) {
        this.mUserPoundHeightFeetInt = (int) feetHeight;
        this.mUserPoundHeightInchFloat = inchHeight;
    }

    /**
     * Must be called before the dialog is created to affect the pound picker, since loadUserData
     * never derives a pound weight and initView reads this field once.
     */
    public void setUserWeightPoundFloat(float weight) {
        this.mUserPoundWeightFloat = weight;
    }

    public void initView() {
        mCmKgKm = (LinearLayout) findViewById(R.id.register_physical_cm_kg_km);
        mFtLbMph = (RelativeLayout) findViewById(R.id.register_physical_ft_lb_mph);

        mHeight = (NumberPicker) findViewById(R.id.physical_height);
        // These ranges bound what the user can pick: 1–302 for height, 1–453 for weight, 1–9 ft,
        // 0–11 in and 1–999 lb.
        mHeight.setRange(1, 302);
        mWeight = (NumberPicker) findViewById(R.id.physical_weight);
        mWeight.setRange(1, 453);
        mFtPound = (NumberPicker) findViewById(R.id.physical_ft_pound);
        mFtPound.setSmall(true);
        mFtPound.setRange(1, 9);
        mInchPound = (NumberPicker) findViewById(R.id.physical_inch_pound);
        mInchPound.setSmall(true);
        mInchPound.setRange(0, 11);
        mLbsPound = (NumberPicker) findViewById(R.id.physical_lbs_pound);
        mLbsPound.setRange(1, 999);

        if (mProfileUnit == 1) {
            mCmKgKm.setVisibility(View.VISIBLE);
            mFtLbMph.setVisibility(View.GONE);

            LLog.d(TAG, "mUserMeterHeightFloat->" + mUserMeterHeightFloat);
            LLog.d(TAG, "mUserMeterWeightFloat->" + mUserMeterWeightFloat);
            // The pickers hold whole numbers, so stored values are rounded; for example, 175.6
            // shows as 176.
            mHeight.setCurrent(Math.round(mUserMeterHeightFloat));
            mWeight.setCurrent(Math.round(mUserMeterWeightFloat));
        } else {
            mCmKgKm.setVisibility(View.GONE);
            mFtLbMph.setVisibility(View.VISIBLE);

            LLog.d(TAG, "mUserPoundHeightFeetInt->" + mUserPoundHeightFeetInt);
            LLog.d(TAG, "temp->" + temp);
            LLog.d(TAG, "mUserPoundHeightInchFloat->" + mUserPoundHeightInchFloat);
            LLog.d(TAG, "mUserPoundWeightFloat->" + mUserPoundWeightFloat);
            // Rounding can reach 12 inches, so the carry moves into feet: 5 ft 11.7 in rounds to
            // 12 in, giving 6 ft 0 in.
            int inches = Math.round(mUserPoundHeightInchFloat);
            mFtPound.setCurrent(mUserPoundHeightFeetInt + inches / 12);
            mInchPound.setCurrent(inches % 12);
            mLbsPound.setCurrent(Math.round(mUserPoundWeightFloat));
        }
        mBmiDate = (TextView) findViewById(R.id.bmi_date);

        mBtnOk = (Button) findViewById(R.id.button_ok);
        mBtnDialogClose = (ImageView) findViewById(R.id.button_cancel);

        mBtnOk.setOnClickListener(btnOkListener);
        mBtnDialogClose.setOnClickListener(btnCancelListener);

        // Only the language code ko gets the Korean date pattern; every other language uses the
        // English pattern.
        int locale = Util.getLanguage(mContext).equals("ko") ? 1 : 0;
        switch (locale) {
            // Korean
            case 1:
                mBmiDate.setText(sdfDialogKo.format(new Date()));
                break;
            // English
            case 0:
                mBmiDate.setText(sdfDialogEn.format(new Date()));
                break;
        }
    }

    private View.OnClickListener btnOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveUserData();
            // The array always holds the feet, inch and pound picker values, even in metric mode
            // where those pickers are hidden.
            onClickOk(new Object[] {
                    mFtPound.getCurrent(), mInchPound.getCurrent(), mLbsPound.getCurrent()
            });

        }
    };

    private View.OnClickListener btnCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            onClickCancel();

        }
    };

    public void loadUserData() {
        // All rows are queried but only the first is read; with a null cursor or no rows, the
        // profile fields keep their zero defaults.
        Cursor c = getContext().getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null,
                null, null);
        if (c != null) {

            if (c.moveToFirst()) {
                mProfileUnit = c.getInt(c.getColumnIndex("unit"));
                mProfileHeight = c.getFloat(c.getColumnIndex("height"));

                mProfileWeight = c.getFloat(c.getColumnIndex("weight"));
            }

            c.close();
        }

        mUserMeterHeightFloat = mProfileHeight;
        mUserMeterWeightFloat = mProfileWeight;

        // Example with standard factors: 180 cm is about 5.9055 ft, so feet become 5 and the
        // 0.9055 ft remainder becomes about 10.87 in, which initView rounds to 11.
        if (mProfileUnit == 2) {
            float userPoundHeightTotalFeet = (float) Util.convertMeterWithPound(
                    Util.WMType.LENGTH_CM, Util.WMType.LENGTH_FEET, mUserMeterHeightFloat, 6);

            mUserPoundHeightFeetInt = (int) userPoundHeightTotalFeet;
            mUserPoundHeightInchFloat = (float) Util.convertMeterWithPound(
                    Util.WMType.LENGTH_FEET, Util.WMType.LENGTH_INCH, userPoundHeightTotalFeet
                            - mUserPoundHeightFeetInt, 6);

        }
    }

    public void saveUserData() {
        // Do the database save here
        if (mProfileUnit == 1) {
            // Metric mode stores the picker values as they are; the imperial branch combines feet
            // and inches into total feet before converting to cm.
            mUserMeterHeightFloat = mHeight.getCurrent();
            mUserMeterWeightFloat = mWeight.getCurrent();
        } else {

            mUserPoundWeightFloat = mLbsPound.getCurrent();
            mUserPoundHeightInchFloat = mInchPound.getCurrent();
            mUserPoundHeightFeetInt = mFtPound.getCurrent();

            // Example: 5 ft 11 in gives 5 + 11/12 ≈ 5.9167 ft, about 180.34 cm, and 150 lb becomes
            // about 68.04 kg.
            float userPoundHeightTotalFeet = (float) mUserPoundHeightFeetInt + (float) Util
                    .convertMeterWithPound(Util.WMType.LENGTH_INCH, Util.WMType.LENGTH_FEET,
                            mUserPoundHeightInchFloat, 6);

            mUserMeterHeightFloat = (float) Util.convertMeterWithPound(Util.WMType.LENGTH_FEET,
                    Util.WMType.LENGTH_CM, userPoundHeightTotalFeet, 6);
            mUserMeterWeightFloat = (float) Util.convertMeterWithPound(Util.WMType.WEIGHT_LB,
                    Util.WMType.WEIGHT_KGRAM, mUserPoundWeightFloat, 6);
        }

        // BMI is computed from the metric fields in both modes, so each branch above must leave cm
        // and kg in them.
        float bmi = Util.getBMI(mUserMeterWeightFloat, mUserMeterHeightFloat);
        ContentValues vals = new ContentValues();
        vals.put("bmi", bmi);
        vals.put("height", mUserMeterHeightFloat);
        Calendar date = Calendar.getInstance();
        Util.setCalendarToGMTZero(date);
        vals.put("date", sdf.format(date.getTime()));
        vals.put("weight", mUserMeterWeightFloat);

        // Each OK inserts a new history row, even when the values are unchanged.
        getContext().getContentResolver().insert(FitnessDb.Weight.CONTENT_URI, vals);

        ContentValues values = new ContentValues();
        values.put("height", mUserMeterHeightFloat);
        values.put("weight", mUserMeterWeightFloat);

        // Only the row with rowId 1 is updated, and its unit column is left as it was.
        getContext().getContentResolver().update(FitnessDb.PersonalInfo.CONTENT_URI, values, "rowId=1", null);
    }

    /**
     * Recomputes the metric fields from the current imperial fields with the same conversions as
     * saveUserData, without reading the pickers or touching the database.
     */
    public void changePoundToMeter() {

        mUserMeterWeightFloat = (float) Util.convertMeterWithPound(Util.WMType.WEIGHT_LB,
                Util.WMType.WEIGHT_KGRAM, mUserPoundWeightFloat, 6);

        float userPoundHeightTotalFeet = (float) mUserPoundHeightFeetInt + (float) Util
                .convertMeterWithPound(Util.WMType.LENGTH_INCH, Util.WMType.LENGTH_FEET,
                        mUserPoundHeightInchFloat, 6);
        mUserMeterHeightFloat = (float) Util.convertMeterWithPound(Util.WMType.LENGTH_FEET,
                Util.WMType.LENGTH_CM, userPoundHeightTotalFeet, 6);
    }

}
