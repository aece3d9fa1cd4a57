/*
 * Carries a single heart rate value in a response, beside the inherited status fields.
 */
package com.lge.fitness.minerva.data;

public class ZephyrWorkoutData extends BaseDevData {
	public int heartRate;
}
