/*
 * Holds one BMI record (BMI, height, weight, a date string in server format and an int sync value)
 * as plain fields with getters and setters, and converts the date to local time when it is read.
 */
package com.lge.fitness.main.more;

import com.lge.fitness.util.Util;

import java.util.Calendar;

public class UserBMIInfoData {

    private float mBMI = 0.0f;
    private float mBMIHeight = 0.0f;    
    private String mBMIDate = null;
    private float mBMIWeight = 0.0f;

    private int mBMISync = 0;
    
    public UserBMIInfoData() {
    }

    public UserBMIInfoData(float floatBMI, float intBMIHeight, String strBMIDate, float intBMIWeight, int intBMISync) {
        mBMI = floatBMI;
        mBMIHeight = intBMIHeight;
        mBMIDate = strBMIDate;
        mBMIWeight = intBMIWeight;
        mBMISync = intBMISync;
    }
    
    public float getBMI() {
        return mBMI;
    }
    
    public void setBMI(float intBMI) {
        mBMI = intBMI;
    }
    
    public float getBMIHeight() {
        return mBMIHeight;
    }
    
    public void setBMIHeight(float intBMIHeight) {
        mBMIHeight = intBMIHeight;
    }
    
    /**
     * Parses the stored server string into a Calendar, shifts it to local time and formats it
     * again with the server formatter, so the result can differ from the string passed to
     * setBMIDate.
     */
    public String getBMIDate() {
    	Calendar bmiCal = Util.getServerStringToCalendar(mBMIDate);
		Util.setCalendarToLocal(bmiCal);
		
		return Util.getServerDateTimeFormatter(true).format(bmiCal.getTime());
    }
    
    public void setBMIDate(String strBMIDate) {
        mBMIDate = strBMIDate;
    }
    
    public float getBMIWeight() {
        return mBMIWeight;
    }
    
    public void setBMIWeight(float intBMIWeight) {
        mBMIWeight = intBMIWeight;
    }
    
    public int getSync() {
        return mBMISync;
    }
    
    public void setSync(int intBMISync) {
        mBMISync = intBMISync;
    }
}
