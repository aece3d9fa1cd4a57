/*
 * Integer activity-type codes: 0 none, 1 life, 2 workout.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrAMType {
    public static final int UH_MSR_AM_NONE              = 0;
    public static final int UH_MSR_AM_LIFE              = 1;
    public static final int UH_MSR_AM_WORKOUT           = 2;
}
