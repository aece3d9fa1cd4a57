/*
 * Plain carrier for one band activity record: steps, distance, calorie breakdowns, start and end
 * times, an id and a sync flag.
 */
package com.lge.fitness.minerva.data;

public class BandAMData extends BaseDevData {
	public int step;
	public double distance;
	public int idleCal;
	public int walkCal;
	public int runCal;
	public int calories;
	public String startTime;
	public String endTime;
	public String startDateTime;
	public String endDateTime;
	public int aldCal;
	public int climbCal;
	public int type;
	public String id;
	public int sync;
}
