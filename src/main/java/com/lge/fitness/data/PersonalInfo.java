/*
 * Keeps a user's registration profile in memory and mirrors part of it to SharedPreference, with
 * each key built as "user.reg." plus a field name. Setters fill the fields, and being Serializable
 * the whole object can be passed between components as one value. save writes the persisted
 * subset, load reads those keys back into the fields, clear overwrites them with reset values, and
 * needToRegister compares one stored key; no other method touches storage. Device ids and names,
 * terms data, band and earphone flags and country code live only in memory. initTerms must run
 * before any indexed terms setter.
 */
package com.lge.fitness.data;

import android.content.Context;

import com.lge.fitness.util.SharedPreference;

import java.io.Serializable;
import java.util.Locale;

/**
 * Personal Information Management for Register
 */
public class PersonalInfo implements Serializable {

    /**
     * Key namespace: for example "user.reg." + "gender" gives "user.reg.gender". save, load, clear
     * and needToRegister must use identical suffixes, or a value is written under one key and read
     * under another.
     */
    static private final String PREFIX = "user.reg.";
    /**
     * Explicit stream version for Java serialization; if the writing and reading sides disagree on
     * it, deserialization fails with InvalidClassException.
     */
    static private final long serialVersionUID = -8053279112242879149L;

    /**
     * Written by save and compared by needToRegister, but load never reads it back, so after load
     * this keeps whatever value the object already had.
     */
    private String mMemberId = "";
    /**
     * Neither device id is written by save, so both exist only in this object and in any
     * serialized copy of it.
     */
    private String mBandDeviceId = "";
    private String mHrmDeviceId = "";

    /**
     * Names and addresses are set in pairs by setBandName and setEarphoneName; save persists only
     * the two addresses, under the keys "BandId" and "HRMId".
     */
    private String mBandName;
    private String mBandAddr;
    private String mHrmName;
    private String mHrmAddr;

    /**
     * Starts at 0, but clear stores -1, so load after clear gives -1 rather than this initial
     * value.
     */
    private int mIdType;
    /**
     * Gender and birth date start at the same values clear stores (1 and 1980-01-01), so a new
     * object and a cleared store agree on them.
     */
    private int mGender = 1;
    private int mBirthYear = 1980;
    private int mBirthMonth = 1;
    private int mBirthDay = 1;
    /**
     * -1.0f is also what a cleared store yields, because clear writes "-1" and load parses that
     * back to -1.0f.
     */
    private float mHeight = -1.0f;
    private float mWeight = -1.0f;
    /**
     * Starts at 1, while clear stores -1, so a load after clear sets this to -1.
     */
    private int mUnit = 1;
    private int mDevice;
    private int mDeviceType;
    /**
     * Same -1 that clear stores, so a fresh object and a cleared store report the same goal.
     */
    private int mDailyGoal = -1;
    /**
     * Null until setRegistTime is called; save passes it to storage as it stands.
     */
    private String mRegistTime;

    private String mBandDeviceName = "";
    private String mHrmDeviceName = "";
    /**
     * Boxed Boolean, so the setter accepts null and the getter returns it unchanged.
     */
    private Boolean mCheckReceiveEmail = false;

    /**
     * Held only in memory: save writes an empty string under "password" instead of this value, and
     * load does not read that key.
     */
    private String mPassword = "";
    private Boolean mAgreeTerms = false;

    private Boolean mRegisterFromLogin = false;
    private Boolean mRegisterFromFacebook = false;

    private Boolean mRegDevFromLogin = false;

    private Boolean mChangePassword = false;

    private String mAgreeTermsSendParam = "";

    /**
     * Both arrays stay null until initTerms creates them with a common length.
     */
    private String[] mAgreeTermsContentHtml;
    private String[] mAgreeTermsParam;

    private String mCountryCode;

    private int mCountry = -1;

    /**
     * save all terms information 
     * 
     * @param size
     */
    public void initTerms(int size) {

        // Both arrays get the same length, so an index valid for one is valid for the other.
        // Calling again replaces them and drops every earlier entry; size 0 leaves no valid index,
        // and a negative size throws NegativeArraySizeException.
        mAgreeTermsContentHtml = new String[size];
        mAgreeTermsParam = new String[size];
    }

    /**
     * get birthdate.
     * 
     * @return
     */
    public String getBirthdate() {
        // Zero-pads to a compact year-month-day string, e.g. 1980, 1, 1 gives "19800101". Widths
        // are minimums, so a five-digit year yields nine characters. Locale.US keeps ASCII digits
        // whatever the device locale is. Nothing is validated, so month 13 comes out as "13".
        return String.format(Locale.US, "%04d%02d%02d", mBirthYear, mBirthMonth, mBirthDay);
    }

    /**
     * is change password.
     * 
     * @return
     */
    public Boolean isChangePassword() {
        return mChangePassword;
    }

    public void setChangePassword(Boolean isChangePassword) {
        this.mChangePassword = isChangePassword;
    }

    /**
     * get band name.
     * 
     * @return
     */
    public String getBandDeviceName() {
        return mBandDeviceName;
    }

    /**
     * 
     * @param bandDeviceName set band name
     */
    public void setBandDeviceName(String bandDeviceName) {
        this.mBandDeviceName = bandDeviceName;
    }

    /**
     * get hrm name.
     * 
     * @return
     */
    public String getHrmDeviceName() {
        return mHrmDeviceName;
    }

    /**
     * 
     * @param hrmDeviceName set hrm name
     */
    public void setHrmDeviceName(String hrmDeviceName) {
        this.mHrmDeviceName = hrmDeviceName;
    }

    /**
     * get birth year.
     * 
     * @return
     */
    public int getBirthYear() {
        return mBirthYear;
    }

    /**
     * 
     * @param year set birth year
     */
    public void setBirthYear(int year) {
        this.mBirthYear = year;
    }
    
    /**
     * get birth month.
     * 
     * @return
     */
    public int getBirthMonth() {
        return mBirthMonth;
    }
    
    /**
     * 
     * @param month set birth month.
     */
    public void setBirthMonth(int month) {
        this.mBirthMonth = month;
    }
    
    /**
     * get birth day.
     * 
     * @return
     */
    public int getBirthDay() {
        return mBirthDay;
    }

    /**
     * set birth day.
     * 
     * @param date
     */
    public void setBirthDay(int date) {
        this.mBirthDay = date;
    }

    /**
     * get member id.
     * 
     * @return
     */
    public String getMemberId() {
        return mMemberId;
    }

    /**
     * set member id.
     * 
     * @param id
     */
    public void setMemberId(String id) {
        this.mMemberId = id;
    }

    /**
     * get id type.
     * 
     * @return
     */
    public int getIdType() {
        return mIdType;
    }

    /**
     * set id type.
     * 
     * @param value
     */
    public void setIdType(int value) {
        this.mIdType = value;
    }

    /**
     * get gender.
     * 
     * @return
     */
    public int getGender() {
        return mGender;
    }

    /**
     * set gender.
     * 
     * @param gender
     */
    public void setGender(int gender) {
        this.mGender = gender;
    }

    /**
     * get unit.
     * 
     * @return
     */
    public int getUnit() {
        return mUnit;
    }

    /**
     * set unit.
     * 
     * @param unit
     */
    public void setUnit(int unit) {
        this.mUnit = unit;
    }

    /**
     * get height.
     * 
     * @return
     */
    public float getHeight() {
        return mHeight;
    }

    /**
     * set height.
     * 
     * @param height
     */
    public void setHeight(float height) {
        this.mHeight = height;
    }

    /**
     * get weight.
     * 
     * @return
     */
    public float getWeight() {
        return mWeight;
    }

    /**
     * set weight.
     * 
     * @param weight
     */
    public void setWeight(float weight) {
        this.mWeight = weight;
    }

    /**
     * get device id.
     * 
     * @return
     */
    public int getDevice() {
        return mDevice;
    }

    /**
     * set device id.
     * 
     * @param id
     */
    public void setDevice(int id) {
        this.mDevice = id;
    }

    /**
     * get device id.
     * 
     * @return
     */
    public String getBandDeviceId() {
        return mBandDeviceId;
    }

    /**
     * set device id.
     * 
     * @param id
     */
    public void setBandDeviceId(String id) {
        this.mBandDeviceId = id;
    }

    /**
     * get HRM id.
     * 
     * @return
     */
    public String getHrmDeviceId() {
        return mHrmDeviceId;
    }

    /**
     * set device id.
     * 
     * @param id
     */
    public void setHrmDeviceId(String id) {
        this.mHrmDeviceId = id;
    }

    /**
     * get daily goal.
     * 
     * @return
     */
    public int getDailyGoal() {
        return mDailyGoal;
    }

    /**
     * set daily goal.
     * 
     * @param step Step
     */
    public void setDailyGoal(int step) {
        this.mDailyGoal = step;
    }

    /**
     * get registration time.
     * 
     * @return
     */
    public String getRegistTime() {
        return mRegistTime;
    }

    /**
     * set registration time.
     * 
     * @param time
     */
    public void setRegistTime(String time) {
        this.mRegistTime = time;
    }

    /**
     * get check receive email.
     * 
     * @return
     */
    public Boolean getCheckReceiveEmail() {
        return mCheckReceiveEmail;
    }

    public void setCheckReceiveEmail(Boolean check) {
        this.mCheckReceiveEmail = check;
    }

    /**
     * get password.
     * 
     * @return
     */
    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    /**
     * get contents of terms.
     * 
     * @return
     */
    public String[] getAgreeTermsContentHtml() {
        // Returns the array itself, not a copy, so edits made by the caller change this object; it
        // is null before initTerms.
        return mAgreeTermsContentHtml;
    }


    /**
     * set contents of terms value.
     * 
     * @param index
     * @param mAgreeTermsContentHtml mAgreeTermsContentHtml
     */
    public void setAgreeTermsContentHtml(int index, String mAgreeTermsContentHtml) {
        // Throws NullPointerException before initTerms, and ArrayIndexOutOfBoundsException unless
        // 0 <= index < the size given to initTerms.
        this.mAgreeTermsContentHtml[index] = mAgreeTermsContentHtml;
    }

    /**
     * getAgreeTermsParam.
     * 
     * @return
     */
    public String[] getAgreeTermsParam() {
        // Same array object that setAgreeTermsParam fills; null before initTerms.
        return mAgreeTermsParam;
    }

    /**
     * set sendAgreeTerms param.
     * 
     * @param index
     * @param mAgreeTermsParam
     */
    public void setAgreeTermsParam(int index, String mAgreeTermsParam) {
        // Same preconditions as setAgreeTermsContentHtml: initTerms first, and an index below the
        // array length.
        this.mAgreeTermsParam[index] = mAgreeTermsParam;
    }

    /**
     * get getAgreeTermsSendParam.
     * 
     * @return
     */
    public String getAgreeTermsSendParam() {
        return mAgreeTermsSendParam;
    }

    /**
     * 
     * @param mAgreeTermsSendParam set send param of agreed terms
     */
    public void setAgreeTermsSendParam(String mAgreeTermsSendParam) {
        this.mAgreeTermsSendParam = mAgreeTermsSendParam;
    }

    /**
     * get whether terms are agreed
     *
     * @return
     */
    public Boolean getAgreeTerms() {
        return mAgreeTerms;
    }

    /**
     * set whether terms are agreed
     *
     * @param mAgreeTerms agreed flag
     */
    public void setAgreeTerms(Boolean mAgreeTerms) {
        this.mAgreeTerms = mAgreeTerms;
    }


    /**
     * return true if user registered from login page.
     * 
     * @return
     */
    public Boolean isRegisterFromLogin() {
        return mRegisterFromLogin;
    }

    public void setRegisterFromLogin(Boolean registerFromLogin) {
        this.mRegisterFromLogin = registerFromLogin;
    }

    /**
     * return true if user registered from facebook.
     * 
     * @return 
     */
    public Boolean isRegisterFromFacebook() {
        return mRegisterFromFacebook;
    }

    /**
     * register from facebook.
     * 
     * @param registerFromFacebook
     */
    public void setRegisterFromFacebook(Boolean registerFromFacebook) {
        this.mRegisterFromFacebook = registerFromFacebook;
    }

    /**
     * Flag kept only in memory; save and load do not store it, and nothing here ties it to the
     * earphone name or address.
     */
    private boolean mRegEarphone;
    
    /**
     * set earphone registration
     * 
     * @param regEarphone
     */
    public void setRegEarphone(boolean regEarphone) {
        this.mRegEarphone = regEarphone;
    }

    /**
     * return earphone registration
     * 
     */
    public boolean getRegEarphone() {
        return this.mRegEarphone;
    }

    /**
     * Band registration flag, also memory-only and independent of the stored band address.
     */
    private boolean mRegBand;

    /**
     * set band registration
     * 
     * @param regBand
     */
    public void setRegBand(boolean regBand) {
        this.mRegBand = regBand;
    }
    
    /**
     * return band registration
     * 
     * @return
     */
    public boolean getRegBand() {
        return this.mRegBand;
    }
       
    /**
     * set bandName
     * 
     * @param name
     * @param addr
     */
    public void setBandName(String name, String addr) {

        // Both values are replaced together. save later persists only the address, so after save
        // and load the name keeps whatever value this object already held.
        this.mBandName = name;
        this.mBandAddr = addr;
    }

    /**
     * set earphoneName
     * 
     * @param name
     * @param addr
     */
    public void setEarphoneName(String name, String addr) {
        // Fills the mHrm fields that getEarphoneName and getEarPhoneAddr return; only the address
        // reaches storage, under "HRMId".
        this.mHrmName = name;
        this.mHrmAddr = addr;
    }

    /**
     * get bandName
     * 
     * @return
     */
    public String getBandName() {
        
        return this.mBandName;
    }

    /**
     * get earphoneName
     * 
     * @return
     */
    public String getEarphoneName() {
        
        return this.mHrmName;
    }
    
    /**
     * get bandAddr
     * 
     * @return
     */
    public String getBandAddr() {
        return mBandAddr;
    }

    /**
     * get earphoneAddr
     * 
     * @return
     */
    public String getEarPhoneAddr() {
        return mHrmAddr;
    }


    /**
     * setDeviceType
     * 
     * @param deviceType
     */
    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    /**
     * getDeviceType
     * 
     * @return
     */
    public int getDeviceType() {
        return this.mDeviceType;
    }

    /**
     * Save user information using SharedPreference API.
     * 
     * @param context Context
     */
    public void save(Context context) {

        // Persists only the subset that load and clear also handle; an object whose fields were
        // never set writes its initial values, e.g. year 1980 and dailyGoal -1.
        SharedPreference.putString(context, PersonalInfo.PREFIX + "memberId", mMemberId);
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "idType", mIdType);
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "gender", mGender);
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "year", mBirthYear);
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "month", mBirthMonth);
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "day", mBirthDay);
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "unit", mUnit);
        // Height and weight are stored as text, e.g. 172.5f becomes "172.5" and -1.0f becomes
        // "-1.0", and load converts them back with Float.valueOf.
        SharedPreference.putString(context, PersonalInfo.PREFIX + "height", Float.toString(mHeight));
        SharedPreference.putString(context, PersonalInfo.PREFIX + "weight", Float.toString(mWeight));
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "dailyGoal", mDailyGoal);
        SharedPreference.putString(context, PersonalInfo.PREFIX + "registTime", mRegistTime);
        // The password key is always written as an empty string here, whatever mPassword holds.
        SharedPreference.putString(context, PersonalInfo.PREFIX + "password", "");
        SharedPreference.putBoolean(context, PersonalInfo.PREFIX + "checkReceiveEmail",
                mCheckReceiveEmail);
        SharedPreference.putBoolean(context, PersonalInfo.PREFIX + "registerFromLogin",
                mRegisterFromLogin);
        SharedPreference.putBoolean(context, PersonalInfo.PREFIX + "registerFromFacebook",
                mRegisterFromFacebook);

        // The band address is stored under a key named "BandId"; load reads the same key back into
        // mBandAddr.
        SharedPreference.putString(context, PersonalInfo.PREFIX + "BandId", mBandAddr);
        SharedPreference.putString(context, PersonalInfo.PREFIX + "HRMId", mHrmAddr);
    }

    /**
     * check member is registered or not registered.
     * 
     * @param context 
     * @param memberId 
     * @return
     */
    public boolean needToRegister(Context context, String memberId) {
        // Reads only the stored memberId, and neither reads nor changes any field of this object.
        String userId = SharedPreference.getString(context, PersonalInfo.PREFIX + "memberId");
        // Returns true only when the stored id equals memberId exactly; a null memberId gives
        // false, since String.equals(null) is false.
        if (userId.equals(memberId)) {
            return true;
        }

        return false;
    }

    /**
     * Load user information using SharedPreference API.
     * 
     * @param context context
     */
    public void load(Context context) {

        // Overwrites only the fields that save stores, except memberId, which is not read; device
        // names, ids, terms data and the other flags keep their current values.
        mIdType = SharedPreference.getInt(context, PersonalInfo.PREFIX + "idType");
        mGender = SharedPreference.getInt(context, PersonalInfo.PREFIX + "gender");
        mBirthYear = SharedPreference.getInt(context, PersonalInfo.PREFIX + "year");
        mBirthMonth = SharedPreference.getInt(context, PersonalInfo.PREFIX + "month");
        mBirthDay = SharedPreference.getInt(context, PersonalInfo.PREFIX + "day");
        mUnit = SharedPreference.getInt(context, PersonalInfo.PREFIX + "unit");
        // Float.valueOf parses the stored text, e.g. "172.5" gives 172.5f and clear's "-1" gives
        // -1.0f; text that is not a number throws NumberFormatException and stops load partway,
        // leaving later fields unread.
        mHeight = Float.valueOf(SharedPreference.getString(context, PersonalInfo.PREFIX + "height"));
        mWeight = Float.valueOf(SharedPreference.getString(context, PersonalInfo.PREFIX + "weight"));
        mDailyGoal = SharedPreference.getInt(context, PersonalInfo.PREFIX + "dailyGoal");
        mRegistTime = SharedPreference.getString(context, PersonalInfo.PREFIX + "registTime");
        mCheckReceiveEmail = SharedPreference.getBoolean(context, PersonalInfo.PREFIX
                + "checkReceiveEmail");
        mRegisterFromLogin = SharedPreference.getBoolean(context, PersonalInfo.PREFIX
                + "registerFromLogin");
        mRegisterFromFacebook = SharedPreference.getBoolean(context, PersonalInfo.PREFIX
                + "registerFromFacebook");

        // Restores addresses only; mBandName and mHrmName are not stored, so they keep whatever
        // this object held before.
        mBandAddr = SharedPreference.getString(context, PersonalInfo.PREFIX + "BandId");
        mHrmAddr = SharedPreference.getString(context, PersonalInfo.PREFIX + "HRMId");
    }

    /**
     * clear user information.
     * 
     * @param context
     */
    public void clear(Context context) {
        // Resets storage only: this object's fields are not changed, so it still holds the old
        // profile until load is called or the fields are set again.
        SharedPreference.putString(context, PersonalInfo.PREFIX + "memberId", "");
        // -1 here differs from mIdType's initial 0.
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "idType", -1);
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "gender", 1);
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "year", 1980);
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "month", 1);
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "day", 1);
        // -1 here differs from mUnit's initial 1, so load after clear gives a unit that a new
        // object never starts with.
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "unit", -1);
        // Written as "-1", which load parses to -1.0f, the same value as the field's initial
        // value.
        SharedPreference.putString(context, PersonalInfo.PREFIX + "height", "-1");
        SharedPreference.putString(context, PersonalInfo.PREFIX + "weight", "-1");
        SharedPreference.putInt(context, PersonalInfo.PREFIX + "dailyGoal", -1);
        SharedPreference.putString(context, PersonalInfo.PREFIX + "registTime", "");
        SharedPreference.putString(context, PersonalInfo.PREFIX + "password", "");
        SharedPreference.putBoolean(context, PersonalInfo.PREFIX + "checkReceiveEmail", false);
        SharedPreference.putBoolean(context, PersonalInfo.PREFIX + "registerFromLogin", false);
        SharedPreference.putBoolean(context, PersonalInfo.PREFIX + "registerFromFacebook", false);

        SharedPreference.putString(context, PersonalInfo.PREFIX + "BandId", "");
        SharedPreference.putString(context, PersonalInfo.PREFIX + "HRMId", "");
    }

    /**
     * return true if device registered from login page.
     * 
     * @return
     */
    public Boolean isRegisterDeviceFromLogin() {
        return mRegDevFromLogin;
    }

    /**
     * 
     * @param registerDeviceFromLogin setRegisterDeviceFromLogin
     */
    public void setRegisterDeviceFromLogin(Boolean registerDeviceFromLogin) {
        // Memory-only flag; save, load and clear do not touch it.
        mRegDevFromLogin = registerDeviceFromLogin;
    }

    /**
     * Country code is not persisted; it is null until setCountryCode is called.
     */
    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }
}
