/*
 * Holds one VO2Max reading: a date as text, an integer VO2Max value and an integer sync value,
 * each with an independent setter and getter. Nothing is validated or derived, and unset fields
 * keep the Java defaults (null and 0).
 */
package com.lge.fitness.data;

/**
 * VO2Max Data POJO
 * 
 */
public class VO2Max {
    private String mDate;
    private int mVo2Max;
    /**
     * Stored as any int given; this class gives no meaning to particular values.
     */
    private int mSync;

    /**
     * Constructor
     */
    public VO2Max() {
    }

    /**
     * mDate : TYPE TEXT
     *
     * @param mDate set date
     */
    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    /**
     * mVo2Max : TYPE INTEGER
     *
     * @param mVo2Max set vo2max value
     */
    public void setVo2Max(int mVo2Max) {
        this.mVo2Max = mVo2Max;
    }

    /**
     * mSync : TYPE INTEGER
     *
     * @param mSync set sync value
     */
    public void setSync(int mSync) {
        this.mSync = mSync;
    }

    public String getDate() {
        return mDate;
    }

    public int getVo2Max() {
        return mVo2Max;
    }

    public int getSync() {
        return mSync;
    }
}
