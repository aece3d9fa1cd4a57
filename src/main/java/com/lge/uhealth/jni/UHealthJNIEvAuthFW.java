package com.lge.uhealth.jni;

class UHealthJNIEvAuthFW {
    /**
     * One type/version pair, shaped like a single entry of fwType/fwVer in UHealthJNIEvAuth.
     */
    public int type = 0; /**<. Firmware 타입 (업그레이드 대상) */
    public int ver = 0; /**<. Firmware 버전 (업그레이드 대상) */

    public UHealthJNIEvAuthFW() {
    }
}
