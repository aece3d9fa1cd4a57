/*
 * Integer pattern codes, where 0 matches the default of UHealthJNIMsrBlockAM.ptn.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrAMPtn {
    public static final int UH_MSR_AM_PTN_NONE = 0;
    public static final int UH_MSR_AM_PTN_WALK = 1;
    public static final int UH_MSR_AM_PTN_RUN  = 2;
    public static final int UH_MSR_AM_PTN_BIKE = 3;
    public static final int UH_MSR_AM_PTN_ADL  = 4;
    public static final int UH_MSR_AM_PTN_CLIMB = 5;
    /**
     * Codes 6 to 9 are unassigned, so IDLE is 10 rather than 6.
     */
    public static final int UH_MSR_AM_PTN_IDLE = 10;
}
