/*
 * Carries one workout session from a device with summary figures as numbers, while the lap, GPS
 * and heart-rate detail fields are strings; all fields are public and set directly, with no
 * parsing or checks here.
 */
package com.lge.fitness.minerva.data;

public class BandWorkoutData extends BaseDevData {
	public int step;
	public double distance;
	public String startTime;
	public String endTime;
	public String startDateTime;
	public String endDateTime;
	public int sync;
	/**
	 * A double here, whereas BandAMData keeps calorie values as int.
	 */
	public double calories;
	public double avgPace;
	public int duration;
	public int workoutType;
	public int targetType;
	public int targetValue;
	public String lapPacePerKm;
	public String lapTimePerKm;
	public String lapSpeedPerKm;
	public String workoutId;
	public String gpsLongitude;
	public String gpsLatitude;
	public String gpsTimeStamp;
	public String gpsAvgSpeed;
	public String gpsAvgHeartRateZone;
	public String gpsColorIndex;
	public int maxHeartRate;
	public int avgHeartRate;
	public String heartRate;
	public String heartRateTime;
	public int avgHeartRateZone;
	public int deviceType;
	public double avgSpeed;
}
