/*
 * Holds, for the whole process, the current workout's figures and workout state, along with one
 * optional HRDataSet listener. Producers write with the setters and consumers read with the
 * getters. Only setWorkoutState, initData, doSyncHRTab and setDevConStatus reach the listener; the
 * plain value setters notify no one. Setting a listener replaces the previous one, and
 * callBackDelete drops it, after which notifications are skipped.
 */
package com.lge.fitness.main.workout;

import com.lge.fitness.util.LLog;

public class WorkoutGetData {
    private static final String TAG = "WorkoutGetData";
    /**
     * Created lazily by getInstance.
     */
    private static WorkoutGetData sInstance = null;
    private double mCal = 0.0, mDistance = 0.0, mSpeed = 0.0, mPace = 0.0;
    /**
     * mBpmZone starts at -1, the same value initData restores, while the other figures start at
     * zero.
     */
    private int mAvgBpm = 0, mMaxBpm = 0, mWorkoutState = 0, mBpmZone = -1;
    private int mZoneTimeCount = 0;

    private WorkoutGetData(){

    }

    public static synchronized WorkoutGetData getInstance(){
        if(sInstance == null){
            sInstance = new WorkoutGetData();
        }
        return sInstance;
    }

    public void setHRCallBack(HRDataSet callBack){
        HRDataSetCallBack = callBack;
    }
    /**
     * After this, each notifying method finds a null listener and only updates its stored values.
     */
    public void callBackDelete(){
        if(HRDataSetCallBack != null){
            HRDataSetCallBack = null;
        }
    }

    public int getWorkoutState(){
        return mWorkoutState;
    }
    /**
     * The state is stored before the listener is called, so a listener that reads getWorkoutState
     * already sees the new value.
     */
    public void setWorkoutState(int state){
        LLog.d(TAG, "setWorkoutState = " + Integer.toString(state));
        mWorkoutState = state;
        if(HRDataSetCallBack != null){
            HRDataSetCallBack.doWorkoutStateSet(state);
        }
    }

    public void setCal(double cal) {
        mCal =  cal;
    }
    public void setDistance(double distance) {
        mDistance = distance;
    }
    public void setSpeed(double speed) {
        mSpeed = speed;
    }
    public void setPace(double pace) {
        mPace = pace;
    }
    public void setAvgBpm(int i) {
        mAvgBpm = i;
    }
    public void setMaxBpm(int i){
        mMaxBpm = i;
    }
    public void setBpmZone(int bpmZone){
        mBpmZone = bpmZone;
        LLog.d(TAG, "set bpmZone = " + Integer.toString(bpmZone));
    }

    public double getCal() {
        return mCal;
    }
    public double getDistance() {
        return mDistance;
    }
    public double getSpeed() {
        return mSpeed;
    }
    public double getPace() {
        return mPace;
    }
    public int getAvgBpm() {
        return  mAvgBpm;
    }
    public int getMaxBpm(){
        return  mMaxBpm;
    }
    public int getBpmZone(){
        return mBpmZone;
    }

    /**
     * Resets the figures but leaves mWorkoutState and mZoneTimeCount untouched. The listener is
     * called last, so it reads the zeroed values and a bpm zone of -1.
     */
    public void initData(){
        setCal(0.0);
        setDistance(0.0);
        setSpeed(0.0);
        setPace(0.0);
        setAvgBpm(0);
        setMaxBpm(0);
        setBpmZone(-1);
        if(HRDataSetCallBack != null){
            HRDataSetCallBack.doInitData();
        }
    }

    public void doSyncHRTab(){
        if(HRDataSetCallBack != null){
            HRDataSetCallBack.doSyncHRTab();
        }
    }

    public void setZoneTime(int zoneTime){
        mZoneTimeCount = zoneTime;
    }

    public int getZoneTime(){
        return mZoneTimeCount;
    }

    /**
     * A single package-private slot, so only one listener receives notifications at a time.
     */
    HRDataSet HRDataSetCallBack = null;
    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface HRDataSet{
        public void doWorkoutStateSet(int workoutState);
        public void doSyncHRTab();
        public void doInitData();
        public void doCheckDevConnStatus(boolean isBand, boolean isEarphone, boolean isHeartRate);
    }

    /**
     * The status flags are not stored here; they are passed straight to the listener and dropped
     * if there is none.
     */
    public void setDevConStatus(boolean isBand, boolean isEarphone, boolean isHeartRate){
        if(HRDataSetCallBack != null){
            HRDataSetCallBack.doCheckDevConnStatus(isBand, isEarphone, isHeartRate);
        }
    }
}
