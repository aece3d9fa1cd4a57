/*
 * One pattern block: a ptn code plus cal, step, dist and dur, with the same names and types as the
 * totals in UHealthJNIMsrAM.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrBlockAM {
    public int                  ptn;

    public int                  cal;
    public int                  step;
    public double               dist;
    public int                  dur;

    public UHealthJNIMsrBlockAM() {
        ptn = 0;
        cal = 0;
        step = 0;
        dist = 0;
        dur = 0;
    }

}
