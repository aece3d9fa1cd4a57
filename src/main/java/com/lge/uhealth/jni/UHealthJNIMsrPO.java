/*
 * Two integer readings, sp and pulse, both starting at 0.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrPO {
    public int sp; //spO2
    public int pulse;  //pulse
    public UHealthJNIMsrPO() {
        sp = 0;
        pulse = 0;
    }

}
