/*
 * Deprecated mutable holder pairing a Calendar with an Integer named mAvgHearateZone. The
 * no-argument constructor sets the calendar to the current time and the integer to 0.
 */
package com.lge.fitness.main;

import java.util.Calendar;

@Deprecated
public class WorkoutStyle {

    private Calendar mCalendar;

    private Integer  mAvgHearateZone;

    public WorkoutStyle() {

        mCalendar = Calendar.getInstance();

        mAvgHearateZone = 0;

    }

    /**
     * Stores both arguments as given, with no null check or copy.
     */
    public WorkoutStyle(Calendar mCalendar, Integer mAvgHearateZone) {

        this.mCalendar = mCalendar;

        this.mAvgHearateZone = mAvgHearateZone;

    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    public void setCalendar(Calendar mCalendar) {
        this.mCalendar = mCalendar;
    }

    public Integer getAvgHearateZone() {
        return mAvgHearateZone;
    }

    public void setAvgHearateZone(Integer mAvgHearateZone) {
        this.mAvgHearateZone = mAvgHearateZone;
    }

}
