/*
 * Bridges an Android app, a Bluetooth helper, a local database and a native health-device library.
 * App requests such as Init, RegisterDev, Alert, Get and Put are turned into byte arrays with
 * lengths and passed to the C-prefixed native methods, whose int status is returned; where a
 * wrapper checks its input, bad values return an error code without a native call. Bluetooth
 * events arrive through eventCallbackByBluetooth, which records device and channel state and
 * forwards an (event, result) pair to CEventCallback. Native events arrive through
 * eventCallbackbyCLib, which pulls their details with CGetEvent calls, copies them into
 * UHealthAction objects and broadcasts most of them as intents. mPlatformState lets only one
 * Alert, Get or Put be pending at a time, and mIsRegStop makes the next RFCOMM or HDP connect, or
 * any send or receive event, tear the link down and unregister the device.
 */
package com.lge.uhealth.jni;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lge.uhealth.UHealthAction;
import com.lge.uhealth.bluetooth.UHealthBluetooth;
import com.lge.uhealth.database.UHealthDB;
import com.lge.uhealth.database.UHealthDBDevice;
import com.lge.uhealth.database.UHealthDBPersonal;
import com.lge.uhealth.system.UHealthSys;
import com.lge.uhealth.system.UHealthSysGMT;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class UHealthJNI {
    /**
     * Log tag used by every log call in this class.
     */
    private static final String T = "LGE UHEALTH LIB";
    /**
     * Always true, so every if (D) guard logs; a few Log calls, such as in Init, Upgrade and
     * several native event cases, are unguarded and log regardless.
     */
    private static final boolean D = true;
    /**
     * Name handed to System.loadLibrary, which maps it to a platform file name such as libNAME.so
     * on Android.
     */
    private static final String LIB_NAME = "lgeuhealth";
    /**
     * The count of devices in the device list reported by the native layer.
     */
    private int mDevNum;
    /**
     * The count of measurement data.
     */
    private int mMsrDatNum;
    /**
     * The device id of the measurement data.
     */
    private int mMsrDevId;
    /**
     * The channel of the current connection.
     */
    private int mChannel;
    /**
     * Scratch device record that each CGetEventDevListDat call leaves its result in; no Java code
     * here assigns its fields, so the values come from the native side and are copied out before
     * the next call.
     */
    private UHealthJNIDev mDev;
    /**
     * Holds the details of the native event being handled; each CGetEvent call is followed by
     * reads of the matching sub-object such as enb_trp, disc_dev or reg_dev.
     */
    private UHealthJNIEvent mEvent;
    private UHealthJNILifegramEvent mLifegramEvent;
    /**
     * Scratch record for one CGetEventMeasureDat call; the same object is stored in every slot of
     * mEvent.msr.msr.dat, so its values are copied into a new UHealthMeasure before the next index
     * is fetched.
     */
    private UHealthJNIMsrDat mMsrDat;
    /**
     * Last device seen in a Bluetooth discover or connect event, as byte arrays with their
     * lengths; the register-stop teardown rebuilds name and address strings from it.
     */
    private UHealthJNIDevAddr mDevice;
    /**
     * Receive buffer and length filled by BT_RFC_Recv, BT_HDP_Recv and BT_BLE_Recv; those methods
     * return void, so the data is passed on only through this field.
     */
    private UHealthJNIPacket mPacket;
    /**
     * Device list cached from the database by DB_GetDevList and UnRegisterDev; RFC_DISCONNECT and
     * BLE_DISCONNECT read it to map a disconnected address to its stored id.
     */
    private UHealthDBDevice[] mDBdevList;
    /**
     * Working device record: DB_InsertDev writes it to the database and DB_GetDev replaces it with
     * the row read by id, or with null when none is found.
     */
    private UHealthDBDevice mDBdev;
    /**
     * Working personal-profile record shared by SetPsnProfileInfo, DB_InsertPsn, DB_GetPsn and
     * DB_GetDevList; its changed flags decide which settings SetPsnProfileInfo sends to the native
     * side.
     */
    private UHealthDBPersonal mDBpsn;
    /**
     * Source of the time that SYS_GetGMTTime stores.
     */
    private UHealthSys mSys;
    /**
     * Result slot for SYS_GetGMTTime, which stores the time here rather than returning it.
     */
    private UHealthSysGMT mGMTTime;
    /**
     * Scratch activity block that each CGetEventMeasureAMBlockDat call leaves its result in,
     * copied out at once like mMsrDat.
     */
    private UHealthJNIMsrBlockAM mAMBlock;
    /**
     * Context used for every broadcast and for starting the discoverable request.
     */
    private Context mContext;
    /**
     * Bluetooth helper that every BT_* method, Pair, Unpair and CheckPair delegate to.
     */
    private UHealthBluetooth mBluetooth;
    /**
     * Database for devices, personal profiles and settings, created from the constructor's
     * context.
     */
    private UHealthDB mDB;
    /**
     * Static channel of the last HDP_CONNECT; BT_HDP_Disconnect, BT_HDP_Recv and BT_HDP_Send use
     * it in place of their own chl argument, and being static it is shared by all instances.
     */
    private static int mTestChannel;
    /**
     * Static flag, 1 between Init and Deinit and 0 otherwise, the constructor also setting 0;
     * HDP_CONNECT only records mDevice, mChannel and the result while it is non-zero.
     */
    private static int mPlatformUseFlag;
    /**
     * Static flag set by HDP_DISABLE and cleared by HDP_ENABLE; while set, HDP_DISCONNECT returns
     * without calling CEventCallback.
     */
    private static boolean mIsDiable;
    /**
     * One of the STATE_* values; non-zero means an Alert, Get or Put is pending, and those methods
     * then return this value instead of starting a new request.
     */
    private int mPlatformState = STATE_NONE;
    /**
     * Set by RegisterDevStop and cleared by Init, Deinit, EnableTrp, RegisterDev, SyncDev and each
     * teardown path; while set, the next RFCOMM or HDP connect, or any send or receive event,
     * disconnects the channel and unregisters the device.
     */
    public boolean mIsRegStop;
    /**
     * Service name saved by DisableTrp because CDisableTrp only takes the transport;
     * BT_RFC_Disable and BT_BLE_Disable pass it to the Bluetooth helper.
     */
    private String mDsbSvc;
    /**
     * Passed to rfcommEnableService by BT_RFC_Enable; a REGISTER_DEV event with result 0 clears
     * it.
     */
    private boolean mIsANDReg;
    /**
     * UUID from the last BT_RFC_Enable or BT_BLE_Enable, reused by BT_RFC_Disable to enable the
     * service again.
     */
    private String mUUID;
    /**
     * Type and attribute of the last Alert sent; an Alert Res event that reports type 0 takes them
     * from here and resets both to 0.
     */
    private int alertType = 0;
    private int alertAttr = 0;
    /**
     * Becomes true after DB_GetDevList first pushes a stored profile with CSetPsnProfileInfo, so
     * that push happens at most once per instance.
     */
    private boolean mDBSet;
    /**
     * Scratch firmware entry that each CGetEventAuthFw call leaves its type and version in for the
     * Auth event loop.
     */
    private UHealthJNIEvAuthFW mAuthFW;

    static {
        // Runs once when the class is initialized, before any instance exists; if the library
        // cannot be loaded, class initialization fails and no native method can be used.
        System.loadLibrary(LIB_NAME);
    }

    /**
     * Wires this instance to the Bluetooth helper and creates the scratch objects that the native
     * getters and event handlers write into; after construction mDBdevList, mDsbSvc and mUUID are
     * still null.
     */
    public UHealthJNI(Context context, UHealthBluetooth bluetooth) {
        if (D) Log.d(T, "UHealthJNI::UHealthJNI");
        mContext = context;
        mBluetooth = bluetooth;
        mBluetooth.registerJNI(this);
        mDB = new UHealthDB(context);
        mDevice = new UHealthJNIDevAddr();
        mPacket = new UHealthJNIPacket();
        mChannel = 0;
        mEvent = new UHealthJNIEvent();
        mMsrDat = new UHealthJNIMsrDat();
        mMsrDevId = 0;
        mMsrDatNum = 0;
        mPlatformState = STATE_NONE;
        mLifegramEvent = new UHealthJNILifegramEvent();
        mDBdev = new UHealthDBDevice();
        mDBpsn = new UHealthDBPersonal();
        mDev = new UHealthJNIDev();
        mSys = new UHealthSys();
        mGMTTime = new UHealthSysGMT();
        mAMBlock = new UHealthJNIMsrBlockAM();
        // The two static flags are reset here, so constructing another instance also resets them
        // for any existing one.
        mPlatformUseFlag = 0;
        mIsDiable = false;
        mIsRegStop = false;
        mDsbSvc = null;
        mIsANDReg = false;
        mUUID = null;
        mAuthFW = new UHealthJNIEvAuthFW();
        mDBSet = false;
    }

    //****************************************************************
    // JNI Caller
      //****************************************************************
    public int Init(int prot, int communication) {
        // Marks the platform as in use before the native init, so HDP_CONNECT events are acted on
        // from now on; the CInit status is returned unchanged and mPlatformState is left as it is.
        Log.d(T, "UHealthJNI::Init-> prot: " + prot + ", communicaton: " + communication);
        mPlatformUseFlag = 1;
        mIsRegStop = false;
        return CInit(prot, communication);
    }

    /**
     * Clears the in-use flag and any pending register stop before the native teardown; after this,
     * HDP_CONNECT events forward only their code with result 0.
     */
    public int Deinit() {
        if (D) Log.d(T, "UHealthJNI::Deinit");
        mPlatformUseFlag = 0;
        mIsRegStop = false;
        return CDeinit();
    }

    /**
     * Returns 9 for a null service name without a native call; otherwise the name goes as bytes
     * with its byte count, e.g. "Svc" gives 3 bytes and length 3. getBytes uses the platform
     * default charset, UTF-8 on Android, so a non-ASCII character counts as several bytes.
     */
    public int EnableTrp(int trp, String svc_name) {
        int res = 0;
        if (svc_name == null) {
            res = 9;
        } else {
            if (D) Log.d(T, "UHealthJNI::EnableTrp-> trp: " + trp + ", svc_name: " + svc_name);
            byte [] b_svcname = svc_name.getBytes();
            int b_svcname_len = b_svcname.length;
            // A new enable cancels any pending register stop, so later connect events are not torn
            // down.
            mIsRegStop = false;
            res = CEnableTrp(trp, b_svcname, b_svcname_len);
        }
        return res;
    }
    /**
     * Returns 9 for a null name; otherwise only the transport goes to native, and the name is kept
     * in mDsbSvc for the later BT_RFC_Disable or BT_BLE_Disable call.
     */
    public int DisableTrp(int trp, String svc_name) {
        int res = 0;
        if (svc_name == null) {
            res = 9;
        } else {
            if (D) Log.d(T, "UHealthJNI::DisableTrp-> trp: " + trp + ", svc_name: " + svc_name);
            mDsbSvc = svc_name;
            res = CDisableTrp(trp);
        }
        return res;
    }

    /**
     * No argument checks; the native status is returned as is.
     */
    public int DiscoverDevBySpec(int trp, int spec) {
        if (D) Log.d(T, "UHealthJNI::DiscoverDevBySpec-> trp: " + trp + ", spec: " + spec);
        return CDiscoverDevBySpec(trp, spec);
    }

    /**
     * Returns 9 for a null address; otherwise the address bytes go with their count, e.g. a
     * 17-character colon-separated address gives 17 bytes.
     */
    public int DiscoverDevByAddr(int trp, String addr) {
        int res = 0;
        if (addr == null) {
            res = 9;
        } else {
            if (D) Log.d(T, "UHealthJNI::DiscoverDevByAddr-> addr: " + addr);
            byte [] b_addr = addr.getBytes();
            int b_addr_len = b_addr.length;
            res = CDiscoverDevByAddr(trp, b_addr, b_addr_len);
        }
        return res;
    }

    /**
     * Logs before checking, so null values still appear in the log; name and uuid must both be
     * non-null or 9 is returned without a native call.
     */
    public int DiscoverDevByName(int trp, String name, String uuid) {
        if (D) Log.d(T, "UHealthJNI::DiscoverDevByName-> name: " + name + ", uuid: " + uuid);
        if (name == null || uuid == null) {
            return 9;
        } else {
            byte [] b_name = name.getBytes();
            byte [] b_uuid = uuid.getBytes();
            int b_name_len = b_name.length;
            int b_uuid_len = b_uuid.length;
            return CDiscoverDevByName(trp, b_name, b_name_len, b_uuid, b_uuid_len);
        }
    }

    public int DiscoverDevStop(int trp) {
        if (D) Log.d(T, "UHealthJNI::DiscoverDevStop-> trp: " + trp);
        return CDiscoverDevStop(trp);
    }

    /**
     * Unpairs by device name, while Pair and CheckPair take an address; UnRegisterDev calls this
     * with the name it was given.
     */
    public void Unpair(String dev_name) {
        mBluetooth.unpairDevice(dev_name);
    }

    public void Pair(String dev_addr) {
        mBluetooth.pairDevice(dev_addr);
    }

    /**
     * Returns the helper's int result unchanged.
     */
    public int CheckPair(String dev_addr) {
        return mBluetooth.checkPair(dev_addr);
    }

    /**
     * Returns 2, not 9 as the other wrappers do, when name or addr is null; a null uuid or sec is
     * sent as an empty array with length 0, so only name and addr are required.
     */
    public int RegisterDev(int trp, int spec, String name, String addr, String uuid, String sec,
            int mode) {
        if (D) Log.d(T, "UHealthJNI::RegisterDev-> trp: " + trp + ", spec: " + spec +
                ", name: " + name);
        if (D) Log.d(T, "UHealthJNI::RegisterDev-> addr: " + addr + ", uuid: " + uuid +
                ", sec_len: " + (sec == null ? 0 : sec.length()) + ", mode: " + mode);
        int res = 0;
        if (name == null || addr == null) {
            res = 2;
        } else {
            byte[] b_name = name.getBytes();
            byte[] b_addr = addr.getBytes();
            byte[] b_sec = (sec == null) ? "".getBytes() : sec.getBytes();
            byte[] b_uuid = (uuid == null) ? "".getBytes() : uuid.getBytes();
            int b_name_len = b_name.length;
            int b_addr_len = b_addr.length;
            int b_key_len = b_sec.length;
            int b_uuid_len = b_uuid.length;

            // Starting a registration cancels any pending register stop.
            mIsRegStop = false;

            // The native status is returned directly; the res variable is only used on the null
            // path.
            return CRegisterDev(trp, spec, b_name, b_name_len, b_addr, b_addr_len,
                b_uuid, b_uuid_len, b_sec, b_key_len, mode);
        }
        return res;
    }

    /**
     * Unpairs by name first, even when the lookup below then fails. An empty addr is resolved from
     * the database by exact name match, first hit wins: with a list ["A", "B"] and name "B" the
     * address of entry 1 is used, and a name not in the list returns 9 without a native call.
     */
    public int UnRegisterDev(String name, String addr) {
        if (name == null || addr == null) {
            return 9;
        } else {
            if (D) Log.d(T, "UHealthJNI::UnRegisterDev-> name: " + name + ", addr: " + addr);
            Unpair(name);
            if (addr.length() == 0) {
                // Refreshes the shared mDBdevList cache as a side effect, which the disconnect
                // handlers later read.
                mDBdevList = mDB.getDeviceList();
                int num = mDBdevList.length;
                int idx = 0;
                for (idx = 0; idx < num; idx++) {
                    if (D) Log.d(T, "UHealthJNI::UnRegisterDev-> list[" +idx
                            + "] name: " + mDBdevList[idx].name + ", addr: " + mDBdevList[idx].addr);
                    if (name.equals(mDBdevList[idx].name)) {
                        addr = mDBdevList[idx].addr;
                        break;
                    }
                }
                // idx reaches num only when the loop ran to its end without break, which includes
                // the empty-list case.
                if (idx == num) {
                    return 9;
                }
            }
            byte[] b_name = name.getBytes();
            byte[] b_addr = addr.getBytes();
            int b_name_len = b_name.length;
            int b_addr_len = b_addr.length;
            return CUnRegisterDev(b_name, b_name_len, b_addr, b_addr_len);
        }
    }

    /**
     * Sets mIsRegStop before unregistering so that connect, send or receive events arriving later
     * still tear the link down; the UnRegisterDev result is ignored and the CRegisterDevStop
     * status is returned.
     */
    public int RegisterDevStop(String name, String addr) {
        if (name == null || addr == null) {
            return 9;
        } else {
            if (D) Log.d(T, "UHealthJNI::RegisterDevStop-> start");
            mIsRegStop = true;
            UnRegisterDev(name, addr);

            return CRegisterDevStop();
        }
    }

    /**
     * Same conversion as RegisterDev, but uuid is required here, null giving 9, and a null sec
     * becomes "" before logging so its length can be printed.
     */
    public int SyncDev(int trp, int spec, String name, String addr, String sec,
            String uuid, int mode) {
        if (name == null || addr == null || uuid == null) {
            return 9;
        } else {
            if (sec == null) sec = "";
            if (D) Log.d(T, "UHealthJNI::SyncDev-> trp: " + trp + ", spec: " + spec +
                ", name: " + name + ", addr: " + addr + ", uuid: " + uuid +
                ", sec_len: " + sec.length() + ", mode: " + mode);
            byte[] b_name = name.getBytes();
            byte[] b_addr = addr.getBytes();
            byte[] b_sec = sec.getBytes();
            byte[] b_uuid = uuid.getBytes();
            int b_name_len = b_name.length;
            int b_addr_len = b_addr.length;
            int b_key_len = b_sec.length;
            int b_uuid_len = b_uuid.length;
            mIsRegStop = false;

            return CSyncDev(trp, spec, b_name, b_name_len, b_addr, b_addr_len,
                b_uuid, b_uuid_len, b_sec, b_key_len, mode);
        }
    }

    /**
     * Returns the native status without touching mIsRegStop or mPlatformState.
     */
    public int SyncDevStop() {
        if (D) Log.d(T, "UHealthJNI::SyncDevStop-> start");
        return CSyncDevStop();
    }

    /**
     * name_len and id_len come from the caller and go unchanged with the encoded arrays, so they
     * must equal the byte counts from getBytes, not the character counts; e.g. a two-character
     * name with one two-byte UTF-8 character needs name_len 3.
     */
    public int SetPsnInfo(String name, int name_len, String id, int id_len, int age,
            int gen, int hgt, int wgt) {
        if (name == null || id == null) {
            return 9;
        } else {
            if (D) Log.d(T, "UHealthJNI::SetPsnInfo-> name: " + name + ", name_len: " + name_len +
                ", id: " + id + ", id_len: " + id_len + ", age: " + age + ", gen: " + gen +
                    ", hgt: " + hgt + ", wgt: " + wgt);
            byte[] name_p = name.getBytes();
            byte[] id_p = id.getBytes();
            return CSetPsnInfo(name_p, name_len, id_p, id_len, age, gen, hgt, wgt);
        }
    }

    /**
     * Validates, stores the profile, then sends only the settings whose changed flag is set in the
     * record returned by copyPsn, one native call per setting. A flag is cleared only when its
     * call returns 0, so failed settings stay marked for a later call. After validation the method
     * returns 0 whatever the native calls return; 9 comes only from a null name or id or more than
     * 4 firmware entries.
     */
    public int SetPsnProfileInfo(UHealthAction.UHealthActionSetProfileInfo psn) {

        // at most 4 firmware entries are supported
        if (psn.name == null || psn.id == null || psn.firmwareTypeCnt > 4) {
            return 9;
        }
        else {
            if (D) Log.d(T, "UHealthJNI::SetPsnProfileInfo-> name: " + psn.name + ", name_len: "
                    + psn.name.length() + ", id: " + psn.id + ", id_len: " + psn.id_len
                    + ", age: " + psn.age + ", gen: " + psn.gen + ", hgt: " + psn.hgt
                    + ", wgt: " + psn.wgt + ", birth: " + psn.byear + "-" + psn.bmon
                    + "-" + psn.bday );

            if (D) Log.d(T, "UHealthJNI::SetPsnProfileInfo-> step_len: " + psn.step_len
                    + ", fat_wgt: " + psn.fat_wgt + ", unit: " + psn.unit + ", lang: " + psn.lang
                    + ", sync_period: " + psn.sync_period + ", sleep_tm: " + psn.stm_hour + ":"
                    + psn.stm_min + ", wake_tm: " + psn.wtm_hour + ":" + psn.wtm_min);

            if (D) Log.d(T, "UHealthJNI::SetPsnProfileInfo-> musicControl: " + psn.musicControl
                    + ", activeFeedback: " + psn.activeFeedback
                    + ", displayDuration: " + psn.displayDuration
                    + ", timeSystem: " + psn.timeSystem + ", viewDate: " + psn.viewDate
                    + ", initialScreen: " + psn.initialScreen
                    + ", gestureDisplayOn: " +  psn.gestureDisplayOn
                    + ", gestureMoveOn: " +  psn.gestureMoveOn
                    + ", HRDisplayOn: " + psn.HRDisplayOn);
            if (D) Log.d(T, "UHealthJNI::SetPsnProfileInfo-> firmwareTypeCnt: "
                    + psn.firmwareTypeCnt);
            // Logs all 4 firmware slots regardless of firmwareTypeCnt, so both firmware arrays
            // must hold at least 4 entries.
            for(int idx =0; idx < 4; idx++) {
                if (D) Log.d(T, "UHealthJNI::SetPsnProfileInfo->[" + idx + "] firmwareVersion: "
                        + psn.firmwareVersion[idx] + ", firmwareType: " + psn.firmwareType[idx]);
            }
            if (D) Log.d(T, "UHealthJNI::SetPsnProfileInfo-> checkDispSpeed: "
                    + psn.checkDispSpeed + ", checkDispPace: " + psn.checkDispPace);

            if (D) Log.d(T, "UHealthJNI::SetPsnProfileInfo-> alarmCnt: " + psn.alarmCnt);
            // Logs 5 alarm slots regardless of alarmCnt, so each alarm array must hold at least 5
            // entries.
            for(int idx =0; idx < 5; idx++) {
                if (D) Log.d(T, "UHealthJNI::SetPsnProfileInfo-> alarm: ["
                        + idx + "]" + psn.alarmHour[idx] + " : "
                        + psn.alarmMin[idx] + "/ enable - " + psn.alarmEnable[idx]
                        + ", snooze - " + psn.alarmSnoozeDur[idx]);
            }
            // copyPsn builds the database record, including the changed flags read below; the
            // record is saved before any native call, so the database holds the new values even if
            // sending fails.
            mDBpsn = mDB.copyPsn(psn);
            mDB.insertPsnInfo(mDBpsn);

            // 19 changed-flags of the personal info, one per setting below
            for(int idx =0; idx < 19; idx++) {
                if(mDBpsn.getChanged(idx)) {
                    if (D) Log.d(T, "UHealthJNI::SetPsnProfileInfo-> ["
                            + idx + "] changed");
                    // -1 stands for no call made; each case overwrites it with the native status,
                    // and only 0 clears the flag.
                    int result = -1;
                    switch(idx) {
                        case 0 : // id
                            {
                                byte[] id_p = psn.id.getBytes();
                                // id_len comes from the caller's object, not from id_p.length.
                                result = CSetPsnId(id_p, psn.id_len);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 1 : // body info
                            {
                                // Sends the goal together with height and weight.
                                result = CSetPsnBodyInfo(psn.hgt, psn.wgt, psn.goal);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 2 : // birth
                            {
                                // Sends gender, birth year and month; bday is logged above but not
                                // sent.
                                result = CSetPsnBirth(psn.gen, psn.byear, psn.bmon);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 3 : // unit
                            {
                                result = CSetPsnUnit(psn.unit);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 4 : // language
                            {
                                // lang must be non-null when this flag is set; only the bytes are
                                // sent, with no length.
                                byte[] lang_p = psn.lang.getBytes();
                                result = CSetPsnLang(lang_p);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 5 : // sync period
                            {
                                result = CSetPsnSyncPeriod(psn.sync_period);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 6 : // sleep time
                            {
                                result = CSetPsnSleepTime(psn.stm_hour, psn.stm_min);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 7 : // wake-up time
                            {
                                result = CSetPsnWakeUpTime(psn.wtm_hour, psn.wtm_min);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 8 : // music control
                            {
                                result = CSetPsnMusicControl(psn.musicControl);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 9 : // display duration
                            {
                                result = CSetPsnDisplayDur(psn.displayDuration);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 10 : // time system
                            {
                                result = CSetPsnTimeSystem(psn.timeSystem);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }

                        case 11 : // initial screen
                            {
                                result = CSetPsnInitalScreen(psn.initialScreen);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 12 : // gesture display on
                            {
                                result = CSetPsnGestDisplayOn(psn.gestureDisplayOn);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 13 : // HR display on
                            {
                                result = CSetPsnHROn(psn.HRDisplayOn);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 14 : // firmware
                            {
                                // The count call's status is overwritten by the per-entry calls,
                                // so it never decides the flag. The flag clears if any entry call
                                // returns 0; with a count of 0 no entry is sent and the flag stays
                                // set.
                                result = CSetPsnFirmwareCnt(psn.firmwareTypeCnt);
                                for (int iidx = 0 ; iidx < psn.firmwareTypeCnt; iidx++) {
                                    result = CSetPsnFirmware(iidx, psn.firmwareType[iidx],
                                            psn.firmwareVersion[iidx]);
                                    if(result == 0) {
                                        mDBpsn.setChanged(idx, false);
                                    }
                                }
                                break;
                            }
                        case 15 : // display speed
                            {
                                result = CSetPsnDispSpeed(psn.checkDispSpeed);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 16 : // display pace
                            {
                                result = CSetPsnDispPace(psn.checkDispPace);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                        case 17 : // alarm
                            {
                                // Same pattern as the firmware case: the count status is
                                // overwritten and any successful alarm entry clears the flag;
                                // alarmCnt is not range-checked, so the alarm arrays must be at
                                // least alarmCnt long.
                                result = CSetPsnAlarmCnt(psn.alarmCnt);
                                for (int iidx = 0 ; iidx < psn.alarmCnt; iidx++) {
                                    result = CSetPsnAlarm(iidx, psn.alarmHour[iidx],
                                            psn.alarmMin[iidx], psn.alarmEnable[iidx],
                                            psn.alarmSnoozeDur[iidx]);
                                    if(result == 0) {
                                        mDBpsn.setChanged(idx, false);
                                    }
                                }
                                break;
                            }
                        case 18 : // active feedback
                            {
                                result = CSetPsnActiveFeedback(psn.activeFeedback);
                                if(result == 0) {
                                    mDBpsn.setChanged(idx, false);
                                }
                                break;
                            }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Logs before validating, so rejected requests still appear in the log. Traced through the
     * check, (2, 0) and (3, 5) reach CSendResponse, while (3, 0), (3, 14) and (1, 0) return 9.
     */
    public int SendResponse (UHealthAction.UHealthActionReqSendResponse send) {
        if (D) Log.d(T, "UHealthJNI::UHealthActionReqSendResponse-> send response: "
                + send.response + ", reason: " + send.rejectReason);
        // response must be 2 or 3; response 3 needs a reject reason in 1..13
        if ((send.response != 2 &&
                send.response != 3)  ||
                (send.response == 3 &&
                (send.rejectReason == 0 ||
                        send.rejectReason > 13))) {
            return 9;
        } else {
            return CSendResponse(send.response, send.rejectReason);
        }
    }
    /**
     * Returns the state that was pending and forces it back to STATE_NONE, which unblocks Alert,
     * Get and Put even if their result event never came; e.g. after an unanswered Get it returns
     * 19 and the next Get is accepted.
     */
    public int ResetDefenseLogic() {
        int res = mPlatformState;
        if (D) Log.d(T, "UHealthJNI::ResetDefenseLogic-> mPlatformState" + mPlatformState);
        mPlatformState = STATE_NONE;
        return res;
    }
    /**
     * This and the query wrappers below pass their arguments straight to native and return its
     * status, with no checks.
     */
    public int GetMsrAccum(int id, int spec) {
        if (D) Log.d(T, "UHealthJNI::GetMsrAccum-> id: " + id + ", spec: " + spec);
        return CGetMsrAccum(id, spec);
    }
    public int GetMsrReal(int id) {
        if (D) Log.d(T, "UHealthJNI::GetMsrReal-> id: " + id);
        return CGetMsrReal(id);
    }
    public int GetMsrUnit(int id) {
        if (D) Log.d(T, "UHealthJNI::GetMsrUnit-> id: " + id);
        return CGetMsrUnit(id);
    }
    public int GetDevSpec(int id) {
        if (D) Log.d(T, "UHealthJNI::GetDevSpec-> id: " + id);
        return CGetDevSpec(id);
    }
    public int GetDevInfo(int id) {
        if (D) Log.d(T, "UHealthJNI::GetDevInfo-> id: " + id);
        return CGetDevInfo(id);
    }
    public int GetDevList() {
        if (D) Log.d(T, "UHealthJNI::GetDevList");
        return CGetDevList();
    }

    /**
     * Accepts type 1 to 8 and attr 1 to 7; anything else, or a null alert, returns 9. While
     * another request is pending the current state, 18 to 22, is returned instead and nothing is
     * sent.
     */
    public int Alert(UHealthAction.UHealthActionReqAlert alert) {
        int result = 9;
        if (alert != null && alert.type != 0
                && alert.type <= 8
                && alert.attr != 0
                && alert.attr <= 7) {
            if(mPlatformState != STATE_NONE) {
                result = mPlatformState;
            }
            else {
                // Types 6 and 8 get their own states because they are cleared differently: by an
                // Alert event of type 6 or 8 or by a failed Alert Res, while other types are
                // cleared by any Alert Res. E.g. Alert with type 6 and attr 1 sets 21, and a Get
                // made before it clears returns 21.
                if(alert.type == 6) {
                    mPlatformState = STATE_UPGRADING;
                }
                else if(alert.type == 8) {
                    mPlatformState = STATE_MANUAL_DATA_SYNCING;
                }
                else{
                    mPlatformState = STATE_ALERTING;
                }
                if (D) Log.d(T, "UHealthJNI::UHealthActionReqAlert-> alert Type: "
                        + String.valueOf(alert.type) + ", alert Attr: "
                        + String.valueOf(alert.attr));
                // Kept so an Alert Res that reports type 0 can still say which alert it answers.
                this.alertType = alert.type;
                this.alertAttr = alert.attr;
                if (D) Log.d(T, "UHealthJNI::UHealthActionReqAlert-> "
                        + "message: " + alert.message
                        + ", message len: " + String.valueOf(alert.messageLen));

                // The state stays set even if CAlert returns an error, until a result event, a BLE
                // connect or disconnect, or ResetDefenseLogic clears it.
                result = CAlert(alert.type, alert.attr, alert.message, alert.messageLen);
            }
            return result;
        } else
            return result;
    }

    /**
     * A null request returns 9, a pending request returns its state, and otherwise the state
     * becomes STATE_GETTING, 19, before the native call; it is cleared by a measurement record of
     * data type 8 or by a Get Res with a non-zero result.
     */
    public int Get(UHealthAction.UHealthActionReqGet get) {
        if (get == null) {
            return 9;
        }
        else if (mPlatformState != STATE_NONE) {
            return mPlatformState;
        }
        else {
            mPlatformState = STATE_GETTING;

            if (D) Log.d(T, "UHealthJNI::UHealthActionReqGet-> , devType: "
                    + String.valueOf(get.devType) +
                    "fieldId: " + String.valueOf(get.fieldId));

            return CGet(get.devType, get.fieldId);
        }
    }

    /**
     * Needs a non-null request with non-null data, else 9; unlike Alert, Get and Put it neither
     * checks nor sets mPlatformState, so it can run while another request is pending.
     */
    public int Upgrade(UHealthAction.UHealthActionReqUpgrade upgrade) {
        if (upgrade != null && upgrade.data!= null) {
            Log.i(T, "devType: " + upgrade.devType + ", firmType: " + upgrade.firmType
                    + ", firmVers: " + upgrade.firmVers + ", pageNum: " + upgrade.pageNum
                    + ", reqDatType: " + upgrade.reqDatType);
            if (D) Log.d(T, "UHealthJNI::UHealthActionReqUpgrade-> "
                    + "message: " + upgrade.data
                    + ", message len: " + String.valueOf(upgrade.dataLen));

            return CUpgrade(upgrade.devType, upgrade.firmType, upgrade.firmVers,
                    upgrade.pageNum, upgrade.reqDatType, upgrade.data, upgrade.dataLen);
        }
        return 9;
    }

    /**
     * Needs a non-null request and message, else 9; otherwise works like Get but with
     * STATE_PUTTING, 20, which a Put Res event clears whatever its result.
     */
    public int Put(UHealthAction.UHealthActionReqPut put) {
        if (put != null && put.message != null) {
            if (mPlatformState != STATE_NONE) {
                return mPlatformState;
            }
            else {
                mPlatformState = STATE_PUTTING;
                if (D) Log.d(T, "UHealthJNI::UHealthActionReqPut-> devType: "
                        + String.valueOf(put.devType)
                        + ", fieldId: " + String.valueOf(put.fieldId));
                if (D) Log.d(T, "UHealthJNI::UHealthActionReqPut-> "
                        + "message: " + put.message
                        + ", message len: " + String.valueOf(put.messageLen));
                return CPut(put.devType, put.fieldId, put.message, put.messageLen);
            }
        }
        return 9;
    }


    //****************************************************************
    // Callback
      //****************************************************************

    //Callback caller
    public void eventCallbackByBluetooth(int ev, Object obj) {
        // Turns one Bluetooth event into an (event, result) pair for CEventCallback. obj must be
        // of the UHealthAction class expected for ev, since each case casts it. The result starts
        // at 0 and keeps that value for send and receive events; a few HDP branches return early,
        // and then the native side hears nothing of the event.
        if (D) Log.d(T, "UHealthJNI::eventCallbackByBluetooth-> ev: " + ev);
        int bt_ev = ev;
        int bt_ev_res = 0;
        UHealthAction.UHealthActionResDiscoverDev discover;
        UHealthAction.UHealthActionResDiscoverDevStop discoverStop;
        UHealthAction.UHealthActionResRegisterDev reg;
        UHealthAction.UHealthActionResEnableTrp enb;
        UHealthAction.UHealthActionResDisableTrp disb;
        UHealthAction.UHealthActionEvConnectDev con;
        UHealthAction.UHealthActionEvDisconnectDev discon;

        // Events without a case still reach CEventCallback with result 0.
        switch(ev) {
        case DISCOVER:
        {
            discover = (UHealthAction.UHealthActionResDiscoverDev)obj;
            // Copies name, addr and uuid as bytes with their lengths; all three must be non-null
            // in the event.
            mDevice.name = discover.name.getBytes();
            mDevice.addr = discover.addr.getBytes();
            mDevice.uuid = discover.uuid.getBytes();
            mDevice.name_len = mDevice.name.length;
            mDevice.addr_len = mDevice.addr.length;
            mDevice.uuid_len = mDevice.uuid.length;
            if (D) Log.d(T, "UHealthJNI::eventCallbackByBluetooth-> Discover "
                    + "(name: " + mDevice.name.toString() + ", name_len: "
                    + mDevice.name_len+")");
            if (D) Log.d(T, "UHealthJNI::eventCallbackByBluetooth-> Discover "
                    + "(uuid: " + mDevice.uuid.toString() + ", uuid_len: "
                    + mDevice.uuid_len+")");
            bt_ev_res = discover.res;
            break;
        }
        case DISCOVER_STOP:
        {
            discoverStop = (UHealthAction.UHealthActionResDiscoverDevStop)obj;
            bt_ev_res = discoverStop.res;
            break;
        }
        case REGISTER:
        {
            reg = (UHealthAction.UHealthActionResRegisterDev)obj;
            bt_ev_res = reg.res;
            break;
        }
        case RFC_ENABLE:
        {
            enb = (UHealthAction.UHealthActionResEnableTrp)obj;
            bt_ev_res = enb.res;
            break;
        }
        case RFC_DISABLE:
        {
            disb = (UHealthAction.UHealthActionResDisableTrp)obj;
            bt_ev_res = disb.res;
            break;
        }
        case RFC_CONNECT:
        {
            con = (UHealthAction.UHealthActionEvConnectDev)obj;
            mDevice.name = con.name.getBytes();
            mDevice.addr = con.addr.getBytes();
            mDevice.uuid = con.uuid.getBytes();
            mDevice.name_len = mDevice.name.length;
            mDevice.addr_len = mDevice.addr.length;
            mDevice.uuid_len = mDevice.uuid.length;
            // This channel is the one later RFC_SEND and RFC_RECV teardowns disconnect.
            mChannel = con.chl;
            // A pending register stop drops the new connection at once and unregisters the device;
            // the result stays 0 and the flag is cleared, so only this first event is affected.
            if (mIsRegStop) {
                mBluetooth.rfcommDisconnect(con.chl);
                UnRegisterDev(new String(mDevice.name), new String(mDevice.addr));
                mIsRegStop = false;
            }
            else bt_ev_res = con.res;
            break;
        }
        case RFC_DISCONNECT:
        {
            discon = (UHealthAction.UHealthActionEvDisconnectDev)obj;
            bt_ev_res = discon.res;
            //opened channel close
            mBluetooth.rfcommDisconnect();
            // Looks up the stored id by address in mDBdevList, so DB_GetDevList or UnRegisterDev
            // must have filled the cache first; the last matching entry wins and 0 stays when none
            // matches. The event object itself is then broadcast carrying that id.
            discon = (UHealthAction.UHealthActionEvDisconnectDev)obj;
            discon.id = 0;
            for (int i = 0; i< mDBdevList.length; i++) {
                if(discon.addr.equals(mDBdevList[i].addr)) {
                    discon.id = mDBdevList[i].id;
                }
            }
            // RFCOMM disconnects are broadcast from here, while the native DISCONNECT_DEV case
            // builds a similar intent without sending it.
            Intent send_intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_DISCONNECT_DEV");
            send_intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_DISCONNECT_DEV", discon);
            mContext.sendBroadcast(send_intent);
            break;
        }
        case RFC_SEND:
        {
            // Same teardown as in RFC_CONNECT, using mChannel and the mDevice name and address
            // saved at connect time; the event is still forwarded with result 0.
            if (mIsRegStop) {
                mBluetooth.rfcommDisconnect(mChannel);
                UnRegisterDev(new String(mDevice.name), new String(mDevice.addr));
                mIsRegStop = false;
            }
            bt_ev_res = 0;
            break;
        }
        case RFC_RECV:
        {
            if (mIsRegStop) {
                mBluetooth.rfcommDisconnect(mChannel);
                UnRegisterDev(new String(mDevice.name), new String(mDevice.addr));
                mIsRegStop = false;
            }
            bt_ev_res = 0;
            break;
        }
        case HDP_ENABLE:
        {
            if (D) Log.d(T, "UHealthJNI::eventCallbackByBluetooth " +
                    "-> UHealthJNI.HDP_ENABLE-> ev: " + ev);
            enb = (UHealthAction.UHealthActionResEnableTrp)obj;
            bt_ev_res = enb.res;
            // Clearing mIsDiable lets later HDP_DISCONNECT events reach the native side again.
            mIsDiable = false;
            if(mPlatformUseFlag != 0) {
                bt_ev_res = enb.res;
            }
            break;
        }
        case HDP_DISABLE:
        {
            if (D) Log.d(T, "UHealthJNI::eventCallbackByBluetooth " +
                    "-> UHealthJNI.HDP_DISABLE -> ev: " + ev);
            disb = (UHealthAction.UHealthActionResDisableTrp)obj;
            bt_ev_res = disb.res;
            // While set, HDP_DISCONNECT events are swallowed until the next HDP_ENABLE.
            mIsDiable = true;

            if(mPlatformUseFlag != 0) {
                if (D) Log.d(T, "UHealthJNI::eventCallbackByBluetooth-> res: " + bt_ev_res);
            }
            break;
        }
        case HDP_CONNECT:
        {
            if (D) Log.d(T, "UHealthJNI::eventCallbackByBluetooth " +
                    "-> UHealthJNI.HDP_CONNECT-> ev: " + ev);
            UHealthAction.UHealthActionEvConnectDev hdp_con = (UHealthAction.UHealthActionEvConnectDev)obj;
            // Saved even when the connection is torn down right after, since the BT_HDP_* calls
            // always use this channel.
            mTestChannel = hdp_con.chl;
            // Returns without CEventCallback, so the native side does not learn of this
            // connection.
            if (mIsRegStop) {
                mBluetooth.hdpDisconnect(hdp_con.chl);
                UnRegisterDev(hdp_con.name, hdp_con.addr);
                mIsRegStop = false;
                return;
            }

            // Without Init the device and channel are not recorded and the event goes on with
            // result 0; mDevice.uuid is left unchanged in both cases.
            if(mPlatformUseFlag != 0) {
                mDevice.name = hdp_con.name.getBytes();
                mDevice.addr = hdp_con.addr.getBytes();
                mDevice.name_len = mDevice.name.length;
                mDevice.addr_len = mDevice.addr.length;
                mChannel = hdp_con.chl;
                bt_ev_res = hdp_con.res;
            }
            break;
        }
        case HDP_DISCONNECT:
        {
            if (D) Log.d(T, "UHealthJNI::eventCallbackByBluetooth " +
                    "-> UHealthJNI.HDP_DISCONNECT-> ev: " + ev);
            discon = (UHealthAction.UHealthActionEvDisconnectDev)obj;
            bt_ev_res = discon.res;
            if(mPlatformUseFlag != 0) {
                if (D) Log.d(T, "UHealthJNI::eventCallbackByBluetooth-> res: " + bt_ev_res);
            }
            // Returns before CEventCallback while the HDP service is disabled, so a disconnect
            // following a disable is not reported.
            if(mIsDiable)
                return;
            break;
        }
        case HDP_SEND:
        {
            if (D) Log.d(T, "UHealthJNI::eventCallbackByBluetooth " +
                    "-> UHealthJNI.HDP_SEND-> ev: " + ev);
            // Unlike the RFCOMM and BLE variants, the HDP teardown returns without forwarding the
            // event.
            if (mIsRegStop) {
                mBluetooth.hdpDisconnect(mChannel);
                UnRegisterDev(new String(mDevice.name), new String(mDevice.addr));
                mIsRegStop = false;
                return;
            }
            bt_ev_res = 0;
            break;
        }
        case HDP_RECV:
        {
            if (D) Log.d(T, "UHealthJNI::eventCallbackByBluetooth " +
                    "-> UHealthJNI.HDP_RECV-> ev: " + ev);
            if (mIsRegStop) {
                mBluetooth.hdpDisconnect(mChannel);
                UnRegisterDev(new String(mDevice.name), new String(mDevice.addr));
                mIsRegStop = false;
                return;
            }
            bt_ev_res = 0;
            if(mPlatformUseFlag != 0) {
                if (D) Log.d(T, "UHealthJNI::eventCallbackByBluetooth-> res: " + bt_ev_res);
            }
            break;
        }
        case BLE_ENABLE:
        {
            enb = (UHealthAction.UHealthActionResEnableTrp)obj;
            bt_ev_res = enb.res;
            break;
        }
        case BLE_DISABLE:
        {
            disb = (UHealthAction.UHealthActionResDisableTrp)obj;
            bt_ev_res = disb.res;
            break;
        }
        case BLE_CONNECT:
        {
            con = (UHealthAction.UHealthActionEvConnectDev)obj;
            mDevice.name = con.name.getBytes();
            mDevice.addr = con.addr.getBytes();
            mDevice.uuid = con.uuid.getBytes();
            mDevice.name_len = mDevice.name.length;
            mDevice.addr_len = mDevice.addr.length;
            mDevice.uuid_len = mDevice.uuid.length;
            mChannel = con.chl;
            // A new BLE connection clears any pending Alert, Get or Put state, 0 being STATE_NONE.
            mPlatformState = 0;
            bt_ev_res = con.res;
            break;
        }
        case BLE_DISCONNECT:
        {
            bt_ev_res = ((UHealthAction.UHealthActionEvDisconnectDev)obj).res;
            //opened channel close
            mBluetooth.bleDisconnect();
            // Same id lookup and broadcast as RFC_DISCONNECT, after closing the BLE link; the
            // state reset below also unblocks pending requests.
            discon = (UHealthAction.UHealthActionEvDisconnectDev)obj;
            discon.id = 0;
            for (int i = 0; i< mDBdevList.length; i++) {
                if(discon.addr.equals(mDBdevList[i].addr)) {
                    discon.id = mDBdevList[i].id;
                }
            }
            mPlatformState = 0;

            Intent send_intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_DISCONNECT_DEV");
            send_intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_DISCONNECT_DEV", discon);
            mContext.sendBroadcast(send_intent);
            break;
        }
        case BLE_SEND:
        {
            // Disconnects mChannel over BLE, unregisters from mDevice and still forwards result 0.
            if (mIsRegStop) {
                mBluetooth.bleDisconnect(mChannel);
                UnRegisterDev(new String(mDevice.name), new String(mDevice.addr));
                mIsRegStop = false;
            }
            bt_ev_res = 0;
            break;
        }
        case BLE_RECV:
        {
            if (mIsRegStop) {
                mBluetooth.bleDisconnect(mChannel);
                UnRegisterDev(new String(mDevice.name), new String(mDevice.addr));
                mIsRegStop = false;
            }
            bt_ev_res = 0;
            break;
        }
        default:
        {
            break;
        }
        }
        // ev indexes JNI_EV_NAME, which has entries 0 to 22, and bt_ev_res indexes
        // UHealthAction.RES_STR, so both must be in range for this log line, which always runs.
        if (D) Log.d(T, "UHealthJNI::eventCallbackByBluetooth-> ev: " + ev
                + "-" + JNI_EV_NAME[ev] + " res: " + UHealthAction.RES_STR[bt_ev_res]);
        // Each path reaching here forwards exactly one pair, e.g. BLE_CONNECT, 19, with the
        // connect result.
        CEventCallback(bt_ev, bt_ev_res);
    }

    /**
     * Turns one native event code into a broadcast intent. Most codes first call the matching
     * CGetEvent method, then read the details from mEvent or the scratch fields, which no Java
     * code here fills, build a UHealthAction object and put it in an intent whose action and extra
     * key are the same string. Codes 9 to 12, 16 and 17 broadcast nothing, and unknown codes are
     * logged as errors.
     */
    public void eventCallbackbyCLib(int ev, int res) {
        // ev indexes JNI_CLIB_EV_NAME, 0 to 34, in this log line, which runs before the switch, so
        // a code above 34 throws here rather than reaching the default case.
        if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> ev: "
                + JNI_CLIB_EV_NAME[ev] + ": " + ev + ", res: " + res);

        // Holds the status of the last native getter and is only logged at the end.
        int cres = 0;
        UHealthAction.UHealthActionResInit init;
        UHealthAction.UHealthActionResEnableTrp enb;
        UHealthAction.UHealthActionResDisableTrp disb;
        UHealthAction.UHealthActionEvConnectDev con;
        UHealthAction.UHealthActionEvDisconnectDev discon;
        UHealthAction.UHealthActionResDiscoverDev disc;
        UHealthAction.UHealthActionResDiscoverDevStop stop;
        UHealthAction.UHealthActionResRegisterDev reg;

        UHealthAction.UHealthDevice[] devList;

        UHealthAction.UHealthActionEvMeasureLatest msr_latest;
        UHealthAction.UHealthActionEvMeasureAccum msr_accum;
        UHealthAction.UHealthActionEvMeasureAccumLast msr_accum_last;
        UHealthAction.UHealthMeasure[] msr;
        UHealthAction.UHealthActionEvGetDevList list;

        UHealthAction.UHealthActionEvAlert alert;
        UHealthAction.UHealthActionEvAlertRes alertRes;
        UHealthAction.UHealthActionEvGetRes getRes;
        UHealthAction.UHealthActionEvPutRes putRes;
        UHealthAction.UHealthActionEvAuth auth;
        UHealthAction.UHealthActionEvReqUpgrade reqUpgrade;
        UHealthAction.UHealthActionEvUpgradeRes upgradeRes;

        UHealthAction.UHealthActionEvSyncDev syncDev;
        UHealthAction.UHealthActionEvSyncDevStop syncDevStop;

        Intent intent = null;
        Intent disconnectIntent = null;

        switch(ev) {
        case 1: // INIT
        {
            init = new UHealthAction.UHealthActionResInit();
            // INIT has no native getter; the result is always reported as 0, whatever res holds.
            init.res = 0;
            intent = new Intent("com.lge.uhealth.FITNESSBAND.RES_INIT");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.RES_INIT", init);
            break;
        }

        case 2: // ENABLE_TRP
        {
            cres = CGetEventEnableTrp();
            enb = new UHealthAction.UHealthActionResEnableTrp();
            // The result comes from mEvent.res rather than res; the cases differ in which one they
            // use, so that choice matters when editing a case.
            enb.res = mEvent.res;
            enb.trp = mEvent.enb_trp.trp;
            enb.prot = mEvent.enb_trp.prot;
            enb.svc_name = mEvent.enb_trp.svc_name;
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> trp: "
                    + enb.trp + ", prot: " + enb.prot);
            intent = new Intent("com.lge.uhealth.FITNESSBAND.RES_ENABLE_TRP");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.RES_ENABLE_TRP", enb);
            break;
        }

        case 3: // DISABLE_TRP
        {
            cres = CGetEventDisableTrp();
            disb = new UHealthAction.UHealthActionResDisableTrp();
            // Here the passed res is used and the transport is always reported as 1; mEvent is not
            // read after CGetEventDisableTrp.
            disb.res = res;
            disb.trp = 1;
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> trp: " + disb.trp);
            intent = new Intent("com.lge.uhealth.FITNESSBAND.RES_DISABLE_TRP");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.RES_DISABLE_TRP", disb);
            break;
        }

        case 4: // DISCOVER_DEV
        {
            // Reads mEvent.disc_dev after the getter, with the result from mEvent.res.
            cres = CGetEventDiscoverDev();
            disc = new UHealthAction.UHealthActionResDiscoverDev();
            disc.res = mEvent.res;
            disc.trp = mEvent.disc_dev.trp;
            disc.name = mEvent.disc_dev.name;
            disc.addr = mEvent.disc_dev.addr;
            disc.uuid = mEvent.disc_dev.uuid;
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> trp: " + disc.trp
                    + ", dev_name: " + disc.name +"(" + disc.addr + ")");
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> uuid: " + disc.uuid);
            intent = new Intent("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV", disc);
            break;
        }

        case 5: // DISCOVER_DEV_STOP
        {
            cres = CGetEventDiscoverDevStop();
            stop = new UHealthAction.UHealthActionResDiscoverDevStop();
            stop.res = mEvent.res;
            stop.trp = mEvent.disc_dev_stop.trp;
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> trp: " + stop.trp);
            intent = new Intent("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV_STOP");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV_STOP", stop);
            break;
        }

        case 6: // REGISTER_DEV
        {
            cres = CGetEventRegisterDev();
            reg = new UHealthAction.UHealthActionResRegisterDev();
            // Result from the passed res; the device fields come from mEvent.reg_dev after
            // CGetEventRegisterDev.
            reg.res = res;
            reg.dev.name = mEvent.reg_dev.dev.name;
            reg.dev.uuid = mEvent.reg_dev.dev.uuid;
            reg.dev.addr = mEvent.reg_dev.dev.addr;
                        reg.dev.mod = mEvent.reg_dev.dev.mod;
            reg.dev.sys = mEvent.reg_dev.dev.sys;
            reg.dev.srl = mEvent.reg_dev.dev.srl;
            reg.dev.id = mEvent.reg_dev.dev.id;
            reg.dev.sync = mEvent.reg_dev.dev.sync;
            reg.dev.trp = mEvent.reg_dev.dev.trp;
            reg.dev.prot = mEvent.reg_dev.dev.prot;
            reg.dev.sec = mEvent.reg_dev.dev.sec;
            reg.dev.reg = mEvent.reg_dev.dev.reg;
            reg.dev.spec = mEvent.reg_dev.dev.spec;
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> dev_name: "
                    + reg.dev.name);
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> dev_addr: " + reg.dev.addr);
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> dev_mod: " + reg.dev.mod
                    + ", dev_sys: " + reg.dev.sys + ", dev_srl : " + reg.dev.srl);
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> dev_id: " + reg.dev.id
                    + ", dev_sync: " + reg.dev.sync + ", dev_trp: " + reg.dev.trp
                    + ", dev_prot: " + reg.dev.prot);
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> dev_sec: " + reg.dev.sec
                    + ", dev_reg: " + reg.dev.reg + ", dev_spec: " + reg.dev.spec);
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> res: " + reg.res);
            intent = new Intent("com.lge.uhealth.FITNESSBAND.RES_REGISTER_DEV");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.RES_REGISTER_DEV", reg);
            // A successful registration clears mIsANDReg, which BT_RFC_Enable passes to the
            // Bluetooth helper.
            if(res == 0) {
                mIsANDReg = false;
            }
            break;
        }
        case 7: // CONNECT_DEV
        {
            cres = CGetEventConnectDev();
            con = new UHealthAction.UHealthActionEvConnectDev();
            con.res = res;
            // Result from the passed res, the rest from mEvent.con_dev; mChannel and mDevice are
            // not touched here.
            con.id = mEvent.con_dev.id;
            con.chl = mEvent.con_dev.chl;
            con.name= mEvent.con_dev.name;
            con.addr = mEvent.con_dev.addr;
            con.uuid= mEvent.con_dev.uuid;
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> dev_id: "
                    + con.id + ", dev_name: " + con.name + "(" + con.addr + ")");
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib->  uuid: " + con.uuid);
            intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_CONNECT_DEV");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_CONNECT_DEV", con);
            break;
        }
        case 8: // DISCONNECT_DEV
        {
            cres = CGetEventDisconnectDev();
            discon = new UHealthAction.UHealthActionEvDisconnectDev();
            discon.res = mEvent.res;
            discon.id = mEvent.discon_dev.id;
            discon.chl = mEvent.discon_dev.chl;
            discon.name = mEvent.discon_dev.name;
            discon.addr = mEvent.discon_dev.addr;
            discon.uuid = mEvent.discon_dev.uuid;
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> disconnectdev_id: "
                    + discon.id + ", dev_name: " + discon.name + "("
                    + discon.addr + ")");
            // built but not broadcast here
            disconnectIntent = new Intent("com.lge.uhealth.FITNESSBAND.EV_DISCONNECT_DEV");
            disconnectIntent.putExtra("com.lge.uhealth.FITNESSBAND.EV_DISCONNECT_DEV", discon);
            // Returns before the common broadcast and the cres log; the RFC_DISCONNECT and
            // BLE_DISCONNECT Bluetooth handlers are where disconnects are broadcast.
            return;
        }

        case 13: // MEASURE_LATEST
        case 14: // MEASURE_ACCUM
        case 15: // MEASURE_ACCUM_LAST
        {
            // After CGetEventMeasure, mMsrDevId and mMsrDatNum hold the device id and record
            // count. Record i is fetched with CGetEventMeasureDat(i) and, for activity data, its
            // blocks with CGetEventMeasureAMBlockDat(i, j); for 2 records where record 0 has 3
            // blocks the calls run Dat(0), Block(0,0), Block(0,1), Block(0,2), Dat(1).
            cres = CGetEventMeasure();
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> msr_id: "
                    + mMsrDevId + ", msr_num: " + mMsrDatNum);
            mEvent.msr.id = mMsrDevId;
            mEvent.msr.msr.num = mMsrDatNum;
            // A count of 0 gives empty arrays and a broadcast with no records.
            mEvent.msr.msr.dat = new UHealthJNIMsrDat[mEvent.msr.msr.num];
            msr = new UHealthAction.UHealthMeasure[mEvent.msr.msr.num];

            for(int i = 0 ; i < mEvent.msr.msr.num; i++) {
                msr[i] = new UHealthAction.UHealthMeasure();
                cres = CGetEventMeasureDat(i);
                // Stores the shared mMsrDat reference, so every slot points at the same object;
                // its fields are copied below before the next fetch overwrites it.
                mEvent.msr.msr.dat[i] = mMsrDat;
                msr[i] = new UHealthAction.UHealthMeasure();

                msr[i].time.year = mEvent.msr.msr.dat[i].time.year;
                msr[i].time.mon= mEvent.msr.msr.dat[i].time.mon;
                msr[i].time.day= mEvent.msr.msr.dat[i].time.day;
                msr[i].time.hour = mEvent.msr.msr.dat[i].time.hour;
                msr[i].time.min = mEvent.msr.msr.dat[i].time.min;
                msr[i].time.sec = mEvent.msr.msr.dat[i].time.sec;
                msr[i].msr_type = mEvent.msr.msr.dat[i].msr_type;
                msr[i].dat_type = mEvent.msr.msr.dat[i].dat_type;
                msr[i].spec = mEvent.msr.msr.dat[i].spec;
                if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> num: " + i);
                if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> msr_type: "
                        + mEvent.msr.msr.dat[i].msr_type
                        + ", dat_type: " + mEvent.msr.msr.dat[i].dat_type
                        + ", spec: " + mEvent.msr.msr.dat[i].spec
                        + ", msr_time: " + mEvent.msr.msr.dat[i].time.year + "-"
                        + mEvent.msr.msr.dat[i].time.mon + "-"
                        + mEvent.msr.msr.dat[i].time.day + " "
                        + mEvent.msr.msr.dat[i].time.hour + ":"
                        + mEvent.msr.msr.dat[i].time.min + ":"
                        + mEvent.msr.msr.dat[i].time.sec);

                // Only data types 4 and 8 carry extra fields; other types keep just the time,
                // types and spec copied above.
                switch(msr[i].dat_type) {
                case 4: // activity monitor data
                {
                    msr[i].am.type = mEvent.msr.msr.dat[i].am.type;
                    msr[i].am.cal = mEvent.msr.msr.dat[i].am.cal;
                    msr[i].am.step = mEvent.msr.msr.dat[i].am.step;
                    msr[i].am.dist = mEvent.msr.msr.dat[i].am.dist;
                    msr[i].am.dur = mEvent.msr.msr.dat[i].am.dur;
                    msr[i].am.ptn_block_cnt = mEvent.msr.msr.dat[i].am.ptn_block_cnt;
                    msr[i].am.ptn_block = new UHealthAction.UHealthMeasureAMBlock[msr[i].am.ptn_block_cnt];
                    // Both block arrays are sized by ptn_block_cnt, and each block is read right
                    // after it is fetched, since mAMBlock is reused.
                    mEvent.msr.msr.dat[i].am.ptn_block = new UHealthJNIMsrBlockAM[msr[i].am.ptn_block_cnt];
                    if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> "
                            + "type: " + msr[i].am.type
                            + ", cal: " + msr[i].am.cal
                            + ", step: " + msr[i].am.step
                            + ", dist: " + msr[i].am.dist
                            + ", dur : " + msr[i].am.dur
                            + ", ptn cnt: " + msr[i].am.ptn_block_cnt);
                    for(int j = 0; j < mEvent.msr.msr.dat[i].am.ptn_block_cnt; j++){
                        cres = CGetEventMeasureAMBlockDat(i,j);
                        mEvent.msr.msr.dat[i].am.ptn_block[j] = mAMBlock;

                        msr[i].am.ptn_block[j] = new UHealthAction.UHealthMeasureAMBlock();
                        msr[i].am.ptn_block[j].ptn = mEvent.msr.msr.dat[i].am.ptn_block[j].ptn;
                        msr[i].am.ptn_block[j].dur= mEvent.msr.msr.dat[i].am.ptn_block[j].dur;
                        msr[i].am.ptn_block[j].cal= mEvent.msr.msr.dat[i].am.ptn_block[j].cal;
                        msr[i].am.ptn_block[j].step = mEvent.msr.msr.dat[i].am.ptn_block[j].step;
                        msr[i].am.ptn_block[j].dist = mEvent.msr.msr.dat[i].am.ptn_block[j].dist;
                        if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> "
                                + "ptn: " + msr[i].am.ptn_block[j].ptn
                                + ", dur: " + msr[i].am.ptn_block[j].dur
                                + ", cal: " + msr[i].am.ptn_block[j].cal
                                + ", step: " + msr[i].am.ptn_block[j].step
                                + ", dist: " +  msr[i].am.ptn_block[j].dist);
                    }
                    break;
                }
                case 8: // response to a requested field
                {
                    // A type 8 record ends a pending Get, so a later Get is accepted; other states
                    // are left alone.
                    if(mPlatformState == STATE_GETTING) {
                        mPlatformState = STATE_NONE;
                    }
                    msr[i].req.fieldId = mEvent.msr.msr.dat[i].req.fieldId;

                    if (D) Log.d(T, "UHealthJNI:eventCallbackbyCLib-> requested Data");
                    for (int j = 0; j < mEvent.msr.msr.dat[i].req.requestedLen; j++) {
                        if (D) Log.d(T, "UHealthJNI:eventCallbackbyCLig-> requested Data["
                                + j + "] " + mEvent.msr.msr.dat[i].req.requestedData[j]);
                    }
                    msr[i].req.requestedLen = mEvent.msr.msr.dat[i].req.requestedLen;
                    // The array reference is passed on as is, not copied.
                    msr[i].req.requestedData = mEvent.msr.msr.dat[i].req.requestedData;
                    break;
                }
                }
            }
            // The three codes share the loading above and differ only in wrapper class and intent
            // action.
            switch(ev) {
            case 13:
            {
                msr_latest = new UHealthAction.UHealthActionEvMeasureLatest();
                msr_latest.res = mEvent.res;
                msr_latest.id = mEvent.msr.id;
                msr_latest.msr = msr;
                intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_MEASURE_LATEST");
                intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_MEASURE_LATEST", msr_latest);
                break;
            }
            case 14:
            {
                msr_accum = new UHealthAction.UHealthActionEvMeasureAccum();
                msr_accum.res = mEvent.res;
                msr_accum.id = mEvent.msr.id;
                msr_accum.msr = msr;
                intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM");
                intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM", msr_accum);
                break;
            }
            case 15:
            {
                msr_accum_last = new UHealthAction.UHealthActionEvMeasureAccumLast();
                msr_accum_last.res = mEvent.res;
                msr_accum_last.id = mEvent.msr.id;
                msr_accum_last.msr = msr;
                intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM_LAST");
                intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM_LAST",
                        msr_accum_last);
                break;
            }
            default:
                break;
            }
            break;
        }

        // These codes have no payload here; intent stays null, so nothing is broadcast, but cres
        // is still logged.
        case 9: // CLEAR_DATA
        case 10: // CONFIGURE_TIME
        case 11: // CONFIGURE_SYNC
        case 12: // CONFIGURE_PSN
        case 16: // REAL_START
        case 17: // REAL_END
            break;

        case 24: // Device List
        {
            // mDevNum holds the entry count after CGetEventDevList; each entry is then fetched
            // into mDev with CGetEventDevListDat(i) and copied field by field, e.g. 3 devices take
            // calls 0, 1 and 2.
            cres = CGetEventDevList();
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> dev_list_num: "
                    + mDevNum);
            mEvent.dev_list.num = mDevNum;
            mEvent.dev_list.list = new UHealthJNIDev[mEvent.dev_list.num];
            devList = new UHealthAction.UHealthDevice[mDevNum];

            for(int i = 0; i < mEvent.dev_list.num; i++) {
                cres = CGetEventDevListDat(i);
                // mDev is reused for every entry, like mMsrDat, so all slots share one object and
                // the copy must happen in this iteration.
                mEvent.dev_list.list[i] = mDev;
                devList[i] = new UHealthAction.UHealthDevice();
                devList[i].name = mEvent.dev_list.list[i].name;
                devList[i].addr = mEvent.dev_list.list[i].addr;
                devList[i].man = mEvent.dev_list.list[i].man;
                devList[i].mod = mEvent.dev_list.list[i].mod;
                devList[i].sys = mEvent.dev_list.list[i].sys;
                devList[i].srl = mEvent.dev_list.list[i].srl;
                devList[i].id = mEvent.dev_list.list[i].id;
                devList[i].sync = mEvent.dev_list.list[i].sync;
                devList[i].trp = mEvent.dev_list.list[i].trp;
                devList[i].prot = mEvent.dev_list.list[i].prot;
                devList[i].sec = mEvent.dev_list.list[i].sec;
                devList[i].reg = mEvent.dev_list.list[i].reg;
                devList[i].spec = mEvent.dev_list.list[i].spec;
                devList[i].role = mEvent.dev_list.list[i].role;
                if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> [" + i + "] "
                        + "dev_name: " + mEvent.dev_list.list[i].name
                        + ", addr: " + mEvent.dev_list.list[i].addr);
            }
            list = new UHealthAction.UHealthActionEvGetDevList();
            list.res = mEvent.res;
            list.num = mEvent.dev_list.num;
            list.devList = devList;
            intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_GET_DEV_LIST");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_GET_DEV_LIST", list);
            break;
        }
        case 25: // Alert
        {
            cres = CGetEventAlert();
            alert = new UHealthAction.UHealthActionEvAlert();
            alert.type = mEvent.alert.type;
            alert.attr = mEvent.alert.attr;
            alert.time.year = mEvent.alert.time.year;
            alert.time.mon = mEvent.alert.time.mon;
            alert.time.day = mEvent.alert.time.day;
            alert.time.hour = mEvent.alert.time.hour;
            alert.time.min = mEvent.alert.time.min;
            alert.time.sec = mEvent.alert.time.sec;
            alert.messageLen = mEvent.alert.messageLen;
            alert.message = mEvent.alert.message;
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> type: "
                    + alert.type + ", attr: " + alert.attr);

            Log.d(T, "UHealthJNI::UHealthActionReqAlert-> "
                    + "message: " + alert.message
                    + ", message len: " + String.valueOf(alert.messageLen));

            intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_ALERT");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_ALERT", alert);
            // An Alert event of type 6 or 8 resets mPlatformState to STATE_NONE whatever is
            // pending; other types leave it unchanged.
            if(alert.type == 6)
                mPlatformState = STATE_NONE;
            else if(alert.type == 8)
                mPlatformState = STATE_NONE;
            break;
        }
        case 26: // Alert Res
        {
            cres = CGetEventAlertRes();
            alertRes = new UHealthAction.UHealthActionEvAlertRes();
            alertRes.res = mEvent.alertRes.res;

            // no type reported: use the last requested alert
            if(mEvent.alertRes.type == 0) {
                alertRes.type = alertType;
                alertRes.attr = alertAttr;
                // Reset so a later type-0 result without a new Alert reports 0 and 0.
                alertType = 0;
                alertAttr = 0;
            }
            else {
                alertRes.type = mEvent.alertRes.type;
                alertRes.attr = mEvent.alertRes.attr;
            }

            // A failed result ends the upgrade and manual-sync states; a successful one leaves
            // them set until an Alert event of type 6 or 8 arrives, while STATE_ALERTING is
            // cleared below on any result.
            if(alertRes.res != 0) {
                if(mPlatformState == STATE_UPGRADING)
                    mPlatformState = STATE_NONE;
                else if(mPlatformState == STATE_MANUAL_DATA_SYNCING)
                    mPlatformState = STATE_NONE;
            }
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> res: "
                    + alertRes.res + ", type: " + alertRes.type + ", attr: " + alertRes.attr);
            intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_ALERT_RES");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_ALERT_RES", alertRes);
            if(mPlatformState == STATE_ALERTING) {
                mPlatformState = STATE_NONE;
            }
            break;
        }
        case 28: // Get Res
        {
            cres = CGetEventGetRes();
            getRes = new UHealthAction.UHealthActionEvGetRes();
            getRes.res = mEvent.getRes.res;
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> res " + getRes.res);
            // Only a failed Get Res ends STATE_GETTING; on success it stays set until a
            // measurement record of data type 8 arrives.
            if(getRes.res != 0) {
                if(mPlatformState == STATE_GETTING)
                    mPlatformState = STATE_NONE;
            }
            intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_GET_RES");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_GET_RES", getRes);
            break;
        }
        case 29: // Auth
        {
            Log.d(T, "UHealthJNI::eventCallbackbyCLib-> UH_EV_AUTH: " + ev);
            cres = CGetEventAuth();
            auth = new UHealthAction.UHealthActionEvAuth();
            // UTF-8 is a charset every Java platform supports, so the catch branch is not expected
            // to run; if it did, id and addr would keep their defaults.
            try {
                auth.id = new String(mEvent.auth.id, "utf-8");
                // cut at the terminating NUL
                auth.id = auth.id.substring(0, auth.id.indexOf((char) 0));
                auth.addr = mEvent.auth.addr;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            auth.res = mEvent.auth.res;
            auth.fwCnt = mEvent.auth.fwCnt;
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> res: " + auth.res
                    + ", id: " + auth.id + ", addr: " + auth.addr
                    + ", fwCnt: " + auth.fwCnt);
            // Stops at the smallest of fwCnt and the two array lengths; e.g. with fwCnt 5 and
            // arrays of 4, entries 0 to 3 are read. Each entry is read from mAuthFW right after
            // CGetEventAuthFw(i).
            for (int i = 0; i < auth.fwCnt && i < auth.fwType.length
                    && i < auth.fwVer.length; i++) {
                cres = CGetEventAuthFw(i);
                auth.fwType[i] = mAuthFW.type;
                auth.fwVer[i] = mAuthFW.ver;
                if(D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> " +
                            "auth[" + i + "] :" + "fwType: " + auth.fwType[i]
                            + ", fwVer: " + auth.fwVer[i]);
            }
            intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_AUTH");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_AUTH", auth);
            break;
        }
        case 30: // Upgrade Req
        {
            Log.d(T, "UHealthJNI::eventCallbackbyCLib-> UH_EV_REQ_UPGRADE : " + ev);
            // Fields are read from mEvent.reqUpgrade after the getter and logged unconditionally.
            cres = CGetEventReqUpgrade();
            reqUpgrade = new UHealthAction.UHealthActionEvReqUpgrade();
            reqUpgrade.devType = mEvent.reqUpgrade.devType;
            reqUpgrade.firmType = mEvent.reqUpgrade.firmType;
            reqUpgrade.firmVers = mEvent.reqUpgrade.firmVers;
            reqUpgrade.pageNum = mEvent.reqUpgrade.pageNum;
            reqUpgrade.reqDatType = mEvent.reqUpgrade.reqDatType;
            Log.i(T, "UHealthJNI::eventCallbackbyCLib-> devType: " + reqUpgrade.devType +
                ", firmType: " + reqUpgrade.firmType + ", firmVers: " + reqUpgrade.firmVers +
                ", pageNum: " + reqUpgrade.pageNum + ", reqDatType: " +
                reqUpgrade.reqDatType);
            intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_REQ_UPGRADE");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_REQ_UPGRADE", reqUpgrade);
            break;
        }
        case 31: // Upgrade Res
        {
            Log.d(T, "UHealthJNI::eventCallbackbyCLib-> UH_EV_UPGRADE_RES: " + ev);
            cres = CGetEventUpgradeRes();
            upgradeRes = new UHealthAction.UHealthActionEvUpgradeRes();
            upgradeRes.res = mEvent.upgradeRes.res;
            Log.i(T, "UHealthJNI::eventCallbackbyCLib-> res: " + upgradeRes.res);
            // built but not broadcast here
            Intent intent_upgradeRes = new Intent("com.lge.uhealth.FITNESSBAND.EV_UPGRADE_RES");
            intent_upgradeRes.putExtra("com.lge.uhealth.FITNESSBAND.EV_UPGRADE_RES", upgradeRes);
            // Returns before the shared broadcast and the cres log, like DISCONNECT_DEV.
            return;
        }
        case 32: // Put Res
        {
            cres = CGetEventPutRes();
            putRes = new UHealthAction.UHealthActionEvPutRes();
            putRes.res = mEvent.putRes.res;
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> res " + putRes.res);
            intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_PUT_RES");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_PUT_RES", putRes);
            // Any Put Res ends STATE_PUTTING, successful or not.
            if(mPlatformState == STATE_PUTTING)
                mPlatformState = STATE_NONE;
            break;
        }
        case 33: // Sync Dev
        {
            cres = CGetEventSyncDev();
            syncDev = new UHealthAction.UHealthActionEvSyncDev();
            // Result from the passed res; unlike REGISTER_DEV, uuid is not copied into
            // syncDev.dev.
            syncDev.res = res;
            syncDev.dev.name = mEvent.syncDev.dev.name;
            syncDev.dev.addr = mEvent.syncDev.dev.addr;
            syncDev.dev.mod = mEvent.syncDev.dev.mod;
            syncDev.dev.sys = mEvent.syncDev.dev.sys;
            syncDev.dev.srl = mEvent.syncDev.dev.srl;
            syncDev.dev.id = mEvent.syncDev.dev.id;
            syncDev.dev.sync = mEvent.syncDev.dev.sync;
            syncDev.dev.trp = mEvent.syncDev.dev.trp;
            syncDev.dev.prot = mEvent.syncDev.dev.prot;
            syncDev.dev.sec = mEvent.syncDev.dev.sec;
            syncDev.dev.reg = mEvent.syncDev.dev.reg;
            syncDev.dev.spec = mEvent.syncDev.dev.spec;
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> dev_name: "
                    + syncDev.dev.name);
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> dev_addr: " + syncDev.dev.addr);
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> dev_mod: "
                    + syncDev.dev.mod + ", dev_sys: " + syncDev.dev.sys
                    + ", dev_srl : " + syncDev.dev.srl);
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> dev_id: "
                    + syncDev.dev.id + ", dev_sync: " + syncDev.dev.sync
                    + ", dev_trp: " + syncDev.dev.trp + ", dev_prot: " + syncDev.dev.prot);
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> dev_sec: "
                    + syncDev.dev.sec + ", dev_reg: " + syncDev.dev.reg
                    + ", dev_spec: " + syncDev.dev.spec);
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> res: " + syncDev.res);
            intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV", syncDev);
            break;
        }
        case 34: // Sync Stop
        {
            // No native getter is called for this code, so cres stays 0 in the final log.
            syncDevStop = new UHealthAction.UHealthActionEvSyncDevStop();
            syncDevStop.res = res;
            if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> res: " + syncDevStop.res);
            intent = new Intent("com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV_STOP");
            intent.putExtra("com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV_STOP", syncDevStop);
            break;
        }
        default:
        {
            // Returns without broadcasting, and cres is not logged.
            Log.e(T, "UHealthJNI::eventCallbackbyCLib-> unknown ev: " + ev);
            return;
        }
        }
        if (D) Log.d(T, "UHealthJNI::eventCallbackbyCLib-> cres: " + cres);
        // intent is null for the codes that only change state or have nothing to report.
        if (intent != null) {
            mContext.sendBroadcast(intent);
        }
    }
    public void BT_DiscoverBySpec(int spec) {
    }
    /**
     * name and uuid must be non-null, since the log line calls toString on them before the helper
     * is reached.
     */
    public void BT_DiscoverByName(String name, String uuid) {
        if (D) Log.d(T, "UHealthJNI::BT_DiscoverByName-> name: " + name.toString()
                + ", uuid: " + uuid.toString());
        mBluetooth.discoverByName(name, uuid);
    }
    public void BT_DiscoverByAddr(String addr) {
        if (D) Log.d(T, "UHealthJNI::BT_DiscoverByAddr-> addr: " + addr);
        mBluetooth.discoverByAddr(addr);
    }
    public void BT_DiscoverStop() {
        if (D) Log.d(T, "UHealthJNI::BT_DiscoverStop");
        mBluetooth.discoverStop();
    }
    public void BT_Register(String name, String addr, String key) {

    }
    public void BT_RegisterSet() {
        // discoverable for 300 seconds (5 minutes)
        int timeout = 300;
        Intent intent =
                new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, timeout);
        // mContext may not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to start an
        // activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    /**
     * Returns 1 when the helper enables the RFCOMM service and 2 otherwise; uuid must be a valid
     * UUID string or UUID.fromString throws. mUUID is updated even when enabling fails.
     */
    public int BT_RFC_Enable(String uuid, String name) {
        int ret = 2;
        if (D) Log.d(T, "UHealthJNI::BT_RFC_Enable-> name: " + name
                + "(" + uuid + ")");
        if (mBluetooth.rfcommEnableService(UUID.fromString(uuid), name, mIsANDReg)) {
            ret = 1;
        }
        mUUID = uuid;

        return ret;
    }

    /**
     * Disables the service named by mDsbSvc, which DisableTrp must have set; when that name is
     * "PWAccessP" the service is enabled again at once with the saved mUUID and this call's name.
     */
    public void BT_RFC_Disable(String uuid, String name) {
        if (D) Log.d(T, "UHealthJNI::BT_RFC_Disable-> mDsbSvc: "
                + mDsbSvc + " (" + uuid + ")");
        if (D) Log.d(T, "UHealthJNI::BT_RFC_Disable-> mIsANDReg: "+ mIsANDReg);
        mBluetooth.rfcommDisableService(UUID.fromString(uuid), mDsbSvc);
        if(mDsbSvc.equals("PWAccessP")) {
            BT_RFC_Enable(mUUID, name);
        }
    }

    public void BT_RFC_Connect(String svc_uuid, String svc_name,
            String dev_name, String dev_addr, String key) {
        if (D) Log.d(T, "UHealthJNI::BT_RFC_Connect-> dev_name: " + dev_name
                + " (" + dev_addr + ")");
        if (D) Log.d(T, "UHealthJNI::BT_RFC_Connect-> svc_name: " + svc_name
                + " (" + svc_uuid + ")");
        // svc_uuid must parse as a UUID; key is not used on this path.
        mBluetooth.rfcommConnect(dev_name, dev_addr, UUID.fromString(svc_uuid),
                svc_name);
    }
    /**
     * Passes chl through as given, unlike the HDP variant.
     */
    public void BT_RFC_Disconnect(int chl) {
        if (D) Log.d(T, "UHealthJNI::BT_RFC_Disconnect-> chl: " + chl);
        mBluetooth.rfcommDisconnect(chl);
    }
    public void BT_RFC_Recv(int chl) {
        if (D) Log.d(T, "UHealthJNI::BT_RFC_Recv-> chl: " + chl);
        // The helper must return a non-null array, since its length is read directly; the result
        // is left in mPacket.
        mPacket.buf = mBluetooth.rfcommRecv(chl);
        mPacket.len = mPacket.buf.length;
        if (D) Log.d(T, "UHealthJNI::BT_RFC_Recv-> len: " + mPacket.len);
    }
    public void BT_Pair(String dev_name, String dev_addr, String key) {
        if (D) Log.d(T, "UHealthJNI::BT_Pair-> dev_name: " + dev_name
                + " (" + dev_addr +")");
        // Pairs by address only; dev_name is just logged and key is not used.
        mBluetooth.pairDevice(dev_addr);
    }
    /**
     * Sends data on chl as given.
     */
    public void BT_RFC_Send(int chl, byte[] data) {
        if (D) Log.d(T, "UHealthJNI::BT_RFC_Send-> chl: " + chl);
        mBluetooth.rfcommSend(chl, data);
    }
    /**
     * Returns 1 when the helper enables HDP for spec and 2 otherwise, the same convention as
     * BT_RFC_Enable.
     */
    public int BT_HDP_Enable(int spec) {
        int ret = 2;
        if (D) Log.d(T, "UHealthJNI::BT_HDP_Enable-> spec: " + spec);
        if (mBluetooth.hdpEnableService(spec)) {
            ret = 1;
        }
        return ret;
    }
    public void BT_HDP_Disable(int spec) {
        if (D) Log.d(T, "UHealthJNI::BT_HDP_Disable-> spec: " + spec);
        // spec is only logged; the helper's disable takes no argument.
        mBluetooth.hdpDisableService();
    }
    public void BT_HDP_Connect(String addr, int spec) {
        if (D) Log.d(T, "UHealthJNI::BT_HDP_Connect-> addr: " + addr
                + ", spec: " + spec);
        mBluetooth.hdpConnect(addr, spec);
    }
    public void BT_HDP_Disconnect(int chl) {
        // Uses mTestChannel, the channel of the last HDP_CONNECT, not chl.
        if (D) Log.d(T, "UHealthJNI::BT_HDP_Disconnect-> chl: " + mTestChannel);
        mBluetooth.hdpDisconnect(mTestChannel);
    }
    public void BT_HDP_Recv(int chl) {
        if (D) Log.d(T, "UHealthJNI::BT_HDP_Recv-> chl: " + mTestChannel);
        mPacket.buf = mBluetooth.hdpRecv(mTestChannel);
        // A null receive becomes length 0, unlike the RFCOMM and BLE receive methods.
        if(mPacket.buf == null)
            mPacket.len = 0;
        else
            mPacket.len = mPacket.buf.length;
    }
    /**
     * Sends on mTestChannel; data must be non-null because its length is logged.
     */
    public void BT_HDP_Send(int chl, byte[] data) {
        if (D) Log.d(T, "UHealthJNI::BT_HDP_Recv-> chl: "
                + mTestChannel + ", dat_len: " + data.length);
        mBluetooth.hdpSend(mTestChannel, data);
    }

    /**
     * Same return convention as BT_RFC_Enable and also records mUUID, but does not pass mIsANDReg.
     */
    public int BT_BLE_Enable(String uuid, String name) {
        int ret = 2;
        if (D) Log.d(T, "UHealthJNI::BT_BLE_Enable-> name: " + name
                + "(" + uuid + ")");
        if (mBluetooth.bleEnableService(UUID.fromString(uuid), name)) {
            ret = 1;
        }
        mUUID = uuid;

        return ret;
    }

    public void BT_BLE_Disable(String uuid, String name) {
        if (D) Log.d(T, "UHealthJNI::BT_BLE_Disable-> mDsbSvc: "
                + mDsbSvc + " (" + uuid + ")");
        if (D) Log.d(T, "UHealthJNI::BT_BLE_Disable-> mIsANDReg: "+ mIsANDReg);
        // Uses mDsbSvc from the last DisableTrp; unlike the RFCOMM version there is no re-enable.
        mBluetooth.bleDisableService(UUID.fromString(uuid), mDsbSvc);
    }

    /**
     * svc_uuid must parse as a UUID; key is not used.
     */
    public void BT_BLE_Connect(String svc_uuid, String svc_name,
            String dev_name, String dev_addr, String key) {
        if (D) Log.d(T, "UHealthJNI::BT_BLE_Connect-> dev_name: " + dev_name
                + " (" + dev_addr + ")");
        if (D) Log.d(T, "UHealthJNI::BT_BLE_Connect-> svc_name: " + svc_name
                + " (" + svc_uuid + ")");
        mBluetooth.bleConnect(dev_name, dev_addr, UUID.fromString(svc_uuid),
                svc_name);
    }
    public void BT_BLE_Disconnect(int chl) {
        if (D) Log.d(T, "UHealthJNI::BT_BLE_Disconnect-> chl: " + chl);
        mBluetooth.bleDisconnect(chl);
    }
    public void BT_BLE_Recv(int chl) {
        if (D) Log.d(T, "UHealthJNI::BT_BLE_Recv-> chl: " + chl);
        mPacket.buf = mBluetooth.bleRecv(chl);
        // The helper must return a non-null array here too; the buffer is then logged as spaced
        // hex through byteToHex.
        mPacket.len = mPacket.buf.length;
        if (D) Log.d(T, "UHealthJNI::BT_BLE_Recv-> len: " + mPacket.len);
        if (D) Log.d(T, "UHealthJNI::BT_BLE_Recv-> len: "
                + byteToHex(mPacket.buf, mPacket.len));
    }
    /**
     * Sends data on chl as given.
     */
    public void BT_BLE_Send(int chl, byte[] data) {
        if (D) Log.d(T, "UHealthJNI::BT_BLE_Send-> chl: " + chl);
        mBluetooth.bleSend(chl, data);
    }
    public int DB_InsertDev() {
        // Writes the mDBdev working record and returns the id from the database; the logged fields
        // are those of mDBdev as inserted.
        int id = mDB.insertDevice(mDBdev);
        if (D) Log.d(T, "UHealthJNI::DB_InsertDev-> dev_name: " + mDBdev.name);
        if (D) Log.d(T, "UHealthJNI::DB_InsertDev-> dev_addr: " + mDBdev.addr);
        if (D) Log.d(T, "UHealthJNI::DB_InsertDev-> dev_mod: "
                + mDBdev.mod + ", dev_sys: " + mDBdev.sys + ", dev_srl : " + mDBdev.srl);
        if (D) Log.d(T, "UHealthJNI::DB_InsertDev-> dev_id: " + mDBdev.id
                + ", dev_sync: " + mDBdev.sync + ", dev_trp: "
                + mDBdev.trp + ", dev_prot: " + mDBdev.prot);
        if (D) Log.d(T, "UHealthJNI::DB_InsertDev-> dev_sec: " + mDBdev.sec
                + ", dev_reg: " + mDBdev.reg + ", dev_spec: "
                + mDBdev.spec + ", dev_role: " + mDBdev.role);
        return id;
    }
    /**
     * Returns false when the database has no device for id, leaving mDBdev null until a later
     * DB_GetDev succeeds.
     */
    public boolean DB_GetDev(int id) {
        boolean ret = false;
        if (D) Log.d(T, "UHealthJNI::DB_GetDev-> dev_id: " + id);
        mDBdev = mDB.getDevice(id);
        if (mDBdev == null) return ret;
        ret = true;
        if (D) Log.d(T, "UHealthJNI::DB_GetDev-> dev_name: " + mDBdev.name);
        if (D) Log.d(T, "UHealthJNI::DB_GetDev-> dev_addr: "+mDBdev.addr);
        if (D) Log.d(T, "UHealthJNI::DB_GetDev-> dev_mod: " + mDBdev.mod
                + ", dev_sys: " + mDBdev.sys + ", dev_srl : "+mDBdev.srl);
        if (D) Log.d(T, "UHealthJNI::DB_GetDev-> dev_id: " + mDBdev.id
                + ", dev_sync: " + mDBdev.sync + ", dev_trp: "
                + mDBdev.trp + ", dev_prot: " + mDBdev.prot);
        if (D) Log.d(T, "UHealthJNI::DB_GetDev-> dev_sec: " + mDBdev.sec
                + ", dev_reg: " + mDBdev.reg + ", dev_spec: "
                + mDBdev.spec + ", dev_role: " + mDBdev.role);
        return ret;
    }
        /**
         * Returns the database's result for deleting id; mDBdevList is not refreshed here.
         */
        public boolean DB_DeleteDev(int id) {
        if (D) Log.d(T, "UHealthJNI::DB_DeleteDev-> dev_id: " + id);
        return mDB.deleteDevice(id);
    }
    public int DB_GetDevList() {
        // Refreshes mDBdevList, which the disconnect handlers and UnRegisterDev read.
        mDBdevList = mDB.getDeviceList();
        int num = mDBdevList.length;
        for (int i = 0; i< num; i++) {
            // A 0 in sync or reg is rewritten to -1 in the cached list objects, e.g. an entry read
            // with sync 0 and reg 5 becomes sync -1 and reg 5.
            if (mDBdevList[i].sync == 0) {
                mDBdevList[i].sync = -1;
            }
            if (mDBdevList[i].reg == 0) {
                mDBdevList[i].reg = -1;
            }
            if (D) Log.d(T, "UHealthJNI::DB_GetDevList-> dev_name: "
                    + mDBdevList[i].name + "(" + mDBdevList[i].nameLen + ")");
            if (D) Log.d(T, "UHealthJNI::DB_GetDevList-> dev_addr: "
                    + mDBdevList[i].addr + "(" + mDBdevList[i].addrLen + ")");
            if (D) Log.d(T, "UHealthJNI::DB_GetDevList-> dev_mod: "
                    + mDBdevList[i].mod + "(" + mDBdevList[i].modLen + "), dev_sys: "
                    + mDBdevList[i].sys + "(" + mDBdevList[i].sysLen + "), dev_srl : "
                    + mDBdevList[i].srl + "(" + mDBdevList[i].srlLen + ")");
            if (D) Log.d(T, "UHealthJNI::DB_GetDevList-> dev_id: " + mDBdevList[i].id
                    + ", dev_sync: " + mDBdevList[i].sync
                    + ", dev_trp: " + mDBdevList[i].trp + ", dev_prot: " + mDBdevList[i].prot);
            if (D) Log.d(T, "UHealthJNI::DB_GetDevList-> dev_sec: " + mDBdevList[i].sec
                    + "(" + mDBdevList[i].secLen + ")" + ", dev_reg: " + mDBdevList[i].reg
                    + ", dev_spec: " + mDBdevList[i].spec);
        }
        // The personal record is loaded on every call but pushed to native only the first time one
        // exists.
        mDBpsn = mDB.getPsnInfo("");

        if(!mDBSet && mDBpsn != null) {
            mDBpsn = mDB.getPsnInfo("");
            // CSetPsnProfileInfo takes no arguments, and mDBpsn is reloaded right before it.
            // Afterwards all changed flags are cleared and mDBSet blocks any further push from
            // here.
            CSetPsnProfileInfo();
            mDBpsn.setChanged(false);
            mDBSet = true;
        }

        // Returns the entry count, 0 for an empty list.
        if (num == 0) return 0;
        if (D) Log.d(T, "UHealthJNI::DB_GetDevList-> num: " + num);
        return num;
    }
    /**
     * Saves whatever mDBpsn currently holds, e.g. the record loaded by DB_GetPsn or built by
     * SetPsnProfileInfo.
     */
    public boolean DB_InsertPsn() {
        return mDB.insertPsnInfo(mDBpsn);
    }
    public boolean DB_GetPsn(String id) {
        // Replaces mDBpsn with the stored record, or with null when none exists for id, and
        // reports which happened.
        mDBpsn = mDB.getPsnInfo(id);
        if (mDBpsn == null) return false;
        return true;
    }
    public boolean DB_DeletePsn(String id) {
        return mDB.deletePsnInfo(id);
    }
    /**
     * The setting helpers pass straight through to the database without checks.
     */
    public void DB_InsertSetting(String id, String val) {
        mDB.insertSetting(id, val);
    }
    public String DB_GetSetting(String id) {
        return mDB.getSetting(id);
    }
    public void DB_DeleteSetting(String id) {
        mDB.deleteSetting(id);
    }
    /**
     * Stores the time in mGMTTime and always returns true.
     */
    public boolean SYS_GetGMTTime() {
        if (D) Log.d(T, "UHealthJNI::DB_GetDev-> ");
        mGMTTime = mSys.getGMTTime();
        return true;
    }
    public int SYS_GetBTSlotNum() {
        // A fixed count; nothing here queries the adapter.
        return 4;
    }

    //*********************************
    //***     CALLBACK CONST
    //*********************************
    public static final int DISCOVER = 1;
    /**
     * Bluetooth event codes for eventCallbackByBluetooth; each value is also the index of its name
     * in JNI_EV_NAME, e.g. HDP_ENABLE, 10, maps to "HDP_ENABLE".
     */
    public static final int DISCOVER_STOP = 2;
    public static final int REGISTER = 3;
    public static final int RFC_ENABLE = 4;
    public static final int RFC_DISABLE = 5;
    public static final int RFC_CONNECT = 6;
    public static final int RFC_DISCONNECT = 7;
    public static final int RFC_SEND = 8;
    public static final int RFC_RECV = 9;
    public static final int RFC_DUPLICATED_CONNECT = 10;
    public static final int HDP_ENABLE = 10;
    public static final int HDP_DISABLE = 11;
    public static final int HDP_CONNECT = 12;
    public static final int HDP_DISCONNECT = 13;
    public static final int HDP_SEND = 14;
    public static final int HDP_RECV = 15;
    public static final int PAIR_COMPLETE = 16;
    public static final int BLE_ENABLE = 17;
    public static final int BLE_DISABLE = 18;
    public static final int BLE_CONNECT = 19;
    public static final int BLE_DISCONNECT = 20;
    public static final int BLE_SEND = 21;
    public static final int BLE_RECV = 22;

    //*********************************
    //***     CALLBACK Variable
    //*********************************
    public static final String[] JNI_EV_NAME = {
        "None",
        "DISCOVER",
        "DISCOVER_STOP",
        "REGISTER",
        "RFC_ENABLE",
        "RFC_DISABLE",
        "RFC_CONNECT",
        "RFC_DISCONNECT",
        "RFC_SEND",
        "RFC_RECV",
        "HDP_ENABLE",
        "HDP_DISABLE",
        "HDP_CONNECT",
        "HDP_DISCONNECT",
        "HDP_SEND",
        "HDP_RECV",
        "PAIR_COMPLETE",
        "BLE_ENABLE",
        "BLE_DISABLE",
        "BLE_CONNECT",
        "BLE_DISCONNECT",
        "BLE_SEND",
        "BLE_RECV"
    };
    /**
     * Names for native event codes, indexed by ev in the first log line of eventCallbackbyCLib;
     * the case numbers there match these positions, e.g. 25 is "Alert" and 34 is "Sync Stop".
     */
    public static final String[] JNI_CLIB_EV_NAME = {
        "None",
        "INIT",
        "ENABLE_TRP",
        "DISABLE_TRP",
        "DISCOVER_DEV",
        "DISCOVER_DEV_STOP",
        "REGISTER_DEV",
        "CONNECT_DEV",
        "DISCONNECT_DEV",
        "CLEAR_DATA",
        "CONFIGURE_TIME",
        "CONFIGURE_SYNC",
        "CONFIGURE_PSN",
        "MEASURE_LATEST",
        "MEASURE_ACCUM",
        "MEASURE_ACCUM_LAST",
        "REAL_START",
        "REAL_END",
        "BATTERY",
        "FAIL",
        "INVALID",
        "NOT_SUPPORT",
        "Read Msr",
        "UnRegister",
        "Device List",
        "Alert",
        "Alert Res",
        "Get",
        "Get Res",
        "Auth",
        "Upgrade Req",
        "Upgrade Res",
        "Put Res",
        "Sync Dev",
        "Sync Stop"
    };

    /**
     * Constants of platform's state
     *
     */
     private static final int STATE_NONE = 0;
     /**
      * Non-zero states double as the status that Alert, Get and Put return while a request is
      * pending, so callers see 18 to 22 in that case.
      */
     private static final int STATE_ALERTING = 18;
     private static final int STATE_GETTING = 19;
     private static final int STATE_PUTTING = 20;
     private static final int STATE_UPGRADING = 21;
     private static final int STATE_MANUAL_DATA_SYNCING = 22;

    //*********************************
    //***     IPC FUNC
    //*********************************
    public native int CInit(int prot, int communication);
    public native int CDeinit();

    /**
     * Strings go to these native methods as byte arrays with explicit lengths built by the
     * wrappers above; the wrappers return the int status unchanged, apart from SetPsnProfileInfo,
     * which returns 0 after validation.
     */
    public native int CEnableTrp(int trp, byte[] svc_name, int svc_name_len);
    public native int CDisableTrp(int trp);

    public native int CSetPsnInfo(byte[] name, int name_len, byte[] id, int id_len,
            int age, int gen, int hgt, int wgt);
    /**
     * Per-setting calls used by SetPsnProfileInfo, one per changed flag; only a 0 return clears
     * that flag.
     */
    public native int CSetPsnId(byte[] id, int id_len);
    public native int CSetPsnBodyInfo(int hgt, int wgt, int goal);
    public native int CSetPsnBirth(int gen, int byear, int bmon);
    public native int CSetPsnUnit(int unit);
    public native int CSetPsnLang(byte[] lang);
    public native int CSetPsnSyncPeriod(int sync_period);
    public native int CSetPsnSleepTime(int stm_hour, int smt_min);
    public native int CSetPsnWakeUpTime(int wtm_hour, int wmt_min);

    public native int CSetPsnMusicControl(int musicControl);
    public native int CSetPsnDisplayDur(int displayDuration);
    public native int CSetPsnTimeSystem(int timeSystem);
    public native int CSetPsnInitalScreen(int initialScreen);
    public native int CSetPsnGestDisplayOn(int gestureDisplayOn);
    public native int CSetPsnHROn(int HRDisplayOn);

    public native int CSetPsnFirmwareCnt(int firmwareTypeCnt);
    public native int CSetPsnFirmware(int index, int firmwareType, int firmwareVersion);
    public native int CSetPsnDispSpeed(int checkDispSpeed);
    public native int CSetPsnDispPace(int checkDispPace);

    public native int CSetPsnAlarmCnt(int alarmCnt);
    public native int CSetPsnAlarm(int index, int hour, int min, int enable, int snoozeDur);
    public native int CSetPsnActiveFeedback(int activeFeedback);
    public native int CSetPsnProfileInfo();

    public native int CDiscoverDevBySpec(int trp, int spec);
    public native int CDiscoverDevByName(int trp, byte[] name, int name_len,
            byte[] uuid, int uuid_len);
    public native int CDiscoverDevByAddr(int trp, byte[] addr, int addr_len);

    public native int CDiscoverDevStop(int trp);
    public native int CRegisterDev(int trp, int spec, byte[] name, int name_len,
            byte[] addr, int addr_len, byte[] uuid, int uuid_len,
            byte[] sec, int sec_len, int mode);
    public native int CUnRegisterDev(byte[] name, int name_len, byte[] addr, int addr_len);
    public native int CRegisterDevStop();
    public native int CSyncDev(int trp, int spec, byte[] name, int name_len,
            byte[] addr, int addr_len, byte[] uuid, int uuid_len,
            byte[] sec, int sec_len, int mode);
    public native int CSyncDevStop();

    public native int CGetMsrReal(int id);
    public native int CGetMsrAccum(int id, int spec);
    public native int CGetMsrUnit(int id);
    public native int CGetDevSpec(int id);
    public native int CGetDevInfo(int id);
    public native int CGetDevList();

    public native int CAlert(int type, int attr, byte[] message, int messageLen);
    public native int CSendResponse(int response, int rejectReason);

    public native int CGet(int devType, int fieldId);
    public native int CPut(int devType, int fieldId, byte[] message, int messageLen);
    public native int CUpgrade(int devType, int firmType, int firmVers,
            int pageNum, int reqDatType, byte[] data, int dataLen);

    //For EVENT CALLBACK
    public native int CGetEventEnableTrp();
    /**
     * Event getters are called only from eventCallbackbyCLib after the matching code arrives;
     * their return is kept in cres for logging, and the data is read afterwards from mEvent and
     * the scratch fields.
     */
    public native int CGetEventDisableTrp();
    public native int CGetEventConnectDev();
    public native int CGetEventDisconnectDev();

    public native int CGetEventDiscoverDev();
    public native int CGetEventDiscoverDevStop();
    public native int CGetEventRegisterDev();
    public native int CGetEventMeasure();
    /**
     * num runs from 0 to mMsrDatNum - 1; each call leaves one record in mMsrDat.
     */
    public native int CGetEventMeasureDat(int num);
    /**
     * Fetches block ptn of record num into mAMBlock; called only for records of data type 4.
     */
    public native int CGetEventMeasureAMBlockDat(int num, int ptn);


    public native int CGetEventAlert();
    public native int CGetEventAlertRes();
    public native int CGetEventGetRes();
    public native int CGetEventPutRes();
    public native int CGetEventAuth();
    /**
     * num is bounded by fwCnt and the auth arrays' lengths; each call leaves one entry in mAuthFW.
     */
    public native int CGetEventAuthFw(int num);
    public native int CGetEventReqUpgrade();
    public native int CGetEventUpgradeRes();

    public native int CGetEventBattery();
    public native int CGetEventDevList();
    /**
     * num runs from 0 to mDevNum - 1; each call leaves one entry in mDev.
     */
    public native int CGetEventDevListDat(int num);

    public native int CGetEventSyncDev();

    /**
     * Receives every translated Bluetooth event from eventCallbackByBluetooth as an event code
     * from the constants above plus a result.
     */
    public native int CEventCallback(int ev, int res);

    /**
     * Trans byte array to hex type.
     *
     * @param buf byte array
     * @param len byte array length
     * @return hex string
     *
     */
    public String byteToHex(byte[] buf, int len) {
        // Each byte becomes two uppercase hex digits and a space, negative bytes shown unsigned,
        // e.g. {0x0A, (byte) 0xFF} with len 2 gives "0A FF ". len must not exceed buf.length; a
        // null buf gives "", as does len 0.
        StringBuffer strBuf = null;
        if (buf != null) {
            strBuf = new StringBuffer();
            for (int i = 0; i < len; i++) {
                strBuf.append(String.format("%02X ", buf[i]));
            }
            return strBuf.toString();
        } else {
            return "";
        }
    }

}
