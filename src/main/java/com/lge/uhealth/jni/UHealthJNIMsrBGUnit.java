/*
 * Holds a single unit label string for gluc, starting empty rather than null.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrBGUnit {
    public String gluc;

    public UHealthJNIMsrBGUnit() {
        gluc = "";
    }

}
