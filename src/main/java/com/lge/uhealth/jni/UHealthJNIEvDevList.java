/*
 * Device list event; num and list start as zero and null until filled.
 */
package com.lge.uhealth.jni;

/**
 * all of devices */
class UHealthJNIEvDevList {
    public int num = 0;
    public UHealthJNIDev[] list = null;

    public UHealthJNIEvDevList() {
    }
}
