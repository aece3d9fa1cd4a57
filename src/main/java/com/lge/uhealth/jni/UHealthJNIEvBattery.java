package com.lge.uhealth.jni;

class UHealthJNIEvBattery {
    public int spec = 0;     /**< It enumerate the opcode of Agent event. */
    public int battery = 0;  /**< It represents battery of device. */

    public UHealthJNIEvBattery() {
    }
}
