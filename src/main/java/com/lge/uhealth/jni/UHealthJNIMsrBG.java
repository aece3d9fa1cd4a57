/*
 * Holds gluc and cond as integers, both starting at 0.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrBG {
    public int gluc;
    public int cond;

    public UHealthJNIMsrBG() {
        gluc = 0;
        // cond's 0 equals UH_MSR_BG_COND_NONE.
        cond = 0;
    }

}
