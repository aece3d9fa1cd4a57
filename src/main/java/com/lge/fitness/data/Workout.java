/*
 * Carries one workout record: ids, workout and target types, start and end times, step count,
 * heart-rate, lap and GPS series as text, and a sync value. Duration, distance, calories, average
 * speed and pace, and the three heart-rate summaries are static fields with static setters, so
 * there is one value for the whole class, not one per object. Setting them for one workout changes
 * what every Workout reports, and the heart-rate getters are instance methods that read these same
 * class-wide fields. Nothing is parsed, validated or derived.
 */
package com.lge.fitness.data;

/**
 * Workout Data POJO
 * 
 */
public class Workout {

    private int mDeviceType;
    private String mWorkoutId;
    private int mWorkoutType;
    private int mTargetType;
    private int mTargetValue;
    private String mStartTime;
    private String mEndTime;
    /**
     * Static: one value for the whole class. It starts at 0, is set only through the static
     * setDuration, and is shared by every instance.
     */
    private static int mDuration;
    /**
     * Static doubles, like mDuration shared across all instances; each starts at 0.0 until its
     * static setter is called.
     */
    private static double mDistance;
    private static double mCalories;
    private static double mAvgSpeed;
    private static double mAvgPace;
    /**
     * Static ints for the heart-rate summary; their setters are static, but the matching getters
     * are instance methods that still read these class-wide values.
     */
    private static int mAvgHeartRate;
    private static int mMaxHeartRate;
    private static int mAvgHeartRateZone;
    /**
     * Per-instance step count, independent of the static summary fields above.
     */
    private int mStep;
    /**
     * Heart-rate times and values are held as opaque text; this class neither parses them nor
     * checks that the two strings line up.
     */
    private String mHeartRateTime;
    private String mHeartRate;
    /**
     * Workout Lap data.
     */
    private String mLapTimePerKm;
    /**
     * Lap pace and speed per kilometre and per mile are kept as separate strings, and none is
     * converted from another here.
     */
    private String mLapPacePerKm;
    private String mLapSpeedPerKm;
    private String mLapTimePerMile;
    private String mLapPacePerMile;
    private String mLapSpeedPerMile;
    /**
     * GPS coordinates and the colour index are stored as text exactly as given, with no check that
     * their lengths or entries correspond.
     */
    private String mGpsLatitude;
    private String mGpsLongitude;
    private String mGpsColorIndex;
    /**
     * Per-instance sync marker, stored without interpretation.
     */
    private int mSync;


    /**
     * Constructor
     */
    public Workout() {
    }

    /**
     * mDeviceType : TYPE INTEGER
     *
     * @param mDeviceType set device type
     */
    public void setDeviceType(int mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    /**
     * mWorkoutId : TYPE TEXT
     *
     * @param mWorkoutId
     */
    public void setWorkoutId(String mWorkoutId) {
        this.mWorkoutId = mWorkoutId;
    }

    /**
     * mWorkoutType : TYPE INTEGER
     *
     * @param mWorkoutType set workout type
     */
    public void setWorkoutType(int mWorkoutType) {
        this.mWorkoutType = mWorkoutType;
    }

    /**
     * mTargetType : TYPE INTEGER
     *
     * @param mTargetType set target Type
     */
    public void setTargetType(int mTargetType) {
        this.mTargetType = mTargetType;
    }

    /**
     * mTargetValue : TYPE INTEGER
     *
     * @param mTargetValue target value
     */
    public void setTargetValue(int mTargetValue) {
        this.mTargetValue = mTargetValue;
    }

    /**
     * mStartTime : TYPE TEXT
     *
     * @param mStartTime start time
     */
    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    /**
     * mEndTime : TYPE TEXT
     *
     * @param mEndTime end time
     */
    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    /**
     * mDuration : TYPE INTEGER
     *
     * @param value duration
     */
    public static void setDuration(int value) {
        // Writes the class-wide field, so a later getDuration reflects this call whichever Workout
        // it was made for.
        Workout.mDuration = value;
    }

    /**
     * mDistance
     *
     * @param value
     */
    public static void setDistance(double value) {
        // Replaces the single shared distance; there is no per-workout copy to fall back on.
        Workout.mDistance = value;
    }

    /**
     * mCalories
     *
     * @param value
     */
    public static void setCalories(double value) {
        // Shared like distance: the last call from anywhere wins.
        Workout.mCalories = value;
    }

    /**
     * mAvgSpeed
     *
     * @param value
     */
    public static void setAvgSpeed(double value) {
        // Average speed and average pace are stored separately, and neither is computed from the
        // other or from distance and duration.
        Workout.mAvgSpeed = value;
    }

    /**
     * mAvgPace
     *
     * @param value
     */
    public static void setAvgPace(double value) {
        Workout.mAvgPace = value;
    }

    /**
     * mAvgHeartRate : TYPE INTEGER
     *
     * @param value average Heartrate
     */
    public static void setAvgHeartRate(int value) {
        // Static setter for a field that the instance method getAvgHeartRate reads; both use the
        // same class-wide value.
        Workout.mAvgHeartRate = value;
    }

    /**
     * mAvgHeartRateZone : TYPE INTEGER
     *
     * @param value average HeartrateZone
     */
    public static void setAvgHeartRateZone(int value) {
        // Shared zone value, read back through the instance getter getAvgHeartRateZone.
        Workout.mAvgHeartRateZone = value;
    }

    /**
     * mMaxHeartRate : TYPE INTEGER
     *
     * @param value max Heartrate
     */
    public static void setMaxHeartRate(int value) {
        // Shared maximum; nothing compares it with mAvgHeartRate.
        Workout.mMaxHeartRate = value;
    }


    /**
     * mStep : TYPE INTEGER
     *
     * @param mStep
     */
    public void setStep(int mStep) {
        // Stored per instance, unlike the static summary values.
        this.mStep = mStep;
    }


    /**
     * mHeartRateTime : TYPE TEXT
     *
     * @param mHeartRateTime
     */
    public void setHeartRateTime(String mHeartRateTime) {
        this.mHeartRateTime = mHeartRateTime;
    }

    /**
     * mHeartRate : TYPE TEXT
     *
     * @param mHeartRate
     */
    public void setHeartRate(String mHeartRate) {
        // Paired with mHeartRateTime only by the caller; the two setters are independent.
        this.mHeartRate = mHeartRate;
    }

    /**
     * mLapTimePerKm
     *
     * @param mLapTimePerKm set lap time per kilo meter
     */
    public void setLapTimePerKm(String mLapTimePerKm) {
        // First of six lap strings, each kept exactly as passed in.
        this.mLapTimePerKm = mLapTimePerKm;
    }

    /**
     * mLapPacePerKm
     *
     * @param mLapPacePerKm set lap pace per kilo meter
     */
    public void setLapPacePerKm(String mLapPacePerKm) {
        this.mLapPacePerKm = mLapPacePerKm;
    }

    /**
     * mLapSpeedPerKm
     *
     * @param mLapSpeedPerKm set lap speed per kilo meter
     */
    public void setLapSpeedPerKm(String mLapSpeedPerKm) {
        this.mLapSpeedPerKm = mLapSpeedPerKm;
    }

    /**
     * mLapTimePerMile
     *
     * @param mLapTimePerMile set lap time per miles
     */
    public void setLapTimePerMile(String mLapTimePerMile) {
        this.mLapTimePerMile = mLapTimePerMile;
    }

    /**
     * mLapPacePerMile
     *
     * @param mLapPacePerMile mLapPacePerMile
     */
    public void setLapPacePerMile(String mLapPacePerMile) {
        this.mLapPacePerMile = mLapPacePerMile;
    }

    /**
     * mLapSpeedPerMile
     *
     * @param mLapSpeedPerMile mLapSpeedPerMile
     */
    public void setLapSpeedPerMile(String mLapSpeedPerMile) {
        this.mLapSpeedPerMile = mLapSpeedPerMile;
    }

    /**
     * mGpsLatitude
     *
     * @param mGpsLatitude set gps latitude
     */
    public void setGpsLatitude(String mGpsLatitude) {
        // Latitude and longitude are set separately, so a record can hold one without the other.
        this.mGpsLatitude = mGpsLatitude;
    }

    /**
     * mGpsLongitude
     *
     * @param mGpsLongitude set gps longitude
     */
    public void setGpsLongitude(String mGpsLongitude) {
        this.mGpsLongitude = mGpsLongitude;
    }

    /**
     * mGpsColorIndex
     *
     * @param mGpsColorIndex set gps color index
     */
    public void setGpsColorIndex(String mGpsColorIndex) {
        this.mGpsColorIndex = mGpsColorIndex;
    }

    /**
     * mSync
     *
     * @param mSync
     */
    public void setSync(int mSync) {
        // Any int is accepted; the class attaches no meaning to particular values.
        this.mSync = mSync;
    }

    /**
     * Per-instance value, returning 0 if setDeviceType was never called.
     */
    public int getDeviceType() {

        return mDeviceType;
    }

    public String getWorkoutId() {

        return mWorkoutId;
    }

    public int getWorkoutType() {

        return mWorkoutType;
    }

    public int getTargetType() {

        return mTargetType;
    }

    public int getTargetValue() {

        return mTargetValue;
    }

    public String getStartTime() {

        return mStartTime;
    }

    public String getEndTime() {

        return mEndTime;
    }

    /**
     * Static getter over the shared field, returning the last value passed to setDuration, or 0 if
     * it was never set.
     */
    public static int getDuration() {

        return mDuration;
    }

    /**
     * Returns the last distance set for the whole class, or 0.0.
     */
    public static double getDistance() {

        return mDistance;
    }

    public static double getCalories() {

        return mCalories;
    }

    /**
     * Returns the stored average speed, or 0.0 if setAvgSpeed was never called.
     */
    public static double getAvgSpeed() {
        return mAvgSpeed;
    }

    /**
     * Returns the stored pace; no conversion from speed takes place.
     */
    public static double getAvgPace() {

        return mAvgPace;
    }

    /**
     * Instance method over a static field, so every instance returns the same value: the last one
     * given to setAvgHeartRate.
     */
    public int getAvgHeartRate() {

        return mAvgHeartRate;
    }
    /**
     * Like getAvgHeartRate, returns the class-wide maximum, not a per-object value.
     */
    public int getMaxHeartRate() {

        return mMaxHeartRate;
    }

    /**
     * Class-wide zone value, the same for all instances.
     */
    public int getAvgHeartRateZone() {

        return mAvgHeartRateZone;
    }

    /**
     * Per-instance step count, 0 if never set.
     */
    public int getStep() {

        return mStep;
    }


    /**
     * Returns the stored text as is; null if never set.
     */
    public String getHeartRateTime() {

        return mHeartRateTime;
    }

    public String getHeartRate() {

        return mHeartRate;
    }


    /**
     * Lap getters return their strings unchanged; null if never set.
     */
    public String getLapTimePerKm() {

        return mLapTimePerKm;
    }

    public String getLapPacePerKm() {

        return mLapPacePerKm;
    }

    public String getLapSpeedPerKm() {

        return mLapSpeedPerKm;
    }

    public String getLapTimePerMile() {

        return mLapTimePerMile;
    }

    public String getLapPacePerMile() {

        return mLapPacePerMile;
    }

    public String getLapSpeedPerMile() {

        return mLapSpeedPerMile;
    }

    /**
     * Returns the latitude text as stored, or null.
     */
    public String getGpsLatitude() {

        return mGpsLatitude;
    }

    public String getGpsLongitude() {

        return mGpsLongitude;
    }

    public String getGpsColorIndex() {

        return mGpsColorIndex;
    }
    /**
     * Per-instance sync value, 0 if never set.
     */
    public int getSync() {

        return mSync;
    }

}
