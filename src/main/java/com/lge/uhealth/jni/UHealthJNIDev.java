/*
 * Plain data record describing one device by name, address, identifiers and integer type codes;
 * strings start empty and ints start at zero until filled.
 */
package com.lge.uhealth.jni;

/**
 * Device Information to save, register and sync */
class UHealthJNIDev {
    public String name = "";
    public String addr = "";
    public String uuid = "";

    public String man = "";

    public String mod = "";


    public String sys = "";

    public String srl = "";
    public int id = 0;
    public int sync = 0;
    public int trp = 0;
    public int prot = 0;
    public String sec = "";
    public int reg = 0;
    public int spec = 0;

    public int role = 0;

    public UHealthJNIDev() {
    }
}
