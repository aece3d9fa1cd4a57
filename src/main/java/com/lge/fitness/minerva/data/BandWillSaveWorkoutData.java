/*
 * Pairs a string workoutId with an int amDataId and, unlike its neighbours, does not extend
 * BaseDevData.
 */
package com.lge.fitness.minerva.data;

public class BandWillSaveWorkoutData {
    public String workoutId;
    public int amDataId;
}
