/*
 * Discovery-stop event payload holding only a transport code, zero by default.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvDiscDevStop {
    public int trp = 0;

    public UHealthJNIEvDiscDevStop() {
    }
}
