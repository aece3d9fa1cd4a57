/*
 * Plain holder for one week's date range and its average daily calories, filled through setters.
 */
package com.lge.fitness.main.activity;

import java.util.Calendar;

/**
 * One week (its first and last day) with its average daily calories. All fields stay null after
 * the no-argument constructor.
 */
public class WeeklyDayAvgData {

    /**
     * The setters keep the Calendar passed in, not a copy, so changing it later changes this
     * object too.
     */
    private Calendar mStartDate;
    private Calendar mEndDate;
    /**
     * Boxed, so a week with no value set reads back null rather than 0.
     */
    private Double mCalories;

    public WeeklyDayAvgData() {
        ;
    }

    public Calendar getStartDate() {

        return mStartDate;

    }

    public void setStartDate(Calendar date) {

        mStartDate = date;

    }

    public Calendar getEndDate() {

        return mEndDate;

    }

    public void setEndDate(Calendar date) {

        mEndDate = date;

    }

    public Double getCalories() {

        return mCalories;

    }

    public void setCalories(Double calories) {

        mCalories = calories;

    }

}
