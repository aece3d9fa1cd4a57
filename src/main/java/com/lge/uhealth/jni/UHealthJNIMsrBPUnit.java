/*
 * Unit label strings for syst, diast, mean and heart. Each starts as an empty string.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrBPUnit {
    public String syst;
    public String diast;
    public String mean;
    public String heart;

    public UHealthJNIMsrBPUnit() {
        syst = "";
        diast = "";
        mean = "";
        heart = "";
    }

}
