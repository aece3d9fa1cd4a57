/*
 * Workout codes in two bands. INIT through RESUME take 0x00 to 0x04. STARTED, STOPED and PAUSED
 * take 0x1D to 0x1F (29 to 31), so the two groups never share a value.
 */
package com.lge.fitness.minerva.service.type;

public interface DefCust {
    public static final int WORKOUT_INIT			= 0x00;
    public static final int WORKOUT_START			= 0x01;
    public static final int WORKOUT_STOP			= 0x02;
    public static final int WORKOUT_PAUSE			= 0x03;
    public static final int WORKOUT_RESUME			= 0x04;
    public static final int WORKOUT_STARTED			= 0x1D;
    public static final int WORKOUT_STOPED			= 0x1E;
    public static final int WORKOUT_PAUSED			= 0x1F;

}
