/*
 * Consecutive integer transport codes 0 to 4. They are not bit flags: 3 equals 1 | 2, so OR-ing
 * two codes would give another code.
 */
package com.lge.uhealth.jni;

class UHealthJNITrpType {
    public static final int UH_TRP_NONE                 = 0;
    public static final int UH_TRP_BT                   = 1;
    public static final int UH_TRP_WLAN                 = 2;
    public static final int UH_TRP_ZIGBEE               = 3;
    public static final int UH_TRP_USB                  = 4;
}
