/*
 * Wraps the Android Bluetooth adapter for a health library. RFCOMM and LE requests go to two
 * helper objects that share this adapter and context. Discovery results go back to a native bridge
 * through eventCallbackByBluetooth. discoverByName and discoverByAddr store a discovery mode and a
 * target name, address or UUID. eventCallbackByService reads those when broadcast intents for
 * found devices arrive, and clears them when discovery finishes. registerJNI has to run before
 * those intents arrive, because both the found and finished paths call mJNI.
 */
package com.lge.uhealth.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.lge.uhealth.UHealthAction;
import com.lge.uhealth.bluetooth.ble.UHealthBluetoothLE;
import com.lge.uhealth.jni.UHealthJNI;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class UHealthBluetooth {
    private static final String T = "LGE UHEALTH LIB";
    private static final boolean D = true;

    public static final boolean BT = true;
    public static final boolean BT_ON = false;

    /**
     * Discovery modes stored in mDiscover; 0 means no classic discovery target is set, and
     * DISCOVER_SPEC is not read anywhere in this class.
     */
    private static final int DISCOVER_SPEC = 1;
    private static final int DISCOVER_NAME = 2;
    private static final int DISCOVER_ADDR = 3;

    private Context mContext;
    /**
     * Null when getDefaultAdapter finds no adapter; only the constructor reacts to that case, by
     * logging it.
     */
    private BluetoothAdapter mAdapter;
    private UHealthJNI mJNI;
    private UHealthBluetoothRfcomm mRfcomm;
    /**
     * mRfcomm and mBle receive the same adapter and context here, and the same bridge later
     * through registerJNI.
     */
    private UHealthBluetoothLE mBle;

    //variables for device discover.
    private int mDiscover;
    /**
     * Targets matched against devices reported by ACTION_FOUND: the name is matched by prefix and
     * the address by exact equality.
     */
    private String mDevName;
    private String mDevAddr;
    private String mDevUuid;

    public UHealthBluetooth(Context context) {
        if (D)
            Log.d(T, "UHealthBluetooth::UHealthBluetooth");

        mContext = context;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter == null)
            Log.e(T, "UHealthBluetooth::UHealthBluetooth-> getDefaultAdapter() fail");

        // The helpers are built before any JNI bridge exists, so registerJNI forwards it to them
        // later.
        mRfcomm = new UHealthBluetoothRfcomm(mAdapter,mContext);
        mBle = new UHealthBluetoothLE(mAdapter,mContext);

        mDiscover = 0;
        mDevName = null;
        mDevAddr = null;
    }

    /**
     * Hands one bridge to this object and to both helpers, so events from every path reach the
     * same native side.
     */
    public void registerJNI(UHealthJNI jni){
        mJNI = jni;
        mRfcomm.registerJNI(mJNI);
        mBle.registerJNI(mJNI);
    }

    /**
     * Only logs; the adapter is not switched on here.
     */
    public void onAdapter() {
        if (D)
            Log.d(T, "UHealthBluetooth::onAdapter");

    }

    /**
     * Disables the adapter only when it is enabled; otherwise it just logs.
     */
    public void offAdapter() {
        if (mAdapter.isEnabled())
            mAdapter.disable();
        else
            if (D) Log.d(T, "UHealthBluetooth::onAdapter-> already disabled");
    }

    public boolean isEnabledAdapter() {
        if (D) Log.d(T, "UHealthBluetooth::isEnabledAdapter");

        return (mAdapter.isEnabled()) ?  true:false;
    }

    /**
     * A non-empty dev_uuid sends the search to the LE helper. An empty one starts classic
     * discovery, whose results come back as ACTION_FOUND intents. dev_uuid must be non-null
     * because equals is called on it. Example: dev_name "BP" with dev_uuid "" matches a found
     * device named "BP-7100". Returns true in both branches.
     */
    public boolean discoverByName(String dev_name, String dev_uuid) {
        if (D) {
            Log.d(T, "UHealthBluetooth::discoverByName-> dev_name: " + dev_name);
            Log.d(T, "UHealthBluetooth::discoverByName-> dev_uuid: " + dev_uuid);
        }

        mDevName = dev_name;
        mDevUuid = dev_uuid;
        // The mode is set before discovery starts, so a device found right away is already matched
        // by name.
        mDiscover = DISCOVER_NAME;

        if (!dev_uuid.equals("")){
            mBle.discover(dev_name, dev_uuid);
            if (D) Log.d(T, "UHealthBluetooth::discoverByName-> dev_uuid: " + dev_uuid);
        } else {
            // A classic discovery that is already running is reused rather than restarted; the new
            // name target still applies to its later results.
            if (!mAdapter.isDiscovering())
                mAdapter.startDiscovery();
        }

        return true;
    }

    /**
     * Cancels classic discovery when it is running, and otherwise stops the LE scan, so one call
     * stops only one of the two. Cancelling leads to ACTION_DISCOVERY_FINISHED, which clears the
     * targets in eventCallbackByService.
     */
    public boolean discoverStop() {
        if (D) Log.d(T, "UHealthBluetooth::discoverStop");

        if (mAdapter.isDiscovering())
            mAdapter.cancelDiscovery();
        else
            mBle.discoverStop();

        return true;
    }

    /**
     * Always uses classic discovery and does not clear mDevName; in DISCOVER_ADDR mode only the
     * address is compared.
     */
    public boolean discoverByAddr(String dev_addr) {
        if (D) Log.d(T, "UHealthBluetooth::discoverByAddr-> dev_addr: " + dev_addr);

        mDevAddr = dev_addr;
        mDiscover = DISCOVER_ADDR;
        if (!mAdapter.isDiscovering())
            mAdapter.startDiscovery();

        return true;
    }

    /**
     * isReg is passed to the helper unchanged, and the helper's result is returned as is.
     */
    public boolean rfcommEnableService(UUID svc_uuid, String svc_name, boolean isReg) {
        if (D)
            Log.d(T, "UHealthBluetoothRfcomm::rfcommEnableService-> svc_name: " + svc_name + " (" + svc_uuid.toString() + ")");

        return mRfcomm.enableService(svc_uuid, svc_name, isReg);
    }

    public boolean rfcommDisableService(UUID svc_uuid, String svc_name) {
        if (D)
            Log.d(T, "UHealthBluetoothRfcomm::rfcommDisableService-> svc_name: " + svc_name + " (" + svc_uuid.toString() + ")");

        return mRfcomm.disableService(svc_uuid, svc_name);
    }

    /**
     * dev_name is only logged; the device is resolved from dev_addr alone, and getRemoteDevice
     * rejects a badly formed address with an exception.
     */
    public boolean rfcommConnect(String dev_name, String dev_addr, UUID svc_uuid, String svc_name) {
        if (D) {
            Log.d(T, "UHealthBluetoothRfcomm::rfcommConnect-> dev_name: " + dev_name + " (" + dev_addr + ")");
            Log.d(T, "UHealthBluetoothRfcomm::rfcommConnect-> svc_name: " + svc_name + " (" + svc_uuid.toString() + ")");
        }

        BluetoothDevice dev = mAdapter.getRemoteDevice(dev_addr);
        return mRfcomm.connect(dev, svc_uuid, svc_name);
    }

    public boolean rfcommDisconnect(int chl) {
        if (D) Log.d(T, "UHealthBluetoothRfcomm::rfcommDisconnect-> chl: " + chl );

        return mRfcomm.disconnect(chl);
    }

    /**
     * The no-argument overload calls the helper's no-argument disconnect instead of naming a
     * channel.
     */
    public boolean rfcommDisconnect() {
        if (D) Log.d(T, "UHealthBluetoothRfcomm::rfcommDisconnect-> " );

        return mRfcomm.disconnect();
    }

    /**
     * Removes the bond of every bonded device whose name starts with dev_name, so one prefix can
     * unbond several devices. removeBond is called by reflection, and a failure is logged for that
     * device before the loop goes on. The loop stops at the first null or nameless device, so
     * bonded devices after it are not checked.
     */
    public void unpairDevice(String dev_name) {
        Method m = null;
        Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
        Iterator<BluetoothDevice> devs = devices.iterator();
        while (devs.hasNext()) {
            BluetoothDevice pairedDevice = devs.next();
            if (pairedDevice==null || pairedDevice.getName()==null) {
                Log.i(T, "UHealthBlutooth::unpairDevice-> no bonded device");
                break;
            } else {
                Log.i(T, "UHealthBluetooth::unpairDevice-> bonded device: "+pairedDevice.getName());
                if (pairedDevice.getName().startsWith(dev_name)){
                    try {
                        m = pairedDevice.getClass().getMethod("removeBond");
                        m.invoke(pairedDevice);
                    } catch (Exception e) {
                        Log.e(T, "UHealthBluetoothRfcomm:unpairDevice-> " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * A device that is bonded or bonding is unbonded first. The thread then waits one second
     * before createBond is called by reflection. Both calls run on the caller's thread, so the
     * caller blocks for that second.
     */
    public void pairDevice(String dev_addr) {
        BluetoothDevice dev = mAdapter.getRemoteDevice(dev_addr);
        Method m = null;

        if (dev.getBondState() != BluetoothDevice.BOND_NONE) {
            Log.i(T, "UHealthBluetooth::pairDevice-> already pairing");

            try {
                m = dev.getClass().getMethod("removeBond");
                m.invoke(dev);
            } catch (Exception e) {
                Log.e(T, "UHealthBluetoothRfcomm:unpairDevice-> " + e.getMessage());
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            Log.i(T, "UHealthBluetooth::pairDevice-> Start Pairing...");
            m = dev.getClass().getMethod("createBond");
            m.invoke(dev);
        } catch (Exception e) {
            Log.e(T, "UHealthBluetooth::pairDevice-> " + e.getMessage());
        }
    }

    /**
     * Returns the platform bond state constant for the address: BOND_NONE, BOND_BONDING or
     * BOND_BONDED.
     */
    public int checkPair(String dev_addr){
        BluetoothDevice dev = mAdapter.getRemoteDevice(dev_addr);
        return dev.getBondState();
    }

    public byte[] rfcommRecv(int chl) {
        if (D) Log.d(T, "UHealthBluetoothRfcomm::rfcommRecv-> chl: " + chl );

        return mRfcomm.recv(chl);
    }

    /**
     * data must be non-null because its length is logged before delegation.
     */
    public boolean rfcommSend(int chl, byte[] data) {
        if (D) Log.d(T, "UHealthBluetoothRfcomm::rfcommSend-> chl: " + chl + ", dat_len: " + data.length);

        return mRfcomm.send(chl, data);
    }

    /**
     * The hdp methods only log and return fixed values: true, or null for hdpRecv. No channel is
     * opened or used.
     */
    public boolean hdpEnableService(int type) {
        if (D) Log.d(T, "UHealthBluetooth::hdpEnableService-> data_type: " + type);

        return true;
    }

    public boolean hdpDisableService() {
        if (D) Log.d(T, "UHealthBluetooth::hdpDisableService-> ");

        return true;
    }

    public boolean hdpConnect(String dev_addr, int spec){
        if (D) Log.d(T, "UHealthBluetooth::hdpConnect-> dev_addr: " + dev_addr + ", spec: " + spec);

        BluetoothDevice dev = mAdapter.getRemoteDevice(dev_addr);

        return true;
    }

    public boolean hdpDisconnect(int chl){
        if (D) Log.d(T, "UHealthBluetooth::hdpDisconnect-> chl: " + chl);

        return true;
    }

    public byte[] hdpRecv(int chl){
        if (D) Log.d(T, "UHealthBluetooth::hdpRecv-> chl: " + chl);

        return null;
    }

    public boolean hdpSend(int chl, byte[] data){
        if (D) Log.d(T, "UHealthBluetooth::hdpSend-> chl: " + chl + ", dat_len: " + data.length);

        return true;
    }

    public boolean bleEnableService(UUID svc_uuid, String svc_name) {
        if (D)
            Log.d(T, "UHealthBluetooth::bleEnableService-> svc_name: " + svc_name + " (" + svc_uuid.toString() + ")");

        return mBle.enableService(svc_uuid, svc_name);
    }

    public boolean bleDisableService(UUID svc_uuid, String svc_name) {
        if (D)
            Log.d(T, "UHealthBluetooth::bleDisableService-> svc_name: " + svc_name + " (" + svc_uuid.toString() + ")");

        return mBle.disableService(svc_uuid, svc_name);
    }

    /**
     * As in rfcommConnect, dev_name is only logged, and the LE helper receives the device resolved
     * from dev_addr.
     */
    public boolean bleConnect(String dev_name, String dev_addr, UUID svc_uuid, String svc_name) {
        if (D) {
            Log.d(T, "UHealthBluetooth::bleConnect-> dev_name: " + dev_name + " (" + dev_addr + ")");
            Log.d(T, "UHealthBluetooth::bleConnect-> svc_name: " + svc_name + " (" + svc_uuid.toString() + ")");
        }

        BluetoothDevice dev = mAdapter.getRemoteDevice(dev_addr);
        return mBle.connect(dev, svc_uuid, svc_name);
    }

    public boolean bleDisconnect(int chl) {
        if (D) Log.d(T, "UHealthBluetooth::bleDisconnect-> chl: " + chl);

        return mBle.disconnect(chl);
    }

    public boolean bleDisconnect() {
        if (D) Log.d(T, "UHealthBluetooth::bleDisconnect->  ");

        return mBle.disconnect();
    }

    public byte[] bleRecv(int chl) {
        if (D) Log.d(T, "UHealthBluetooth::bleRecv-> chl: " + chl);

        return mBle.recv(chl);
    }

    public boolean bleSend(int chl, byte[] data) {
        if (D) Log.d(T, "UHealthBluetooth::bleSend-> chl: " + chl + ", dat_len: " + data.length);

        return mBle.send(chl, data);
    }

    /**
     * Dispatches adapter and discovery broadcasts; intents with any other action are ignored.
     */
    public void eventCallbackByService(Intent intent) {
        if(D) Log.d(T, "UHealthBluetooth::eventCallbackByService-> intent: " + intent.getAction());

        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // Only STATE_ON and STATE_OFF act: helper services start on ON and stop on OFF. The
            // transitional states, and the default of -1 when the extra is missing, match neither
            // branch.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                mBle.enableService();
                mRfcomm.enableService();
            }
            else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                mBle.disableService();
                mRfcomm.disableService();
            }
        } else if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
            BluetoothDevice dev = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The UUID array is only logged and plays no part in matching.
            Parcelable extra[] = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);

            Log.d(T, "dev: " + dev.getName() + "(" + dev.getAddress()+ ")");
            if (extra != null) {
                Log.d(T, "uuid : " +  extra.toString());
            }
            else {
                Log.e(T, "UUID = null");
            }

            // A found device is reported only in name or address mode; in mode 0, and after an
            // LE-only discoverByName, it is ignored. A match is sent as event code 1 with res 0,
            // and every later matching broadcast is reported again.
            switch(mDiscover) {
                case DISCOVER_NAME:
                    // Devices without a name are skipped, since the prefix test needs a name.
                    if ((dev.getName()!=null) && (dev.getName().startsWith(mDevName))) {
                        UHealthAction.UHealthActionResDiscoverDev res =
                                new UHealthAction.UHealthActionResDiscoverDev();
                        res.name = dev.getName();
                        res.addr = dev.getAddress();
                        res.res = 0;
                        mJNI.eventCallbackByBluetooth(1, res);
                    }
                    break;

                case DISCOVER_ADDR:
                    // The comparison is case-sensitive, so mDevAddr must use the uppercase colon
                    // form that getAddress returns.
                    if ((dev.getAddress()!=null) && (dev.getAddress().equals(mDevAddr))){
                        UHealthAction.UHealthActionResDiscoverDev res =
                                new UHealthAction.UHealthActionResDiscoverDev();
                        res.name = dev.getName();
                        res.addr = dev.getAddress();
                        res.res = 0;
                        mJNI.eventCallbackByBluetooth(1, res);
                    }
                    break;
            }
        } else if(intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            // Clears every target and reports event code 2 with res 0, whether the discovery ended
            // by timeout or through discoverStop.
            mDiscover = 0;
            mDevName = null;
            mDevAddr = null;
            mDevUuid = null;
            UHealthAction.UHealthActionResDiscoverDevStop res =
                    new UHealthAction.UHealthActionResDiscoverDevStop();
            res.res = 0;
            mJNI.eventCallbackByBluetooth(2, res);
        }
    }
}
