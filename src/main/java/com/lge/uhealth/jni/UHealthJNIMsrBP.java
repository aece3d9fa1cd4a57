/*
 * Four integer readings, syst, diast, mean and heart, all starting at 0.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrBP {
    public int syst;
    public int diast;
    public int mean;
    public int heart;

    public UHealthJNIMsrBP() {
        syst = 0;
        diast = 0;
        mean = 0;
        heart = 0;
    }

}
