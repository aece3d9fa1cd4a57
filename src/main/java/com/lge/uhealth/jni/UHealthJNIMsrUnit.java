/*
 * Groups the unit label holders for bg, bp, bc and am.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrUnit {
    public UHealthJNIMsrBGUnit bg;
    public UHealthJNIMsrBPUnit bp;
    public UHealthJNIMsrBCUnit bc;
    public UHealthJNIMsrAMUnit am;

    /**
     * Allocates all four holders, so none is null, and every label inside them starts as an empty
     * string.
     */
    public UHealthJNIMsrUnit() {
        bg = new UHealthJNIMsrBGUnit();
        bp = new UHealthJNIMsrBPUnit();
        bc = new UHealthJNIMsrBCUnit();
        am = new UHealthJNIMsrAMUnit();
    }

}
