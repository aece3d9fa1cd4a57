/*
 * Person record made of an id, hgt, wgt, age, gen and a birth time.
 */
package com.lge.uhealth.jni;

class UHealthJNIPsn {
    public int id;
    public double hgt;
    public double wgt;
    public int age;
    public int gen;
    public UHealthJNITime birth;

    public UHealthJNIPsn() {
        // hgt and wgt are not assigned here, but Java defaults doubles to 0.0, so they also start
        // at 0.
        id = 0;
        age = 0;
        gen = 0;
        birth = new UHealthJNITime();
    }

}
