package com.lge.uhealth.jni;

class UHealthJNIEvAuth {
    public static final int AUTH_EV_NULL = 1;
    public static final int AUTH_EV_NEED_TO_FU = 2;
    public static final int AUTH_EV_WRONG_PWD = 3;
    public static final int AUTH_EV_WRONG_ID = 4;

    /**
     * These set the fixed sizes of the id and pw arrays below: 64 and 16 bytes.
     */
    public static final int AUTH_ID_LEN = 64;
    public static final int AUTH_PW_LEN = 16;
    public static final int AUTH_ADDR_LEN = 6;

    /**
     * fwVer and fwType each hold exactly this many entries, 4, however many fwCnt reports.
     */
    public static final int AUTH_FW_CNT = 4; // Firmware 업그레이드 대상 갯수
    public static final int AUTH_RES_SUCCESS = 0;

    public int res = 0; /**Success : 0 , Fail : Reason number */
    public byte[] id = new byte[AUTH_ID_LEN];  /**< id */
    public byte[] pw = new byte[AUTH_PW_LEN]; /**< password */
    public String addr = ""; /**< BDADDR for caller params */
    public int fwCnt = 0; /**< 주요 Firmware 업그레이드 대상 갯수 */
    public int[] fwVer = new int[AUTH_FW_CNT]; /**< Firmware 버전 (업그레이드 대상) */
    public int[] fwType = new int[AUTH_FW_CNT]; /**< Firmware 타입 (업그레이드 대상) */

    public UHealthJNIEvAuth() {
    }
}
