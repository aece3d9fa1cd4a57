/*
 * Consecutive integer codes 0 to 4. The NONE value is the default of UHealthJNIMsrDat.msr_type.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrType {
    public static final int UH_MSR_NONE                 = 0;
    public static final int UH_MSR_LATEST               = 1;
    public static final int UH_MSR_ACCUM                = 2;
    public static final int UH_MSR_ACCUM_LAST           = 3;
    public static final int UH_MSR_REAL                 = 4;
}
