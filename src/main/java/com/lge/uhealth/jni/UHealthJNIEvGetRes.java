package com.lge.uhealth.jni;

/**
 * Get Request result event */
class UHealthJNIEvGetRes {
    public int res = 0;      // Get event result 0 : UH_RES_SUCCESS others -> failed
    public int dataType = 0; // UH_LIB_DATA_TYPE_XX

    public UHealthJNIEvGetRes() {
    }
}
