/*
 * Protocol codes used as bit flags. For example, UH_PROT_UHCP | UH_PROT_IEEE gives 0x03.
 */
package com.lge.uhealth.jni;

class UHealthJNIProtType {
    public static final int UH_PROT_NONE    = 0x00;
    public static final int UH_PROT_UHCP    = 0x01;
    public static final int UH_PROT_IEEE    = 0x02;
    public static final int UH_PROT_VEND    = 0x04;
    /**
     * 0x0F also sets bit 0x08, which no constant here names.
     */
    public static final int UH_PROT_ALL     = 0x0F;
}
