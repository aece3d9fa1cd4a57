/*
 * Drives one BLE link through a GATT proxy for data exchange and over-the-air update transfers,
 * and reports outcomes through the inherited event callbacks. enableService acquires the proxy and
 * registers mGattCallbacks, discover scans, and connect opens the link. onConnectionStateChange
 * then schedules service discovery, and onServicesDiscovered enables the service-changed
 * indication, whose descriptor chain goes on to enable data notifications. send splits payloads
 * into 20-byte chunks that onCharacteristicWrite feeds out one at a time through sending or
 * sendingBuffer, while notifications are appended to mRxBuf and drained by recv. mConState and
 * mSvcState are shared between caller methods and the callbacks, and the delayed steps run on
 * mHandler.
 */
package com.lge.ble.band;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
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
 * OTA update를 위한 BleSdk class
 */
public class BleSdkLgBandBTOTA extends BleSdkBand implements IBleSdk {
	private final static String TAG = "BleSdkLgBandBT";
	/**
	 * Separate log tag for the hex dumps of raw traffic sent and received, so the byte stream can
	 * be filtered apart from the control logs.
	 */
	private final static String TAG_SEND = "Recv|SendBT";
	
	/**
	 * GATT proxy handed over in onServiceConnected; it is null until then and is set back to null
	 * whenever the proxy is closed, so most methods check it before use.
	 */
	public BluetoothGatt mBluetoothGatt =null;

	/**
	 * Remaining service-discovery retries: connect() sets it to 3, disconnect() sets it to 0, and
	 * onServicesDiscovered decrements it on each missing-service result.
	 */
	private int mSvcDiscoverRetryCnt =0 ;
	/**
	 * Time of the latest connect() call; disconnect() zeroes it so the 15-second reconnect window
	 * in onConnectionStateChange can no longer be met.
	 */
	private long mConnectStartTime = 0;
	/**
	 * Time the link last reached STATE_CONNECTED; a drop while Connecting that comes more than
	 * 1000 ms after this is not retried.
	 */
	private long mConnectOKTime = 0;
	/**
	 * Set when a dropped link is reconnected, so the discovery runnable posted for the earlier
	 * connection does nothing.
	 */
	private boolean retryConnection = false; 
	/**
	 * Set by disconnect(int) and cleared by connect(); while it is set, sending() writes no
	 * further chunks.
	 */
	private boolean discStart = false;

    /**
     * Receives the GATT proxy requested by the enableService methods and records whether it is
     * available in mSvcState.
     */
    @SuppressLint("NewApi")
	private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
		// Only the GATT profile is accepted: it becomes mBluetoothGatt, and registering
		// mGattCallbacks routes scan, connection and GATT results to the callbacks below. A
		// pending enableService(UUID, String) request, seen as mSvcState Connecting, is reported
		// as transport event (0,0). Any other profile sets Disconnected and reports (0,2).
		@SuppressLint("NewApi")
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if(profile == BluetoothGattAdapter.GATT) {
                Log.e(TAG, " onServiceConnected");
				mBluetoothGatt = (BluetoothGatt) proxy;
				mBluetoothGatt.registerApp(mGattCallbacks) ;
				
				if(mSvcState == ConnectionState.Connecting) {
				    eventCallbackByBTmJNITrp(0,0);
				}
				mSvcState = ConnectionState.Connected;
            } else {
                mSvcState = ConnectionState.Disconnected;
				eventCallbackByBTmJNITrp(0,2);
			}
		}

		// Losing the proxy while a device link is marked Connected is reported as event 20;
		// mConState itself is left unchanged.
		@Override
		public void onServiceDisconnected(int profile) {
			if(profile == BluetoothGattAdapter.GATT) {
                Log.e(TAG, " onServiceDisConnected");
				mSvcState = ConnectionState.Disconnected;
				if (mConState == ConnectionState.Connected) {
					eventCallbackByBTmJNIConnectDev(20,0,0);
				}
			}
		}

	};

	/**
	 * Callbacks registered with the proxy in onServiceConnected; they carry on the connect,
	 * discovery, notification-setup and chunked-write sequences started by the public methods.
	 */
	public BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {

		// Reports a found device only while a scan started by discover() is running, the proxy is
		// available and the signal is stronger than -90 dBm: rssi -85 is reported, while -90 and
		// -95 are dropped. The reported uuid is the one passed to discover(), not one read from
		// the scan record.
		@Override
		public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d(TAG, " onScanResult() -> device=" + device + ", rssi=" + rssi);
			if ((device!=  null) && (mScanning) && (mSvcState == ConnectionState.Connected)) {
				if (rssi > -90) {
					try {
						UHealthAction.UHealthActionResDiscoverDev discover = new UHealthAction.UHealthActionResDiscoverDev();
						
			            discover.trp = 1;
			            discover.addr = device.getAddress();
			            discover.name = device.getName();
			            discover.uuid = mUUid.toString();

			            Log.d(TAG, " onScanResult -> discover.addr (" + discover.addr+ "), discover.uuid (" + discover.uuid + ")") ;
			            eventCallbackByBTmJNI(1, discover);
						
					} catch (Exception e) { Log.e(TAG, " onScanResult() exception is occured"); }
				}
			}
		}

		// Advances the connection state machine started by connect(). Only transitions that happen
		// while Connecting lead to discovery or a retry; any other disconnect tears down the
		// proxy, so enableService must run again before the next connect.
		@Override
		public void onConnectionStateChange(final BluetoothDevice device, int status, int newState) {

            Log.d(TAG, " onConnectionStateChange (" + device.getAddress() + "), status (" + status + "), newState (" + newState + ")");
            Log.d(TAG, " CurrentConnectionState -> " + mConState);

			// Without a proxy nothing can be acted on, so the change is only reported as event 20.
			if(mBluetoothGatt ==null) {
				eventCallbackByBTmJNIConnectDev(20,0,0);
			}
			else {
	            if ( (mConState == ConnectionState.Connecting) && ( newState == BluetoothProfile.STATE_CONNECTED ) ) {

					mBtDevice = device;
					mConnectOKTime = System.currentTimeMillis();
					retryConnection= false;
					// Discovery waits 1100 ms after the link comes up. If the link dropped and was
					// retried within that gap, retryConnection is true and this stale runnable
					// does nothing; the retried connection posts its own runnable when it
					// succeeds.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if ( (mBluetoothGatt != null ) && ( retryConnection == false) ) {
								Log.i(TAG, "Attempting to start service discovery:");
								mBluetoothGatt.discoverServices(mBtDevice);
							}
						}
					}, 1100);
	            } else if ( ( mConState == ConnectionState.Connecting) && ( newState == BluetoothProfile.STATE_DISCONNECTED ) ) {
						// Example: connect() at t=0, link up at t=3000 and a drop at t=3500 give
						// 3500 ≤ 15000 and 500 ≤ 1000, so connect is retried. A drop at t=4200
						// fails the second test and ends the attempt with events 19 and 103. If no
						// link has come up since the object was created, mConnectOKTime is still 0
						// and the second test fails.
						long nowTime = System.currentTimeMillis();

						// retry only within 15 s of connect() and shortly after a successful connection
						if(((nowTime - mConnectStartTime) <= 15000) &&
								((nowTime-mConnectOKTime) <= 1000	)){
	                    Log.i(TAG, "not Connected : retry connect");
						retryConnection= true;
	                    mBluetoothGatt.connect(device, false); /// retry
					} else {
                        mConState = ConnectionState.Disconnected;
						if(mBluetoothGatt != null)
							mBluetoothGatt.cancelConnection(device) ;
						eventCallbackByBTmJNIConnectDev(19, 2, 0);
						eventCallbackByBTmOTAU(true, 103, mUUid) ;
					}
	            } 
	            else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Either an unexpected drop or the end of a disconnect() call lands here. The
                    // proxy is closed and unregistered and event 104 is raised; because
                    // mBluetoothGatt is null afterwards, later calls fail until enableService
                    // acquires the proxy again.
                    mConState = ConnectionState.Disconnected;
	                Log.i(TAG, "Disconnected from GATT server.");
					BluetoothGattAdapter.closeProfileProxy(BluetoothGattAdapter.GATT,mBluetoothGatt); //deregister -> disable ble service
					mBluetoothGatt.unregisterApp() ;
					mBluetoothGatt = null;
		    		
		    		// send event
		    		eventCallbackByBTmOTAU(true, 104, mUUid) ;

	            }
			}
		}
		
		// On success it looks up the service for mUUid. If the service is absent, discovery is
		// retried after 1000 ms while retries remain, and after that the link is dropped through
		// disconnect(). Example: with the count at 3 from connect(), the values 3, 2 and 1 pass
		// the post-decrement test, so three retries run and the fourth miss disconnects. A
		// non-success status is reported as event 19 with result 2.
		@Override
		public void onServicesDiscovered(BluetoothDevice device, int status) {
			Log.d(TAG, " onServicesDiscovered     -> status : " + status);
			if(status == BluetoothGatt.GATT_SUCCESS) { 
				UUID svcUUid = BleSdkUtils.getDevUuid();
				if(mOTAUdateMode) svcUUid = mUUid;
				BluetoothGattService mService = mBluetoothGatt.getService(mBtDevice, mUUid) ;
				if(mService == null) {
					Log.e(TAG,"BluetoothGattService isn't found/retry ServicesDiscovere : "+ svcUUid );
					
					// retry limit count
					if(mSvcDiscoverRetryCnt-- > 0) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mBluetoothGatt != null )
								{
									Log.i(TAG, "Retry to start service discovery:");
									mBluetoothGatt.discoverServices(mBtDevice);
								}
							}
						}, 1000);						
					}
					else  disconnect();  // retry is failed -> disconnect Event

				}
				else {
					// status is changed !!
                    mHandler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            // The device is declared Connected only 1500 ms after discovery, and
                            // only if nothing such as disconnect() has moved the state off
                            // Connecting in the meantime; send() refuses data until this runs.
                            if (mConState != ConnectionState.Connecting) return;
                            mConState = ConnectionState.Connected;
                            eventCallbackByBTmJNIConnectDev(19, 0, 1);
                        }
                    }, 1500);

					// start Read Mode
					mBtDevice = device;
					// Enabling the service-changed characteristic starts the descriptor chain: the
					// CCC is read, onDescriptorRead writes it, and onDescriptorWrite then enables
					// data notifications when OTA mode is off.
					enableUHNotification(mBtDevice,
											OtaServiceChangedServiceUuid,
											OtaServiceChangedCharUuid);

					// In OTA mode the discovered service object is passed along with event 101.
					if(mOTAUdateMode) eventCallbackByBTmOTAU(true,101,mService) ;
					
				}

			}
			
			else {
				eventCallbackByBTmJNIConnectDev(19, 2, 0);
			}

		}

		// Reacts to a completed CCC write according to mConState. During setup it chains from the
		// service-changed indication to the data-read notification. During Disconnecting or
		// Destory it cancels the link, and Destory also reports transport event (1,0).
		@Override
		public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
			UUID charUuid = descriptor.getCharacteristic().getUuid();
			Log.d(TAG, "mGattCallback:: onDescriptorWrite () status ->" + status + "      conn State::" + mConState);
			if (mBluetoothGatt != null) {
				switch (mConState) {
					case Connecting:
					case Connected: {
						if (status == BluetoothGatt.GATT_SUCCESS && charUuid.equals(OtaServiceChangedCharUuid) && !mOTAUdateMode) {
							enableUHNotification(mBtDevice);
						}
						break;
					}

					case Disconnecting: {
						mBluetoothGatt.cancelConnection(mBtDevice);
						break;
					}

					case Destory: {
						Log.d(TAG, " onDescriptorWrite     -> destory ");
						mBluetoothGatt.cancelConnection(mBtDevice);
						eventCallbackByBTmJNITrp(1,0);
						break;
					}

					default:
						break;
				}
			}else {
				Log.e(TAG,"onDescriptorWrite () mBluetoothGatt is null !");
			}
		}
		
		// Only logs and defers to the base callback; reads are not consumed here.
		@Override
		public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
			Log.d(TAG," onCharacteristicRead     -> arg1 : "+ status);
		
			super.onCharacteristicRead(characteristic, status);
		
		}

		// Each successful write pulls the next queued chunk. In OTA mode, a write of control byte
		// 0x02 to the transfer-control characteristic raises event 105 instead, and other OTA
		// writes continue through sending() on the same characteristic. Outside OTA mode,
		// sendingBuffer() reuses the characteristic object. A failed write raises event 21.
		@Override
		public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
			Log.d(TAG, " onCharacteristicWrite     -> status : " + status);
			if(status == BluetoothGatt.GATT_SUCCESS) {
				if(mOTAUdateMode) {
					if(characteristic.getUuid().equals(OtaTransCtrlCharUuid) &&
						characteristic.getValue()[0] ==(byte)0x02 ) {
						eventCallbackByBTmOTAU(true, 105, null);
					}
					else
						sending(characteristic.getUuid());
				}
				else
					sendingBuffer(characteristic);
			}
			else {
				Log.e(TAG,"mGattCallback:: onCharacteristicWrite () GATT_FAIL");
				eventCallbackByBTmJNI(21,null) ;
			}	
		}

		
		// Appends each notification to the shared receive buffer and signals that data is waiting:
		// event 22 when Connected, plus OTA event 107 carrying the source characteristic. The
		// synchronized block uses the same monitor as recv(), so the offsets are never changed in
		// the middle of a read.
		@Override		
		public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
			
			Log.d(TAG, " onCharacteristicChanged");
						
			byte[] readDatabuf = characteristic.getValue();
			
			int len = readDatabuf.length ;
			if (len!=0) {
				synchronized (BleSdkLgBandBTOTA.this) {
				// A payload that does not fit after mWtOfs is dropped whole rather than truncated;
				// for a 512-byte buffer with mWtOfs at 500, a 20-byte notification is discarded.
				if (mWtOfs < 0 || len > mRxBuf.length - mWtOfs) {
					Log.e(TAG, " onCharacteristicChanged -> receive buffer is full, data dropped (" + len + ")");
					return;
				}
				System.arraycopy(readDatabuf, 0,  mRxBuf, mWtOfs, len);
				mWtOfs += len;
				mRxLen += len;
				}
                Log.w(TAG_SEND, "raw recv : ( " + len + " )" + byteToHex(readDatabuf, readDatabuf.length));
				
				if(mConState == ConnectionState.Connected) 
					eventCallbackByBTmJNI(22, null);
				
				eventCallbackByBTmOTAU(true,107,characteristic.getUuid());
			}
			
		}
		
		//Called when the notification  was requested
		@Override
		public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
            // Second step of enableUHNotification. A successful read of the CCC leads to writing
            // it through enableNotification(true). A failed read counts as a failed connection: it
            // sets Disconnected and reports event 19 with result 2.
            Log.d(TAG, " onDescriptorRead() status::" + status);
			if(status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattCharacteristic  mHRMcharac = descriptor.getCharacteristic();
				enableNotification (true,mHRMcharac);
				return;
			}
			else {
				mConState = ConnectionState.Disconnected;
				eventCallbackByBTmJNIConnectDev(19, 2, 0);
			}
		}		
	};

	/**
	 * The two-argument form creates the object with OTA update mode off.
	 */
	public BleSdkLgBandBTOTA(BluetoothAdapter btadapter, Context context) {
		super(btadapter,context,false);
	}

	/**
	 * otaumode selects OTA update mode, which changes how writes and notifications are chained in
	 * the callbacks.
	 */
	public BleSdkLgBandBTOTA(BluetoothAdapter btadapter, Context context, boolean otaumode) {
		super(btadapter,context,otaumode);
	}
	
	// getProfileProxy -> onServiceConnected

	@Override
	synchronized public boolean enableService() {
		// Requests the GATT proxy, which arrives asynchronously in onServiceConnected. Unlike the
		// UUID overload it leaves mSvcState alone, so no transport event is raised unless a
		// request is already Connecting.
		Log.d(TAG, " enableService - >");     			
		BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener, BluetoothGattAdapter.GATT);
		return true ;
   	}

	/**
	 * Releases the proxy if one is held; when there is none, transport event (1,0) is reported at
	 * once instead.
	 */
	@Override
	synchronized public boolean disableService() {
        Log.d(TAG, " disableService ()");

        if (mBluetoothGatt == null) {
            eventCallbackByBTmJNITrp(1,0);		
        } else {
            Log.d(TAG, " disableService -> closeProfileProxy()");
            
            BluetoothGattAdapter.closeProfileProxy(BluetoothGattAdapter.GATT,mBluetoothGatt);
            mBluetoothGatt.unregisterApp();
            mBluetoothGatt = null;
        }
        
		return true ;
	}	

	/**
	 * Marks the service Connecting so that onServiceConnected reports it, then acquires the proxy.
	 * A proxy already held is first closed and unregistered, and a new one is requested 500 ms
	 * later. mUUid changes only when the request is made, so it keeps its old value during that
	 * gap.
	 */
	@Override
	synchronized public boolean enableService(UUID svc_uuid, String svc_name) {
        Log.d(TAG, " enableService ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		mSvcState = ConnectionState.Connecting;
		
		if(mBluetoothGatt == null) {
            Log.d(TAG, " enableService() BluetoothGatt is null");
			BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener, BluetoothGattAdapter.GATT);
			mUUid = svc_uuid;
		} else {		
			BluetoothGattAdapter.closeProfileProxy( BluetoothGattAdapter.GATT,mBluetoothGatt);      
			mBluetoothGatt.unregisterApp() ;
			mBluetoothGatt = null;
			
			// re-acquire the GATT proxy after a delay
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener, BluetoothGattAdapter.GATT);
					mUUid = svc_uuid;
					
				}		
			}, 500 );
		}

		return true ;
   	}
	
	/**
	 * Behaves the same as disableService(); the uuid and name are only logged.
	 */
	@Override
	synchronized public boolean disableService(UUID svc_uuid, String svc_name) {
        Log.d(TAG, " disableService ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		if (mBluetoothGatt == null) {
            eventCallbackByBTmJNITrp(1,0);
		} else {
            Log.d(TAG, " disableService -> closeProfileProxy()");
			BluetoothGattAdapter.closeProfileProxy(BluetoothGattAdapter.GATT,mBluetoothGatt);      
			mBluetoothGatt.unregisterApp() ;
			mBluetoothGatt = null;
		}

		return true ;
	}	
	
	/*
	 * Starts a scan on the GATT proxy; results arrive in onScanResult() -> UHealthActionResDiscoverDev
	 */
	@Override

    synchronized public boolean discover(String svc_name, String svc_uuid) {
        // svc_uuid must be a valid UUID string, otherwise UUID.fromString throws before anything
        // else happens. The method returns true even when no proxy is held, in which case no scan
        // starts and no result arrives.
        Log.d(TAG, " discover ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		mUUid = UUID.fromString(svc_uuid);
		if(mBluetoothGatt!=null) {
			mScanning =true;
			mBluetoothGatt.startScan();
		} 

		return true ;	
	}

	/*
	 *   UHealthActionResDiscoverDevStop.res = 0 when the scan is stopped, 2 when BluetoothGatt is uninitialized
	 *   return: true - success, false - fail
	 */
	@Override
    synchronized public boolean discoverStop() {
        // Clearing mScanning makes onScanResult ignore any results that arrive late.
        Log.d(TAG, "discoverStop()");

        UHealthAction.UHealthActionResDiscoverDevStop disc_stop = new UHealthAction.UHealthActionResDiscoverDevStop();
		boolean result=true ;
		disc_stop.trp = 1;

		if(mBluetoothGatt!=null) {
			mBluetoothGatt.stopScan();
			mScanning =false;
            
			disc_stop.res=0;
			eventCallbackByBTmJNI(2, disc_stop);
		} else {
			disc_stop.res =2;

			eventCallbackByBTmJNI(2, disc_stop);
			result=false ; // BluetoothGatt is uninitialized
		}
		return result;
	}
	

	/*
	 * Connect to GATT Server hosted by this device.
	 * Service discovery is started from onConnectionStateChange() once connected.
	 */
	@Override

    synchronized public boolean connect(BluetoothDevice device, UUID svc_uuid, String svc_name) {
        // Always returns true. Failures are reported as event 19 with result 2, either at once
        // when there is no proxy or the connect request is refused, or later from the callbacks.
        // The start time is taken here because the reconnect window in onConnectionStateChange is
        // measured from it.
        Log.d(TAG, " Connect():: svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		discStart = false;
		mConState = ConnectionState.Connecting;

		if(mBluetoothGatt!=null) {
			mBtDevice = device;
			mUUid = svc_uuid;

            boolean ret = mBluetoothGatt.connect(device, false);
			mConnectStartTime = System.currentTimeMillis();
			mSvcDiscoverRetryCnt = 3;
			if( ret ==false )
                eventCallbackByBTmJNIConnectDev(19, 2, 0);
        } else {
            eventCallbackByBTmJNIConnectDev(19, 2, 0);
        }
		
		return true;
	}

	/**
	 * Only flags the pending disconnect so that sending() stops feeding queued chunks; the link
	 * itself stays up, and chl is only logged.
	 */
	@Override
    synchronized public boolean disconnect(int chl) {
        Log.d(TAG, " Disconnect Start" + chl);
		discStart = true;
		return true ;	
	}

	/**
	 * Zeroing the start time and the retry count closes both retry paths, since nowTime minus 0
	 * exceeds 15000 ms. The link is then cancelled and the STATE_DISCONNECTED callback performs
	 * the teardown; a state that is already Disconnected only logs.
	 */
	@Override
    synchronized public boolean disconnect() {
        Log.d(TAG, " Disconnect ");
		mConnectStartTime =0;
		mSvcDiscoverRetryCnt =0;
		if(mConState!= ConnectionState.Disconnected) {
			mConState = ConnectionState.Disconnecting;
			if ((mBluetoothGatt!=null)&&(mBtDevice!=null))
				mBluetoothGatt.cancelConnection(mBtDevice);
		} else Log.e(TAG, "disconnect() BluetoothGatt is already disconnectl");
		return true;
	}
	
	/**
	 * Drains the queue toward the default write characteristic.
	 */
	public void sending() {
		sending(BleSdkUtils.getWriteUuid());
	}
	
	/**
	 * Writes the next queued chunk to the given characteristic of mUUid's service and removes it
	 * from mWriteBuffer. Keys hold chunk order and written chunks are removed, so the first
	 * non-null key from 1 upward is the next chunk; key 0 is written and removed by send() itself.
	 * Example: after send() queues keys 0, 1 and 2 and writes 0, successive calls pick 1, then 2.
	 */
	public void sending(UUID characteristic) {

		if(discStart ||  (mBluetoothGatt == null)) {
			Log.e(TAG, " sending() -> discStart || mBluetoothGatt is null");
		}	
		else {
			BluetoothGattService mUHService = mBluetoothGatt.getService(mBtDevice, mUUid) ;

			if (mUHService == null) { 	
				Log.e(TAG, " sending -> Service not found");
			} 
			else {
				BluetoothGattCharacteristic mDataSend= mUHService.getCharacteristic(characteristic);

				if (mDataSend != null) {
		   			byte[] bData;

					int index = 0;
					do
					{
						// With the queue empty and nothing under the key looked up, the transfer
						// is over. In OTA mode a finished data-channel transfer is closed by
						// sending control byte 0x04, and event 106 is raised; outside OTA mode a
						// Connected link gets event 21.
						if(mWriteBuffer.size() <= 0)
						{
							if(mWriteBuffer.get(index) == null)
							{
								Log.d(TAG,"sending null");
								//ota update case
								if (mOTAUdateMode) {
									if (characteristic.equals(OtaDataTransCharUuid)) {
										byte data[] = new byte[1];
										data[0] = 0x04;
										send(data, OtaTransCtrlCharUuid) ;
									}
									eventCallbackByBTmOTAU(true, 106, characteristic);
									return;
								}
								if (mConState == ConnectionState.Connected) {
									eventCallbackByBTmJNI(21, null);
									return;
								}
							}
							return;
						}
						index++;
					}while(mWriteBuffer.get(index) == null);
					
					bData = mWriteBuffer.get(index);
					
					mDataSend.setValue(bData);
		            Log.i(TAG_SEND, "Sending data : ( " + bData.length+ " )" + byteToHex(bData, bData.length));

		   			mBluetoothGatt.writeCharacteristic(mDataSend);
		   			mWriteBuffer.remove(index);
				} 
				else {
					Log.e(TAG, " sending -> mDataSend 'WRITE_UUID' is null ");
				}
			}
		}
	}

	/**
	 * Non-OTA counterpart of sending(): it writes the next queued chunk to the characteristic that
	 * just completed a write, requires mConState Connected, and raises event 21 once the queue is
	 * empty.
	 */
	public void sendingBuffer(BluetoothGattCharacteristic characteristic) {
		if(mConState != ConnectionState.Connected) {
			Log.e(TAG, " sending() -> mConState is null" +mConState);
		}
		else if(mBluetoothGatt == null) {
			Log.e(TAG, " sending() -> mBluetoothGatt is null");
		}

		else {
				BluetoothGattCharacteristic mDataSend= characteristic;

				if (mDataSend != null) {
		   			byte[] bData;
					
					int index = 0;
					do
					{
						if(mWriteBuffer.size() <= 0)
						{
							if(mWriteBuffer.get(index) == null)
							{
								Log.d(TAG,"sending completed");
				   			eventCallbackByBTmJNI(21,null);
							}
							return;
						}
						index++;
					}while(mWriteBuffer.get(index) == null);
					
					bData = mWriteBuffer.get(index);
		   			
					characteristic.setValue(bData);
					Log.e(TAG_SEND, "Send data : ( " + bData.length + ":" + index +" )" + byteToHex(bData, bData.length));

		   			mBluetoothGatt.writeCharacteristic(characteristic);
		   			mWriteBuffer.remove(index);
					
				} 
				else {
					Log.e(TAG, " sending -> characteristic  'WRITE_UUID' is null ");
				}
		}
	}
	
	/**
	 * Channel-based send to the default write characteristic; chl is not used.
	 */
	@Override

    public boolean send(int chl, byte[] data) {
		return send(data,BleSdkUtils.getWriteUuid());
	}

	/**
	 * Returns false only when there is no proxy or device, the link is not Connected, or the
	 * service for mUUid is missing. Once the service is found it returns true, even for null data
	 * or a caught exception. Chunks still queued from an earlier payload are discarded before the
	 * new one is queued.
	 */
	@Override

    public boolean send(byte[] data, UUID characteristic) {
		boolean result = false;
		if ((mBluetoothGatt != null) && (mBtDevice != null))  {
			if (mConState != ConnectionState.Connected) {
				Log.e(TAG, " send() -> mConState is not connected");

            } else {
				BluetoothGattService mUHService = mBluetoothGatt.getService(mBtDevice, mUUid) ;

				if (mUHService == null) { 	
					Log.e(TAG, " send -> Service not found");

                } else {
					BluetoothGattCharacteristic mDataSend= mUHService.getCharacteristic(characteristic);
					
					if (mDataSend == null) 
						Log.e(TAG, " send -> mDataSend 'WRITE_UUID' is null ");
		            	
					if(data != null) {
			   			byte[] bData;

			            Log.d(TAG_SEND," send() -> total data length[" + data.length + "] data[" + byteToHex(data, data.length) + "]");
						
						
			            if (mWriteBuffer !=null) {
			            	if(mWriteBuffer.size() > 0)
			            		mWriteBuffer.clear();
			            }
									            
		                try {
			                
			            	int startlen = 0;
			                // Payloads of up to 20 bytes fit in one write and bypass the queue.
			                if(data.length <=20) { 
			                	mDataSend.setValue(data);
			                    Log.i(TAG_SEND, "Send data : ( " + data.length + " )" + byteToHex(data, data.length));

			            		mBluetoothGatt.writeCharacteristic(mDataSend);
			            		return true;
			                }
			                
			                // split into 20-byte chunks; the rest are sent from onCharacteristicWrite()
			                for(int i=0; i <data.length ; i++){
			                	if(startlen < data.length){
			                	 	if(data.length - startlen < 20) {
			                	 		bData = new byte[data.length - startlen];
				                		System.arraycopy(data, startlen, bData, 0, data.length - startlen);
			                	 		startlen += data.length - startlen;
			                	 	}
			                	 	else {
				                		bData = new byte[20];
				                		System.arraycopy(data, startlen, bData, 0, 20);
			                	 		startlen += 20;
			                	 	}
			                	 	mWriteBuffer.put(i, bData);
			                	}
			                }
			                		 
			                // Chunk 0 starts the transfer here and is removed, which leaves the
			                // rest for onCharacteristicWrite.
			                bData = mWriteBuffer.get(0);
							mDataSend.setValue(bData);
			                
			                Log.e(TAG_SEND, "Send data : ( " + bData.length + ":" + "0"+" )" + byteToHex(bData, bData.length));

		            		mBluetoothGatt.writeCharacteristic(mDataSend);
				               mWriteBuffer.remove(0); 
				               return true;

			        	   }
		                catch(Exception e) {
		                	   Log.e(TAG, " send -> Exception  !! ");
		                   }

						} else { 
							Log.e(TAG, " send -> send data is null  !! ");
						}
					result = true;
			    }

            }
		} else {
			Log.e(TAG, " send() -> mBluetoothGatt || mBtDevice is null");

		}
		return result;
	}
	
	/**
	 * Returns the mRxLen bytes received since the last call, starting at mRdOfs, and advances the
	 * read offset. When reads catch up with writes, both offsets rewind to 0, which frees the
	 * buffer. Example: notifications of 10 and 6 bytes leave mWtOfs and mRxLen at 16; recv returns
	 * 16 bytes, mRdOfs becomes 16, and both offsets reset to 0. With nothing received it returns
	 * an empty array.
	 */
	@Override

    synchronized public byte[] recv(int chl) {
        Log.d(TAG, " recv-> chl: " + chl);
        Log.d(TAG, "UHealthBluetoothBLE ::recv-> mRdOfs: " + mRdOfs + ", mRxLen: " + mRxLen);
		byte data[] = new byte[mRxLen];

		System.arraycopy(mRxBuf, mRdOfs, data, 0, mRxLen );
		mRdOfs += mRxLen;
		mRxLen = 0;
		
		if (mRdOfs == mWtOfs){ 
			mRdOfs = 0;
			mWtOfs = 0;
		}  
		
		return data;
	} 
	

	
	/**
	 * Uses the connection's service and the default read characteristic.
	 */
	@Override
	public void enableUHNotification(BluetoothDevice device) {
		enableUHNotification(device, mUUid, BleSdkUtils.getReadUuid());
	}
	
	/*
	 * Reads the Client Characteristic Configuration descriptor (CCC) of the characteristic;
	 * onDescriptorRead() then enables notification or indication.
	 */

	@Override

	public void enableUHNotification(BluetoothDevice device, UUID sevice, UUID characteristic) {
		// The UUID parameters select which characteristic is set up. isNoti is set before the
		// lookup, even when the lookup fails. A missing service, characteristic or CCC only logs,
		// so the descriptor chain simply does not start.
		BluetoothGattService mUHService;
        Log.d(TAG, " enableUHNotification -> device : " + device);
        isNoti = true;
		mUHService = mBluetoothGatt.getService(device, sevice) ;

		if ( mUHService == null ) {
            Log.e(TAG, " enableUHNotification -> mUHService not found!");			
		}  else {
			BluetoothGattCharacteristic  mHRMcharac = mUHService.getCharacteristic(characteristic);
			
			if (mHRMcharac == null) {
				Log.e(TAG, " enableUHNotification -> mHRMcharac READ UUID charateristic not found!");
            } else {
				// Find the ccc descriptor: This is the ccc in which to enable notification or indication.

				BluetoothGattDescriptor  mHRMccc = mHRMcharac.getDescriptor(BleSdkUtils.getCcUuid());
				
				if (mHRMccc == null) {
					Log.e(TAG, " enableUHNotification -> mHRMccc CCC for charateristic not found!");	
				}
				else {
					if (!mBluetoothGatt.readDescriptor(mHRMccc)) {
						Log.e(TAG, " enableUHNotifation -> result readDescriptor() is failed");
					}
					
				}
				
			}
		}
        			
	}

		
	/**
	 * Turns off the default read characteristic directly, writing the disable value to its CCC
	 * through enableNotification(false) without reading the descriptor first.
	 */
	@Override
	public void disableUHNotification(BluetoothDevice device) {

		BluetoothGattService mUHService;
		mUHService =  mBluetoothGatt.getService(device, mUUid) ;
			
		if ( mUHService == null ) {
            Log.e(TAG, " disableUHNotification -> mUHService not found!");			
		}
        else {
			
			BluetoothGattCharacteristic  mHRMcharac =  mUHService.getCharacteristic(BleSdkUtils.getReadUuid());
			if (mHRMcharac == null)
				Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
            else {
				enableNotification(false, mHRMcharac);
			}

		}
			
		// 1) clear notification false
		// 2) clear descriptor descriptor BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
	}

	/**
	 * Disables only when the locally held CCC value starts with the notification-enable byte; a
	 * CCC set for indication, or one whose value was never read, is left as it is.
	 */
	@Override
	public void disableNotification(BluetoothDevice device) {
		BluetoothGattService mUHService ;
		mUHService =  mBluetoothGatt.getService(device, mUUid) ;
			
		if(mUHService == null) {
			Log.e(TAG,  " mUHService not found!"); 
		}
        else {
			BluetoothGattCharacteristic mHRMcharac = mUHService.getCharacteristic(BleSdkUtils.getReadUuid());
			if (mHRMcharac == null) {
				Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
            } else {
				BluetoothGattDescriptor mHRMccc = mHRMcharac.getDescriptor(BleSdkUtils.getCcUuid());
				if(mHRMccc == null) {
					Log.e(TAG, " disableUHNotification -> CCC for  charateristic not found!");
                } else {
					byte data[] = mHRMccc.getValue();
					if( data!= null)  {
                        if (data[0] == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0]) {
							enableNotification(false, mHRMcharac);
						}
					}  
				}
			}
		}

	}


	/**
	 * Registers the notification locally, then writes the CCC so the device starts or stops
	 * sending. The service-changed characteristic gets the indication value and every other one
	 * gets the notification value. Returns the writeDescriptor result, and returns false when
	 * there is no proxy, local registration fails or no CCC exists; completion arrives in
	 * onDescriptorWrite.
	 */
	public boolean enableNotification(boolean enable, BluetoothGattCharacteristic characteristic) {
		boolean result = false ;
        Log.d(TAG, " enableNotification ");

		if (mBluetoothGatt != null) {
            if (  mBluetoothGatt.setCharacteristicNotification(characteristic, enable) ) {
				BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(BleSdkUtils.getCcUuid());
			
				if (clientConfig != null) {
					if (enable) {
						if(characteristic.getUuid().equals(OtaServiceChangedCharUuid)) {
    						Log.d(TAG, " Indication enable");

    						clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        }
                        else {
							Log.d(TAG, " Notification enable");
				             clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } // Characteristic notification type =0x01
					} 
                    else {
                        Log.d(TAG, " enableNotification -> disable");

			            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
					}
                result = mBluetoothGatt.writeDescriptor(clientConfig); }
        } 
		}
        return result;
	}

	/**
	 * Formats the first len bytes as two uppercase hex digits plus a space each, so {0x0A,
	 * (byte)0xFF} gives "0A FF "; len must not exceed buf.length.
	 */
	public String byteToHex(byte[] buf, int len)
	{
		 if (buf != null) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < len; i++){
			hexString.append(String.format("%02X ", buf[i]));
		}
		return hexString.toString();
	} else return ("");
	}

    /**
     * Restarts discovery for the current device; the result goes through onServicesDiscovered and
     * its retry count, and the method returns false when no proxy is held.
     */
    @Override
    public boolean reDiscoverService() {
    	if (mBluetoothGatt != null)
    		return mBluetoothGatt.discoverServices(mBtDevice);
    	else return false;
    }
}
