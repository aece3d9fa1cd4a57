/*
 * Event payload naming one transport code, trp, that defaults to zero.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvDisbTrp {
    public int trp = 0;

    public UHealthJNIEvDisbTrp() {
    }
}
