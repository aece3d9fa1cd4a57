/*
 * Result holder pairing a DailyGoalGraphData with a Calendar. Both start null and are stored by
 * reference, with no copy.
 */
package com.lge.fitness.main.data;

import java.util.Calendar;

public class DailyGoalGraphLoaderResult extends LoaderResult {
	private DailyGoalGraphData goalData;
	private Calendar mCalendar;

	public DailyGoalGraphData getGoalData() {
		return goalData;
	}

	public void setGoalData(DailyGoalGraphData goalData) {
		this.goalData = goalData;
	}

	public Calendar getCalendar() {
		return mCalendar;
	}

	public void setCalendar(Calendar calendar) {
		mCalendar = calendar;
	}
}
