/*
 * Mutable link-event record made of an event code, the integer chl, a device name and address, and
 * packet bytes.
 */
package com.lge.uhealth.jni;

class UHealthJNILifegramEvent {
      public int ev;
      public int chl;
      public String dev_name;
      public String dev_addr;
      public byte[] pkt;

    public UHealthJNILifegramEvent(){
        ev = 0;
        chl = 0;
        dev_name = "";
        dev_addr = "";
        // pkt starts null, while the strings start empty, so readers must null-check pkt before
        // use.
        pkt = null;
    }

}
