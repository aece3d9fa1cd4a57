/*
 * Integer gender codes, with 0 meaning none.
 */
package com.lge.uhealth.jni;

class UHealthJNIGenType {
    public static final int UH_GEN_NONE                 = 0;
    public static final int UH_GEN_FEMALE               = 1;
    public static final int UH_GEN_MALE                 = 2;
}
