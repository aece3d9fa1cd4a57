/*
 * Drives one BLE band through a GATT profile proxy obtained from BluetoothGattAdapter.
 * enableService requests the proxy, the ServiceListener stores it and registers mGattCallbacks,
 * and from then on discover, connect, send, recv and disconnect act through that proxy while the
 * callbacks advance mConState and report results through the eventCallbackBy... methods. A
 * connection goes through connect, the state-change callback, service discovery, a read of the
 * notify characteristic's CCC descriptor, and then a CCC write that turns notifications on;
 * Connected is set by a runnable one second after the service is found. Outgoing data is cut into
 * 20-byte chunks in mWriteBuffer and paced by write-complete callbacks, while incoming
 * notifications are appended to mRxBuf and drained by recv under the same instance lock. Staged
 * teardown marks the state Destory and lets the descriptor and disconnect callbacks close the
 * proxy.
 */
package com.lge.ble.band;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.broadcom.bt.gatt.BluetoothGatt;
import com.broadcom.bt.gatt.BluetoothGattAdapter;
import com.broadcom.bt.gatt.BluetoothGattCallback;
import com.broadcom.bt.gatt.BluetoothGattCharacteristic;
import com.broadcom.bt.gatt.BluetoothGattDescriptor;
import com.broadcom.bt.gatt.BluetoothGattService;
import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.uhealth.UHealthAction;

import java.util.UUID;

/**
 * The two constructors only pass the adapter, context and OTA flag to BleSdkBand; the state fields
 * used below, such as mConState, mSvcState, mRxBuf and mWriteBuffer, are inherited from it, and
 * mBluetoothGatt is the only field added here.
 */
public class BleSdkLgBand extends BleSdkBand implements IBleSdk {
    private final static String TAG = "BleSdkLgBand";
    /**
     * Tag for raw traffic logs, so sent and received byte dumps can be filtered apart from the
     * control-flow logs under TAG.
     */
    private static final String TAG_SEND  = "Recv|Send";
    
    /**
     * Profile proxy, set in onServiceConnected and reset to null whenever the proxy is closed;
     * most methods check it for null and log or report a failure instead of using it.
     */
    public BluetoothGatt mBluetoothGatt = null;
    
    @SuppressLint("NewApi")
    private  BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
        @SuppressLint("NewApi")
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Only profile id 7, the same id passed to getProfileProxy, is accepted; the proxy is
            // stored and the GATT callbacks registered before the state changes, so later calls
            // can use it.
            if(profile == 7)
            {
                    Log.e(TAG, " onServiceConnected");
                    mBluetoothGatt = (BluetoothGatt)proxy;
                    mBluetoothGatt.registerApp(mGattCallbacks);
                    
                    // mSvcState is Connecting only after enableService(UUID, String), so only that
                    // path reports the (0, 0) transport event; the plain enableService() brings
                    // the proxy up without it.
                    if(mSvcState == ConnectionState.Connecting)
                    {
                        eventCallbackByBTmJNITrp(0,  0);
                    }
                    mSvcState = ConnectionState.Connected;
            }
            else
            {
                    // Any other profile id is treated as a failed bind and reported as (0, 2).
                    mSvcState = ConnectionState.Disconnected;
                    eventCallbackByBTmJNITrp(0,  2);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            
            // Losing the proxy while a device link is up is reported as a device disconnect (20,
            // 0, 0); without a link, only mSvcState changes.
            if(profile == 7)
            {
                    Log.e(TAG, " onServiceDisConnected");
                 
                    mSvcState = ConnectionState.Disconnected;
                    if(mConState == ConnectionState.Connected)
                    {
                        eventCallbackByBTmJNIConnectDev(20, 0, 0);
                    }
            }
        }
    };

    /**
     * Callbacks registered with the proxy; they carry the connection steps forward and turn proxy
     * events into eventCallbackBy... reports.
     */
    public BluetoothGattCallback mGattCallbacks =  new BluetoothGattCallback() {
        public void onScanResult(BluetoothDevice btDevice, int arg1, byte[] arg2) {
            Log.d(TAG, " onScanResult() -> device=" +  btDevice +", rssi=" + arg1);
            
            // A result passes only while a scan started by discover is running, the proxy is bound
            // and RSSI is above -90, so a device at -90 or weaker is ignored; the reported uuid is
            // the service UUID set by discover, not one read from the advertisement.
            if((btDevice != null)&&(mScanning == true)&&(mSvcState == ConnectionState.Connected) &&(arg1 > -90))
            {
                try {
                    UHealthAction.UHealthActionResDiscoverDev discover = new UHealthAction.UHealthActionResDiscoverDev();
                    discover.trp = 1;
                    discover.addr = btDevice.getAddress();
                    discover.name = btDevice.getName();
                    discover.uuid = mUUid.toString();
    
                    Log.d(TAG, " onScanResult -> discover.addr (" + discover.addr + "), discover.uuid (" + discover.uuid + ")");
                    eventCallbackByBTmJNI(1, discover);
                }catch (Exception e) {
                    Log.e(TAG, " onScanResult() exception is occured");
                }
            }
        }
    
        public void onConnectionStateChange(BluetoothDevice btDevice, int status, int newState) {
            Log.d(TAG, " onConnectionStateChange (status (" + status + "), newState (" + newState + ")mConState ("+ mConState +"))");

            // Without a proxy, any state change is reported as a device disconnect.
            if(mBluetoothGatt != null)
            {  
                switch(newState)
                {
                      case BluetoothProfile.STATE_CONNECTED:
                          {
                              // A link coming up during connect starts service discovery and
                              // resets to 3 the retry count that onServicesDiscovered uses.
                              if ( mConState == ConnectionState.Connecting) {
                                  mBtDevice = btDevice;
                                  mSvcDiscoverRetryCnt = 3;
                                  mBluetoothGatt.discoverServices(mBtDevice);
                              } else if(mConState == ConnectionState.Destory) {
                                  
                                  // If teardown began while the link was still forming,
                                  // notifications are turned off and the link is cancelled instead
                                  // of continuing.
                                  disableNotification(btDevice);
                                  mBluetoothGatt.cancelConnection(btDevice);
                              }
                          } 
                          break;
            
                      case BluetoothProfile.STATE_DISCONNECTED:
                          {
                              // A drop while still Connecting is a failed connect: the state
                              // returns to Disconnected and the failure is reported as (19, 2, 0).
                              if(mConState == ConnectionState.Connecting) {
                                  mConState = ConnectionState.Disconnected;
                                  disableNotification(btDevice);
                                  mBluetoothGatt.cancelConnection(btDevice);
                                  eventCallbackByBTmJNIConnectDev(19, 2, 0);
                              } else if(mConState == ConnectionState.Destory) {
                                  // In Destory this is the last step of disableService(UUID,
                                  // String): the transport is reported closed, then the proxy is
                                  // released and unregistered.
                                  eventCallbackByBTmJNITrp(1, 0);
                                  BluetoothGattAdapter.closeProfileProxy(7, mBluetoothGatt);
                                  mBluetoothGatt.unregisterApp();
                                  mBluetoothGatt = null;
                              } else  {
                                  // Any other state, such as Connected or Disconnecting, ends as a
                                  // plain disconnect report (20, 0, 0).
                                  mConState = ConnectionState.Disconnected;
                                  eventCallbackByBTmJNIConnectDev(20, 0, 0);
                              }
                          }
                          break;            
                 }
           } else {
               Log.e(TAG, " onConnectionStateChange() mBluetoothGatt is null");
               eventCallbackByBTmJNIConnectDev(20, 0, 0);
           }
      }


      public void onServicesDiscovered(BluetoothDevice btDevice, int status) {
            Log.d(TAG, " onServicesDiscovered() status :: "+status);
            // A nonzero status or a missing proxy fails the connect with (19, 2, 0) and no retry.
            if((mBluetoothGatt != null) && (status == 0)) {
                BluetoothGattService mService = mBluetoothGatt.getService(btDevice, mUUid);
                if(mService != null ) {
                    
                    // Connected is set one second later rather than here, and only if no
                    // disconnect changed the state in the meantime; the notification setup started
                    // below runs during that second.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mConState == ConnectionState.Connecting) {
                                mConState = ConnectionState.Connected;
                                eventCallbackByBTmJNIConnectDev(19,
                                                                0, 1);
                            }
                        }
                    }, 1000);

                    
                    // Starts the CCC descriptor read; onDescriptorRead then enables the
                    // notification.
                    enableUHNotification(btDevice);
                } else {
                    Log.e(TAG, "onServicesDiscovered()  service is not found  RetCnt" + mSvcDiscoverRetryCnt);

                    // Post-decrement: with the count at 3, three missing-service results (seeing
                    // 3, 2 and 1) each post mForceDisconnect after one second, and the next one
                    // (seeing 0) cancels the link now and reports (19, 2, 1).
                    if(mSvcDiscoverRetryCnt-- > 0) {
                        
                        mHandler.postDelayed(mForceDisconnect, 1000);
                    } else {
                        
                        onForceDisconnect();
                        eventCallbackByBTmJNIConnectDev(19, 2, 1);
                    }
                }
            } else {
                eventCallbackByBTmJNIConnectDev(19, 2, 0);
            }

    }
      
      public void onDescriptorWrite(BluetoothGattDescriptor desc, int status) {
          Log.d(TAG, "onDescriptorWrite () status->" + status + " conn State->"+mConState);

          Log.e(TAG, "onDescriptorWrite() getUuid::" + desc.getCharacteristic().getUuid().toString());

          // While disconnecting or destroying, a finished CCC write means the disable went
          // through, so the pending mForceDisconnect is removed and the link is cancelled right
          // away; in other states, such as the enabling write during connect, nothing more is
          // done.
          if ( mBluetoothGatt != null && mBtDevice != null ) {
              if((mConState == ConnectionState.Disconnecting) || (mConState == ConnectionState.Destory)) {
                  if (mHandler != null) {
                      mHandler.removeCallbacks(mForceDisconnect);
                  }  
                  mBluetoothGatt.cancelConnection(mBtDevice);
              }
          } else {
              Log.e(TAG, "onDescriptorWrite () mBluetoothGatt is null !");
          }
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, " onCharacteristicRead     -> arg1 : " + status);
            // Only logs; the read result is handed to the base callback.
            super.onCharacteristicRead(characteristic, status);
    }


    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {

        Log.d(TAG, " onCharacteristicWrite() status :: " + status);
        // Status 0 means the previous chunk was accepted, so the next queued chunk goes out; this
        // paces multi-chunk sends. A failed write reports event 21.
        if(status == 0) {
            sendingBuffer(characteristic);
        } else {
            Log.e(TAG,"mGattCallback:: onCharacteristicWrite () GATT_FAIL");
            eventCallbackByBTmJNI(21, null);
        }
    }


    @Override
      public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, " onCharacteristicChanged");
            byte[] readDatabuf = characteristic.getValue();

            int len = readDatabuf.length;
            
            // An empty notification is ignored before any buffer work.
            if(len == 0) return;
            
            // Locks the outer instance, the same monitor that synchronized recv uses, so the
            // offsets and mRxLen change together. A chunk that does not fit after mWtOfs is
            // dropped whole: with mWtOfs at 90 in a 100-byte buffer, a 20-byte notification is
            // discarded. A negative mWtOfs also drops the chunk.
            synchronized (BleSdkLgBand.this) {
            if(mWtOfs < 0 || len > mRxBuf.length - mWtOfs) {
                Log.e(TAG, " onCharacteristicChanged() receive buffer full, dropped ( " + len + " )");
                return;
            }
            
            System.arraycopy(readDatabuf, 0, mRxBuf , mWtOfs, len);
            // mWtOfs marks where the next chunk goes; mRxLen counts the bytes recv has not yet
            // returned.
            mWtOfs += len;
            mRxLen += len;
            }
            Log.w(TAG_SEND, "raw recv : ( " + len  + " )" + byteToHex(readDatabuf, readDatabuf.length));                  
            
            // Data-ready event 22 is raised only once connected, while the OTA callback with code
            // 107 and the characteristic UUID is raised for every buffered chunk.
            if(mConState == ConnectionState.Connected) {
               eventCallbackByBTmJNI(22, null);
            }
            
            eventCallbackByBTmOTAU(true, 107, characteristic.getUuid());    
      }
    
      public void onDescriptorRead(BluetoothGattDescriptor desc, int status) {
            Log.d(TAG, " onDescriptorRead() status::"+status);
            Log.e(TAG, "onDescriptorRead() getUuid::" + desc.getCharacteristic().getUuid().toString());
            
              // This is the step after enableUHNotification's readDescriptor: on success,
              // notifications are enabled on the descriptor's characteristic; on failure, the
              // connect is failed with (19, 2, 0).
              if (status == 0) {
            		BluetoothGattCharacteristic mHRMcharac = desc.getCharacteristic();
                enableNotification(true, mHRMcharac);
              } else {
                  mConState = ConnectionState.Disconnected;
                  eventCallbackByBTmJNIConnectDev(19 , 2,  0);
              }
     }
    
    };

    public BleSdkLgBand(BluetoothAdapter blueAdapter, Context context) {
        super(blueAdapter, context, false);
    }

    public BleSdkLgBand(BluetoothAdapter blueAdapter, Context context, boolean otaumode) {
        super(blueAdapter, context, otaumode);
    }

    /**
     * Only requests the proxy; the result arrives asynchronously in mProfileServiceListener, and
     * true is returned regardless.
     */
    public synchronized boolean enableService() 
    {
            Log.d(TAG, " enableService - >");

                
            BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener, 7);
            return true;
     }

     /**
      * Tears down at once rather than through callbacks: with a link up it marks Destory and
      * cancels the device before closing the proxy and unregistering. Without a proxy, the
      * transport-closed event (1, 0) is reported directly.
      */
     public synchronized boolean disableService()
     {
       Log.d(TAG, " disableService ()");
        if(mBluetoothGatt == null)
        {
            eventCallbackByBTmJNITrp(1, 0);
        }
        else
        {
            if(mConState != ConnectionState.Disconnected)
            {
                mConState = ConnectionState.Destory;
                if(mBtDevice != null)  mBluetoothGatt.cancelConnection(mBtDevice);
                
                BluetoothGattAdapter.closeProfileProxy(7, mBluetoothGatt);
                mBluetoothGatt.unregisterApp();
                mBluetoothGatt = null;
            }
            else
            {
                BluetoothGattAdapter.closeProfileProxy(7, mBluetoothGatt);
                mBluetoothGatt.unregisterApp();
                mBluetoothGatt = null;
            }
         }   
        return true;
     }

     public synchronized boolean enableService(UUID svc_uuid, String svc_name) 
     {
        Log.d(TAG, " enableService ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
        // Setting Connecting here is what makes onServiceConnected report (0, 0) once the proxy
        // arrives.
        mSvcState = ConnectionState.Connecting;
        if(mBluetoothGatt == null)
        {      
            Log.d(TAG, " enableService() BluetoothGatt is null");
                // mUUid is set right after the request is issued, before the proxy is bound.
                BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener, 7);
                mUUid = svc_uuid;
        }
        else 
        {
            // An existing proxy is closed and unregistered first; the new request and the mUUid
            // update run 500 ms later on a Handler created on the calling thread.
            BluetoothGattAdapter.closeProfileProxy(7, mBluetoothGatt);
            mBluetoothGatt.unregisterApp();
            mBluetoothGatt = null;
            
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                 BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener, 7);
                 mUUid = svc_uuid;
                }
            }, 500);
        }
         return true;
     }

     public synchronized boolean disableService(UUID svc_uuid, String svc_name)
     {
       Log.d(TAG, " disableService()" + "svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
       // With a link up, teardown is staged: mark Destory and write the CCC disable;
       // onDescriptorWrite then cancels the link, and the DISCONNECTED callback closes the proxy
       // and reports (1, 0). With no link, the proxy is closed here.
       if(mBluetoothGatt != null)
       {
               if(mConState != ConnectionState.Disconnected)
               {
                   mConState = ConnectionState.Destory;
                   disableNotification(mBtDevice);
               }
               else
               {
                 Log.d(TAG, " disableService -> closeProfileProxy()");
                 BluetoothGattAdapter.closeProfileProxy(7, mBluetoothGatt);
                 mBluetoothGatt.unregisterApp();
                 mBluetoothGatt = null;
               }
       }
       else
       {
         Log.e(TAG, " disableService() mBluetoothGatt is null !!");
         eventCallbackByBTmJNITrp(1, 0);
       }
       
       return true;
    }

     public synchronized boolean discover(String svc_name, String svc_uuid) 
     {
               Log.d(TAG, " discover ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
               
            // UUID.fromString throws IllegalArgumentException on a malformed string before any
            // scan starts; the parsed UUID is kept even when there is no proxy and no scan begins.
            mUUid = UUID.fromString(svc_uuid);

         // mScanning gates onScanResult; true is returned whether or not a scan was started.
         if(mBluetoothGatt != null) 
         {
            mScanning = true;
            mBluetoothGatt.startScan();
         }
            
        return true;
     }

     public synchronized boolean discoverStop()
     {
            Log.d(TAG, "discoverStop()");
            boolean ret = false;

            // The stop result goes back as event 2, with res 0 when a scan was stopped and res 2
            // when there was no proxy; the boolean return mirrors that.
            UHealthAction.UHealthActionResDiscoverDevStop disc_stop = new UHealthAction.UHealthActionResDiscoverDevStop();                                  
            disc_stop.trp = 1;
    
            if(mBluetoothGatt != null)
            {
                mBluetoothGatt.stopScan();
                mScanning = false;
                ret = true;
                disc_stop.res = 0;
                eventCallbackByBTmJNI(2, disc_stop);
            }
            else
            {
                disc_stop.res = 2;
                eventCallbackByBTmJNI(2, disc_stop);
                ret = false;
            }   
            return ret;
     }

     public synchronized boolean connect(BluetoothDevice btdevice, UUID svc_uuid, String svc_name) 
     {
         Log.d(TAG, " Connect():: svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");                              
         // Connecting is set even without a proxy. The outcome arrives through
         // onConnectionStateChange, an immediate connect failure or a missing proxy is reported as
         // (19, 2, 0), and the method returns true in every case.
         mConState = ConnectionState.Connecting;
         if(mBluetoothGatt != null)
         {   
                mBtDevice = btdevice;                    
                mUUid = svc_uuid;
                
                boolean ret = mBluetoothGatt.connect(btdevice, false);
                if(ret == false) eventCallbackByBTmJNIConnectDev(19, 2,  0);
         }
         else
         {
                eventCallbackByBTmJNIConnectDev(19, 2,  0);
         }
         
            return true;
     }

     public synchronized boolean disconnect(int chl) 
     {
            Log.d(TAG, " Disconnect ( chl )" + chl);

        // chl is only logged. The discovery retry count is reset to 3 here as well as on link-up.
        mSvcDiscoverRetryCnt = 3;
        if((mConState!= ConnectionState.Disconnected))
        {  
            // Marks Disconnecting, posts mForceDisconnect after 200 ms and writes the CCC disable;
            // if that write completes, onDescriptorWrite removes the runnable and cancels the link
            // at once, so the timer covers the case where no descriptor write finishes.
            mConState = ConnectionState.Disconnecting;
            
            if (mHandler != null) {
                mHandler.postDelayed(mForceDisconnect, 200);
            }

            disableNotification(mBtDevice);
        }
        else
        {
            Log.e(TAG, "disconnect(int chl) BluetoothGatt is already disconnectl");
        }
        return true;
     }

     /**
      * Same sequence as disconnect(int), except that the discovery retry count is left unchanged.
      */
     public synchronized boolean disconnect() 
     {
         Log.d(TAG, " Disconnect ");
         
        if(mConState!= ConnectionState.Disconnected)
        {
            mConState = ConnectionState.Disconnecting;
            if (mHandler != null) {
                mHandler.postDelayed(mForceDisconnect, 200);
            }
            disableNotification(mBtDevice);
        }
        else
        {
            Log.e(TAG, "disconnect() BluetoothGatt is already disconnectl");
        }
        return true;
     }

     /**
      * Called from onCharacteristicWrite after each accepted write to send the next queued chunk;
      * chunk 0 was already sent and removed by send, so the search starts after index 0.
      */
     public void sendingBuffer(BluetoothGattCharacteristic characteristic) {
        if(mConState != ConnectionState.Connected)
        {
            Log.e(TAG, " sending() -> mConState is null" + mConState);
        }
        else {
                if(mBluetoothGatt == null)
                {
                        Log.e(TAG, " sending() -> mBluetoothGatt is null");
                }
                else 
                {
                        int index = 0;
                        if(characteristic != null)
                        {
                            // Steps the index up until a non-null entry is found and sends the
                            // lowest remaining chunk. With keys 1 and 2 left, the first call sends
                            // 1, the next skips the removed 1 and sends 2, and the call after that
                            // finds the buffer empty and reports completion event 21.
                            do{
                                if(mWriteBuffer.size() <= 0)
                                {
                                    if(mWriteBuffer.get(index) == null) {
                                        Log.d(TAG,"sending completed index:" + index);
                                        eventCallbackByBTmJNI(21, null);
                                    }
                                    return;
                                }
                                ++index;
                            }while(mWriteBuffer.get(index) == null);

                            byte[] bData = mWriteBuffer.get(index);
                                                      
                            characteristic.setValue(bData);
                            Log.e(TAG_SEND, "Send data : ( " + bData.length + ":" + index + " )" + byteToHex(bData, bData.length));
                            mBluetoothGatt.writeCharacteristic(characteristic);
                            // Removing the sent entry keeps the next callback from finding it
                            // again.
                            mWriteBuffer.remove(index);
                      }
                      else
                      {
                           Log.e(TAG, " sending -> characteristic  'WRITE_UUID' is null ");
                      }
                }
        }        
     }

     @Override
     public boolean send(int chl, byte[] data) {        
        // chl is ignored; data goes to the write characteristic UUID from BleSdkUtils.
        return send(data, BleSdkUtils.getWriteUuid() );
     }

     /**
      * Writes data to the given characteristic of the current service mUUid; only the first write
      * is issued here, and the rest follows from onCharacteristicWrite.
      */
     public boolean send(byte[] data, UUID characteristic) {
         byte[] sendData = null;
         BluetoothGattService mUHService = null;
         boolean ret = false;        
         
         int startlen = 0;

         BluetoothGattCharacteristic mDataSend;
         
            if((mBluetoothGatt == null) || (mBtDevice == null))
            {
                    Log.e(TAG, " send() -> mBluetoothGatt || mBtDevice is null");
            }
            else if(mConState != ConnectionState.Connected) {
                    Log.e(TAG, " send() -> mConState is not connected");
            }
            else {
                    // The service is looked up again on every send, using mBtDevice and mUUid.
                    mUHService = mBluetoothGatt.getService(mBtDevice, mUUid);
                    if(mUHService == null)
                    {
                            Log.e(TAG, " send -> Service not found");
                    }
                    else 
                    {
                        mDataSend = mUHService.getCharacteristic(characteristic);
                        if(mDataSend == null)
                        {
                              Log.e(TAG, " send -> mDataSend 'WRITE_UUID' is null ");
                        }                            

                        if(data !=null)
                        {
                              Log.d(TAG_SEND, " send() -> total data length[" + data.length  + "] data[" + byteToHex(data, data.length) + "]");

                              // Chunks left from an earlier send are discarded before new ones are
                              // queued.
                              if(mWriteBuffer != null && mWriteBuffer.size() > 0) 
                              mWriteBuffer.clear();

                              try {
                                    // Data of up to 20 bytes goes out in one write, with nothing
                                    // queued.
                                    if(data.length <= 20) {                                         
                                         mDataSend.setValue(data);
                                         Log.i(TAG_SEND, "Send data : ( " + data.length + " )" + byteToHex(data, data.length));
                                         mBluetoothGatt.writeCharacteristic(mDataSend);
                                    } else {
                                         // Chunks are keyed by loop index from 0, and once
                                         // startlen reaches data.length the remaining iterations
                                         // add nothing. For 45 bytes, key 0 holds bytes 0-19, key
                                         // 1 bytes 20-39 and key 2 the last 5; 40 bytes give two
                                         // full chunks, because a remainder of exactly 20 takes
                                         // the else branch.
                                         for(int i = 0; i < data.length; ++i)
                                         {
                                              if(startlen < data.length) 
                                              {
                                                  if((data.length - startlen) < 20)
                                                  {
                                                      sendData = new byte[data.length - startlen];
                                                      System.arraycopy(data, startlen, sendData, 0,(data.length - startlen));
                                                      startlen += (data.length - startlen);
                                                  } 
                                                  else 
                                                  {
                                                      sendData = new byte[20];
                                                      System.arraycopy(data, startlen, sendData, 0,sendData.length);
                                                      startlen += sendData.length;
                                                  }
                                                  mWriteBuffer.put(i, sendData);
                                              }
                                         }
                                     
                                         // Chunk 0 is written and removed here; sendingBuffer
                                         // continues from key 1 as each write completes.
                                         byte[] bData = mWriteBuffer.get(0);                                                             
                                         mDataSend.setValue(bData);
                                         
                                         Log.e(TAG_SEND, "Send data : ( " + bData.length + ":0 )" + byteToHex(bData, sendData.length));
                                         mBluetoothGatt.writeCharacteristic(mDataSend);
                                         mWriteBuffer.remove(0);
                                    }
                               }catch (Exception e) {
                                       Log.e(TAG, " send -> Exception  !! ");
                               }
                         }
                         else
                         {
                            Log.e(TAG, " send -> send data is null  !! ");
                         }
                         // true means the connection and service checks passed; a null data array
                         // or a caught exception still returns true.
                         ret = true;
                    }
               } 
             return ret;
         }

     /**
      * Returns every unread byte at once and marks it read. Notifications of 20 and 12 bytes leave
      * mWtOfs at 32 and mRxLen at 32; recv returns 32 bytes, mRdOfs becomes 32, equal to mWtOfs,
      * and both offsets reset to 0 so the buffer refills from the start. With nothing unread, it
      * returns a zero-length array.
      */
     public synchronized byte[] recv(int chl) 
     {
         Log.d(TAG, " recv-> chl: " + chl);
         Log.d(TAG, "UHealthBluetoothBLE ::recv-> mRdOfs: " + mRdOfs + ", mRxLen: " + mRxLen);
              
         byte[] data = new byte[mRxLen];
            
         System.arraycopy(mRxBuf, mRdOfs, data, 0, mRxLen);
            
         mRdOfs += mRxLen;
         mRxLen = 0;

         if(mRdOfs == mWtOfs)
         {
              mRdOfs = 0;
              mWtOfs = 0;
         }
        
         return data;
     }
      

     /**
      * Uses the current service UUID and the read characteristic from BleSdkUtils.
      */
     public void enableUHNotification(BluetoothDevice btDevice) {
            enableUHNotification(btDevice, mUUid, BleSdkUtils.getReadUuid() );
     }
          

     /**
      * Only reads the CCC descriptor; the enabling write happens in onDescriptorRead when that
      * read succeeds. isNoti is set before any lookup, and a missing service, characteristic or
      * descriptor is only logged.
      */
     public void enableUHNotification(BluetoothDevice btDevice, UUID sevice, UUID characteristic) {
            Log.d(TAG, " enableUHNotification -> device : "  + btDevice);
        
            BluetoothGattService mUHService;
        
            isNoti = true;
            mUHService = mBluetoothGatt.getService(btDevice, sevice);
            if(mUHService == null)
            {
                  Log.e(TAG, " enableUHNotification -> mUHService not found!");
            }
            else 
            {
                  BluetoothGattCharacteristic mHRMcharac = mUHService.getCharacteristic(characteristic);
                  if(mHRMcharac == null)
                  {
                         Log.e(TAG, " enableUHNotification -> mHRMcharac READ UUID charateristic not found!");
                  }
                  else 
                  {        
                        BluetoothGattDescriptor mHRMccc = mHRMcharac.getDescriptor(BleSdkUtils.getCcUuid());
                        if(mHRMccc == null)
                        {
                              Log.e(TAG, " enableUHNotification -> mHRMccc CCC for charateristic not found!");
                        }
                        else {
                               boolean result = mBluetoothGatt.readDescriptor(mHRMccc);
                               if(result == false)
                               {
                                    Log.e(TAG, " enableUHNotifation -> result readDescriptor() is failed");                                           
                               }
                        }
                 }
            }            
     }

     /**
      * Writes the CCC disable without checking the descriptor's current value, unlike
      * disableNotification.
      */
     public void disableUHNotification(BluetoothDevice btDevice) {
            BluetoothGattService mUHService = mBluetoothGatt.getService(btDevice, mUUid);
            if(mUHService == null)
            {
                  Log.e(TAG, " disableUHNotification -> mUHService not found!");
            }
            else 
            {
                  BluetoothGattCharacteristic mHRMcharac = mUHService.getCharacteristic(BleSdkUtils.getReadUuid());
                  if(mHRMcharac == null)
                  {
                         Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
                  }
                  else 
                  {
                     enableNotification(false, mHRMcharac);
                  }
            }       
     }

     /**
      * Returns at once without a proxy. The disable is written only when the first byte of the
      * descriptor's stored value equals the enable-notification byte, so for a descriptor holding
      * another value, or none, this call issues no write.
      */
     public void disableNotification(BluetoothDevice btDevice) {
         
             BluetoothGattCharacteristic mHRMcharac = null;
             if(mBluetoothGatt == null) return;
        
             BluetoothGattService mUHService = mBluetoothGatt.getService(btDevice, mUUid);
             if(mUHService == null)
             {
                   Log.e(TAG, " mUHService not found!");
             }
             else
             {
                   mHRMcharac = mUHService.getCharacteristic(BleSdkUtils.getReadUuid());
                   if(mHRMcharac == null)
                   {
                        Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
                   }
                   else
                   {      
                         BluetoothGattDescriptor mHRMccc = mHRMcharac.getDescriptor(BleSdkUtils.getCcUuid());
                         if(mHRMccc == null)
                         {
                              Log.e(TAG, " disableUHNotification -> CCC for  charateristic not found!");
                         }
                         else 
                         {  
                                boolean mNotification = false;
                                byte[] value = mHRMccc.getValue();                 
                                if(value != null &&(value[0] == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0]))
                                {
                                     mNotification = true;
                                }
                                
                                if(mNotification)
                                {
                                     enableNotification(false, mHRMcharac);
                                }
                          }
                     }
                }     
      }
     
     /**
      * Sets the local notification flag first, then writes the CCC descriptor. The result is
      * writeDescriptor's return value, or false if the proxy, the local flag or the descriptor
      * lookup fails; the write completes in onDescriptorWrite.
      */
     public boolean enableNotification(boolean enabled, BluetoothGattCharacteristic characteristic) {            
            Log.d(TAG, " enableNotification() enabled:: "+ enabled);
            boolean ret = false;
            
        
            if(mBluetoothGatt == null)
            {
              Log.e(TAG, " enableNotification() mBluetoothGatt is null");
            }
            else if(mBluetoothGatt.setCharacteristicNotification(characteristic, enabled) == false)
            {
              Log.e(TAG, " enableNotification() setCharacteristicNotification false");
            }
            else
            {
              BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(BleSdkUtils.getCcUuid());
              if(clientConfig == null)
              {
                    Log.e(TAG, " setNotification() clientConfig is null");
              }
              else
              {              
                Log.d(TAG, "setNotification() getUuid::" + characteristic.getUuid().toString());
                    if(enabled)
                    {                       
                        // The characteristic equal to OtaServiceChangedCharUuid gets indications;
                        // every other characteristic gets notifications.
                        if(characteristic.getUuid().equals(OtaServiceChangedCharUuid))
                        {
                            Log.d(TAG, " Indication enable");                        
                            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);                               
                        }
                        else
                        {
                            Log.d(TAG, " Notification enable");                        
                            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        }   
                    }
                       else
                       {
                            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                       }

                        ret = mBluetoothGatt.writeDescriptor(clientConfig);
              }
            }               
            return ret;
    }

    /**
     * Formats the first len bytes as two-digit uppercase hex, each followed by a space, so {0x0A,
     * (byte)0xFF} becomes "0A FF ". A null buffer yields an empty result, and len must not exceed
     * buf.length.
     */
    public String byteToHex(byte[] buf, int len) {
        if(buf == null)
        {
            return "";
        }

        StringBuffer hexString = new StringBuffer();
        for(int i = 0; i < len; ++i)
        {
            hexString.append(String.format("%02X ", buf[i]));
        }
        return hexString.toString();
    }

    /**
     * Without both a proxy and a device, the connect is failed with (19, 2, 0) instead of
     * discovering.
     */
    protected void onDiscoverService() {
        Log.e(TAG, "onDiscoverService() conn state::" + mConState);
        if(mBluetoothGatt != null && mBtDevice != null) {
            mBluetoothGatt.discoverServices(mBtDevice);
        } else {
            Log.e(TAG, "onDiscoverService() mBluetoothGatt is null");
            eventCallbackByBTmJNIConnectDev(19, 2,  0);
        }
    }

    /**
     * Returns false without a proxy, otherwise the result of discoverServices for mBtDevice.
     */
    public boolean reDiscoverService() {
        if(mBluetoothGatt == null) {
            return false;
        }
        return mBluetoothGatt.discoverServices(mBtDevice);
    }

     /**
      * Cancels the current link only when both the proxy and the device are known; state changes
      * and events are left to onConnectionStateChange.
      */
     protected void onForceDisconnect() {
            Log.e(TAG, "onForceDisconnect() conn status::" + mConState);
            if(mBluetoothGatt != null && mBtDevice != null) {
                mBluetoothGatt.cancelConnection(mBtDevice);
            }
     }
}
