/*
 * Carries a heart rate reading with two extra int values, value1 and value2.
 */
package com.lge.fitness.minerva.data;

public class HeadSetWorkoutData extends BaseDevData {
	public int heartRate;
	public int value1;
	public int value2;
}
