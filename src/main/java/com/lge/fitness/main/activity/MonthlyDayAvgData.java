/*
 * Mutable holder pairing a Calendar date with a Double calorie value. The no-argument constructor
 * leaves both null, and the setters replace them directly with no checks.
 */
package com.lge.fitness.main.activity;

import java.util.Calendar;

public class MonthlyDayAvgData {

    private Calendar mCalendar;
    private Double mCalories;

    public MonthlyDayAvgData() {
        ;
    }

    public MonthlyDayAvgData(Calendar date, Double calories) {

        mCalendar = date;

        mCalories = calories;

    }

    public Calendar getDate() {

        return mCalendar;

    }

    public void setDate(Calendar date) {

        mCalendar = date;

    }

    public Double getCalories() {

        return mCalories;

    }

    public void setCalories(Double calories) {

        mCalories = calories;

    }

}
