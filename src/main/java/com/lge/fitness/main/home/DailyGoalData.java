/*
 * Plain holder for one day's calorie figures: the day as a Calendar, an integer goal and a
 * fractional activity total. The values are set through the full constructor or through the
 * setters.
 */
package com.lge.fitness.main.home;

import java.util.Calendar;

public class DailyGoalData {
    /**
     * Stored as passed, so later changes to the caller's Calendar show through getDate.
     */
    private Calendar mDate;
    private int mGoalCalory;
    private double mActivityCalory;

    public DailyGoalData() {
    }

    public DailyGoalData(Calendar date, int goalCalory, double activityCalory) {
        this.mDate = date;
        this.mGoalCalory = goalCalory;
        this.mActivityCalory = activityCalory;
    }

    public Calendar getDate() {
        return mDate;
    }

    public void setDate(Calendar date) {
        this.mDate = date;
    }

    public int getGoalCalory() {
        return mGoalCalory;
    }

    public void setGoalCalory(int goalCalory) {
        this.mGoalCalory = goalCalory;
    }

    public double getActivityCalory() {
        return mActivityCalory;
    }

    public void setActivityCalory(double activityCalory) {
        this.mActivityCalory = activityCalory;
    }
}
