/*
 * Callback contract for workout updates and healthset connection changes. workoutDataChanged
 * receives which as a bitmask built from the constants below.
 */
package com.lge.fitness.minerva.service.drivers.mercury;

public interface WorkoutListener {
    /**
     * Each constant is a distinct bit, so several can be combined with OR: HEART_RATE | CALORIES
     * is 4 | 64 = 68. ALL_EVENTS is -1, which has every bit set.
     */
    public static final int WORKOUT_PARAMETER_ELAPSED_TIME = 1;
    public static final int WORKOUT_PARAMETER_TOTAL_DISTANCE = 1 << 1;
    public static final int WORKOUT_PARAMETER_HEART_RATE = 1 << 2;
    public static final int WORKOUT_PARAMETER_HEART_RATE_AVG = 1 << 3;
    public static final int WORKOUT_PARAMETER_HEART_PERCENT_MAX = 1 << 4;
    public static final int WORKOUT_PARAMETER_STEPS_PER_MINUTE = 1 << 5;
    public static final int WORKOUT_PARAMETER_CALORIES = 1 << 6;
    public static final int WORKOUT_PARAMETER_CALORIES_RATE = 1 << 7;
    public static final int WORKOUT_PARAMETER_PACE = 1 << 8;
    public static final int WORKOUT_PARAMETER_LOCATION = 1 << 9;
    public static final int WORKOUT_STARTED = 1 << 10;
    public static final int WORKOUT_STOPPED = 1 << 11;
    public static final int WORKOUT_PAUSED = 1 << 12;
    public static final int WORKOUT_RESUMED = 1 << 13;
    
    public static final int ALL_EVENTS = -1;
    
    void workoutDataChanged(int which);
    
    void healthsetConnected(String healthsetName);
    
    void healthsetDisconnected();
}
