/*
 * Mutable event record made of an integer ev code, an integer res result and one payload object
 * for each event kind. All fields are public, so other code reads and writes them directly. The
 * class has no methods beyond the constructor. The constructor gives every field a value, so no
 * payload reference is null on a new event.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvent {
    /**
     * Starts at 0. The value is an integer code, and nothing in this class ties it to a particular
     * payload field below.
     */
    public int ev;
    /**
     * Starts at 0, which equals UHealthJNIResType.UH_RES_SUCCESS, so a freshly built event reads
     * as a success.
     */
    public int res;
    public UHealthJNIEvEnbTrp       enb_trp;
    public UHealthJNIEvDisbTrp      disb_trp;
    public UHealthJNIEvDiscDev      disc_dev;
    public UHealthJNIEvDiscDevStop  disc_dev_stop;
    public UHealthJNIEvRegDev       reg_dev;
    public UHealthJNIEvConDev       con_dev;
    public UHealthJNIEvDisconDev    discon_dev;
    public UHealthJNIEvCfgTime      cfg_time;
    public UHealthJNIEvCfgSync      cfg_sync;
    public UHealthJNIEvCfgPsn       cfg_psn;
    public UHealthJNIEvBattery      battery;
    public UHealthJNIEvMsr          msr;
    public UHealthJNIEvMsrReal      msr_real;
    public UHealthJNIEvDevList      dev_list;
    public UHealthJNIEvAlert        alert;
    public UHealthJNIEvAlertRes     alertRes;
    public UHealthJNIEvGet          get;
    public UHealthJNIEvGetRes       getRes;
    public UHealthJNIEvAuth         auth;
    public UHealthJNIEvReqUpgrade   reqUpgrade;
    public UHealthJNIEvUpgradeRes   upgradeRes;
    public UHealthJNIEvSyncDev      syncDev;
    public UHealthJNIEvPutRes       putRes;

    /**
     * Allocates all 23 payload objects eagerly, so each new event creates 23 objects. In return,
     * code can dereference any payload without a null check.
     */
    public UHealthJNIEvent(){
        ev = 0;
        res = 0;
        enb_trp = new UHealthJNIEvEnbTrp();
        disb_trp = new  UHealthJNIEvDisbTrp();
        disc_dev = new  UHealthJNIEvDiscDev();
        disc_dev_stop = new  UHealthJNIEvDiscDevStop();
        reg_dev = new  UHealthJNIEvRegDev();
        con_dev = new  UHealthJNIEvConDev();
        discon_dev = new  UHealthJNIEvDisconDev();
        cfg_time = new  UHealthJNIEvCfgTime();
        cfg_sync = new  UHealthJNIEvCfgSync();
        cfg_psn = new  UHealthJNIEvCfgPsn();
        battery = new  UHealthJNIEvBattery();
        msr = new  UHealthJNIEvMsr();
        msr_real = new  UHealthJNIEvMsrReal();
        dev_list = new  UHealthJNIEvDevList();
        alert = new  UHealthJNIEvAlert();
        alertRes = new  UHealthJNIEvAlertRes();
        get = new UHealthJNIEvGet();
        getRes = new UHealthJNIEvGetRes();
        auth = new UHealthJNIEvAuth();
        reqUpgrade = new UHealthJNIEvReqUpgrade();
        upgradeRes = new UHealthJNIEvUpgradeRes();
        syncDev = new UHealthJNIEvSyncDev();
        putRes =new UHealthJNIEvPutRes();
    }

}
