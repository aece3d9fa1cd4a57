/*
 * Plain holder for one hour of calorie data: a Calendar date, an hour number, and separate
 * activity and workout calorie totals as doubles. The values are filled by the full constructor or
 * by the setters.
 */
package com.lge.fitness.main.home;

import java.util.Calendar;

public class HourlyWorkoutData {
    /**
     * Stored by reference, so changes made through the caller's Calendar show through getDate.
     */
    private Calendar mDate;
    /**
     * The range is not checked; any int is accepted.
     */
    private int mHour;
    private double mActivityCalory;
    private double mWorkoutCalory;

    public HourlyWorkoutData() {
    }

    public HourlyWorkoutData(Calendar date, int hour, double activityCalory, double workoutCalory) {
        this.mDate = date;
        this.mHour = hour;
        this.mActivityCalory = activityCalory;
        this.mWorkoutCalory = workoutCalory;
    }

    public Calendar getDate() {
        return mDate;
    }

    public void setDate(Calendar date) {
        this.mDate = date;
    }

    public int getHour() {
        return mHour;
    }

    public void setHour(int hour) {
        this.mHour = hour;
    }

    public double getActivityCalory() {
        return mActivityCalory;
    }

    public void setActivityCalory(double activityCalory) {
        this.mActivityCalory = activityCalory;
    }

    public double getWorkoutCalory() {
        return mWorkoutCalory;
    }

    public void setWorkoutCalory(double workoutCalory) {
        this.mWorkoutCalory = workoutCalory;
    }
}
