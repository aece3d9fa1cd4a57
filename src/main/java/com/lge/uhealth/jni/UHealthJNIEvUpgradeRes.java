/*
 * Upgrade result event holding a single res code, zero by default.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvUpgradeRes {
    public int res = 0;           /**< Firmware update success */

    public UHealthJNIEvUpgradeRes() {
    }
}
