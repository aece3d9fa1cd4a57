/*
 * Integer data-kind codes, where 0 is none.
 */
package com.lge.uhealth.jni;

class UHeatlhJNIMsrDatType {
    public static final int UH_MSR_DAT_NONE             = 0;
    /**
     * Codes 1 to 4 and 8 share names with the bg, bp, bc, am and req fields of UHealthJNIMsrDat.
     */
    public static final int UH_MSR_DAT_BG               = 1;
    public static final int UH_MSR_DAT_BP               = 2;
    public static final int UH_MSR_DAT_BC               = 3;
    public static final int UH_MSR_DAT_AM               = 4;
    public static final int UH_MSR_DAT_HR               = 5;
    public static final int UH_MSR_DAT_GPS              = 6;
    /**
     * Code 7 is unassigned.
     */
    public static final int UH_MSR_DAT_REQ              = 8;
    /**
     * 201 and 202 sit far above the other codes.
     */
    public static final int UH_MSR_DAT_FINAL_AM         = 201;
    public static final int UH_MSR_DAT_FINAL_LAP_AM     = 202;
}
