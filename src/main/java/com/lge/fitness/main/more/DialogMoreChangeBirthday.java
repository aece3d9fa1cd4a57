/*
 * Shows a dialog for editing the birthdate and gender stored in the first personal-info row of the
 * content provider. onCreate loads the stored values and then builds the view. setDate shows one
 * of three picker sets, chosen by language, and points the mSetting* aliases at it, so ranges,
 * initial values and change listeners apply only to the visible set. Each picker change builds a
 * candidate date, and getOver rolls the changed picker back when that date is younger than the
 * country's minimum age. OK reads the pickers, bounds-checks the date, writes a yyyyMMdd string
 * plus gender, and then calls onClickOk.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DialogMoreChangeBirthday extends DialogBase {
    private static final String TAG = DialogMoreChangeBirthday.class.getSimpleName();

    /**
     * Hold the loaded birthdate until OK replaces them with the picker values; the month is
     * 1-based, unlike Calendar.MONTH.
     */
    private int mUserBirthdayYear = 0;
    private int mUserBirthdayMonth = 0;
    private int mUserBirthdayDay = 0;

    /**
     * Minimum ages applied by getOver: 18 for MX, 13 for US, and 14 for any other country.
     */
    private static final int AGE_REQUIREMENT_18 = 18;
    private static final int AGE_REQUIREMENT_14 = 14;
    private static final int AGE_REQUIREMENT_13 = 13;

    private Button mBtnOk = null;
    private RadioButton mBtnRadioMan = null;
    private RadioButton mBtnRadioWoman = null;
    private ImageView mBtnDialogClose = null;

    private Context mContext;
    private String mIsLocale;

    private NumberPicker mBtnBirthdayYear = null;
    private NumberPicker mBtnBirthdayMonth = null;
    private NumberPicker mBtnBirthdayDay = null;

    private NumberPicker mBtnBirthdayYearEng = null;
    private NumberPicker mBtnBirthdayMonthEng = null;
    private NumberPicker mBtnBirthdayDayEng = null;

    private NumberPicker mBtnBirthdayYearOther = null;
    private NumberPicker mBtnBirthdayMonthOther = null;
    private NumberPicker mBtnBirthdayDayOther = null;

    private LinearLayout mBirthdayKo = null;
    private LinearLayout mBirthdayEng = null;
    private LinearLayout mBirthdayOther = null;

    /**
     * Raw stored birthdate, read as yyyyMMdd; the value "0" or null means none is set.
     */
    private String mBirthDate = null;
    private String mMemberID = null;
    private String mCountry;

    /**
     * Aliases to whichever picker set setDate selected; they stay null until setDate runs.
     */
    private NumberPicker mSettingYear;
    private NumberPicker mSettingMonth;
    private NumberPicker mSettingDay;

    /**
     * 1 is man and 2 is woman, as set by mAgeSexListener; any other value shows the woman button
     * checked.
     */
    private int mGender = 0;
    private RadioGroup mAgeSexRadioGroup;

    public DialogMoreChangeBirthday(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_dialog_profile_birthday_setting);

        loadUserData();
        initView();
        // getOver reads mCountry, which is assigned only after initView returns, so an empty or
        // missing preference falls back to KR and the 14-year rule.
        mCountry = UserSharedPref.getStringValue(getContext(), 1);
        if (mCountry == null || mCountry.isEmpty()) {
            mCountry = "KR"; // Default
        }
    }

    public void initView() {
        mBirthdayKo = (LinearLayout)findViewById(R.id.birthday_ko);
        mBirthdayEng = (LinearLayout)findViewById(R.id.birthday_eng);
        mBirthdayOther = (LinearLayout)findViewById(R.id.birthday_other);

        GregorianCalendar cal = new GregorianCalendar();
        int year = cal.get(Calendar.YEAR);

        mBtnBirthdayYear  = (NumberPicker) findViewById(R.id.birthday_year);
        mBtnBirthdayMonth = (NumberPicker) findViewById(R.id.birthday_month);
        mBtnBirthdayDay   = (NumberPicker) findViewById(R.id.birthday_day);

        mBtnBirthdayYearEng  = (NumberPicker) findViewById(R.id.birthday_year_eng);
        mBtnBirthdayMonthEng = (NumberPicker) findViewById(R.id.birthday_month_eng);
        mBtnBirthdayDayEng   = (NumberPicker) findViewById(R.id.birthday_day_eng);

        mBtnBirthdayYearOther  = (NumberPicker) findViewById(R.id.birthday_year_other);
        mBtnBirthdayMonthOther = (NumberPicker) findViewById(R.id.birthday_month_other);
        mBtnBirthdayDayOther   = (NumberPicker) findViewById(R.id.birthday_day_other);

        mBtnOk = (Button) findViewById(R.id.button_ok);
        mBtnDialogClose = (ImageView) findViewById(R.id.button_cancel);

        mAgeSexRadioGroup = (RadioGroup)findViewById(R.id.register_age_unit);
        mBtnRadioMan = (RadioButton)findViewById(R.id.register_age_man);
        mBtnRadioWoman = (RadioButton)findViewById(R.id.register_age_woman);

        // setDate must run first because it assigns the mSetting* aliases used on the next lines.
        setDate();

        // The year range ends at the current year, so a future year cannot be picked.
        mSettingYear.setRange(1910, year);
        mSettingMonth.setRange(1, 12);
        // The day range is always 1–31 whatever the month; the lenient Calendar in the listeners
        // rolls an overflow forward, so Feb 31 2010 is compared as Mar 3 2010.
        mSettingDay.setRange(1, 31);

        // Initial values are placed before the change listeners are attached, so loading the
        // stored date does not run the age check.
        mSettingYear.setCurrent(mUserBirthdayYear);
        mSettingMonth.setCurrent(mUserBirthdayMonth);
        mSettingDay.setCurrent(mUserBirthdayDay);

        mBtnOk.setOnClickListener(mBtnOkListener);
        mBtnDialogClose.setOnClickListener(mBtnCancelListener);
        mAgeSexRadioGroup.setOnCheckedChangeListener(mAgeSexListener);

        mSettingYear.setOnChangeListener(mYearOnChangeListener);
        mSettingMonth.setOnChangeListener(mMonthOnChangeListener);
        mSettingDay.setOnChangeListener(mDayOnChangeListener);
    }

    // reject birthdays below the country's minimum age
    private NumberPicker.OnChangedListener mYearOnChangeListener = new NumberPicker.OnChangedListener() {
        @Override
        public void onChanged(NumberPicker picker, int oldVal, int newVal) {
            LLog.d(TAG, "year : " + oldVal + " -> " + newVal);
            // The candidate date is cloned from now, so both calendars share the current time of
            // day and only the date fields differ.
            Calendar temp = Calendar.getInstance();
            Calendar settingDay = (Calendar)temp.clone();
            settingDay.set(Calendar.YEAR, newVal);
            settingDay.set(Calendar.MONTH, mSettingMonth.getCurrent() - 1);
            settingDay.set(Calendar.DATE, mSettingDay.getCurrent());

            if(getOver(temp, settingDay)) {
                // Rejected changes are reverted by putting the picker back on its previous value.
                picker.setCurrent(oldVal);
            }

        }
    };

    private NumberPicker.OnChangedListener mMonthOnChangeListener = new NumberPicker.OnChangedListener() {
        @Override
        public void onChanged(NumberPicker picker, int oldVal, int newVal) {
            LLog.d(TAG, "month : " + oldVal + " -> " + newVal);
            Calendar temp = Calendar.getInstance();
            Calendar settingDay = (Calendar)temp.clone();
            settingDay.set(Calendar.YEAR, mSettingYear.getCurrent());
            settingDay.set(Calendar.MONTH, newVal - 1);
            settingDay.set(Calendar.DATE, mSettingDay.getCurrent());
            if(getOver(temp, settingDay)){
                picker.setCurrent(oldVal);
            }
        }
    };

    private NumberPicker.OnChangedListener mDayOnChangeListener = new NumberPicker.OnChangedListener() {
        @Override
        public void onChanged(NumberPicker picker, int oldVal, int newVal) {
            LLog.d(TAG, "day : " + oldVal + " -> " + newVal);
            Calendar temp = Calendar.getInstance();
            Calendar settingDay = (Calendar)temp.clone();
            settingDay.set(Calendar.YEAR, mSettingYear.getCurrent());
            settingDay.set(Calendar.MONTH, mSettingMonth.getCurrent() - 1);
            settingDay.set(Calendar.DATE, newVal);
            if(getOver(temp, settingDay)){
                picker.setCurrent(oldVal);
            }
        }
    };

    /**
     * Subtracts the minimum age from temp, which changes the caller's calendar, and reports true
     * when the candidate date is later than the result. If the check fails, it also shows the
     * sign-up failure toast. Example for US on 2024-06-10: the cutoff is 2011-06-10, so 2011-06-11
     * is rejected and 2011-06-10 (equal, not later) is accepted.
     */
    private boolean getOver(Calendar temp, Calendar settingDay){
        boolean isOver = false;

        if(mCountry.equals("MX")){ // country age
            temp.add(Calendar.YEAR, -AGE_REQUIREMENT_18);
            if (temp.getTimeInMillis() < settingDay.getTimeInMillis()) {
                isOver = true;
                ToastDialog toastDialog = new ToastDialog(mContext);
                toastDialog.setMessage(mContext.getString(R.string.sign_up_fail_information_popup_content));
                toastDialog.show();
            }
        }else if(mCountry.equals("US")){
            temp.add(Calendar.YEAR, -AGE_REQUIREMENT_13);
            if (temp.getTimeInMillis() < settingDay.getTimeInMillis()) {
                isOver = true;
                ToastDialog toastDialog = new ToastDialog(mContext);
                toastDialog.setMessage(mContext.getString(R.string.sign_up_fail_information_popup_content));
                toastDialog.show();
            }
        }else{
            temp.add(Calendar.YEAR, -AGE_REQUIREMENT_14);
            if (temp.getTimeInMillis() < settingDay.getTimeInMillis()) {
                isOver = true;
                ToastDialog toastDialog = new ToastDialog(mContext);
                toastDialog.setMessage(mContext.getString(R.string.sign_up_fail_information_popup_content));
                toastDialog.show();
            }
        }

        return isOver;
    }

    // Set DatePicker to each language.
    private void setDate() {
        // Only "ko" and "en" have their own layouts; every other language uses the "other"
        // pickers.
        mIsLocale = Util.getLanguage(mContext);

        if(mIsLocale.equals("ko")) {
            mSettingYear  = mBtnBirthdayYear;
            mSettingMonth = mBtnBirthdayMonth;
            mSettingDay   = mBtnBirthdayDay;

            mBirthdayEng.setVisibility(View.GONE);
            mBirthdayOther.setVisibility(View.GONE);

            mBirthdayKo.setVisibility(View.VISIBLE);

        } else if(mIsLocale.equals("en")) {
            mSettingYear  = mBtnBirthdayYearEng;
            mSettingMonth = mBtnBirthdayMonthEng;
            mSettingDay   = mBtnBirthdayDayEng;

            mBirthdayKo.setVisibility(View.GONE);
            mBirthdayOther.setVisibility(View.GONE);

            mBirthdayEng.setVisibility(View.VISIBLE);

        } else {
            mSettingYear  = mBtnBirthdayYearOther;
            mSettingMonth = mBtnBirthdayMonthOther;
            mSettingDay   = mBtnBirthdayDayOther;

            mBirthdayEng.setVisibility(View.GONE);
            mBirthdayKo.setVisibility(View.GONE);

            mBirthdayOther.setVisibility(View.VISIBLE);
        }

        // The radio buttons are set here, before mAgeSexListener is attached in initView.
        if(mGender == 1) {
            mBtnRadioMan.setChecked(true);
            mBtnRadioWoman.setChecked(false);
        } else {
            mBtnRadioWoman.setChecked(true);
            mBtnRadioMan.setChecked(false);
        }
    }

    public void loadUserData() {
        // The query has no selection and reads only the first row; with no row, the fields stay
        // null.
        Cursor c = getContext().getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                mBirthDate = c.getString(c.getColumnIndex("birthdate"));
                mMemberID = c.getString(c.getColumnIndex("member_Id"));
                // The gender column must hold an integer string; null or non-numeric text makes
                // Integer.parseInt throw.
                mGender = Integer.parseInt(c.getString(c.getColumnIndex("gender")));
            }
            c.close();
        }

        LLog.d(TAG, "loadUserData mBirthDate = " + mBirthDate);
        // A non-null value other than "0" must have at least eight characters for the substrings.
        // Otherwise the default 1980-12-25 is shown.
        if(!"0".equals(mBirthDate) && mBirthDate != null) {
            mUserBirthdayYear  = Integer.parseInt(mBirthDate.substring(0, 4));
            mUserBirthdayMonth = Integer.parseInt(mBirthDate.substring(4, 6));
            mUserBirthdayDay   = Integer.parseInt(mBirthDate.substring(6, 8));
        } else {
            mUserBirthdayYear  = 1980;
            mUserBirthdayMonth = 12;
            mUserBirthdayDay   = 25;
        }
    }

    public void saveUserData() {
        String saveYear  = Integer.toString(mUserBirthdayYear);
        String saveMonth = Integer.toString(mUserBirthdayMonth);
        String saveDay   = Integer.toString(mUserBirthdayDay);

        // A year with fewer than four digits is replaced by "1902" rather than padded.
        if(saveYear.length() < 4){
            saveYear = "1902";
        }

        // Month and day are zero-padded to two digits, so 1985, 7, 3 is stored as "19850703".
        if(saveMonth.length() < 2) {
            saveMonth = "0" + saveMonth;
        }

        if(saveDay.length() < 2) {
            saveDay = "0" + saveDay;
        }

        String saveBirthDate = saveYear + saveMonth + saveDay;
        LLog.d(TAG, "saveUserData saveBirthDate = " + saveBirthDate);

        ContentValues vals = new ContentValues();
        vals.put("birthdate", saveBirthDate);
        vals.put("gender", mGender);
        // The row is flagged for sync, and only the row whose member_Id was loaded is updated.
        vals.put("sync", 1);
        getContext().getContentResolver().update(FitnessDb.PersonalInfo.CONTENT_URI, vals, "member_Id=?", new String[] {mMemberID});
    }

    private RadioGroup.OnCheckedChangeListener mAgeSexListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(group == mAgeSexRadioGroup) {
                if(checkedId == R.id.register_age_man) {
                    mGender = 1;
                } else if(checkedId == R.id.register_age_woman) {
                    mGender = 2;
                }
            }
        }
    };

    private View.OnClickListener mBtnOkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the same picker set that setDate chose, selected again by mIsLocale.
            if(mIsLocale.equals("ko")) {
                mUserBirthdayYear  = mBtnBirthdayYear.getCurrent();
                mUserBirthdayMonth = mBtnBirthdayMonth.getCurrent();
                mUserBirthdayDay   = mBtnBirthdayDay.getCurrent();

            } else if(mIsLocale.equals("en")) {
                mUserBirthdayYear  = mBtnBirthdayYearEng.getCurrent();
                mUserBirthdayMonth = mBtnBirthdayMonthEng.getCurrent();
                mUserBirthdayDay   = mBtnBirthdayDayEng.getCurrent();

            } else {
                mUserBirthdayYear  = mBtnBirthdayYearOther.getCurrent();
                mUserBirthdayMonth = mBtnBirthdayMonthOther.getCurrent();
                mUserBirthdayDay   = mBtnBirthdayDayOther.getCurrent();
            }

            SimpleDateFormat nowsdf = new SimpleDateFormat("yyyy");
            int nowYear = Integer.parseInt(nowsdf.format(new Date()));

            // Accepts a year from 1000 up to the current year and checks only the upper bounds of
            // month and day. For example, 2030 is refused this year, while 1985/7/3 passes and is
            // saved.
            if((nowYear - mUserBirthdayYear >= 0) && (mUserBirthdayYear >= 1000) && (mUserBirthdayMonth <= 12) && (mUserBirthdayDay <= 31)) {
                saveUserData();

                // Passes no result object to onClickOk, so the caller must read the new birthdate
                // from the provider.
                onClickOk(null);
            } else {
                // On an invalid date, shows a fixed alert message, and the dialog stays open.
                Util.toAlertBox(getContext(), "생년월일이 바르게 입력 되지 않았습니다.");
            }
        }
    };

    private View.OnClickListener mBtnCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes without saving anything.
            onClickCancel();
        }
    };
}
