// Stand-in for the band's native protocol library liblgeuhealth (loaded by UHealthJNI), which is
// its maker's and can't be had. A Robolectric shadow of UHealthJNI's native methods: it skips the
// library load and answers the calls as a band would, raising the events the band driver waits
// for through UHealthJNI's own callback, eventCallbackbyCLib.
package com.lge.uhealth.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = UHealthJNI.class, isInAndroidSdk = false)
public class ShadowUHealthJNI {
    /** The band the tests put in range. */
    public static String bandName = "LG Lifeband Touch";
    public static String bandAddress = "00:11:22:33:44:55";
    /** Alerts (type, attr) the app sent. */
    /** INIT requests the band got. */
    public static int initCount;
    public static final java.util.List<int[]> alerts = new java.util.ArrayList<int[]>();

    @RealObject
    private UHealthJNI real;

    public static void reset() {
        bandName = "LG Lifeband Touch";
        bandAddress = "00:11:22:33:44:55";
        initCount = 0;
        alerts.clear();
    }

    private UHealthJNIEvent event() {
        return ReflectionHelpers.getField(real, "mEvent");
    }

    @Implementation
    protected int CInit(int prot, int communication) {
        initCount++;
        real.DB_GetDevList();
        real.eventCallbackbyCLib(1, 0);
        return 0;
    }

    @Implementation
    protected int CEnableTrp(int trp, byte[] svcName, int svcNameLen) {
        UHealthJNIEvent ev = event();
        ev.res = 0;
        ev.enb_trp.trp = trp;
        ev.enb_trp.prot = 17;
        ev.enb_trp.svc_name = new String(svcName, 0, svcNameLen);
        real.eventCallbackbyCLib(2, 0);
        return 0;
    }

    @Implementation
    protected int CDiscoverDevByName(int trp, byte[] name, int nameLen, byte[] uuid, int uuidLen) {
        UHealthJNIEvent ev = event();
        ev.res = 0;
        ev.disc_dev.trp = trp;
        ev.disc_dev.name = bandName;
        ev.disc_dev.addr = bandAddress;
        ev.disc_dev.uuid = new String(uuid, 0, uuidLen);
        real.eventCallbackbyCLib(4, 0);
        return 0;
    }

    @Implementation
    protected int CDiscoverDevStop(int trp) {
        event().res = 0;
        event().disc_dev_stop.trp = trp;
        real.eventCallbackbyCLib(5, 0);
        return 0;
    }

    @Implementation
    protected int CRegisterDev(int trp, int spec, byte[] name, int nameLen, byte[] addr, int addrLen,
            byte[] uuid, int uuidLen, byte[] sec, int secLen, int mode) {
        UHealthJNIDev dev = event().reg_dev.dev;
        dev.name = bandName;
        dev.addr = bandAddress;
        dev.id = 1;
        dev.trp = trp;
        dev.spec = spec;
        real.eventCallbackbyCLib(6, 0);
        // the band drops the link once registered, as the driver expects
        com.lge.uhealth.UHealthAction.UHealthActionEvDisconnectDev gone =
                new com.lge.uhealth.UHealthAction.UHealthActionEvDisconnectDev();
        gone.res = 0;
        gone.name = bandName;
        gone.addr = bandAddress;
        real.eventCallbackByBluetooth(20, gone);
        return 0;
    }

    @Implementation
    protected int CAlert(int type, int attr, byte[] message, int messageLen) {
        alerts.add(new int[] { type, attr });
        return 0;
    }
}
