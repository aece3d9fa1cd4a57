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
    /** The band the driver opened last, to raise the band's own alerts. */
    public static ShadowUHealthJNI band;
    /** INIT requests the band got. */
    public static int initCount;
    /** Alerts (type, attr) the app sent. */
    public static final java.util.List<int[]> alerts = new java.util.ArrayList<int[]>();
    /** Each alert, put and setting the app sent, in order, as the band shows it ("a call from 0101234567 (missed)"). */
    public static final java.util.List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<String>();
    /** Battery level the band reports when asked (Get field 3). */
    public static int battery = 80;
    /**
     * Activity records the band holds until its next sync, each {year, month, day, hour, minute,
     * second, am type (pattern id << 2 | 1 life activity or 2 workout), calories, steps, distance,
     * seconds}, then its pattern blocks, each {pattern, seconds, calories, steps, distance}; a record
     * given without blocks is sent with the one block of its own pattern and figures.
     */
    public static final java.util.List<int[]> records = new java.util.ArrayList<int[]>();
    /** Whether the band reports, at the end of its next sync, a finished workout (its records of type 2). */
    public static boolean workoutReport;
    /** Live workout figures for Get field 2: {calories, steps, distance, seconds, speed x10, pace x10}. */
    public static int[] live = { 0, 0, 0, 0, 0, 0 };

    /** Whether the band asks for new firmware when it next syncs; it stops asking once updated. */
    public static boolean needsFirmware;
    /** Firmware pages the app sent the band (the bytes of each Upgrade). */
    public static final java.util.List<byte[]> pages = new java.util.ArrayList<byte[]>();
    /** How many pages the band asks for of an image before it reports the image received. */
    public static int firmwarePages = 2;
    /**
     * The authentication result the band reports when it next syncs: 0 it knows the user, 4 it is
     * registered to another id (it then waits for the app's answer).
     */
    public static int authResult;
    /** Whether the band is out of range: the app's discovery and its alerts go unanswered. */
    public static boolean away;
    /** Sync stops the app sent, with the band linked or not. */
    public static int syncStops;
    /**
     * The band's settings as the app last set them, by the name of the SetPsn call: "Lang" (its
     * code), "DisplayDur", "TimeSystem", "HROn", ... ; "Alarm<i>" is "hour:min enable snooze".
     */
    public static final java.util.Map<String, String> settings = new java.util.concurrent.ConcurrentHashMap<String, String>();

    @RealObject
    private UHealthJNI real;
    private int upgradeType;
    private int upgradeVersion;
    private boolean linked;

    public static void reset() {
        bandName = "LG Lifeband Touch";
        bandAddress = "00:11:22:33:44:55";
        initCount = 0;
        band = null;
        alerts.clear();
        sent.clear();
        battery = 80;
        records.clear();
        workoutReport = false;
        live = new int[] { 0, 0, 0, 0, 0, 0 };
        needsFirmware = false;
        pages.clear();
        firmwarePages = 2;
        authResult = 0;
        away = false;
        syncStops = 0;
        settings.clear();
    }

    /**
     * The band advertises: every LE scan the app runs (Robolectric's Bluetooth adapter keeps them)
     * hears it, at -60 dBm.
     */
    public static void advertise() {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice(bandAddress);
        org.robolectric.Shadows.shadowOf(device).setName(bandName);
        for (android.bluetooth.BluetoothAdapter.LeScanCallback scan : new java.util.ArrayList<
                android.bluetooth.BluetoothAdapter.LeScanCallback>(
                org.robolectric.Shadows.shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, new byte[0]);
        }
    }

    /** The band raises an alert of its own, e.g. a music key (type 4). */
    public void alert(int type, int attr, byte[] message) {
        UHealthJNIEvAlert alert = event().alert;
        alert.type = type;
        alert.attr = attr;
        java.util.Calendar now = java.util.Calendar.getInstance();
        alert.time.year = now.get(java.util.Calendar.YEAR);
        alert.time.mon = now.get(java.util.Calendar.MONTH) + 1;
        alert.time.day = now.get(java.util.Calendar.DAY_OF_MONTH);
        alert.time.hour = now.get(java.util.Calendar.HOUR_OF_DAY);
        alert.time.min = now.get(java.util.Calendar.MINUTE);
        alert.time.sec = now.get(java.util.Calendar.SECOND);
        alert.message = message;
        alert.messageLen = message == null ? 0 : message.length;
        real.eventCallbackbyCLib(25, 0);
    }

    private java.util.List<UHealthJNIMsrDat> measures = new java.util.ArrayList<UHealthJNIMsrDat>();
    /** The pattern blocks of the activity records handed over last, by item. */
    private java.util.List<UHealthJNIMsrBlockAM[]> blocks = new java.util.ArrayList<UHealthJNIMsrBlockAM[]>();

    /** Hands the app measurement items (event 13 latest or 14 accumulated). */
    private void measure(int ev, java.util.List<UHealthJNIMsrDat> items) {
        measures = items;
        event().res = 0;
        real.eventCallbackbyCLib(ev, 0);
    }

    @Implementation
    protected int CGetEventMeasure() {
        ReflectionHelpers.setField(real, "mMsrDevId", 1);
        ReflectionHelpers.setField(real, "mMsrDatNum", measures.size());
        return 0;
    }

    @Implementation
    protected int CGetEventMeasureDat(int num) {
        ReflectionHelpers.setField(real, "mMsrDat", measures.get(num));
        return 0;
    }

    @Implementation
    protected int CGetEventMeasureAMBlockDat(int num, int block) {
        ReflectionHelpers.setField(real, "mAMBlock", blocks.get(num)[block]);
        return 0;
    }

    @Implementation
    protected int CSyncDev(int trp, int spec, byte[] name, int nameLen, byte[] addr, int addrLen,
            byte[] uuid, int uuidLen, byte[] sec, int secLen, int mode) {
        UHealthJNIEvConDev con = event().con_dev;
        con.id = 1;
        con.name = bandName;
        con.addr = bandAddress;
        real.eventCallbackbyCLib(7, 0);
        linked = true;
        // the band knows the user (unless authResult says otherwise): authentication passes with
        // no firmware to update
        UHealthJNIEvAuth auth = event().auth;
        auth.res = needsFirmware ? 2 : authResult;
        auth.addr = bandAddress;
        auth.fwCnt = 0;
        real.eventCallbackbyCLib(29, 0);
        if (needsFirmware || authResult != 0) {
            // the band waits for the app to send the firmware, or to answer the wrong id
            return 0;
        }
        event().syncDev.dev.name = bandName;
        event().syncDev.dev.addr = bandAddress;
        event().syncDev.dev.id = 1;
        real.eventCallbackbyCLib(33, 0);
        sendRecords();
        if (workoutReport) {
            workoutReport = false;
            // workout report, status 0: the workout is over
            report(0, 0);
        } else {
            // end of the sync data
            alert(8, 1, null);
        }
        return 0;
    }

    /** Hands the app the activity records the band holds. */
    private void sendRecords() {
        if (records.isEmpty()) {
            return;
        }
        java.util.List<UHealthJNIMsrDat> items = new java.util.ArrayList<UHealthJNIMsrDat>();
        blocks = new java.util.ArrayList<UHealthJNIMsrBlockAM[]>();
        for (int[] r : records) {
            UHealthJNIMsrDat dat = new UHealthJNIMsrDat();
            dat.time.year = r[0];
            dat.time.mon = r[1];
            dat.time.day = r[2];
            dat.time.hour = r[3];
            dat.time.min = r[4];
            dat.time.sec = r[5];
            dat.dat_type = 4;
            dat.am.type = r[6];
            dat.am.cal = r[7];
            dat.am.step = r[8];
            dat.am.dist = r[9];
            dat.am.dur = r[10];
            int[] given = r.length > 11 ? java.util.Arrays.copyOfRange(r, 11, r.length)
                    : new int[] { r[6] >> 2, r[10], r[7], r[8], r[9] };
            dat.am.ptn_block_cnt = given.length / 5;
            UHealthJNIMsrBlockAM[] recordBlocks = new UHealthJNIMsrBlockAM[dat.am.ptn_block_cnt];
            for (int j = 0; j < recordBlocks.length; j++) {
                recordBlocks[j] = new UHealthJNIMsrBlockAM();
                recordBlocks[j].ptn = given[j * 5];
                recordBlocks[j].dur = given[j * 5 + 1];
                recordBlocks[j].cal = given[j * 5 + 2];
                recordBlocks[j].step = given[j * 5 + 3];
                recordBlocks[j].dist = given[j * 5 + 4];
            }
            blocks.add(recordBlocks);
            items.add(dat);
        }
        records.clear();
        measure(14, items);
    }

    /** The band's workout report: status 0 over, 1 running, 2 paused after the given seconds. */
    private void report(int status, int seconds) {
        alert(2, 4, new byte[] { 0, 1, (byte) status, (byte) (seconds >> 24), (byte) (seconds >> 16),
                (byte) (seconds >> 8), (byte) seconds });
    }

    /** The app stops the sync: a linked band drops the link. */
    @Implementation
    protected int CSyncDevStop() {
        syncStops++;
        if (linked) {
            linked = false;
            com.lge.uhealth.UHealthAction.UHealthActionEvDisconnectDev gone =
                    new com.lge.uhealth.UHealthAction.UHealthActionEvDisconnectDev();
            gone.res = 0;
            gone.name = bandName;
            gone.addr = bandAddress;
            real.eventCallbackByBluetooth(20, gone);
        }
        return 0;
    }

    @Implementation
    protected int CGet(int devType, int fieldId) {
        event().getRes.res = 0;
        real.eventCallbackbyCLib(28, 0);
        UHealthJNIMsrDat dat = new UHealthJNIMsrDat();
        dat.dat_type = 8;
        dat.req.fieldId = fieldId;
        if (fieldId == 3) {
            dat.req.requestedData = new byte[] { (byte) battery };
        } else {
            // one totals block (pattern 0): calories, steps, distance, seconds (4 bytes each),
            // speed and pace (2 bytes each)
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(1 + 3 + 20);
            b.put((byte) 1).put((byte) 0).putShort((short) 20);
            b.putInt(live[0]).putInt(live[1]).putInt(live[2]).putInt(live[3]);
            b.putShort((short) live[4]).putShort((short) live[5]);
            dat.req.requestedData = b.array();
        }
        dat.req.requestedLen = dat.req.requestedData.length;
        java.util.List<UHealthJNIMsrDat> items = new java.util.ArrayList<UHealthJNIMsrDat>();
        items.add(dat);
        measure(13, items);
        return 0;
    }

    @Implementation
    protected int CPut(int devType, int fieldId, byte[] message, int messageLen) {
        // the heart rate and its zone follow the time
        sent.add(devType == 7 && fieldId == 1 ? "heart rate " + (message[7] & 0xff) + ", zone " + message[8]
                : "put " + devType + "," + fieldId);
        event().putRes.res = 0;
        real.eventCallbackbyCLib(32, 0);
        return 0;
    }

    private void requestPage(int page) {
        UHealthJNIEvReqUpgrade req = event().reqUpgrade;
        req.devType = 7;
        req.firmType = upgradeType;
        req.firmVers = upgradeVersion;
        req.pageNum = page;
        req.reqDatType = 1;
        real.eventCallbackbyCLib(30, 0);
    }

    @Implementation
    protected int CUpgrade(int devType, int firmType, int firmVers, int pageNum, int reqDatType, byte[] data,
            int dataLen) {
        pages.add(java.util.Arrays.copyOf(data, dataLen));
        if (pageNum + 1 < firmwarePages) {
            requestPage(pageNum + 1);
            return 0;
        }
        // image received {type, version, response 0}; the band restarts on it, dropping the link
        needsFirmware = false;
        linked = false;
        alert(1, 2, new byte[] { (byte) (upgradeType >> 8), (byte) upgradeType, (byte) (upgradeVersion >> 8),
                (byte) upgradeVersion, 0, 0 });
        com.lge.uhealth.UHealthAction.UHealthActionEvDisconnectDev gone =
                new com.lge.uhealth.UHealthAction.UHealthActionEvDisconnectDev();
        gone.res = 0;
        gone.name = bandName;
        gone.addr = bandAddress;
        real.eventCallbackByBluetooth(20, gone);
        return 0;
    }

    private UHealthJNIEvent event() {
        return ReflectionHelpers.getField(real, "mEvent");
    }

    @Implementation
    protected int CInit(int prot, int communication) {
        initCount++;
        band = this;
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
        if (away) {
            return 0;
        }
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
        if (away) {
            return 0;
        }
        alerts.add(new int[] { type, attr });
        sent.add(shown(type, attr, message));
        UHealthJNIEvAlertRes res = event().alertRes;
        res.res = 0;
        res.type = type;
        res.attr = attr;
        real.eventCallbackbyCLib(26, 0);
        if (type == 1 && attr == 3) {
            // firmware update {type, version, 0} (2 bytes each): the band asks for the pages
            upgradeType = (message[0] & 0xff) << 8 | (message[1] & 0xff);
            upgradeVersion = (message[2] & 0xff) << 8 | (message[3] & 0xff);
            requestPage(0);
        }
        if (type == 8 && attr == 3) {
            // the app's data refresh: the band hands over its new records (and a finished workout's
            // report) and says it is done
            sendRecords();
            if (workoutReport) {
                workoutReport = false;
                report(0, 0);
            }
            alert(8, 2, null);
        }
        if (type == 7 && attr == 3) {
            // the app's initialize: the band clears its user profile and drops the link
            settings.clear();
            CSyncDevStop();
        }
        if (type == 2) {
            // the app's workout commands: start 1, stop 2, pause 6, resume 7; the band reports
            // its new status, and on stop first hands over the workout's records
            if (attr == 2) {
                sendRecords();
                report(0, 0);
            } else if (attr == 6) {
                report(2, live[3]);
            } else {
                report(1, 0);
            }
        }
        return 0;
    }

    /**
     * An alert as the band shows it: a call or a message (type 3, attr 4: link type, report type,
     * ..., the name's byte length at 12, the name in UTF-16BE from 13), else its type and attr.
     */
    private static String shown(int type, int attr, byte[] message) {
        if (type != 3 || attr != 4) {
            return "alert " + type + "," + attr;
        }
        String from = new String(message, 13, message[12] & 0xff, java.nio.charset.StandardCharsets.UTF_16BE);
        if (message[0] != 1) {
            return "a message from " + from;
        }
        String[] report = { "", "ringing", "muted", "answered", "missed", "rejected", "", "", "", "muted" };
        return "a call from " + from + " (" + report[message[1]] + ")";
    }

    private static int set(String name, Object value) {
        settings.put(name, String.valueOf(value));
        sent.add(name + " " + value);
        return 0;
    }

    @Implementation
    protected int CSetPsnBodyInfo(int hgt, int wgt, int goal) {
        return set("BodyInfo", hgt + " " + wgt + " " + goal);
    }

    @Implementation
    protected int CSetPsnBirth(int gen, int byear, int bmon) {
        return set("Birth", gen + " " + byear + " " + bmon);
    }

    @Implementation
    protected int CSetPsnUnit(int unit) {
        return set("Unit", unit);
    }

    @Implementation
    protected int CSetPsnLang(byte[] lang) {
        return set("Lang", new String(lang).trim());
    }

    @Implementation
    protected int CSetPsnSleepTime(int hour, int min) {
        return set("SleepTime", hour + ":" + min);
    }

    @Implementation
    protected int CSetPsnWakeUpTime(int hour, int min) {
        return set("WakeUpTime", hour + ":" + min);
    }

    @Implementation
    protected int CSetPsnMusicControl(int v) {
        return set("MusicControl", v);
    }

    @Implementation
    protected int CSetPsnDisplayDur(int v) {
        return set("DisplayDur", v);
    }

    @Implementation
    protected int CSetPsnTimeSystem(int v) {
        return set("TimeSystem", v);
    }

    @Implementation
    protected int CSetPsnInitalScreen(int v) {
        return set("InitalScreen", v);
    }

    @Implementation
    protected int CSetPsnGestDisplayOn(int v) {
        return set("GestDisplayOn", v);
    }

    @Implementation
    protected int CSetPsnHROn(int v) {
        return set("HROn", v);
    }

    @Implementation
    protected int CSetPsnDispSpeed(int v) {
        return set("DispSpeed", v);
    }

    @Implementation
    protected int CSetPsnDispPace(int v) {
        return set("DispPace", v);
    }

    @Implementation
    protected int CSetPsnActiveFeedback(int v) {
        return set("ActiveFeedback", v);
    }

    @Implementation
    protected int CSetPsnAlarm(int index, int hour, int min, int enable, int snooze) {
        return set("Alarm" + index, hour + ":" + min + " " + enable + " " + snooze);
    }
}
