/*
 * Carries a single heart rate reading together with the inherited status fields.
 */
package com.lge.fitness.minerva.data;

public class PholarWorkoutData extends BaseDevData {
	public int heartRate;
}
