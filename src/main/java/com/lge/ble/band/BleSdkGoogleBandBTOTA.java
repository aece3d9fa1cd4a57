/*
 * Drives one Bluetooth Low Energy GATT link to a band through the Android API, in either normal
 * mode or OTA update mode, and reports each outcome through the superclass event callbacks.
 * Scanning, connecting, service discovery, notification setup, chunked writes and buffered reads
 * all run as chains of GATT callbacks rather than blocking calls. A connect opens GATT and starts
 * discovery 1100 ms later; the service found enables an indication on the OTA service-changed
 * characteristic; 1500 ms later the state becomes Connected. Writes longer than 20 bytes are
 * queued in mWriteBuffer by chunk index, and each successful write callback sends the next chunk.
 * Notifications are appended to mRxBuf under this object's lock, which recv shares by being
 * synchronized. mConState, mBluetoothGatt and the buffers are shared between caller threads, GATT
 * callbacks and mHandler tasks.
 */
package com.lge.ble.band;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.uhealth.UHealthAction;

import java.util.UUID;

public class BleSdkGoogleBandBTOTA extends BleSdkBand implements IBleSdk {

	private final static String TAG = "BleSdkGoogleBT";
	private final static String TAG_SEND = "Recv|SendBT";

	public final static int ADV_DATA_FLAG = 1;

	public final static int LIMITED_AND_GENERAL_DISC_MASK = 3;

	/**
	 * Set to 3 by connect and post-decremented on each discovery that lacks the service, so values
	 * 3, 2 and 1 each allow one retry and the fourth miss disconnects.
	 */
	private int mSvcDiscoverRetryCnt = 0;
	/**
	 * Together with mConnectOKTime, bounds the automatic reconnect window in
	 * onConnectionStateChange; disconnect() zeroes it so no later drop falls inside the window.
	 */
	private long mConnectStartTime = 0;
	private long mConnectOKTime = 0;
	/**
	 * Cleared on each successful connect and set when a quick drop triggers a reconnect, so a
	 * discovery task scheduled for the dropped link sees it and does nothing.
	 */
	private boolean retryConnection = false;
	/**
	 * Set by disconnect(int) and cleared by connect; while set, sending(UUID) writes nothing.
	 */
	private boolean discStart = false;
	
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The single GATT handle; every teardown path closes it and sets it to null, and the callbacks
	 * and delayed tasks test for null before using it.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Fetched lazily by enableService and set back to null wherever the GATT handle is closed, so
	 * the next enableService fetches it again.
	 */
	private BluetoothManager mBluetoothManager;
	
	@SuppressWarnings("deprecation")
	public BleSdkGoogleBandBTOTA(BluetoothAdapter adapter, Context context) {
		super(adapter, context, false);
	}
	
	@SuppressWarnings("deprecation")
	public BleSdkGoogleBandBTOTA(BluetoothAdapter adapter, Context context, boolean otaUmode) {
		super(adapter, context, otaUmode);
	}
	
	/**
	 * mScanning is set before the scan starts and cleared only after it stops, so the scan
	 * callback drops any result that arrives while it is false.
	 */
	private void scanLeDevice(final boolean enable) {
		Log.i(TAG, "scanLeDevice() enable ->" + enable);
		if(mBluetoothAdapter != null) {
			if (enable) {
				mScanning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			} else {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				mScanning = false;
			}
		}else {
			Log.e(TAG, "scanLeDevice() enable ->" + enable +"mBluetoothAdapter is null!!");
		}
	}

	/**
	 * Reports each device heard while scanning as a discovery event with code 1.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			Log.d(TAG, " onScanResult -> discover.addr (" + device + ")discover.rssi (" + rssi + ")");
			if (mScanning) {
				// Signal filter: a device heard at -95 dBm is ignored, while one at -80 dBm is
				// reported.
				if (rssi > -90){
					try  {
						UHealthAction.UHealthActionResDiscoverDev tmpDiscover = new UHealthAction.UHealthActionResDiscoverDev();
						tmpDiscover.trp = 1;
						tmpDiscover.addr = device.getAddress();
						tmpDiscover.name = device.getName();
						// The UUID reported is always the fixed device service UUID; the scan
						// record is not read.
						tmpDiscover.uuid = BleSdkUtils.getDevUuid().toString();
						eventCallbackByBTmJNI(1, tmpDiscover);
					} catch (Exception e) {
						Log.e(TAG, " onScanResult()  is occured");
					}

				}
			}
		}
	};

	/**
	 * All GATT events land here; the handlers move mConState and chain the next GATT request.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.d(TAG, " onConnectionStateChange (status (" + status + "), newState (" + newState + ")");
			Log.d(TAG, " mCurrentConnectionState -> "+mConState);

			// The handle was already closed by a teardown path, so only the connect result is
			// reported: failure with code 19 if a connect was in progress, otherwise disconnect
			// code 20.
			if(mBluetoothGatt == null) {
				if(mConState == ConnectionState.Connecting){
					eventCallbackByBTmJNIConnectDev(19, 2, 0);
				}else {
					eventCallbackByBTmJNIConnectDev(20, 0, 0);
				}
			}else {

				if (mConState == ConnectionState.Connecting && newState == BluetoothProfile.STATE_CONNECTED) {
					Log.i(TAG, "Connected to GATT server.");
					//--------------------------- connect Success -----------------------------
					mConnectOKTime = System.currentTimeMillis();
					retryConnection = false;
					// Discovery starts 1100 ms after the link is up; if the link drops and a
					// reconnect begins first, retryConnection is true and this task does nothing.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mBluetoothGatt != null && !retryConnection) {
								Log.i(TAG, "Attempting to start service discovery:");
								mBluetoothGatt.discoverServices();
							}
						}
					},1100);
					
				} else if (mConState == ConnectionState.Connecting && newState == BluetoothProfile.STATE_DISCONNECTED) {
					
					long nowTime = System.currentTimeMillis();
					// Reconnects only within 15 s of connect() and within 1 s of the last success.
					// Example: start at 0 ms, connected at 5000, drop at 5600 gives 5600 ≤ 15000
					// and 600 ≤ 1000, so it reconnects; a drop at 7000 is 2000 ms after success
					// and fails. If no connect has ever succeeded, mConnectOKTime is 0 and the
					// second test fails.
					if(nowTime - mConnectStartTime <= 15*1000 && nowTime - mConnectOKTime <= 1*1000) {
						Log.i(TAG, "not Connected : retry connect");
						retryConnection = true;
						mBluetoothGatt.connect();
						
					}else {
						//--------------------------- connect fail -----------------------------
						mConState = ConnectionState.Disconnected;
						Log.i(TAG, "Disconnected from GATT server.");
						mBluetoothGatt.disconnect();
						mBluetoothGatt.close();
						mBluetoothGatt = null;
						eventCallbackByBTmJNIConnectDev(19, 2, 0);	

						//--------------------------- OTR U fail -----------------------------
						eventCallbackByBTmOTAU(true, 103, mUUid);
					}

				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					mConState = ConnectionState.Disconnected;
					Log.i(TAG, "Disconnected from GATT server.");
					if (mScanning) {
						scanLeDevice(false);						
					}
					if(mBluetoothGatt != null) {
						mBluetoothGatt.disconnect();
						mBluetoothGatt.close();
						mBluetoothGatt = null;
					}
					eventCallbackByBTmJNIConnectDev(20, 0, 0);

					//--------------------------- OTR U disconnect -----------------------------
					eventCallbackByBTmOTAU(true, 104, mUUid);
				}
			}
		}

		@Override
		public void onReadRemoteRssi (BluetoothGatt gatt, int rssi, int status) {
			Log.i(TAG, "rss::"+rssi);
			// Only logs the value before deferring to the base class.
			super.onReadRemoteRssi(gatt, rssi, status);
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			
			// setNotification Check
			UUID charUuid = descriptor.getCharacteristic().getUuid();
			Log.d(TAG, "mGattCallback:: onDescriptorWrite () status ->" + status + "      conn State::" + mConState);
			if(mBluetoothGatt != null) {
				switch (mConState) {
					case Connecting:
					case Connected:
					
						if(status == BluetoothGatt.GATT_SUCCESS) {
							if (charUuid.equals(OtaServiceChangedCharUuid)) {
								if(!mOTAUdateMode) {
									enableUHNotification(mBtDevice);
								}
							}
						}
						break;

					case Disconnecting:
						
						mBluetoothGatt.disconnect();
						break;

					// On success the link is closed and both handles are cleared; on failure only
					// disconnect is requested. Either way, event code 1 with result 0 is reported.
					case Destory:
						
						if(status == BluetoothGatt.GATT_SUCCESS) {
							
							mBluetoothGatt.disconnect();
							mBluetoothGatt.close();
							mBluetoothGatt = null;
							mBluetoothManager = null;
							
						}else {
							mBluetoothGatt.disconnect();
						}
						eventCallbackByBTmJNITrp(1, 0);
						
						break;

					default:
						
						break;
				}
			}else {
				Log.d(TAG, "onDescriptorWrite() mBluetoothGatt is null");				
			}
		}
		
		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.d(TAG, "mGattCallback:: onDescriptorRead () status ->" + status);
			
			if(status == BluetoothGatt.GATT_SUCCESS) {
				
				BluetoothGattCharacteristic mHRMcharac = descriptor.getCharacteristic(); 
				setNotification(true, mHRMcharac);	
				
			}else {
				mConState = ConnectionState.Disconnected;
				eventCallbackByBTmJNIConnectDev(19, 2, 0);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.d(TAG, "mGattCallback:: onServicesDiscovered () status ->" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				
				// Normal mode looks for the fixed device service, while OTA mode looks for the
				// UUID stored by enableService(UUID, String).
				UUID svcUUid = BleSdkUtils.getDevUuid();
				if(mOTAUdateMode) {
					svcUUid = mUUid;					
				}
				
				BluetoothGattService mService = mBluetoothGatt.getService(svcUUid);
				if(mService == null) {
					Log.e(TAG,"BluetoothGattService isn't found/retry ServicesDiscovere : "+svcUUid);
					if(mSvcDiscoverRetryCnt-- > 0) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mBluetoothGatt != null) {
									Log.i(TAG, "Retry to start service discovery:");
									mBluetoothGatt.discoverServices();
								}
							}
						}, 1000);
					}else {
						// Retries are used up, so the link is dropped; close and the events follow
						// in onConnectionStateChange.
						disconnect();						
					}
				}else {	
					// The state becomes Connected only 1500 ms later, and only if the connect is
					// still in progress; until then send() refuses to write. Success is reported
					// as code 19 with values 0 and 1.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mBluetoothGatt == null || mConState != ConnectionState.Connecting) {
								return;
							}
							mConState = ConnectionState.Connected;
							eventCallbackByBTmJNIConnectDev(19, 0, 1);
						}
					},1500);

					// Starts the read, write and notify chain on the OTA service-changed
					// characteristic in both modes.
					enableUHNotification(mBtDevice, OtaServiceChangedServiceUuid, OtaServiceChangedCharUuid);
					
					//----------------------------OTA U------------------------------
					if(mOTAUdateMode) {
						eventCallbackByBTmOTAU(true, 101, mService);
					}
				}
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.d(TAG, "mGattCallback:: onCharacteristicRead () status ->" + status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.d(TAG, "mGattCallback:: onCharacteristicWrite () status ->" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if(mOTAUdateMode) {
					if(characteristic.getUuid().equals(OtaTransCtrlCharUuid)
							&& characteristic.getValue()[0] == 2) {
						eventCallbackByBTmOTAU(true, 105, null);
					}else {
						sending(characteristic.getUuid());
					}
				}else {
					sendingBuffer(characteristic);
				}
			} else {
				Log.e(TAG, "mGattCallback:: onCharacteristicWrite () GATT_FAIL");
				eventCallbackByBTmJNI(21, null);
			}
		}
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Log.d(TAG, "mGattCallback:: onCharacteristicChanged");
			final byte[] readDatabuf = characteristic.getValue();
			final int len = readDatabuf.length;
			if(len != 0) {
				// Locks the outer instance, which is the same monitor the synchronized recv holds,
				// so offsets never change mid-copy.
				synchronized (BleSdkGoogleBandBTOTA.this) {
					if(mWtOfs < 0 || len > mRxBuf.length - mWtOfs) {
						Log.e(TAG, "onCharacteristicChanged() receive buffer full, drop ( " + len + " )");
						return;
					}
					System.arraycopy(readDatabuf, 0, mRxBuf, mWtOfs, len);
					mWtOfs += len;
					mRxLen += len;
				}
				Log.w(TAG_SEND, "raw recv : ( " + len + " )"+byteToHex(readDatabuf, readDatabuf.length));
				
				//--------------------------- connected only ---------------------------
				if(mConState == ConnectionState.Connected) {
					eventCallbackByBTmJNI(22, null);
				}

				//--------------------------- OTR U ---------------------------
				eventCallbackByBTmOTAU(true, 107, characteristic.getUuid());
			}
		}
	};
	

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public synchronized boolean enableService() {
		Log.d(TAG, " enableService ()");
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	@Override
	public synchronized boolean disableService() {
		Log.d(TAG, " disableService()");
		boolean inited = false;
		if (mScanning) {
			scanLeDevice(false);
		}

		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			mBluetoothManager = null;
			inited = true;
		}
		return inited;
	}

	@SuppressLint("InlinedApi")
	@Override
	public synchronized boolean enableService(UUID svc_uuid, String svc_name) {
		Log.d(TAG, " enableService ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				eventCallbackByBTmJNITrp(0, 2);
				return false;
			}
		}

		mUUid = svc_uuid;
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			eventCallbackByBTmJNITrp(0, 2);
			return false;
		} else {
			eventCallbackByBTmJNITrp(0, 0);
		}
		return true;
	}

	@Override
	public synchronized boolean disableService(UUID svc_uuid, String svc_name) {
		Log.d(TAG, " disableService ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		if (mScanning) {
			scanLeDevice(false);
		}

		if (mBluetoothGatt == null) {
			eventCallbackByBTmJNITrp(1, 0);
		} else {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			mBluetoothManager = null;
		}
		return true;
	}

	@Override
	public synchronized boolean discover(String svc_name, String svc_uuid) {
		Log.d(TAG, " discover ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		scanLeDevice(true);
		return true;
	}

	@Override
	public synchronized boolean discoverStop() {
		Log.d(TAG, "UHealthBluetoothLE discoverStop");
		scanLeDevice(false);
		UHealthAction.UHealthActionResDiscoverDevStop tmpDiscoverStop
		= new UHealthAction.UHealthActionResDiscoverDevStop();
		tmpDiscoverStop.trp = 1;
		tmpDiscoverStop.res = 0;
		eventCallbackByBTmJNI(2, tmpDiscoverStop);
		return true;
	}

	@Override
	public synchronized boolean connect(BluetoothDevice device, UUID svc_uuid, String svc_name) {
		Log.d(TAG, " Connect svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		boolean conn = false;
		discStart=false;
		if (mBluetoothAdapter != null && device != null) {
			mBtDevice = mBluetoothAdapter.getRemoteDevice(device.getAddress());
			mBluetoothGatt = mBtDevice.connectGatt(mContext, false, mGattCallback);
			Log.d(TAG, "Trying to create a new connection.");
			mConState = ConnectionState.Connecting;
			mConnectStartTime = System.currentTimeMillis();
			mSvcDiscoverRetryCnt = 3;
			conn = true;
		} else {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			eventCallbackByBTmJNIConnectDev(19, 2, 0);
		}
		return conn;
	}

	@Override
	public synchronized boolean disconnect(int chl) {
		
		Log.d(TAG, " Disconnect Start"+chl);
		discStart=true;
		return true;
	}

	@Override
	public synchronized boolean disconnect() {
		Log.d(TAG, " Disconnect() ");
		mConnectStartTime = 0;
		mSvcDiscoverRetryCnt = 0;
		if (mScanning) {
			scanLeDevice(false);
		}

		// Only asks for a disconnect; closing the handle and the events happen when
		// onConnectionStateChange reports the drop.
		if (mConState != ConnectionState.Disconnected) {
			mConState = ConnectionState.Disconnecting;
			if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();
			}
		} else {
			Log.e(TAG, "disconnect() BluetoothGatt is already disconnectl");
		}
		return true;
	}

	public void sending() {
		sending(BleSdkUtils.getWriteUuid());
	}

	/**
	 * Write-callback continuation for normal mode. Chunk 0 was already sent and removed by send(),
	 * so the scan starts at key 1 and takes the first non-null chunk, writes it and removes it.
	 * Example: 45 bytes queued as keys 0, 1 and 2 give one write here for key 1, one for key 2,
	 * and then an empty buffer reports completion code 21.
	 */
	public void sendingBuffer(BluetoothGattCharacteristic mDataSend) {
		if(mConState != ConnectionState.Connected) {
			Log.e(TAG, " sending() -> mConState is null" + mConState);
		}else if(mBluetoothGatt == null) {
			Log.e(TAG, " sending() -> mBluetoothGatt is null");
		}else {
			if(mDataSend != null) {
				//-----------------------  NEW send data -----------------------
				int i = 0;
				do {
					if(mWriteBuffer.size() <= 0) {
						if(mWriteBuffer.get(i) == null){
							Log.d(TAG, "sending completed index::"+i);
							eventCallbackByBTmJNI(21, null);
						}
						return;
					}
					i++;
				} while(mWriteBuffer.get(i) == null);

				byte[] bData = mWriteBuffer.get(i);
				mDataSend.setValue(bData);
				Log.e(TAG_SEND, "Send data : ( " + bData.length+ ":"+i+" )"+byteToHex(bData, bData.length));
				mBluetoothGatt.writeCharacteristic(mDataSend);
				mWriteBuffer.remove(Integer.valueOf(i));
			}else {
				Log.e(TAG, " sending -> mDataSend 'WRITE_UUID' is null ");
			}
		}
	}

	/**
	 * Same continuation as sendingBuffer, but it looks up the characteristic by UUID in the mode's
	 * service and is blocked while discStart is set.
	 */
	public void sending(UUID characteristic) {
		if (discStart != true && mBluetoothGatt != null) {
			BluetoothGattService mUHService;
			if(mOTAUdateMode) {
				mUHService = mBluetoothGatt.getService(mUUid);				
			}else {
				mUHService = mBluetoothGatt.getService(BleSdkUtils.getDevUuid());
			}
			if(mUHService == null) {
				Log.e(TAG, " sending -> Service not found");
			}else {
				BluetoothGattCharacteristic mDataSend = mUHService.getCharacteristic(characteristic);
				if(mDataSend != null) {
					int i = 0;
					do {
						if(mWriteBuffer.size() <= 0) {
							//-------------------------- call back function -----------------------------
							if(mWriteBuffer.get(i) == null){
								Log.d(TAG, "sending null");
								// When the OTA data transfer ends, the single byte 4 is written to
								// the transfer control characteristic. That write's callback comes
								// back here with an empty buffer and raises 106 for the control
								// characteristic, after 106 is raised here for the data
								// characteristic.
								if(mOTAUdateMode) {
									if(characteristic.equals(OtaDataTransCharUuid)){
										byte[] bData = new byte[1];
										bData[0] = 4;
										send(bData, OtaTransCtrlCharUuid);
									}
									//-------------------------- OTAU ------------------------------
									eventCallbackByBTmOTAU(true, 106, characteristic);
								}else {
									if(mConState == ConnectionState.Connected)
										eventCallbackByBTmJNI(21, null);
								}
							}
							return;
						}
						i++;
					} while(mWriteBuffer.get(i) == null);

					byte[] bData = mWriteBuffer.get(i);
					mDataSend.setValue(bData);
					Log.e(TAG_SEND, "Send data : ( " + bData.length+ ":"+i+" )"+byteToHex(bData, bData.length));

					if(mConState == ConnectionState.Connected) {
						mBluetoothGatt.writeCharacteristic(mDataSend);
					}
					// The chunk leaves the buffer even when the state is not Connected and no
					// write was made.
					mWriteBuffer.remove(Integer.valueOf(i));
				}else {
					Log.e(TAG, " sending -> mDataSend 'WRITE_UUID' is null ");
				}
			}
		}else {
			Log.e(TAG, " sending() -> discStart || mBluetoothGatt is null");
		}
	}

	@Override
	public boolean send(int chl, byte[] data) {
		return send(data, BleSdkUtils.getWriteUuid());
	}

	@Override
	public boolean send(byte[] data, UUID characteristic) {
		boolean sendSt = false;
		int startlen = 0;
		byte[] copySendData = null;
		if (mBluetoothGatt == null) {
			Log.e(TAG, " send() -> mBluetoothGatt is null");
		} else if (mConState != ConnectionState.Connected) {
			Log.e(TAG, " send() -> ble is not connected");
		} else {
			BluetoothGattService mUHService;
			if(mOTAUdateMode) {
				mUHService = mBluetoothGatt.getService(mUUid);				
			}else {
				mUHService = mBluetoothGatt.getService(BleSdkUtils.getDevUuid());
			}

			if(mUHService == null) {
				Log.e(TAG, " send -> Service not found");
			}else {
				BluetoothGattCharacteristic mDataSend = mUHService.getCharacteristic(characteristic);
				if (mDataSend == null) {
					Log.e(TAG, " send -> mDataSend 'WRITE_UUID' is null ");
				}
				if (data != null) {
					Log.d(TAG_SEND, " send() -> total data length[" + data.length
							+ "] data[" + byteToHex(data, data.length) + "]");

					if(mWriteBuffer != null && mWriteBuffer.size() > 0){
						mWriteBuffer.clear();
					}

					try {
						//-----------------------  send only 20 data  -----------------------
						if (data.length <= 20) {
							byte[] bData = data;
							mDataSend.setValue(bData);
							Log.e(TAG_SEND, "Send data : ( " + bData.length+" )"+byteToHex(bData, bData.length));
							mBluetoothGatt.writeCharacteristic(mDataSend);
							sendSt = true;
							return sendSt;
						}

						//-----------------------  NEW send 20 data  -----------------------
						for (int i = 0; i < data.length; i++) {
							if (startlen < data.length) {
								if ((data.length - startlen) < 20) {
									copySendData = new byte[data.length - startlen];
									System.arraycopy(data, startlen, copySendData, 0,
											data.length - startlen);
									startlen += data.length - startlen;
								} else {
									copySendData = new byte[20];
									System.arraycopy(data, startlen, copySendData, 0, 20);
									startlen += 20;
								}
								mWriteBuffer.put(i, copySendData);
							}
						}

						//-----------------------  NEW send data[idx++] -----------------------
						if (mWriteBuffer != null) {
							byte[] bData = mWriteBuffer.get(0);
							mDataSend.setValue(bData);
							Log.e(TAG_SEND, "Send data : ( " + bData.length+":0 )"+byteToHex(bData, copySendData.length));
							mBluetoothGatt.writeCharacteristic(mDataSend);
							mWriteBuffer.remove(Integer.valueOf(0));
						}
					} catch (Exception e) {
						Log.e(TAG, " send -> Exception  !! ");
					}
				} else {
					Log.e(TAG, " send -> send data is null  !! ");
				}
				sendSt = true;			
			}
		}
		return sendSt;
	}

	@Override
	public synchronized byte[] recv(int chl) {
		
		Log.d(TAG, " recv-> chl: " + chl);
		Log.d(TAG, "UHealthBluetoothBLE ::recv-> mRdOfs: " + mRdOfs + ", mRxLen: " + mRxLen);
		final byte[] data = new byte[mRxLen];
		System.arraycopy(mRxBuf, mRdOfs, data, 0, mRxLen);
		mRdOfs += mRxLen;
		mRxLen = 0;
		if (mRdOfs == mWtOfs) {
			mRdOfs = 0;
			mWtOfs = 0;
		}
		return data;
	}

	@Override
	public void enableUHNotification(BluetoothDevice device) {
		enableUHNotification(device, BleSdkUtils.getDevUuid(), BleSdkUtils.getReadUuid());
	}

	@Override
	public void enableUHNotification(BluetoothDevice device, UUID sevice, UUID characteristic) {
		Log.d(TAG, " enableUHNotification -> device : " + device);
		isNoti = true;
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {

			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}

		Log.d(TAG, " enableUHNotification -> uuid1 : " + sevice);
		Log.d(TAG, " enableUHNotification -> uuid2 : " + characteristic);
		BluetoothGattService mUHService = mBluetoothGatt.getService(sevice);
		if (mUHService == null) {
			Log.e(TAG, " enableUHNotification -> mUHService not found!");
			return;
		}
		BluetoothGattCharacteristic mHRMcharac = mUHService.getCharacteristic(characteristic);
		if (mHRMcharac == null) {
			Log.e(TAG, " enableUHNotification -> mHRMcharac READ UUID charateristic not found!");
			return;
		}
		BluetoothGattDescriptor mHRMccc = mHRMcharac.getDescriptor(BleSdkUtils.getCcUuid());
		if (mHRMccc == null) {
			Log.e(TAG, " enableUHNotification -> mHRMccc CCC for charateristic not found!");
			return;
		}
		if (mBluetoothGatt.readDescriptor(mHRMccc) == false) {
			Log.e(TAG, " enableUHNotifation -> result readDescriptor() is failed");
			return;
		}
	}

	@Override
	public void disableUHNotification(BluetoothDevice device) {
		BluetoothGattService mUHService = mBluetoothGatt.getService(BleSdkUtils.getDevUuid());
		if (mUHService == null) {
			Log.e(TAG, " disableUHNotification -> mUHService not found!");
			return;
		}
		BluetoothGattCharacteristic mHRMcharac = mUHService.getCharacteristic(BleSdkUtils.getReadUuid());
		if (mHRMcharac == null) {
			Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
			return;
		}
		setNotification(false, mHRMcharac);

	}

	@Override
	public void disableNotification(BluetoothDevice device) {
		if(device != null) {
			BluetoothGattService mUHService = mBluetoothGatt.getService(BleSdkUtils.getDevUuid());
			if (mUHService == null) {
				Log.e(TAG, " mUHService not found!");
				return;
			}
			BluetoothGattCharacteristic mHRMcharac = mUHService.getCharacteristic(BleSdkUtils.getReadUuid());
			if (mHRMcharac == null) {
				Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
				return;
			}
			BluetoothGattDescriptor mHRMccc = mHRMcharac.getDescriptor(BleSdkUtils.getCcUuid());
			if (mHRMccc == null) {
				Log.e(TAG, " disableUHNotification -> CCC for  charateristic not found!");
				return;
			}
			
			byte[] data = mHRMccc.getValue();
			if(data != null) {
				byte[] x = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
				if (data[0] == x[0]) {
					setNotification(false, mHRMcharac);
					return;
				}
			}
			Log.e(TAG, " disableNotification -> value is null !");
			
			switch (mConState) {				
			case Disconnecting:
				mBluetoothGatt.disconnect();
				break;

			case Destory:
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
				mBluetoothGatt = null;
				mBluetoothManager = null;
				eventCallbackByBTmJNITrp(1, 0);
				
				break;

			default:

				break;
			}
		}else {
			Log.e(TAG, " disableNotification mBtDevice is null !");
		}
	}
	

	/**
	 * Turns on local routing of the characteristic, then writes the CCC: an indication for the OTA
	 * service-changed characteristic and a notification for all others. Returns false if the
	 * handle is null, local routing fails or there is no CCC; otherwise it returns the
	 * writeDescriptor result.
	 */
	public boolean setNotification(boolean enable, BluetoothGattCharacteristic characteristic) {

		boolean checkStatus = false;
		Log.d(TAG, " setNotification ");
		if (mBluetoothGatt == null) {
			return false;
		}
		if (mBluetoothGatt.setCharacteristicNotification(characteristic, enable) == true) {
			BluetoothGattDescriptor clientConfig;
			clientConfig = characteristic.getDescriptor(BleSdkUtils.getCcUuid());

			if (clientConfig != null) {
				if(enable) {					
					if(characteristic.getUuid().equals(OtaServiceChangedCharUuid)) {
						Log.d(TAG, " Indication enable");
						clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);							
					}else {
						Log.d(TAG, " Notification enable");
						clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					}
				}else {
					Log.d(TAG, " enableNotification -> disable");
					clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				}
				checkStatus = mBluetoothGatt.writeDescriptor(clientConfig);
			}
		}
		return checkStatus;
	}

	/**
	 * Each of the first len bytes becomes two uppercase hex digits and a space, so {0x0A,
	 * (byte)0xFF} gives "0A FF ". len must not exceed buf.length.
	 */
	public String byteToHex(byte[] buf, int len) {
		if(buf != null) {
			StringBuffer strbuf = new StringBuffer();
			for(int i = 0 ; i < len ; i ++)
				strbuf.append(String.format("%02X ",buf[i]));
			return strbuf.toString();
		}else {
			return "";
		}
	}

	@Override
	public boolean reDiscoverService() {
		// The result arrives in onServicesDiscovered, which uses whatever retry count is left.
		return (mBluetoothGatt == null) ? false : mBluetoothGatt.discoverServices();
	}
}
