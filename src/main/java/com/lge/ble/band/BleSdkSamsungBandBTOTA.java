/*
 * Drives a Bluetooth LE link to a band through the Samsung GATT SDK, covering scanning,
 * connecting, service discovery, notification setup, chunked writes, receive buffering and an OTA
 * update mode. The GATT proxy arrives asynchronously through mProfileServiceListener after an
 * enableService call. Every SDK result comes back on mGattCallbacks, which reports progress upward
 * through the eventCallbackByBT* methods using numeric codes. A connect runs connect(), then
 * onConnectionStateChange, then a delayed discoverServices and onServicesDiscovered, and then a
 * descriptor read and write chain that turns on indication and after that notification. Outgoing
 * data is queued in mWriteBuffer and drained one chunk per onCharacteristicWrite. Incoming
 * notifications are appended to mRxBuf under this object's monitor and drained by the synchronized
 * recv.
 */
package com.lge.ble.band;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.uhealth.UHealthAction;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.UUID;

/**
 * Uses the connection states, UUIDs, handler, buffers and event methods inherited from BleSdkBand.
 * mConState tracks the device link, while mSvcState tracks whether the GATT profile proxy is held.
 */
public class BleSdkSamsungBandBTOTA extends BleSdkBand implements IBleSdk {
    private static final String TAG    = "BleSdkSamsungBT";
    private static final String TAG_SEND    = "Recv|SendBT";
    /**
     * Remaining discovery retries when the expected service is missing. connect sets it to 3 and
     * disconnect zeroes it.
     */
    private int mSvcDiscoverRetryCnt = 0;
    /**
     * Time connect() issued the link request. A drop while Connecting more than 15000 ms after it
     * ends the attempt instead of retrying.
     */
    private long mConnectStartTime = 0;
    /**
     * Time of the last STATE_CONNECTED while connecting, and a drop within 1000 ms of it is
     * retried. It starts at 0 and is never reset here, so a drop with no recent connect gives up.
     */
    private long mConnectOKTime = 0;
    /**
     * Set while a reconnect is in flight, so the discovery runnable posted by the earlier
     * STATE_CONNECTED skips discoverServices. It is cleared on the next STATE_CONNECTED.
     */
    private boolean retryConnection = false;
    /**
     * Set by disconnect(int) and cleared by connect. While it is set, sending() stops draining the
     * write queue.
     */
    private boolean discStart = false;
    /**
     * Profile proxy delivered by the listener. It is null until onServiceConnected and null again
     * once the proxy is closed, and most methods bail out or report an event when it is null.
     */
    public BluetoothGatt mBluetoothGatt = null;     // instance of Bluetooth GATT

    /**
     * Receives the GATT proxy requested by the enableService methods and records its availability
     * in mSvcState.
     */
    @SuppressLint("NewApi")
    private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        @SuppressLint("NewApi")
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Only the GATT profile yields a usable proxy. Registering mGattCallbacks is what
            // routes every scan and link event below to this object.
            if (profile == BluetoothGattAdapter.GATT) {
                Log.e(TAG, " onServiceConnected");
                mBluetoothGatt = (BluetoothGatt)proxy;
                mBluetoothGatt.registerApp(mGattCallbacks);
                // if bluetooth service would be initialized
                if(mSvcState == ConnectionState.Connecting)
                {
                    // The trp (0, 0) event fires only if mSvcState is Connecting, which
                    // enableService(UUID, String) sets before requesting the proxy. The plain
                    // enableService() does not set it.
                    eventCallbackByBTmJNITrp(0, 0);
                }
                mSvcState = ConnectionState.Connected;
            }
            else
            {
                // Any other profile is treated as a failed service start and reported as trp
                // result 2.
                mSvcState = ConnectionState.Disconnected;
                eventCallbackByBTmJNITrp(0, 2);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothGattAdapter.GATT) {
                Log.e(TAG, " onServiceDisConnected");
                mSvcState = ConnectionState.Disconnected;
                // Losing the proxy while the link is up is reported as event 20, the same code
                // onConnectionStateChange sends when it finds no proxy.
                if(mConState == ConnectionState.Connected)
                {
                    eventCallbackByBTmJNIConnectDev(20, 0, 0);
                }
            }
        }
    };

    /**
     * Receives every SDK event once registered in onServiceConnected, and defers timed steps such
     * as discovery and the connect-OK report through mHandler.
     */
    public BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {

        @Override
        public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d(TAG, " onScanResult() -> device=" + device + ", rssi=" + rssi);

            if (device == null) {
                return;
            }

            // Results are forwarded only when all three hold: discover() has turned scanning on,
            // the proxy is held, and the signal is stronger than -90 dBm. For example, rssi -95 is
            // dropped and -80 passes.
            if (mScanning && mSvcState == ConnectionState.Connected && rssi > -90)
            {
                try {
                    UHealthAction.UHealthActionResDiscoverDev discover = new UHealthAction.UHealthActionResDiscoverDev();
                    discover.trp = 1;
                    discover.addr = device.getAddress();
                    discover.name = device.getName();
                    // The reported uuid is the service UUID the caller passed to discover(), not
                    // one read from the scan record.
                    discover.uuid = mUUid.toString();
                    Log.d(TAG, " onScanResult -> discover.addr (" + discover.addr + "), discover.uuid (" + discover.uuid + ")");
                    eventCallbackByBTmJNI(1, discover);
                } catch (Exception e) {
                    // Any exception while building or forwarding the result is only logged, so
                    // that result is skipped and the callback returns normally.
                    Log.e(TAG, " onScanResult() exception is occured");
                }
            }
        }

        // Handles link changes in three cases. The first is success while connecting. The second
        // is a drop while connecting, which either gives up or reconnects. The third is any other
        // drop, which also releases the proxy.
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            Log.d(TAG, " onConnectionStateChange ("+device.getAddress()+"), status ("+status+"), newState ("+newState+")");
            Log.d(TAG, " CurrentConnectionState -> "+mConState);

            // With no proxy the link cannot be managed, so the change is reported as event 20 and
            // otherwise ignored.
            if(mBluetoothGatt == null)
            {
                eventCallbackByBTmJNIConnectDev(20, 0, 0);
                return;
            }
            // On success while connecting, discovery is deferred 1100 ms. The runnable rechecks
            // the proxy and retryConnection because by then the link may be gone or reconnecting.
            if(mConState == ConnectionState.Connecting && newState == BluetoothProfile.STATE_CONNECTED)
            {
                mBtDevice = device;
                mConnectOKTime = System.currentTimeMillis();
                retryConnection = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBluetoothGatt != null) {
                            // attempt to start service discovery
                            if(retryConnection == false) {
                                Log.i(TAG, "Attempting to start service discovery:");
                                mBluetoothGatt.discoverServices(mBtDevice);
                            }
                        }
                    }
                },1100);
            }
            else if(mConState == ConnectionState.Connecting && newState == BluetoothProfile.STATE_DISCONNECTED)
            {

                // Decides between giving up and reconnecting. Example: connect starts at 0 ms,
                // connects at 4000 ms and drops at 4600 ms. 4600 is under 15000 and 600 is under
                // 1000, so it reconnects. A drop at 5200 ms, 1200 after connecting, gives up.
                long nowTime = System.currentTimeMillis();
                if((nowTime - mConnectStartTime) > 15000 ||
                        (nowTime - mConnectOKTime) > 1000 )
                {
                    mConState = ConnectionState.Disconnected;
                    if(mBluetoothGatt!=null)
                        mBluetoothGatt.cancelConnection(device);
                    // Giving up is reported both to the connect path as (19, 2, 0) and to the OTA
                    // listener as 103.
                    eventCallbackByBTmJNIConnectDev(19, 2, 0);
                    eventCallbackByBTmOTAU(true, 103, mUUid);


                }
                else{
                    Log.i(TAG, "not Connected : retry connect");
                    retryConnection = true;
                    // Reconnects without autoConnect. The next STATE_CONNECTED refreshes
                    // mConnectOKTime and schedules discovery again.
                    mBluetoothGatt.connect(device, false);
                }
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // close the profile proxy as soon as the link is dropped
                mConState = ConnectionState.Disconnected;
                Log.i(TAG, "Disconnected from GATT server.");
                BluetoothGattAdapter.closeProfileProxy(BluetoothGattAdapter.GATT, mBluetoothGatt);
                mBluetoothGatt.unregisterApp();
                // After this the proxy is gone, so an enableService call is needed before any
                // further scan or connect.
                mBluetoothGatt = null;
                // The OTA listener gets code 104 for any drop outside the connecting phase, for
                // example after disconnect() or a link loss once connected.
                eventCallbackByBTmOTAU(true, 104, mUUid);
            } else {
                // other states (e.g. connecting) need no handling here
            }
        }

        // Runs after discoverServices. On success it either retries discovery for a missing
        // service, or schedules the connect-OK event and starts the notification setup chain.
        public void onServicesDiscovered(BluetoothDevice device, int status) {
            Log.d(TAG, " onServicesDiscovered     -> status : " + status);
            // Service Discover completed.
            if(status == BluetoothGatt.GATT_SUCCESS){
                UUID svcUUid = BleSdkUtils.getDevUuid();
                if(mOTAUdateMode)
                    svcUUid = BleSdkBand.mUUid;
                // The lookup uses mUUid, the service UUID set by connect, discover or
                // enableService.
                BluetoothGattService  mService = mBluetoothGatt.getService(mBtDevice, mUUid);
                if(mService == null){
                    Log.e(TAG, "BluetoothGattService isn't found/retry ServicesDiscovere : " + svcUUid);
                    // The post-decrement gives three retries from the count of 3 set by connect,
                    // each 1000 ms apart. Counts 3, 2 and 1 pass; at 0 the test fails and the link
                    // is disconnected.
                    if(mSvcDiscoverRetryCnt-- > 0) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mBluetoothGatt != null) {
                                    Log.i(TAG, "Retry to start service discovery:");
                                    mBluetoothGatt.discoverServices(mBtDevice);
                                }
                            }
                        }, 1000);
                    }
                    else
                    {
                        disconnect();
                    }
                }
                else
                {
                    // Send connect OK msg after 1.5sec
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If disconnect() moved the state to Disconnecting during the 1.5 s
                            // wait, no connect-OK event is sent.
                            if (mConState != ConnectionState.Connecting && mConState != ConnectionState.Connected) {
                                return;
                            }
                            mConState = ConnectionState.Connected;
                            eventCallbackByBTmJNIConnectDev(19, 0, 1);
                        }
                    },1500);
                    mBtDevice = device;
                    // Starts the setup chain on the service-changed characteristic. Its CCC is
                    // read, onDescriptorRead writes it with indication, and outside OTA mode
                    // onDescriptorWrite then enables notification on the read characteristic.
                    enableUHNotification(mBtDevice, OtaServiceChangedServiceUuid, OtaServiceChangedCharUuid);
                    if(mOTAUdateMode)
                    {
                        // In OTA mode the found service object is handed to the OTA listener with
                        // code 101.
                        eventCallbackByBTmOTAU(true, 101, mService);
                    }
                }
            }
            else{
                // A failed discovery status reports event 19 with result 2 and leaves mConState
                // unchanged.
                eventCallbackByBTmJNIConnectDev(19, 2, 0);
            }
        }

        public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
            UUID charUuid = descriptor.getCharacteristic().getUuid();
            Log.d(TAG, "mGattCallback:: onDescriptorWrite " + "() status ->" + status
                    + "      conn State::" + mConState);

            if(mBluetoothGatt == null)
            {
                Log.e(TAG, "onDescriptorWrite () mBluetoothGatt is null !");
                return;
            }

            // The link state decides what a finished descriptor write means: either progress in
            // the setup chain or a step in tearing the link down.
            switch (mConState) {
                case Connecting:
                case Connected:
                    // Only a successful indication setup on the service-changed characteristic
                    // moves on to the read characteristic. That second write also comes back here
                    // but stops, because its UUID differs.
                    if ((status == BluetoothGatt.GATT_SUCCESS) && charUuid.equals(OtaServiceChangedCharUuid) && mOTAUdateMode == false) {
                        enableUHNotification(mBtDevice);
                    }
                    break;

                case Disconnecting:
                    // A descriptor write completing while disconnecting repeats the cancel for the
                    // current device.
                    mBluetoothGatt.cancelConnection(mBtDevice);
                    break;
                case Destory:
                    Log.d(TAG, " onDescriptorWrite     -> destory ");
                    mBluetoothGatt.cancelConnection(mBtDevice);
                    // In the Destory state the link is cancelled and the trp layer gets (1, 0),
                    // the same event disableService sends when no proxy exists.
                    eventCallbackByBTmJNITrp(1, 0);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int arg1) {
            Log.d(TAG, " onCharacteristicRead     -> arg1 : " + arg1);
            super.onCharacteristicRead(characteristic, arg1);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, " onCharacteristicWrite     -> status : " + status);
            // Each successful write triggers the next queued chunk, so chunks go out one at a
            // time, each after the previous write's callback.
            if(status == BluetoothGatt.GATT_SUCCESS) {
                if(mOTAUdateMode == false) {
                    sendingBuffer(characteristic);
                }
                else{

                    // In OTA mode, a write to the control characteristic whose value starts with 2
                    // is reported as code 105 instead of draining the queue. Any other write
                    // continues the queue on the same characteristic UUID.
                    if( characteristic.getUuid().equals(OtaTransCtrlCharUuid) &&
                            characteristic.getValue()[0] == 2 )
                        eventCallbackByBTmOTAU(true, 105, null);
                    else
                        sending(characteristic.getUuid());
                }
            }
            else
            {
                Log.e(TAG, "mGattCallback:: onCharacteristicWrite () GATT_FAIL");
                // A failed write is reported as event 21, the same code sendingBuffer sends when
                // the queue is empty.
                eventCallbackByBTmJNI(21, null);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, " onCharacteristicChanged");
            byte[] readDatabuf = characteristic.getValue();
            if (readDatabuf == null) {
                return;
            }
            int len = readDatabuf.length;
            if (len != 0) {
                synchronized (BleSdkSamsungBandBTOTA.this) {
                    // Appends under this object's monitor, the same one the synchronized recv
                    // holds, so a read never sees a half-copied chunk. If a chunk does not fit,
                    // for example 20 bytes with only 12 free after mWtOfs, the whole chunk is
                    // dropped rather than split.
                    if (mRxBuf == null || mWtOfs < 0 || len > mRxBuf.length - mWtOfs) {
                        Log.e(TAG, " onCharacteristicChanged -> receive buffer full, data dropped ( " + len + " )");
                        return;
                    }
                    System.arraycopy(readDatabuf, 0, mRxBuf, mWtOfs, len);
                    mWtOfs += len;
                    mRxLen += len;
                }
                Log.w(TAG_SEND, "raw recv : ( "+len+" )"+ byteToHex(readDatabuf, readDatabuf.length));
                // The upper layer is told about new data with event 22 only once connected. The
                // OTA listener gets code 107 with the characteristic UUID for every non-empty
                // chunk, including ones the upper layer is not told about.
                if(mConState == ConnectionState.Connected)
                {
                    eventCallbackByBTmJNI(22, null);
                }
                eventCallbackByBTmOTAU(true, 107,characteristic.getUuid());

            }
        }


        @Override
        public void onDescriptorRead(BluetoothGattDescriptor descriptor, int arg1)
        {
            Log.d(TAG, " onDescriptorRead() status::" + arg1);
            boolean isSuccess = true;
            // A successful CCC read, started by enableUHNotification, triggers the enabling write.
            // isSuccess is always true at this point.
            if(arg1 == BluetoothGatt.GATT_SUCCESS){
                BluetoothGattCharacteristic mHRMcharac = descriptor.getCharacteristic();

                enableNotification(isSuccess, mHRMcharac);
            }
            else
            {
                // A failed read marks the link Disconnected and reports event 19 with result 2.
                mConState = ConnectionState.Disconnected;
                eventCallbackByBTmJNIConnectDev(19, 2, 0);
            }
        }

    };

    public BleSdkSamsungBandBTOTA(BluetoothAdapter adapter, Context context) {
        // Defaults to normal, non-OTA mode.
        super(adapter, context, false);
    }

    public BleSdkSamsungBandBTOTA(BluetoothAdapter adapter, Context context, boolean otaumode) {
        super(adapter, context, otaumode);
    }

    @Override
    public boolean reDiscoverService(){
        // Returns false without a proxy; otherwise returns the SDK result, and the outcome arrives
        // in onServicesDiscovered.
        if (mBluetoothGatt == null)
            return false;
        return mBluetoothGatt.discoverServices(mBtDevice);
    }

    @Override
    public synchronized boolean enableService() {
        Log.d(TAG, " enableService - >");
        // Only requests the proxy. The result arrives asynchronously in mProfileServiceListener,
        // so returning true does not mean the proxy is ready.
        BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener, BluetoothGattAdapter.GATT);
        return true;
    }

    @Override
    public synchronized boolean disableService() {
        Log.d(TAG, " disableService ()");
        // With no proxy to close, the caller still gets the trp (1, 0) event. Otherwise the proxy
        // is closed and dropped without an event.
        if (mBluetoothGatt == null)
        {
            eventCallbackByBTmJNITrp(1, 0);
        }
        else{
            Log.d(TAG, " disableService -> closeProfileProxy()");
            BluetoothGattAdapter.closeProfileProxy(BluetoothGattAdapter.GATT, mBluetoothGatt);
            mBluetoothGatt.unregisterApp();
            mBluetoothGatt = null;
        }

        return true;
    }

    @Override
    public synchronized boolean enableService(final UUID svc_uuid, final String svc_name) {
        Log.d(TAG, " enableService ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");

        // Setting Connecting first makes onServiceConnected send the trp (0, 0) event once the new
        // proxy arrives.
        mSvcState = ConnectionState.Connecting;
        if(mBluetoothGatt == null)
        {
            Log.d(TAG, " enableService() BluetoothGatt is null");
            BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener, BluetoothGattAdapter.GATT);
            mUUid = svc_uuid;
        }
        else
        {
            // An existing proxy is released and a new one requested 500 ms later. mUUid is updated
            // only when that delayed request runs.
            BluetoothGattAdapter.closeProfileProxy(BluetoothGattAdapter.GATT, mBluetoothGatt);
            mBluetoothGatt.unregisterApp();
            mBluetoothGatt = null;
            // re-acquire the profile proxy after a short delay
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener, BluetoothGattAdapter.GATT);
                    mUUid = svc_uuid;
                }
            }, 500);
        }

        return true;
    }

    @Override
    public synchronized boolean disableService(final UUID svc_uuid, final String svc_name) {
        Log.d(TAG, " disableService ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
        if (mBluetoothGatt == null)
        {
            eventCallbackByBTmJNITrp(1, 0);
        }
        else{
            Log.d(TAG, " disableService -> closeProfileProxy()");
            BluetoothGattAdapter.closeProfileProxy(BluetoothGattAdapter.GATT, mBluetoothGatt);
            mBluetoothGatt.unregisterApp();
            mBluetoothGatt = null;
        }

        return true;
    }

    @Override
    public synchronized boolean discover(String svc_name, String svc_uuid) {
        Log.d(TAG, " discover ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
        // The string is parsed first, so a malformed one throws IllegalArgumentException before
        // any scan starts. mUUid is replaced even when no proxy exists.
        mUUid = UUID.fromString(svc_uuid);
        if(mBluetoothGatt != null)
        {
            // mScanning must be true for onScanResult to forward results.
            mScanning = true;
            mBluetoothGatt.startScan();
        }

        return true;
    }

    @Override
    public synchronized boolean discoverStop() {
        Log.d(TAG,"discoverStop()");

        UHealthAction.UHealthActionResDiscoverDevStop disc_stop =  new UHealthAction.UHealthActionResDiscoverDevStop();
        disc_stop.trp = 1;
        // Both branches report the stop as event 2: res 0 after stopping the scan, res 2 when
        // there is no proxy.
        if(mBluetoothGatt != null)
        {
            mBluetoothGatt.stopScan();
            mScanning = false;
            disc_stop.res = 0;
            eventCallbackByBTmJNI(2,disc_stop);
            return true;
        }
        else
        {
            disc_stop.res = 2;
            eventCallbackByBTmJNI(2,disc_stop);
            return false;
        }
    }

    @Override
    public synchronized boolean connect(BluetoothDevice device, final UUID svc_uuid, final String svc_name) {
        Log.d(TAG, " Connect():: svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
        // Clears any earlier disconnect(int) so sending() works on the new link.
        discStart = false;

        mConState = ConnectionState.Connecting;
        if(mBluetoothGatt != null )
        {
            mBtDevice = device;
            mUUid = svc_uuid;
            // Requests the link without autoConnect, then starts the retry window and sets the
            // discovery count. A false return from the SDK is reported as event 19 with result 2,
            // though this method itself always returns true.
            boolean ret = mBluetoothGatt.connect(device,false);
            mConnectStartTime =  System.currentTimeMillis();
            mSvcDiscoverRetryCnt = 3;
            if(ret == false)
                eventCallbackByBTmJNIConnectDev(19, 2, 0);
        }
        else
        {
            eventCallbackByBTmJNIConnectDev(19, 2, 0);
        }

        return true;
    }

    @Override
    public synchronized boolean disconnect(int chl) {
        Log.d(TAG, " Disconnect Start" + chl);

        // Only flags sending() to stop draining; the link itself stays up until disconnect() is
        // called.
        discStart = true;
        return true;
    }

    @Override
    public synchronized boolean disconnect() {
        Log.d(TAG, " Disconnect ");
        mConnectStartTime = 0;
        // Zeroing the retry count makes a discovery still in flight disconnect instead of retrying
        // when the service is missing.
        mSvcDiscoverRetryCnt = 0;
        if(mConState != ConnectionState.Disconnected)
        {
            // Disconnecting makes the connect-OK runnable skip its event and makes
            // onDescriptorWrite cancel the link. The final Disconnected state is set in
            // onConnectionStateChange.
            mConState = ConnectionState.Disconnecting;
            if (mBluetoothGatt != null && mBtDevice != null)
            {
                mBluetoothGatt.cancelConnection(mBtDevice);
            }
        }
        else
        {
            Log.e(TAG, "disconnect() BluetoothGatt is already disconnectl");
        }
        return true;

    }

    public void sending() {
        // Drains the queue toward the default write characteristic.
        sending(BleSdkUtils.getWriteUuid());
    }

    public void sending(UUID characteristic) {
        // Called from the OTA write path. It looks up the characteristic by UUID in the mUUid
        // service on every call.
        if(discStart == false && mBluetoothGatt != null){
            BluetoothGattService mUHService = mBluetoothGatt.getService(mBtDevice, mUUid);
            if (mUHService == null)
            {
                Log.e(TAG, " sending -> Service not found");
                return;
            }
            BluetoothGattCharacteristic mDataSend = mUHService.getCharacteristic(characteristic);

            if (mDataSend != null) {
                int i = 0;
                // find the next queued chunk; an empty buffer means the transfer is done
                do {
                    // Scans keys upward from 1 until it finds a queued chunk; key 0 is written and
                    // removed by send() itself. With an empty queue it reports completion instead.
                    if (mWriteBuffer.size() <= 0) {
                        if (mWriteBuffer.get(i) == null) {
                            Log.d(TAG, "sending null");
                            if(mOTAUdateMode)
                            {
                                // control and data UUIDs must differ so they are not confused
                                if(characteristic.equals(OtaDataTransCharUuid))
                                {
                                    // When the data characteristic's queue runs dry in OTA mode,
                                    // the single byte 0x04 is written to the control
                                    // characteristic through send. The OTA listener then gets 106
                                    // with the drained UUID.
                                    byte[] completed = {0x04};
                                    send(completed,OtaTransCtrlCharUuid);
                                }

                                eventCallbackByBTmOTAU(true, 106, characteristic);
                                return;
                            }
                            // Outside OTA mode, completion is reported as event 21 only while
                            // connected.
                            if(mConState == ConnectionState.Connected)
                            {
                                eventCallbackByBTmJNI(21, null);
                                return;
                            }
                        }
                        return;
                    }
                    i++;
                } while (mWriteBuffer.get(i) == null);
                // The found chunk is written and removed at once; its write callback then sends
                // the next one.
                byte[] bData = mWriteBuffer.get(i);
                mDataSend.setValue(bData);
                Log.i(TAG_SEND, "Sending data : ( "+bData.length+" )"+ byteToHex(bData, bData.length));
                mBluetoothGatt.writeCharacteristic(mDataSend);
                mWriteBuffer.remove(i);
            } else {
                Log.e(TAG, " sending -> mDataSend 'WRITE_UUID' is null ");
            }
        }else {
            Log.e(TAG, " sending() -> discStart || mBluetoothGatt is null");
        }
    }

    public void sendingBuffer(BluetoothGattCharacteristic characteristic) {
        // Used for normal-mode writes; the queue is drained to the same characteristic whose write
        // just completed.
        if(mConState != ConnectionState.Connected) {
            Log.e(TAG, " sending() -> mConState is null"+ mConState);
            return;
        }
        else if(mBluetoothGatt == null){
            Log.e(TAG, " sending() -> mBluetoothGatt is null");
            return;
        }
        if (characteristic != null) {
            int i = 0;
            // find the next queued chunk; an empty buffer means the transfer is done
            do {
                // Same key scan as sending(): it starts at key 1 and reports event 21 when nothing
                // is queued.
                if (mWriteBuffer.size() <= 0) {
                    if (mWriteBuffer.get(i) == null) {
                        Log.d(TAG, "sending completed index:" + i);
                        eventCallbackByBTmJNI(21, null);
                    }
                    return;
                }
                i++;
            } while (mWriteBuffer.get(i) == null);
            byte[] bData = mWriteBuffer.get(i);
            characteristic.setValue(bData);
            Log.e(TAG_SEND, "Send data : ( "+bData.length+":"+i+" )"+ byteToHex(bData, bData.length));
            mBluetoothGatt.writeCharacteristic(characteristic);
            mWriteBuffer.remove(i);
        } else {
            Log.e(TAG, " sending -> characteristic  'WRITE_UUID' is null ");
        }
    }

    @Override
    public boolean send(int chl, byte[] data) {
        // The channel is ignored; data goes to the default write characteristic.
        return send(data, BleSdkUtils.getWriteUuid());
    }


    @Override
    public boolean send(byte[] data,UUID characteristic) {
        boolean ret = false;
        byte[] copySendData = null;
        int startlen = 0;

        // Requires a proxy, a device and a Connected state. If any is missing it returns false
        // without touching the queue.
        if(mBluetoothGatt == null || mBtDevice == null) {
            Log.e(TAG, " send() -> mBluetoothGatt || mBtDevice is null");
            return false;
        }
        else if(mConState != ConnectionState.Connected)
        {
            Log.e(TAG, " send() -> mConState is not connected" );
            return false;
        }

        BluetoothGattService mUHService  = mBluetoothGatt.getService(mBtDevice, mUUid);
        if (mUHService == null) {
            Log.e(TAG, " send -> Service not found");
            return false;
        }
        BluetoothGattCharacteristic mDataSend = mUHService.getCharacteristic(characteristic);
        if (mDataSend == null) {
            Log.e(TAG, " send -> mDataSend 'WRITE_UUID' is null ");
        }
        // From here the result is true whatever happens to the write. Failures appear only in the
        // log or later in onCharacteristicWrite.
        ret = true;
        if (data != null) {
            Log.d(TAG_SEND, " send() -> total data length[" + data.length + "]" + " data[" + byteToHex(data, data.length) + "]");
            // Chunks left over from an earlier send are discarded, so a new send replaces an
            // unfinished one.
            if (mWriteBuffer != null && mWriteBuffer.size() > 0) {
                mWriteBuffer.clear();
            }
            try {
                // Example for 45 bytes: keys 0, 1 and 2 get 20, 20 and 5 bytes, and later loop
                // passes add nothing once startlen reaches 45. Key 0 is written now; keys 1 and 2
                // go out from later write callbacks. Data of 20 bytes or less is written whole,
                // without the queue.
                if (data.length > 20) {
                    // split into 20-byte chunks; the first is written now, the rest on write callbacks
                    for (int i = 0; i < data.length; i++) {
                        if (startlen < data.length) {
                            if ((data.length - startlen) < 20) {
                                copySendData = new byte[data.length - startlen];
                                System.arraycopy(data, startlen, copySendData, 0, (data.length - startlen));
                                startlen += (data.length - startlen);
                            } else {
                                copySendData = new byte[20];
                                System.arraycopy(data, startlen, copySendData, 0, 20);
                                startlen += 20;
                            }
                            mWriteBuffer.put(i, copySendData);

                        }
                    }

                    byte[] bData = mWriteBuffer.get(0);
                    mDataSend.setValue(bData);
                    Log.e(TAG_SEND, "Send data : ( "+bData.length+":"+0+" )"+ byteToHex(bData, copySendData.length));
                    mBluetoothGatt.writeCharacteristic(mDataSend);
                    mWriteBuffer.remove(0);

                } else {
                    mDataSend.setValue(data);
                    Log.i(TAG_SEND, "Send data : ( "+data.length+" )"+ byteToHex(data, data.length));
                    mBluetoothGatt.writeCharacteristic(mDataSend);
                }
            } catch (Exception e) {
                // Exceptions during splitting or writing are logged, and the method still returns
                // true.
                Log.e(TAG, " send -> Exception  !! ");
            }
        } else {
            Log.e(TAG, " send -> send data is null  !! ");
        }

        return ret;
    }

    @Override
    public synchronized byte[] recv(int chl) {
        Log.d(TAG, " recv-> chl: " + chl);
        Log.d(TAG, "UHealthBluetoothBLE ::recv-> mRdOfs: " + mRdOfs + ", mRxLen: " + mRxLen);
        // Returns the mRxLen bytes starting at mRdOfs, which gives an empty array when nothing is
        // pending.
        byte[] data = new byte[mRxLen];


        System.arraycopy(mRxBuf, mRdOfs, data, 0, mRxLen);
        mRdOfs += mRxLen;
        mRxLen = 0;
        // When the read offset reaches the write offset, both return to 0 so the next chunks are
        // stored from the start of the buffer.
        if (mRdOfs == mWtOfs) {
            mRdOfs = 0;
            mWtOfs = 0;
        }
        return data;
    }

    @Override
        public void
    enableUHNotification(BluetoothDevice device)
    {
        // Targets the read characteristic of the current service. This is the second step of the
        // setup chain, called from onDescriptorWrite.
        enableUHNotification(device, mUUid, BleSdkUtils.getReadUuid());
    }

    @Override
    public void
    enableUHNotification(BluetoothDevice device,UUID sevice, UUID characteristic)
    {
        Log.d(TAG, " enableUHNotification -> device : " + device);
        // isNoti is set before any lookup, even if the service or characteristic then turns out to
        // be missing.
        isNoti = true;
        // Needs a non-null proxy; the setup chain reaches this from the discovery and descriptor
        // callbacks.
        BluetoothGattService mUHService = mBluetoothGatt.getService(device, sevice);
        if (mUHService == null) {
            Log.e(TAG, " enableUHNotification -> mUHService not found!");
        } else {
            BluetoothGattCharacteristic mHRMcharac = mUHService
                    .getCharacteristic(characteristic);
            if (mHRMcharac == null) {
                Log.e(TAG, " enableUHNotification -> mHRMcharac READ UUID charateristic not found!");
            } else
            {
                BluetoothGattDescriptor mHRMccc = mHRMcharac
                        .getDescriptor(BleSdkUtils.getCcUuid());

                if (mHRMccc == null) {
                    Log.e(TAG, " enableUHNotification -> mHRMccc CCC for charateristic not found!");
                } else {
                    // notification is enabled from onDescriptorRead once the CCC descriptor is read
                    boolean result = mBluetoothGatt.readDescriptor(mHRMccc);
                    // Only logged, so the setup chain stops here and onDescriptorRead is not
                    // reached for this descriptor.
                    if (!result) {
                        Log.e(TAG, " enableUHNotifation -> result readDescriptor() is failed");
                    }
                }
            }
        }
    }

    /**
     * Disables notification on the read characteristic of the current service.
     */
    @Override
    public void disableUHNotification(BluetoothDevice device) {
        // Like enableUHNotification this needs a non-null proxy, but it writes the CCC directly
        // without the read step.
        BluetoothGattService mUHService = mBluetoothGatt.getService(device, mUUid);
        if (mUHService == null) {
            Log.e(TAG, " disableUHNotification -> mUHService not found!");
        } else {
            BluetoothGattCharacteristic mHRMcharac = mUHService
                    .getCharacteristic(BleSdkUtils.getReadUuid());
            if (mHRMcharac == null) {
                Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
            } else {
                enableNotification(false, mHRMcharac);
            }
        }
    }

    /**
     * Disables notification on the read characteristic only if its CCC descriptor shows it enabled.
     */
    @Override
    public void disableNotification(BluetoothDevice device) {
        BluetoothGattService mUHService =  mBluetoothGatt.getService(device, mUUid);
        if (mUHService == null) {
            Log.e(TAG, " mUHService not found!");
        } else {
            BluetoothGattCharacteristic mHRMcharac = mUHService
                    .getCharacteristic(BleSdkUtils.getReadUuid());
            if (mHRMcharac == null) {
                Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
            } else {
                BluetoothGattDescriptor mHRMccc = mHRMcharac
                        .getDescriptor(BleSdkUtils.getCcUuid());
                if (mHRMccc == null) {
                    Log.e(TAG, " disableUHNotification -> CCC for  charateristic not found!");
                } else {
                    // Checks the descriptor's held value. A null value, or any first byte other
                    // than the enable-notification value, leaves notification untouched.
                    byte[] value = mHRMccc.getValue();
                    if (value != null) {
                        if (value[0] == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0]) {
                            enableNotification(false, mHRMcharac);
                        }
                    }
                }
            }
        }
    }

    /**
     * @param isEnable
     *            false disables a previously enabled notification
     * @param characteristic
     *            characteristic whose CCC descriptor is written
     * @return boolean result of the descriptor write
     */
    public boolean enableNotification(boolean isEnable,
                                      BluetoothGattCharacteristic characteristic) {
        boolean b = false;
        Log.d(TAG, " enableNotification ");
        if (mBluetoothGatt == null
                || !mBluetoothGatt.setCharacteristicNotification(
                characteristic, isEnable)) {
            return b;
        }

        // write the CCC descriptor: indication for the service-changed characteristic, otherwise notification
        BluetoothGattDescriptor clientConfig = characteristic
                .getDescriptor(BleSdkUtils.getCcUuid());
        // A characteristic without a CCC descriptor returns false and nothing is written.
        if (clientConfig != null) {
            if (isEnable) {

                // The service-changed characteristic gets indication, and the completion of that
                // write drives onDescriptorWrite to the next step. Every other characteristic gets
                // notification.
                if (characteristic.getUuid().equals(OtaServiceChangedCharUuid)) {
                    Log.d(TAG, " Indication enable");
                    clientConfig
                            .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
                else {
                    Log.d(TAG, " Notification enable");
                    clientConfig
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
            } else {
                Log.d(TAG, " enableNotification -> disable");
                clientConfig
                        .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }

            // The write completes in onDescriptorWrite, which either continues the chain or tears
            // the link down depending on mConState.
            b = mBluetoothGatt.writeDescriptor(clientConfig);
        }
        return b;
    }

    public String byteToHex(byte[] buf, int len) {
        // Formats the first len bytes as two-digit uppercase hex, each followed by a space; for
        // example, bytes 0x0A and 0xFF give 0A FF. A null buffer yields an empty result, and len
        // must not exceed buf.length.
        if ( buf != null ) {
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<len; i++) {
                hexString.append(String.format("%02X ", buf[i]));
            }
            return hexString.toString();
        }
        return "";
    }
}
