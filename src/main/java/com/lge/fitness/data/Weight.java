/*
 * Holds one weight record: a date as text plus integer weight, height, BMI and sync values, each
 * with its own setter and getter. No field is derived from another; BMI in particular is kept as
 * given and not computed from weight and height, so keeping them consistent is up to whoever fills
 * the object.
 */
package com.lge.fitness.data;

/**
 * Weight Data POJO
 *
 */
public class Weight {
    private String mDate;
    private int mWeight;
    private int mHeight;
    /**
     * An int, so it holds no fractional part; any rounding happens before setBmi is called.
     */
    private int mBmi;
    private int mSync;

    /**
     * Constructor
     */
    public Weight() {
    }

    /**
     * mBmi : TYPE INTEGER
     *
     * @param mBmi set bmi value
     */
    public void setBmi(int mBmi) {
        this.mBmi = mBmi;
    }

    /**
     * mHeight : TYPE INTEGER
     *
     * @param mHeight height
     */
    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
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
     * mWeight : TYPE INTEGER
     *
     * @param mWeight set weight
     */
    public void setWeight(int mWeight) {
        this.mWeight = mWeight;
    }

    /**
     * mSync : TYPE INTEGER
     *
     * @param mSync set sync info
     */
    public void setSync(int mSync) {
        this.mSync = mSync;
    }
    public int getBmi() {

        return mBmi;
    }

    public int getHeight() {

        return mHeight;
    }

    public String getDate() {

        return mDate;
    }

    public int getWeight() {

        return mWeight;
    }
    public int getSync() {

        return mSync;
    }

}
