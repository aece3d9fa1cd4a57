/*
 * Collects the user's birth date and gender during sign-up and forwards the shared personal-info
 * object to the next or previous registration screen. init() picks one of three picker sets by UI
 * language, aliases it through the mSetting* fields, and loads the stored birth date into it. Each
 * picker's change listener builds a candidate date from the aliased pickers and asks getOver()
 * whether it breaks the country's minimum age, reverting the picker if so. The next button copies
 * the visible pickers into the personal info before moving on.
 */
package com.lge.fitness.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lge.fitness.R;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.main.more.DialogMoreChangeBirthday;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class RegisterAgeActivity extends TitleActivity {

    private static final String TAG = DialogMoreChangeBirthday.class
            .getSimpleName();

    /**
     * Picker set shown for the Korean layout; the Eng and Other sets below serve the English and
     * remaining languages.
     */
    private NumberPicker mAgeYear;
    private NumberPicker mAgeMonth;
    private NumberPicker mAgeDay;

    private NumberPicker mAgeEngYear;
    private NumberPicker mAgeEngMonth;
    private NumberPicker mAgeEngDay;

    private NumberPicker mAgeOtherYear;
    private NumberPicker mAgeOtherMonth;
    private NumberPicker mAgeOtherDay;

    private RadioGroup mAgeSexRadoiGroup;

    /**
     * Aliases of whichever picker set init() chose, so the listeners and range setup read only the
     * visible pickers.
     */
    private NumberPicker mSettingYear;
    private NumberPicker mSettingMonth;
    private NumberPicker mSettingDay;

    private LinearLayout mBirthKoreaLinearLayout;
    private LinearLayout mBirthEngLinearLayout;
    private LinearLayout mBirthOtherLinearLayout;

    /**
     * Language code read in init(); saveUserData() branches on it again, so it must match the
     * branch taken there.
     */
    private String mIsLocale;
    /**
     * Country whose minimum age getOver() enforces; falls back to KR, which takes the 14-year
     * rule.
     */
    private String mCountry;

    private static final int AGE_REQUIREMENT_18 = 18;
    private static final int AGE_REQUIREMENT_16 = 16;
    private static final int AGE_REQUIREMENT_14 = 14;
    private static final int AGE_REQUIREMENT_13 = 13;

    /**
     * Rejects a year change that would make the user too young by putting the old value back.
     */
    private NumberPicker.OnChangedListener mYearOnChangeListener = new NumberPicker.OnChangedListener() {
        @Override
        public void onChanged(NumberPicker picker, int oldVal, int newVal) {
            LLog.d(TAG, "year : " + oldVal + " -> " + newVal);
            boolean isOver = false;

            // The clone keeps the current time of day, so the comparison in getOver() differs only
            // in the date fields.
            Calendar temp = Calendar.getInstance();
            Calendar settingDay = (Calendar) temp.clone();
            settingDay.set(Calendar.YEAR, newVal);
            settingDay.set(Calendar.MONTH, mSettingMonth.getCurrent() - 1);
            settingDay.set(Calendar.DAY_OF_MONTH, mSettingDay.getCurrent());
            isOver = getOver(temp, settingDay);

            if (isOver) {
                picker.setCurrent(oldVal);
            }
        }
    };

    private NumberPicker.OnChangedListener mMonthOnChangeListener = new NumberPicker.OnChangedListener() {
        @Override
        public void onChanged(NumberPicker picker, int oldVal, int newVal) {
            LLog.d(TAG, "month : " + oldVal + " -> " + newVal);
            boolean isOver = false;

            Calendar temp = Calendar.getInstance();
            Calendar settingDay = (Calendar) temp.clone();
            settingDay.set(Calendar.YEAR, mSettingYear.getCurrent());
            // Calendar months are zero-based while the picker shows 1 to 12, hence the minus one.
            settingDay.set(Calendar.MONTH, newVal - 1);
            settingDay.set(Calendar.DAY_OF_MONTH, mSettingDay.getCurrent());
            isOver = getOver(temp, settingDay);

            if (isOver) {
                picker.setCurrent(oldVal);
            }
        }
    };

    private NumberPicker.OnChangedListener mDayOnChangeListener = new NumberPicker.OnChangedListener() {
        @Override
        public void onChanged(NumberPicker picker, int oldVal, int newVal) {
            LLog.d(TAG, "day : " + oldVal + " -> " + newVal);
            boolean isOver = false;

            Calendar temp = Calendar.getInstance();
            Calendar settingDay = (Calendar) temp.clone();
            settingDay.set(Calendar.YEAR, mSettingYear.getCurrent());
            settingDay.set(Calendar.MONTH, mSettingMonth.getCurrent() - 1);
            // Day 31 in a shorter month rolls into the next month under the default lenient
            // Calendar, so the check sees that later date.
            settingDay.set(Calendar.DAY_OF_MONTH, newVal);
            isOver = getOver(temp, settingDay);

            if (isOver) {
                picker.setCurrent(oldVal);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.register_age);
        super.onCreate(savedInstanceState);
        setTitle(R.string.reg_age_birth);

        // Indicator type 3 is used when registration started from login by either flag, otherwise
        // 4.
        if (mPersonalInfo.isRegisterFromLogin() || mPersonalInfo.isRegisterDeviceFromLogin()) {
            setIndicatingType(3);
        } else {
            setIndicatingType(4);
        }

        mCountry = mPersonalInfo.getCountryCode();
        // A null or empty country code would make getOver() fail on equals, so KR is substituted.
        if (mCountry == null || mCountry.isEmpty()) {
            mCountry = "KR";
        }

    }

    @Override
    protected void onResume() {
        Util.setLocaleByLanguage(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void init() {
        super.init();
        GregorianCalendar calendar = new GregorianCalendar();
        int year = calendar.get(Calendar.YEAR);

        mAgeYear = (NumberPicker) findViewById(R.id.age_year);
        mAgeMonth = (NumberPicker) findViewById(R.id.age_month);
        mAgeDay = (NumberPicker) findViewById(R.id.age_day);

        mAgeSexRadoiGroup = (RadioGroup) findViewById(R.id.register_age_unit);

        // Gender 1 checks the man button; any other value, including an unset one, checks woman.
        if (mPersonalInfo.getGender() == 1) {
            ((RadioButton) findViewById(R.id.register_age_man)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.register_age_woman)).setChecked(true);
        }
        // The listener is attached after the initial check, so the preset does not reset height
        // and weight.
        mAgeSexRadoiGroup.setOnCheckedChangeListener(mAgeSexListener);

        mBirthKoreaLinearLayout = (LinearLayout) findViewById(R.id.age_birth_korea);
        mBirthEngLinearLayout = (LinearLayout) findViewById(R.id.age_birth_eng);
        mBirthOtherLinearLayout = (LinearLayout) findViewById(R.id.age_birth_other);

        mAgeEngYear = (NumberPicker) findViewById(R.id.age_eng_year);
        mAgeEngMonth = (NumberPicker) findViewById(R.id.age_eng_month);
        mAgeEngDay = (NumberPicker) findViewById(R.id.age_eng_day);

        mAgeOtherYear = (NumberPicker) findViewById(R.id.age_other_year);
        mAgeOtherMonth = (NumberPicker) findViewById(R.id.age_other_month);
        mAgeOtherDay = (NumberPicker) findViewById(R.id.age_other_day);

        setPreviousListener(mPreviousListener);
        setNextListener(mNextListener);

        mIsLocale = Util.getLanguage(this);
        // Exactly one of the three layouts stays visible, and its pickers become the mSetting*
        // aliases.
        if (mIsLocale.equals("ko")) {
            mSettingYear = mAgeYear;
            mSettingMonth = mAgeMonth;
            mSettingDay = mAgeDay;

            mBirthOtherLinearLayout.setVisibility(View.GONE);
            mBirthEngLinearLayout.setVisibility(View.GONE);
            mBirthKoreaLinearLayout.setVisibility(View.VISIBLE);
        } else if (mIsLocale.equals("en")) {
            mSettingYear = mAgeEngYear;
            mSettingMonth = mAgeEngMonth;
            mSettingDay = mAgeEngDay;

            mBirthKoreaLinearLayout.setVisibility(View.GONE);
            mBirthOtherLinearLayout.setVisibility(View.GONE);
            mBirthEngLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mSettingYear = mAgeOtherYear;
            mSettingMonth = mAgeOtherMonth;
            mSettingDay = mAgeOtherDay;

            mBirthKoreaLinearLayout.setVisibility(View.GONE);
            mBirthEngLinearLayout.setVisibility(View.GONE);
            mBirthOtherLinearLayout.setVisibility(View.VISIBLE);
        }

        // The year runs from 1910 to the current year; the day range is 1 to 31 whatever the
        // month.
        mSettingYear.setRange(1910, year);
        mSettingMonth.setRange(1, 12);
        mSettingDay.setRange(1, 31);

        mSettingYear.setCurrent(1980);
        mSettingYear.setCurrent(mPersonalInfo.getBirthYear());
        mSettingMonth.setCurrent(mPersonalInfo.getBirthMonth());
        mSettingDay.setCurrent(mPersonalInfo.getBirthDay());
        // Listeners are registered only after the stored date is loaded, so loading it does not
        // pass through the age check.
        mSettingYear.setOnChangeListener(mYearOnChangeListener);
        mSettingMonth.setOnChangeListener(mMonthOnChangeListener);
        mSettingDay.setOnChangeListener(mDayOnChangeListener);
    }

    /**
     * Returns true when the chosen date is later than today minus the required age, meaning the
     * user is too young, and shows the failure dialog in that case. MX needs 18 years, US 13,
     * every other country 14. Example for US: the cutoff is today's date 13 years back; a birth
     * date one day after that cutoff is later, so it is rejected, while the cutoff day itself
     * passes because the test is strictly less-than. temp is shifted in place, so callers pass a
     * fresh instance.
     */
    private boolean getOver(Calendar temp, Calendar settingDay) {
        boolean isOver = false;
        if (mCountry.equals("MX")) {
            temp.add(Calendar.YEAR, -AGE_REQUIREMENT_18);
            if (temp.getTimeInMillis() < settingDay.getTimeInMillis()) {
                isOver = true;
                ToastDialog toastDialog = new ToastDialog(RegisterAgeActivity.this);
                toastDialog.setMessage(getString(R.string.sign_up_fail_information_popup_content));
                toastDialog.show();
            }
        } else if (mCountry.equals("US")) {
            temp.add(Calendar.YEAR, -AGE_REQUIREMENT_13);
            if (temp.getTimeInMillis() < settingDay.getTimeInMillis()) {
                isOver = true;
                ToastDialog toastDialog = new ToastDialog(RegisterAgeActivity.this);
                toastDialog.setMessage(getString(R.string.sign_up_fail_information_popup_content));
                toastDialog.show();
            }
        } else {
            temp.add(Calendar.YEAR, -AGE_REQUIREMENT_14);
            if (temp.getTimeInMillis() < settingDay.getTimeInMillis()) {
                isOver = true;
                ToastDialog toastDialog = new ToastDialog(RegisterAgeActivity.this);
                toastDialog.setMessage(getString(R.string.sign_up_fail_information_popup_content));
                toastDialog.show();
            }
        }
        return isOver;
    }

    @Override
    public void onBackPressed() {
        // Only the login flag chooses the terms screen here; the device-from-login flag used in
        // onCreate leads to the account screen.
        if (mPersonalInfo.isRegisterFromLogin()) {
            Intent i = new Intent(RegisterAgeActivity.this, TermsPrivacyActivity.class);
            i.putExtra("key.personal.info", mPersonalInfo);
            startActivity(i);
        } else {
            Intent i = new Intent(RegisterAgeActivity.this, RegisterAccountActivity.class);
            i.putExtra("key.personal.info", mPersonalInfo);
            startActivity(i);
        }
        finish();
    }

    /**
     * Maps the checked button to gender 1 or 2, then clears height and weight to -1 so they are
     * entered again for the new gender.
     */
    private RadioGroup.OnCheckedChangeListener mAgeSexListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group == mAgeSexRadoiGroup) {
                if (checkedId == R.id.register_age_man) {
                    mPersonalInfo.setGender(1);
                } else if (checkedId == R.id.register_age_woman) {
                    mPersonalInfo.setGender(2);
                }
                mPersonalInfo.setHeight(-1f);
                mPersonalInfo.setWeight(-1f);
            }
        }
    };

    /**
     * Writes the picker set matching mIsLocale into the personal info; it relies on init() having
     * found those pickers.
     */
    public void saveUserData() {
        if (mIsLocale.equals("ko")) {
            mPersonalInfo.setBirthYear(mAgeYear.getCurrent());
            mPersonalInfo.setBirthMonth(mAgeMonth.getCurrent());
            mPersonalInfo.setBirthDay(mAgeDay.getCurrent());
        } else if (mIsLocale.equals("en")) {
            mPersonalInfo.setBirthYear(mAgeEngYear.getCurrent());
            mPersonalInfo.setBirthMonth(mAgeEngMonth.getCurrent());
            mPersonalInfo.setBirthDay(mAgeEngDay.getCurrent());
        } else {
            mPersonalInfo.setBirthYear(mAgeOtherYear.getCurrent());
            mPersonalInfo.setBirthMonth(mAgeOtherMonth.getCurrent());
            mPersonalInfo.setBirthDay(mAgeOtherDay.getCurrent());
        }
    }

    private View.OnClickListener mPreviousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabling the button stops a second tap from starting the transition twice.
            v.setClickable(false);
            onBackPressed();
        }
    };

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setClickable(false);
            // The date is saved before the info object is put into the intent, so the next screen
            // receives the chosen birth date.
            saveUserData();
            Intent i = new Intent(RegisterAgeActivity.this, RegisterPhysicalActivity.class);
            i.putExtra("key.personal.info", mPersonalInfo);
            startActivity(i);
            finish();
        }
    };
}
