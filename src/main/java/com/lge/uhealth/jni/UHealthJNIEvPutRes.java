package com.lge.uhealth.jni;

// UH_EV_PUT_RES
/**
 * Put Request result event */
class UHealthJNIEvPutRes {
    public int res = 0;  // Put event result 0 : UH_RES_SUCCESS others -> failed (UH_RES_TYPE_XXX)

    public UHealthJNIEvPutRes() {
    }
}
