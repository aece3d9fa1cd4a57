package com.lge.uhealth.jni;

/**
 * Each constant is a single bit, so specs can be OR'd into one mask and tested with &. Bits 16 to
 * 31 hold IEEE 11073 types, bits 4 to 15 vendor types, and bits 0 to 3 UHCP types.
 */
class UHealthJNIDevSpecType {
    // committed devices
    public static final int UH_DEV_SPEC_NONE = 0x00000000;             /**< none */
    public static final int UH_DEV_IEEE_10404_PO = 0x10000000;         /**< IEEE 11073-10404 Pulse Oximeter */
    public static final int UH_DEV_IEEE_10406_ECG = 0x20000000;        /**< IEEE 11073-10406 ECG device */
    public static final int UH_DEV_IEEE_10407_BP = 0x40000000;         /**< IEEE 11073-10407 BP device */
    /**
     * 0x80000000 is the int sign bit, so this value is negative (Integer.MIN_VALUE). Test it with
     * a mask rather than with < or >.
     */
    public static final int UH_DEV_IEEE_10408_TM = 0x80000000;         /**< IEEE 11073-10408 Thermometer device */

    public static final int UH_DEV_IEEE_10415_WS = 0x01000000;         /**< IEEE 11073-10415 Weighing Scale device */
    public static final int UH_DEV_IEEE_10417_GM = 0x02000000;         /**< IEEE 11073-10417 Glucose Meter */
    public static final int UH_DEV_IEEE_10418_INR = 0x04000000;        /**< IEEE 11073-10418 INR device */
    public static final int UH_DEV_IEEE_10419_IP = 0x08000000;         /**< IEEE 11073-10419 Insulin Pump */

    public static final int UH_DEV_IEEE_10420_BC = 0x00100000;         /**< IEEE 11073-10420 Body Composition Analyzer */
    public static final int UH_DEV_IEEE_10421_PF = 0x00200000;         /**< IEEE 11073-10421 Peak Flow Meter */
    public static final int UH_DEV_IEEE_10441_CV = 0x00400000;         /**< IEEE 11073-10441 Cardiovascular Fitness */
    public static final int UH_DEV_IEEE_10442_ST = 0x00800000;         /**< IEEE 11073-10442 Step Activity Monitor */

    public static final int UH_DEV_IEEE_10443_PAM = 0x00010000;        /**< IEEE 11073-10443 Physical Activity Monitor */
    public static final int UH_DEV_IEEE_10471_AH = 0x00020000;         /**< IEEE 11073-10471 Independent Living Activity Hub */
    public static final int UH_DEV_IEEE_10472_MM = 0x00040000;         /**< IEEE 11073-10472 Medication monitor */

    /**
     * Covers every bit from 16 to 31, including bits with no constant, such as 0x00080000.
     */
    public static final int UH_DEV_IEEE_ALL = 0xFFFF0000;              /**< all devices in IEEE 11073 PHD WG */

    public static final int UH_DEV_UHCP_BG = 0x00000001;               /**< Glucose Monitors */
    public static final int UH_DEV_UHCP_BP = 0x00000002;               /**< Blood Pressure Monitors */
    public static final int UH_DEV_UHCP_BC = 0x00000004;               /**< Weight Scales */
    public static final int UH_DEV_UHCP_AM = 0x00000008;               /**< Activity Monitors */

    /**
     * 1 | 2 | 4 | 8 = 0x0000000F, the low four bits.
     */
    public static final int UH_DEV_UHCP_ALL = UH_DEV_UHCP_BG | UH_DEV_UHCP_BP |
            UH_DEV_UHCP_BC | UH_DEV_UHCP_AM;    /**< all in UHealth common program group */

    public static final int UH_DEV_VEND_BG_H3_JJ = 0x00000010;         /**< Johnson & Johnson H.3 */
    public static final int UH_DEV_VEND_BG_H3_BAYER = 0x00000020;      /**< BAYER H.3 */
    public static final int UH_DEV_VEND_BG_FORA = 0x00000040;          /**< FORA */
    public static final int UH_DEV_VEND_BP_AND = 0x00000080;           /**< A&D device */
    public static final int UH_DEV_VEND_BP_FORA = 0x00000100;          /**< FORA */
    public static final int UH_DEV_VEND_BC_TANITA = 0x00000200;        /**< TANITA */
    public static final int UH_DEV_VEND_BC_BIOSPACE = 0x00000400;      /**< BIOSPACE HOME SCALE */
    public static final int UH_DEV_VEND_PO_NONIN = 0x00000800;         /**< NONIN */
    public static final int UH_DEV_VEND_2in1_FORA = 0x00001000;        /**< FORA 2in1 */
    public static final int UH_DEV_VEND_TH_FORA = 0x00002000;          /**< FORA IR20c */
    public static final int UH_DEV_VEND_BC_BIOSPACE_H20 = 0x00004000;  /**< BIOSPACE */

    /**
     * Spans bits 4 to 15. The defined vendor flags stop at 0x00004000, bit 14.
     */
    public static final int UH_DEV_VEND_ALL = 0x0000FFF0;
            /**< all in vendor specific spec. */

    public static final int UH_DEV_ALL = 0xFFFFFFFF;   /**< all devices */
}
