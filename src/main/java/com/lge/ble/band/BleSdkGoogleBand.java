/*
 * Drives a Bluetooth LE band through Android's GATT client: it scans, connects, discovers the
 * band's service, turns on notifications, sends chunked writes and buffers incoming notification
 * bytes. Public calls such as connect, disconnect, send and disableService only start an operation
 * and move mConState; the final result comes later in mGattCallback, which moves the state on and
 * reports through the inherited eventCallbackByBTmJNI* methods. A connect runs in this order:
 * connectGatt, connection callback, discoverServices, onServicesDiscovered, reading the CCC
 * descriptor, then writing it. mBluetoothGatt, mConState, the write chunks in mWriteBuffer and the
 * mRxBuf offsets are shared between these calls and the binder-thread callbacks.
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

/**
 * GATT-client implementation of the band SDK; connection, retry and buffer state (mConState,
 * mHandler, mRxBuf, mWriteBuffer, mForceDisconnect) comes from BleSdkBand.
 */
public class BleSdkGoogleBand extends BleSdkBand implements IBleSdk {

	private static final String TAG 				= "BleSdkGoogle";
    private static final String TAG_SEND = "Recv|Send";
	private BluetoothManager mBluetoothManager;
	private	BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set by connect() and cleared after close(); every callback checks it first, because a
	 * teardown may already have nulled it.
	 */
	private	BluetoothGatt mBluetoothGatt;

	/*	Device scan callback.	*/
	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.d(TAG," onScanResult -> discover.addr (" + device + ")discover.rssi (" + rssi + ")");
			// Results are forwarded only while a scan started by discover() is active and the
			// signal is stronger than -90 dBm, so -95 is dropped and -80 is reported.
			if(mScanning && rssi > -90) {
				try {
					UHealthAction.UHealthActionResDiscoverDev discover = new UHealthAction.UHealthActionResDiscoverDev();
					discover.trp = 1;
					discover.addr = device.getAddress();
					discover.name = device.getName();
					// The reported uuid is the configured service UUID from BleSdkUtils, not one
					// parsed from scanRecord.
					discover.uuid = BleSdkUtils.getDevUuid().toString();
					eventCallbackByBTmJNI(1, discover);
				} catch (Exception e) {
					Log.e(TAG," onScanResult()  is occured");
				}
			}
		}
	};

	/*	GATT client callbacks	*/
	private final BluetoothGattCallback mGattCallback =
			new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.d(TAG, " onConnectionStateChange (status (" + status
					+ "), newState (" + newState + ")mConState (" + mConState +"))");
			if(mBluetoothGatt != null){
				switch (newState) {
				case BluetoothProfile.STATE_CONNECTED:
					Log.i(TAG, "Connected to GATT server.");
					// Attempts to discover services after successful connection.
					if(mConState == ConnectionState.Connecting) {
						Log.i(TAG, "Attempting to start service discovery:");
						mSvcDiscoverRetryCnt = 3;
						mBluetoothGatt.discoverServices();
					} else if(mConState == ConnectionState.Destory) {
						Log.i(TAG, "force destory :: disconnect");
						mBluetoothGatt.disconnect();
						mBluetoothGatt.close();
						mBluetoothGatt = null;
						eventCallbackByBTmJNITrp(1, 0);
					}
					break;
				case BluetoothProfile.STATE_DISCONNECTED:
					Log.i(TAG, "Disconnected from GATT server.");
					if(mScanning){
						scanLeDevice(false);
					}
					// A drop while still Connecting is reported as a failed connect (19, 2); any
					// other drop is reported as a disconnect (20). In both cases the GATT handle
					// is closed and released.
					if(mConState == ConnectionState.Connecting) {
						mConState = ConnectionState.Disconnected;
						mBluetoothGatt.disconnect();
						mBluetoothGatt.close();
						mBluetoothGatt = null;
						eventCallbackByBTmJNIConnectDev(19, 2, 0);
					} else {
						mConState = ConnectionState.Disconnected;
						mBluetoothGatt.disconnect();
						mBluetoothGatt.close();
						mBluetoothGatt = null;
						eventCallbackByBTmJNIConnectDev(20, 0, 0);
					}
					break;
				default:
					break;
				}
			}else {
				Log.e(TAG, "onConnectionStateChange() :: mBluetoothGatt is null !!");
				if(mConState == ConnectionState.Connecting) {
					eventCallbackByBTmJNIConnectDev(19, 2, 0);
				} else {
					eventCallbackByBTmJNIConnectDev(20, 0, 0);
				}
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Log.i(TAG, "rss::" + rssi );
			super.onReadRemoteRssi(gatt, rssi, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

			Log.d(TAG,  "onDescriptorWrite () status ->" + status + " conn State->" + mConState);
			Log.e(TAG, "onDescriptorWrite() getUuid::" + descriptor.getCharacteristic().getUuid().toString());
			if(mBluetoothGatt != null) {
                // Only teardown states act here; a write made while connecting (enabling
                // notifications) falls to default and leaves the link alone.
                switch (mConState) {
                    // The disable-notification write from disconnect() has finished, so the
                    // pending mForceDisconnect fallback is cancelled and the real disconnect is
                    // started.
                    case Disconnecting:
                        if (mHandler != null) {
                            mHandler.removeCallbacks(mForceDisconnect);
                        }
                        mBluetoothGatt.disconnect();
                        break;

                    case Destory:
                        // For disableService(UUID, String) the handle is closed here only if the
                        // write succeeded; otherwise only disconnect() is called. The
                        // transport-close event is raised either way.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(mForceDisconnect);
                            }
                            mBluetoothGatt.disconnect();
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;
                            mBluetoothManager = null;
                        } else {
                            mBluetoothGatt.disconnect();
                        }
                        eventCallbackByBTmJNITrp(1, 0);
                        break;
                    default:
                        break;

                }
            } else {
                Log.e(TAG, "onDescriptorWrite() mBluetoothGatt is null");
            }  //  end of if(mBluetoothGatt != null)
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {

			Log.d(TAG, "mGattCallback:: onDescriptorRead () status ->" + status);
			// A successful read of the CCC descriptor is the second step of enableUHNotification:
			// it now sets the local flag and writes the enable value. A failed read ends the
			// connect as failed.
			if(status == BluetoothGatt.GATT_SUCCESS) {
				setNotification(true,descriptor.getCharacteristic());
			}else {
				mConState = ConnectionState.Disconnected;
				eventCallbackByBTmJNIConnectDev(19, 2, 0);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			Log.d(TAG, "mGattCallback:: onServicesDiscovered () status ->" + status);
			// A failed discovery status is only logged; no event is raised and the state stays
			// Connecting.
			if(mBluetoothGatt != null && status == BluetoothGatt.GATT_SUCCESS) {
				if (mBluetoothGatt.getService(BleSdkUtils.getDevUuid()) != null) {
					// Connected is reported one second later, and only if nothing moved the state
					// away from Connecting in the meantime. The notification setup started just
					// below can run during that second.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (mConState == ConnectionState.Connecting){
								mConState = ConnectionState.Connected;
								eventCallbackByBTmJNIConnectDev(19, 0, 1);
							}
						}
					}, 1000);
					enableUHNotification(mBtDevice);
				} else {
					Log.e(TAG, "onServicesDiscovered()  service is not found ");
					// The retry count decreases on every call so the retries end
					if (mSvcDiscoverRetryCnt -- > 0) {
						mHandler.postDelayed(mForceDisconnect, 1000);
					} else {
						onForceDisconnect();

						eventCallbackByBTmJNIConnectDev(19, 2, 1);
					}
				}
			}else {
				Log.e(TAG, "onServicesDiscovered()  status fail :: " + status );
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.d(TAG, "mGattCallback:: onCharacteristicRead () status ->" + status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.d(TAG, "mGattCallback:: onCharacteristicWrite () status ->" + status);
			// Each successful write completion pulls the next queued chunk, so a long send() goes
			// out one chunk per completion.
			if(status == BluetoothGatt.GATT_SUCCESS) {
				sendingBuffer(characteristic);
			}else {
				Log.e(TAG, "mGattCallback:: onCharacteristicWrite () GATT_FAIL");
				eventCallbackByBTmJNI(21, null);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {

			Log.d(TAG, "mGattCallback:: onCharacteristicChanged");
			final byte[] readDatabuf = characteristic.getValue();

			int len = readDatabuf.length;
			// Empty notifications are ignored completely, including the event and the OTA
			// callback.
			if(len != 0 ) {
				// Uses the same monitor as the synchronized recv(), so appending and draining
				// mRxBuf never interleave.
				synchronized (BleSdkGoogleBand.this) {
					// A notification that does not fit in the remaining space is dropped whole,
					// never cut short. If mRxBuf held 512 bytes and mWtOfs were 500, a 20-byte
					// notification would be discarded.
					if (mWtOfs < 0 || len > mRxBuf.length - mWtOfs) {
						Log.e(TAG, "onCharacteristicChanged() receive buffer full, dropped ( " + len + " )");
						return;
					}
					System.arraycopy(readDatabuf, 0, mRxBuf, mWtOfs, len);
					mWtOfs += len;
					// mWtOfs is where the next append goes; mRxLen counts bytes not yet taken by
					// recv().
					mRxLen += len;
				}
				Log.w(TAG_SEND, "raw recv : ( "+len+" )" + byteToHex(readDatabuf, readDatabuf.length));
				// Data that arrives before the delayed Connected report is still buffered, but
				// event 22 is raised only once the state is Connected.
				if(mConState == ConnectionState.Connected) {
					eventCallbackByBTmJNI(22, null);
				}
				// The OTA hook gets every non-empty notification with its characteristic UUID,
				// whatever the connection state.
				eventCallbackByBTmOTAU(true, 107, characteristic.getUuid());
			}
		}
	}; /* End of GATT client callbacks */

	/**  Constructor		*/
	public BleSdkGoogleBand(BluetoothAdapter adapter, Context context) {
		// Same as the three-argument constructor with otaumode false.
		super(adapter, context, false);
	}
	
	public BleSdkGoogleBand(BluetoothAdapter adapter, Context context, boolean otaumode) {
		super(adapter, context, otaumode);
	}
	
	/**
	 * Starts or stops the legacy LE scan on the adapter captured by enableService. mScanning gates
	 * the scan callback and tells teardown paths whether a scan must be stopped.
	 */
	private void scanLeDevice(boolean enable) {
		Log.i(TAG,"scanLeDevice() enable ->" + enable);
		if(mBluetoothAdapter != null) { 
			if (enable) {
				mScanning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			} else {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				mScanning = false;
			}
		} else {
			Log.e(TAG,"scanLeDevice() enable ->" + enable +"mBluetoothAdapter is null!!");
		}
	}

    /**
     * Gets the BluetoothManager only once, but re-reads the adapter on every call. It must succeed
     * before discover() or connect() can do anything.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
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
        Log.d(TAG," disableService()");
		if(mScanning){
			scanLeDevice(false);
		}

        if(mBluetoothGatt == null) {
            Log.d(TAG," disableService()  mBluetoothGatt is null");
            return false;
        }
		// Setting Destory before closing tells any callback still in flight that this is a final
		// teardown.
		if(mConState != ConnectionState.Disconnected) {
			mConState = ConnectionState.Destory;
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
            mBluetoothManager = null;
		}else {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
            mBluetoothManager = null;
		}
        return true;
    }
    
    @SuppressLint("InlinedApi")
	@Override
	public synchronized boolean enableService(UUID svc_uuid, String svc_name) {
		Log.d(TAG, " enableService()"+"svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");

		boolean result = false;

		if(mBluetoothManager != null){
			Log.d(TAG, " enableService() mBluetoothManager is not null");
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter != null) {
				result = true;
			}
		} else {
			Log.d(TAG, " enableService() mBluetoothManager is null");
			mBluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager != null) {
				mBluetoothAdapter = mBluetoothManager.getAdapter();
				if (mBluetoothAdapter != null) {
					result = true;
				}
			} else {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				result = false;
			}
		}
		mUUid = svc_uuid;
		Log.d(TAG, " enableService() result ::" + result);
		if(result){
			eventCallbackByBTmJNITrp(0, 0);
		}else {
			eventCallbackByBTmJNITrp(0, 2);
		}
		return result;
	}

	@Override
	public synchronized boolean disableService(UUID svc_uuid, String svc_name) {
		Log.d(TAG, " disableService ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		if(mScanning){
			scanLeDevice(false);
		}
		if(mBluetoothGatt == null) {
			eventCallbackByBTmJNITrp(1, 0);
		} else {
			if (mConState != ConnectionState.Disconnected) {
				mConState = ConnectionState.Destory;
				disableNotification(mBtDevice);
			}
		}
		return true;
	}

	/** BluetoothAdapter to discover Devices	*/
	@Override
	public synchronized boolean discover(String svc_name, String svc_uuid) {
		Log.d(TAG, " discover ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		scanLeDevice(true);
		return true;
	}
	
	@Override
	public synchronized boolean discoverStop() {
		Log.d(TAG,"discoverStop()");
		scanLeDevice(false);
		UHealthAction.UHealthActionResDiscoverDevStop disc_stop = new UHealthAction.UHealthActionResDiscoverDevStop();
		disc_stop.trp = 1;
		disc_stop.res = 0;
		eventCallbackByBTmJNI(2,disc_stop);
		return true;
	}
	/* BluetoothGatt	*/
	@Override
	public synchronized boolean connect(BluetoothDevice device,UUID svc_uuid, String svc_name) {
		Log.d(TAG, " Connect() " + "svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		if(mBluetoothAdapter != null && device != null) { 
			mBtDevice = mBluetoothAdapter.getRemoteDevice(device.getAddress());

			mBluetoothGatt = mBtDevice.connectGatt(mContext, false, mGattCallback);

			Log.d(TAG, "Trying to create a new connection.");
			mConState = ConnectionState.Connecting;
			return true;
		}else {
			Log.e(TAG, "connect() :: mBluetoothAdapter is null or device is null");
			eventCallbackByBTmJNIConnectDev(19, 2, 0);
			return false;
		}
	}
	/**
	 * Disconnects an existing connection or cancel a pending connection. The disconnection result is reported
	 * asynchronously through the event callback.
	 * 
	 */

	@Override
	public synchronized boolean disconnect(int chl) {
		Log.d(TAG, " Disconnect ( chl )" + chl);
		if(mScanning) {
			scanLeDevice(false);
		}

		mSvcDiscoverRetryCnt = 3;

		if(mConState != ConnectionState.Disconnected) {
			mConState = ConnectionState.Disconnecting;
			if(mHandler != null) {
				// Fallback: if no descriptor-write completion arrives within 200 ms,
				// mForceDisconnect runs; onDescriptorWrite cancels it.
				mHandler.postDelayed(mForceDisconnect, 200);
			}
			disableNotification(mBtDevice);
		}else {
			Log.e(TAG, "disconnect(int chl) BluetoothGatt is already disconnectl");
		}
        return true;
	}
	
	@Override
	public synchronized boolean disconnect() {
		Log.d(TAG, " Disconnect() ");
		if(mScanning) {
			scanLeDevice(false);
		}
		if(mConState != ConnectionState.Disconnected) {
			mConState = ConnectionState.Disconnecting;
			disableNotification(mBtDevice);
		}else {
			Log.e(TAG, "disconnect() BluetoothGatt is already disconnectl");
		}
        return true;
	}

    /**
     * Called after each successful write to send the next chunk left in mWriteBuffer. The search
     * starts from key 1 because send() already removed key 0. Once the buffer is empty,
     * send-complete event 21 is raised.
     */
    public void sendingBuffer(BluetoothGattCharacteristic sendData) {
        if (mConState != ConnectionState.Connected) {
            Log.e(TAG, " sending() -> mConState is null" + mConState);
        } else if (mBluetoothGatt == null) {
            Log.e(TAG, " sending() -> mBluetoothGatt is null");
        } else {

            if(sendData != null) {
                int index = 0;

                // Trace for 45 bytes with keys {1, 2} left: the first call writes key 1; the next
                // sees key 1 missing, moves to key 2 and writes it; the one after finds the buffer
                // empty and raises event 21.
                do {
                    if(mWriteBuffer.size() <= 0) {
                        if(mWriteBuffer.get(index) == null) {
                            Log.d(TAG, "sending completed index::"+ index);
                            eventCallbackByBTmJNI(21, null);
                        }
                        return;
                    }
                    index++;
                }while(mWriteBuffer.get(index) == null);

                byte[] bData = mWriteBuffer.get(index);
                sendData.setValue(bData);
                Log.e(TAG_SEND, "Send data : ( " + bData.length + ":" + index+" )" +
                        byteToHex(bData, bData.length));
                mBluetoothGatt.writeCharacteristic(sendData);

                // The chunk is removed right after its write is queued, so the next completion
                // moves on to the following key.
                mWriteBuffer.remove(index);
            } else {
                Log.e(TAG, " sending -> mDataSend 'WRITE_UUID' is null ");
            }
        }
    }

	@Override
	public boolean send(int chl, byte[] data) {
		return send(data, BleSdkUtils.getWriteUuid());
	}

	@Override
	public boolean send(byte[] data, UUID characteristic) {
		boolean result = true;

        if (mBluetoothGatt == null) {
            Log.e(TAG, " send() -> mBluetoothGatt is null");
            result = false;
        } else if(mConState != ConnectionState.Connected) {
            Log.e(TAG, " send() -> ble is not connected");
            result = false;
        } else {
            BluetoothGattService mUHService = mBluetoothGatt.getService(BleSdkUtils.getDevUuid());
            if (mUHService == null) {
                Log.e(TAG, " send -> Service not found");
                result = false;
            } else {
                BluetoothGattCharacteristic sendData =
                        mUHService.getCharacteristic(characteristic);
                if(sendData == null){
                    Log.e(TAG, " send -> mDataSend 'WRITE_UUID' is null ");
                }

                int startlen = 0;
                byte[] copySendData = null;
                if(data != null) {
                    Log.d(TAG_SEND, " send() -> total data length["+data.length+"] data["+byteToHex(data, data.length)+"]");
                    // A new send throws away any chunks of an earlier payload not yet written.
                    if(mWriteBuffer != null && mWriteBuffer.size() > 0) {
                        mWriteBuffer.clear();
                    }
                    try {
                        // The 20-byte limit matches the write payload under the default ATT MTU of
                        // 23. Payloads up to 20 bytes go out in a single write.
                        if (data.length <= 20) {
                            sendData.setValue(data);
                            Log.e(TAG_SEND, "Send data : ( " + data.length + " )" +
                                    byteToHex(data, data.length));
                            mBluetoothGatt.writeCharacteristic(sendData);
                        } else {

                            // Cuts the payload into 20-byte chunks keyed 0, 1, 2 and so on. For 45
                            // bytes the keys are 0 (20 bytes), 1 (20 bytes) and 2 (5 bytes); later
                            // iterations add nothing once startlen reaches the length.
                            for(int i=0; i < data.length ;i++){
                                if(startlen < data.length){
                                    if(data.length - startlen < 20){
                                        copySendData = new byte[data.length - startlen];
                                        System.arraycopy(data, startlen, copySendData,0,
                                                data.length - startlen);
                                        startlen += (data.length - startlen);
                                    }else {
                                        copySendData = new byte[20];
                                        System.arraycopy(data, startlen, copySendData,0,    20);
                                        startlen += 20;
                                    }
                                    mWriteBuffer.put(i, copySendData);
                                }
                            }
                            // Only chunk 0 is written here; each later chunk waits for the write
                            // completion that runs sendingBuffer.
                            if(mWriteBuffer != null){
                                byte[] bData = mWriteBuffer.get(0);
                                sendData.setValue(bData);
                                Log.e(TAG_SEND, "Send data : ( " + bData.length + ":" + 0+" )" +
                                        byteToHex(bData, bData.length));
                                mBluetoothGatt.writeCharacteristic(sendData);

                                mWriteBuffer.remove(0);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, " send -> Exception  !! ");
                    }

                } else {
                    Log.e(TAG, " send -> send data is null  !! ");
                }
            }
        }
		return result;
	}
	
    @Override
    public synchronized byte[] recv(int chl) {
        Log.d(TAG," recv-> chl: " + chl);
        Log.d(TAG,"UHealthBluetoothBLE ::recv-> mRdOfs: " + mRdOfs + ", mRxLen: " + mRxLen);
        byte data[] = new byte[mRxLen];
        System.arraycopy(mRxBuf, mRdOfs, data, 0, mRxLen );
        
        mRdOfs += mRxLen;
        mRxLen = 0;
        if(mRdOfs == mWtOfs) {
            mRdOfs = 0;
            mWtOfs = 0;
        }
        return data;
    }

	@Override
	public void enableUHNotification(BluetoothDevice device) {
		enableUHNotification(device,BleSdkUtils.getDevUuid(),BleSdkUtils.getReadUuid());
	}

	/**
	 * Reads the CCC descriptor of {@code characteristic}; notification is enabled once the read completes.
	 * 
	 */
	@Override
	public void enableUHNotification(BluetoothDevice device,UUID sevice,UUID characteristic) {
		Log.d(TAG, " enableUHNotification -> device : " + device);
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}

		BluetoothGattService mUHService = mBluetoothGatt.getService(sevice);
        if(mUHService == null) {
            Log.e(TAG, " enableUHNotification -> mUHService not found!");
            return;
        }

		BluetoothGattCharacteristic mHRMcharac =
				mUHService.getCharacteristic(characteristic);
		if(mHRMcharac == null) {
			Log.e(TAG, " enableUHNotification -> mHRMcharac READ UUID charateristic not found!");
			return;
		}
		BluetoothGattDescriptor mHRMccc =
				mHRMcharac.getDescriptor(BleSdkUtils.getCcUuid());
		if(mHRMccc == null) {
			Log.e(TAG, " enableUHNotification -> mHRMccc CCC for charateristic not found!");
			return;
		}

		if(mBluetoothGatt.readDescriptor(mHRMccc) == false) {
			Log.e(TAG, " enableUHNotifation -> result readDescriptor() is failed");
		}
		return;
	}

	/**
	 * Writes the disable value right away, without checking the descriptor's cached value as
	 * disableNotification does.
	 */
	@Override
	public void disableUHNotification(BluetoothDevice device) {
		//Get service
		BluetoothGattService mUHService =
				mBluetoothGatt.getService(BleSdkUtils.getDevUuid());

        if(mUHService == null) {
            Log.e(TAG, " disableUHNotification -> mUHService not found!");
            return;
        }
		BluetoothGattCharacteristic mHRMcharac =
				mUHService.getCharacteristic(BleSdkUtils.getReadUuid());
		if(mHRMcharac == null) {
			Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
			return;
		}
		// Disable notification
		setNotification(false, mHRMcharac);
	}

    @Override
    public void disableNotification(BluetoothDevice device) {
        BluetoothGattCharacteristic mHRMcharac;
        if(device != null && mBluetoothGatt != null) {
            //Get service
            BluetoothGattService mUHService =
                    mBluetoothGatt.getService(BleSdkUtils.getDevUuid());
            if(mUHService == null) {
                Log.e(TAG, " mUHService not found!");
            } else {

                mHRMcharac = mUHService.getCharacteristic(BleSdkUtils.getReadUuid());
                if(mHRMcharac == null) {
                    Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
                    return;
                }

                BluetoothGattDescriptor mHRMccc = mHRMcharac.getDescriptor(BleSdkUtils.getCcUuid());
                if(mHRMccc == null) {
                    Log.e(TAG, " disableUHNotification -> CCC for  charateristic not found!");
                    return;
                }
                /* Get the current CCC value */
                byte[] value = mHRMccc.getValue();
                // The cached value comes from the earlier read or setNotification. A first byte of
                // 0x01 means notifications are on; an indication value (0x02) or a null value
                // takes the direct path.
                if(value != null && (value[0] == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0])) {
                    setNotification(false, mHRMcharac);
                } else {
					Log.e(TAG, " disableNotification -> value is null !");
					switch(mConState) {
						case Disconnecting:
							mBluetoothGatt.disconnect();
							break;
						// The same final teardown that onDescriptorWrite does for Destory,
						// including the transport-close event.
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
                }
            }
        }else {
            Log.e(TAG, " disableNotification mBtDevice or mBluetoothGatt is null !");
        }
    }

    /**
     * Sets the local notification flag, then writes the CCC descriptor. The OTA service-changed
     * characteristic gets indications; every other characteristic gets notifications. Returns
     * false if the local flag, the descriptor lookup or queuing the write fails.
     */
    public boolean setNotification(boolean enable,
			BluetoothGattCharacteristic	characteristic) {
		Log.d(TAG, " setNotification ");
		boolean result = false;
		if (mBluetoothGatt != null) {
			if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
				Log.e(TAG, " setNotification() setCharacteristicNotification is false ");
			} else {

                /* Initialize the descriptor for the specified characteristic	*/
				BluetoothGattDescriptor clientConfig =
						characteristic.getDescriptor(BleSdkUtils.getCcUuid());

                if (clientConfig == null) {
                    Log.e(TAG, " setNotification() clientConfig is null");
                } else {

                    Log.d(TAG, "setNotification() getUuid::" + characteristic.getUuid().toString());
                    if (enable) {
                        if (characteristic.getUuid().equals(OtaServiceChangedCharUuid)) {
                            Log.d(TAG, " Indication enable");
                            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        } else {
                            Log.d(TAG, " Notification enable");
                            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        }
                    } else {
                        Log.d(TAG, " enableNotification -> disable");
                        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }
                    // The result only says whether the write was queued; it completes in
                    // onDescriptorWrite.
                    result = mBluetoothGatt.writeDescriptor(clientConfig);
                }
            }
		}
        return result;
	}

    /**
     * Formats the first len bytes as uppercase two-digit hex, each followed by a space, so {0x0A,
     * 0xFF} becomes "0A FF ". A null buffer gives an empty string.
     */
    public String byteToHex(byte[] buf, int len) {
        if (buf != null) {
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < len; i++) {
                hexString.append(String.format("%02X ", buf[i]));
            }
            return hexString.toString();
        }
        return "";
    }

	@Override
	protected void onDiscoverService() {
		Log.e(TAG, "onDiscoverService() conn state::" + mConState);
		if(mBluetoothGatt != null) {
			mBluetoothGatt.discoverServices();
		}else {
			eventCallbackByBTmJNIConnectDev(19, 2, 0);
		}
	}

	@Override
	protected void onForceDisconnect() {
		Log.e(TAG, "onForceDisconnect() conn state::" + mConState);
		if(mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	@Override
	public boolean reDiscoverService() {
		boolean result = false;
		if(mBluetoothGatt == null) {
			result = false;
		} else {
			result = mBluetoothGatt.discoverServices();
		}
		return result;
	}
}
