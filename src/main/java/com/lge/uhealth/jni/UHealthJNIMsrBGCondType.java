/*
 * Integer condition codes 0 to 4, where 0 is none. This matches the default of
 * UHealthJNIMsrBG.cond.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrBGCondType {
    public static final int UH_MSR_BG_COND_NONE = 0;
    public static final int UH_MSR_BG_COND_FST  = 1;
    public static final int UH_MSR_BG_COND_BF2  = 2;
    public static final int UH_MSR_BG_COND_HR2  = 3;
    public static final int UH_MSR_BG_COND_AF2  = 4;
}
