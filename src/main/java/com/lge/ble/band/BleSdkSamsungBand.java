/*
 * Connects to a BLE band through the imported GATT SDK. enableService asks for a profile proxy,
 * which arrives asynchronously; mProfileServiceListener then stores it in mBluetoothGatt and
 * registers mGattCallbacks, so scan, connect, send and notification calls only act once that proxy
 * exists. A connection is built as a chain of callbacks: a state change starts service discovery,
 * discovery reads the CCC descriptor of the read characteristic, the read reply writes it to
 * enable notification, and a delayed runnable marks the link Connected. Outgoing data is cut into
 * 20-byte chunks, each sent after the previous write succeeds, and incoming notifications collect
 * in mRxBuf until recv drains them.
 */
package com.lge.ble.band;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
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
 * Works on inherited state (mConState, mSvcState, mBtDevice, mUUid, mHandler and the read and
 * write buffers). Both caller threads and GATT callbacks read and change that state, and the
 * callbacks branch on it.
 */
public class BleSdkSamsungBand extends BleSdkBand implements IBleSdk{
	/**
	 * Null until onServiceConnected runs. Every path that closes the proxy also unregisters the
	 * callbacks and sets this back to null, and most methods use that null as their "no service"
	 * test.
	 */
	public BluetoothGatt mBluetoothGatt = null;
	private static final String TAG = "BleSdkSamsung";
	private static final String TAG_SEND = "Recv|Send";

	/**
	 * Passes false for otaUmd.
	 */
	public BleSdkSamsungBand(BluetoothAdapter btAdapter, Context context) {
		super(btAdapter, context, false);
	}

	public BleSdkSamsungBand(BluetoothAdapter btAdapter, Context context, boolean otaUmd) {
		super(btAdapter, context, otaUmd);
	}

	@Override
	public synchronized boolean enableService() {
		Log.d(TAG, " enableService - >");
		BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener,
				BluetoothProfile.GATT);
		return true;
	}

	@Override
	public synchronized boolean disableService() {
		Log.d(TAG, " disableService ()");
		if (mBluetoothGatt == null) {
			eventCallbackByBTmJNITrp(1, 0);
		} else if (mConState == IBleSdk.ConnectionState.Disconnected) {
			BluetoothGattAdapter.closeProfileProxy(
					BluetoothProfile.GATT, mBluetoothGatt);
			mBluetoothGatt.unregisterApp();
			mBluetoothGatt = null;
		} else {
			mConState = IBleSdk.ConnectionState.Destory;
			if (mBtDevice != null) {
				mBluetoothGatt.cancelConnection(mBtDevice);
			}
			BluetoothGattAdapter.closeProfileProxy(
					BluetoothProfile.GATT, mBluetoothGatt);
			mBluetoothGatt.unregisterApp();
			mBluetoothGatt = null;
		}
		return true;
	}

	@Override
	public synchronized boolean enableService(UUID svc_uuid, String svc_name) {
		Log.d(TAG, " enableService ->svc_uuid (" + svc_uuid + "), svc_name (" + svc_name
				+ ")");
		// Setting Connecting here makes onServiceConnected report success once the new proxy
		// arrives.
		mSvcState = IBleSdk.ConnectionState.Connecting;
		if (mBluetoothGatt == null) {
			Log.d(TAG, " enableService() BluetoothGatt is null");
			BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener,
					BluetoothProfile.GATT);
			mUUid = svc_uuid;
		} else {
			// An existing proxy is released and unregistered first. mUUid is replaced only inside
			// the delayed runnable, so for 500 ms it still holds the old service UUID. new
			// Handler() needs a Looper on the calling thread.
			BluetoothGattAdapter
					.closeProfileProxy(BluetoothProfile.GATT, mBluetoothGatt);
			mBluetoothGatt.unregisterApp();
			mBluetoothGatt = null;
			// re-acquire the profile proxy after the old one is released
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener,
							BluetoothProfile.GATT);
					mUUid = svc_uuid;
				}

			}, 500);
		}
		return true;
	}

	@Override
	public synchronized boolean disableService(UUID svc_uuid, String svc_name) {
		Log.d(TAG, " disableService()svc_uuid (" + svc_uuid + "), svc_name (" + svc_name
				+ ")");
		if (mBluetoothGatt != null) {
			if (mConState != IBleSdk.ConnectionState.Disconnected) {
				mConState = IBleSdk.ConnectionState.Destory;
				disableNotification(mBtDevice);
			} else {
				Log.d(TAG, " disableService -> closeProfileProxy()");
				BluetoothGattAdapter.closeProfileProxy(BluetoothProfile.GATT, mBluetoothGatt);
				mBluetoothGatt.unregisterApp();
				mBluetoothGatt = null;
			}
		} else {
			Log.e(TAG, " disableService() mBluetoothGatt is null !!");
			eventCallbackByBTmJNITrp(1, 0);
		}
		return true;
	}

	@Override
	public synchronized boolean discover(String dev_name, String svc_uuid) {
		Log.d(TAG, " discover ->svc_uuid (" + svc_uuid + "), svc_name (" + dev_name
				+ ")");
		mUUid = UUID.fromString(svc_uuid);
		if (mBluetoothGatt != null) {
			mScanning = true;
			mBluetoothGatt.startScan();
		}
		return true;
	}

	@Override
	public synchronized boolean discoverStop() {
		Log.d(TAG, "discoverStop()");
		boolean bStatus = true;
		UHealthAction.UHealthActionResDiscoverDevStop disc_stop = new UHealthAction.UHealthActionResDiscoverDevStop();
		disc_stop.trp = 1;
		if (mBluetoothGatt != null) {
			mBluetoothGatt.stopScan();
			mScanning = false;
			disc_stop.res = 0;
			eventCallbackByBTmJNI(2, disc_stop);
		} else {
			disc_stop.res = 2;
			eventCallbackByBTmJNI(2, disc_stop);
			bStatus = false;
		}
		return bStatus;
	}



	@Override
	public synchronized boolean connect(BluetoothDevice btDevice, UUID svc_uuid, String svc_name) {
		Log.d(TAG, " Connect():: svc_uuid (" + svc_uuid + "), svc_name (" + svc_name + ")");
		mConState = IBleSdk.ConnectionState.Connecting;
		if (mBluetoothGatt != null) {
			mBtDevice = btDevice;
			mUUid = svc_uuid;
			boolean ret = mBluetoothGatt.connect(btDevice,false);
			if (!ret) {
				eventCallbackByBTmJNIConnectDev(19,
						2, 0);
			}
		} else {
			eventCallbackByBTmJNIConnectDev(19, 2, 0);
		}
		return true;
	}

	@Override
	public synchronized boolean disconnect(int chl) {
		Log.d(TAG, " Disconnect ( chl )" + chl);
		// Restores the service-discovery retry budget used by onServicesDiscovered.
		mSvcDiscoverRetryCnt = 3;
		// Posted before disableNotification, so a fallback is pending even if no descriptor write
		// follows. disconnect() without a channel posts the same fallback.
		if (mConState != IBleSdk.ConnectionState.Disconnected) {
			mConState = IBleSdk.ConnectionState.Disconnecting;
			if (mHandler != null) {
				mHandler.postDelayed(mForceDisconnect, 200L);
			}
			disableNotification(mBtDevice);
		} else {
			Log.e(TAG, "disconnect(int chl) BluetoothGatt is already disconnectl");
		}
		return true;
	}

	@Override
	public synchronized boolean disconnect() {
		Log.d(TAG, " Disconnect ");
		if (mConState != IBleSdk.ConnectionState.Disconnected) {
			mConState = IBleSdk.ConnectionState.Disconnecting;
			if (mHandler != null) {
				mHandler.postDelayed(mForceDisconnect, 200L);
			}
			disableNotification(mBtDevice);
		} else {
			Log.e(TAG, "disconnect() BluetoothGatt is already disconnectl");
		}
		return true;
	}

	/**
	 * Called from onCharacteristicWrite after a write succeeds. It sends the next chunk from
	 * mWriteBuffer, whose entries are keyed by chunk index. For 45 bytes, send stores keys 0, 1
	 * and 2 (20, 20 and 5 bytes), writes key 0 and removes it. The next two callbacks skip forward
	 * to keys 1 and 2. The third finds the buffer empty and reports event 21.
	 */
	public void sendingBuffer(BluetoothGattCharacteristic characteristic) {
		if (mConState != IBleSdk.ConnectionState.Connected) {
			Log.e(TAG, " sending() -> mConState is null" + mConState);
		} else if (mBluetoothGatt == null) {
			Log.e(TAG, " sending() -> mBluetoothGatt is null");
		} else {
			if ( characteristic != null ){
				// look for the next pending chunk after index 0
				int index =0;
				do {
					// When no chunks are left, it reports completion (event 21) when key 0 is
					// absent and sends nothing more.
					if( mWriteBuffer.size() <= 0 ){
						if( mWriteBuffer.get(index) == null){
							Log.d(TAG,"sending completed index:"+index);
							eventCallbackByBTmJNI(21, null);
						}
						return ;
					}
					index++;
				} while( mWriteBuffer.get(index) == null );
				byte[] bData = mWriteBuffer.get(index);
				characteristic.setValue(bData);
				Log.e(TAG_SEND,"Send data : ( "+ bData.length+":"+index + " )" + byteToHex(bData,bData.length));
				mBluetoothGatt.writeCharacteristic(characteristic);
				// The key is removed after writing so the next search moves past it.
				mWriteBuffer.remove(Integer.valueOf(index));
			} else {
				Log.e(TAG, " sending -> characteristic  'WRITE_UUID' is null ");
			}
		}
	}

	@Override
	public boolean send(int chl, byte[] data) {
		// chl is not used; the data always goes to the write characteristic.
		return send(data,BleSdkUtils.getWriteUuid());
	}
	@Override
	public boolean send(byte[] data, UUID charaUUid) {
		boolean bStatus = false;
		byte[] bWriteData = null;
		int startlen = 0;
		if (mBluetoothGatt == null || mBtDevice == null) {
			Log.e(TAG, " send() -> mBluetoothGatt || mBtDevice is null");
		} else if (mConState != IBleSdk.ConnectionState.Connected) {
			Log.e(TAG, " send() -> mConState is not connected");
		} else {
			BluetoothGattService mUHService = mBluetoothGatt.getService(mBtDevice, mUUid);;
			if (mUHService == null) {
				Log.e(TAG, " send -> Service not found");
			} else {
				BluetoothGattCharacteristic sendData  = mUHService.getCharacteristic(charaUUid);
				if (sendData == null) {
					Log.e(TAG, " send -> mDataSend 'WRITE_UUID' is null ");
				}
				if (data != null) {
					int len = data.length;
					Log.d(TAG_SEND," send() -> total data length[" + len + "] data["+ byteToHex(data,data.length)+"]");
					if (mWriteBuffer != null && mWriteBuffer.size() > 0) {
						mWriteBuffer.clear();
					}
					try {
						if (len <= 20) {
							sendData.setValue(data);
							Log.i(TAG_SEND, "Send data : ( " + data.length+ " )"+ byteToHex(data,data.length));
							mBluetoothGatt.writeCharacteristic(sendData);
						} else {
							// split into 20-byte chunks; the rest are sent from onCharacteristicWrite
							int size = len / 20;
							int lastlen = len % 20;
							if (lastlen > 0) {
								size++;
							}
							for (int i = 0; i < size; i++) {
								if (startlen < len) {
									if ((len - startlen) < 20) {
										bWriteData = new byte[len - startlen];
										System.arraycopy(data, startlen, bWriteData, 0,
												len - startlen);
										startlen += (len - startlen);
									} else {
										bWriteData = new byte[20];
										System.arraycopy(data, startlen, bWriteData, 0, 20);
										startlen += 20;
									}
									mWriteBuffer.put(i, bWriteData);
								}
							}
							byte[] bData = mWriteBuffer.get(0);
							sendData.setValue(bData);
							Log.e(TAG_SEND,"Send data : ( "+ bData.length+":"+0 + " )" + byteToHex(bData,bData.length));
							mBluetoothGatt.writeCharacteristic(sendData);
							// Key 0 is removed here, so sendingBuffer starts its search after it.
							mWriteBuffer.remove(Integer.valueOf(0));
						}
					} catch (Exception e) {
						Log.e(TAG, " send -> Exception  !! ");
					}
				} else {
					Log.e(TAG, " send -> send data is null  !! ");
				}
				bStatus = true;
			}
		}
		return bStatus;
	}

	@Override
	public synchronized byte[] recv(int chl) {
		Log.d(TAG, " recv-> chl: " + chl);
		Log.d(TAG, "UHealthBluetoothBLE ::recv-> mRdOfs: " + mRdOfs + ", mRxLen: " +  mRxLen);
		byte[] data = new byte[mRxLen];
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
		enableUHNotification(device, mUUid, BleSdkUtils.getReadUuid());
	}

	@Override
	public void enableUHNotification(BluetoothDevice device, UUID serviceUuid, UUID charaUUid) {
		Log.d(TAG, " enableUHNotification -> device : " + device);
		isNoti = true;
		BluetoothGattService mUHService = mBluetoothGatt.getService(device, serviceUuid);
		if (mUHService == null) {
			Log.e(TAG, " enableUHNotification -> mUHService not found!");
		} else {
			BluetoothGattCharacteristic mHRMcharac = mUHService.getCharacteristic(charaUUid);
			if (mHRMcharac == null) {
				Log.e(TAG, " enableUHNotification -> mHRMcharac READ UUID charateristic not found!");
			} else {
				BluetoothGattDescriptor mHRMccc = mHRMcharac.getDescriptor(BleSdkUtils.getCcUuid());
				if (mHRMccc == null) {
					Log.e(TAG, " enableUHNotification -> mHRMccc CCC for charateristic not found!");
				} else if(!mBluetoothGatt.readDescriptor(mHRMccc)){
						Log.e(TAG, " enableUHNotifation -> result readDescriptor() is failed");
				}
			}
		}
	}

	@Override
	public void disableUHNotification(BluetoothDevice device) {
		BluetoothGattService mUHService = mBluetoothGatt.getService(device, mUUid);
		if (mUHService == null) {
			Log.e(TAG, " disableUHNotification -> mUHService not found!");
		} else {
			BluetoothGattCharacteristic mHRMcharac = mUHService.getCharacteristic(BleSdkUtils.getReadUuid());
			if (mHRMcharac == null) {
				Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
			} else {
				enableNotification(false, mHRMcharac);
			}
		}
	}

	@Override
	public void disableNotification(BluetoothDevice device) {
		if (mBluetoothGatt == null) return;
		BluetoothGattService mUHService = mBluetoothGatt.getService(device, mUUid);
		if (mUHService == null) {
			Log.e(TAG, " mUHService not found!");
		} else {
			BluetoothGattCharacteristic mHRMcharac = mUHService.getCharacteristic(BleSdkUtils.getReadUuid());
			if (mHRMcharac == null) {
				Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
			} else {
				BluetoothGattDescriptor mHRMccc = mHRMcharac.getDescriptor(BleSdkUtils.getCcUuid());
				if (mHRMccc == null) {
					Log.e(TAG, " disableUHNotification -> CCC for  charateristic not found!");
				} else {
                    byte [] value = mHRMccc.getValue();
                    if (value != null
                            && (value[0] == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0])) {
                        enableNotification(false, mHRMcharac);
                    }
				}
			}
		}
	}

	/**
	 * Enables the characteristic locally with setCharacteristicNotification, then writes its CCC
	 * descriptor. OtaServiceChangedCharUuid gets the indication value, other characteristics get
	 * the notification value, and false writes the disable value. Returns the result of
	 * writeDescriptor, or false when there is no proxy, the local setting fails or the descriptor
	 * is missing.
	 */
	public boolean enableNotification(boolean enabled, BluetoothGattCharacteristic mSensorCharac) {
		boolean bCheck = false;
		Log.d(TAG, " enableNotification() enabled:: " + enabled);
		if (mBluetoothGatt == null) {
			Log.e(TAG, " enableNotification() mBluetoothGatt is null");
		} else if(!mBluetoothGatt.setCharacteristicNotification(mSensorCharac, enabled)) {
			Log.e(TAG, " enableNotification() setCharacteristicNotification false");
		} else {
			BluetoothGattDescriptor clientConfig = mSensorCharac.getDescriptor(BleSdkUtils.getCcUuid());
			if (clientConfig == null) {
				Log.e(TAG, " setNotification() clientConfig is null");
			} else {
				Log.d(TAG, "setNotification() getUuid::"+mSensorCharac.getUuid().toString());
				if (enabled) {
					if (mSensorCharac.getUuid().equals(OtaServiceChangedCharUuid)) {
						Log.d(TAG, " Indication enable");
						clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
					} else {
						Log.d(TAG, " Notification enable");
						clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					}
				} else {
					clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				}
				bCheck = mBluetoothGatt.writeDescriptor(clientConfig);
			}
		}
		return bCheck;
	}

	@SuppressLint("NewApi")
	private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
		@SuppressLint("NewApi")
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.GATT) {
				Log.e(TAG, " onServiceConnected");
				mBluetoothGatt = (BluetoothGatt) proxy;
				mBluetoothGatt.registerApp(mGattCallbacks);
				if (mSvcState == IBleSdk.ConnectionState.Connecting) {
					eventCallbackByBTmJNITrp(0, 0);
				}
				mSvcState = IBleSdk.ConnectionState.Connected;
			} else {
				mSvcState = IBleSdk.ConnectionState.Disconnected;
				eventCallbackByBTmJNITrp(0, 2);
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.GATT) {
				Log.e(TAG, " onServiceDisConnected");
				mSvcState = IBleSdk.ConnectionState.Disconnected;
				if (mConState == IBleSdk.ConnectionState.Connected) {
					eventCallbackByBTmJNIConnectDev(20, 0, 0);
				}
			}
		}
	};

	@Override
	protected void onDiscoverService() {
		Log.e(TAG, "onDiscoverService() conn state::"+mConState );
		if (mBluetoothGatt != null && mBtDevice != null) {
			mBluetoothGatt.discoverServices(mBtDevice);
		} else {
			Log.e(TAG, "onDiscoverService() mBluetoothGatt is null");
			eventCallbackByBTmJNIConnectDev(
					19
					, 2
					, 0);
		}

	}

	@Override
	public boolean reDiscoverService() {
		boolean isReDiscover = false;
		if (mBluetoothGatt == null) {
			isReDiscover = false;
		} else {
			isReDiscover = mBluetoothGatt.discoverServices(mBtDevice);
		}
			return isReDiscover;
	}

	@Override
	protected void onForceDisconnect() {
		Log.e(TAG, "onForceDisconnect() conn status::"+mConState);
		if ((mBluetoothGatt != null) && (mBtDevice != null)) {
			mBluetoothGatt.cancelConnection(mBtDevice);
		}
	}

	/**
	 * Renders the first len bytes as two uppercase hex digits each, followed by a space; {0x0A,
	 * (byte)0xFF} gives "0A FF ". A null buffer gives "". len must not exceed buf.length.
	 */
	public String byteToHex(byte[] buf, int len)
	{
		String result  = "";
		if ( buf != null )
		{
			StringBuffer stringBuffer = new StringBuffer();
			for(int i = 0; i < len; i++)
			{
				stringBuffer.append(String.format("%02X ",buf[i]));
			}
			result  = stringBuffer.toString();
		}
		return result;

	}
	public BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {
		// A device is reported only while scanning, once the proxy service is Connected and with
		// rssi above -90 (-85 passes, -90 is dropped). The reported uuid is the mUUid set by
		// discover.
		public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.d(TAG, " onScanResult() -> device="
							+ device + ", rssi=" + rssi);
			if ((device != null) && mScanning
					&& (mSvcState == IBleSdk.ConnectionState.Connected)
					&& (rssi > -90)
					) {
				try {
						UHealthAction.UHealthActionResDiscoverDev discover = new UHealthAction.UHealthActionResDiscoverDev();
						discover.trp = 1;
						discover.addr = device.getAddress();
						discover.name = device.getName();
						discover.uuid = mUUid.toString();
						Log.d(TAG, " onScanResult -> discover.addr (" + discover.addr
								+"), discover.uuid ("+ discover.uuid+")");
						eventCallbackByBTmJNI(1,
								discover);
				} catch (Exception e) {
					Log.e(TAG, " onScanResult() exception is occured");
				}
			}
		}

		// STATE_CONNECTED while Connecting records the device, resets the retry count to 3 and
		// starts discovery; in Destory it tears the link down. On STATE_DISCONNECTED, Connecting
		// means the connect failed (19, 2, 0), while Destory reports (1,0) and closes the proxy.
		// Any other state, Disconnecting included, ends in the last branch, which reports device
		// event 20.
		public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
			Log.d(TAG, " onConnectionStateChange (status (" + status + "), newState (" + newState
					+ ")mConState (" + mConState + "))");
			if (mBluetoothGatt != null) {
				switch (newState) {
					case BluetoothProfile.STATE_CONNECTED:
						if (mConState == IBleSdk.ConnectionState.Connecting) {
							mBtDevice = device;
							mSvcDiscoverRetryCnt = 3;
							mBluetoothGatt.discoverServices(mBtDevice);
						} else if (mConState == IBleSdk.ConnectionState.Destory) {
							disableNotification(device);
							mBluetoothGatt.cancelConnection(device);
						}
						break;
					case  BluetoothProfile.STATE_DISCONNECTED:
						if (mConState == IBleSdk.ConnectionState.Connecting) {
							mConState = IBleSdk.ConnectionState.Disconnected;
							disableNotification(device);
							mBluetoothGatt.cancelConnection(device);
							eventCallbackByBTmJNIConnectDev(19,
									2, 0);
						} else if (mConState == IBleSdk.ConnectionState.Destory) {
							eventCallbackByBTmJNITrp(1, 0);
							BluetoothGattAdapter.closeProfileProxy(BluetoothProfile.GATT,
									mBluetoothGatt);
							mBluetoothGatt.unregisterApp();
							mBluetoothGatt = null;
						} else { // Disconnected by Other side
							mConState = IBleSdk.ConnectionState.Disconnected;
							eventCallbackByBTmJNIConnectDev(20, 0, 0);
						}
					default:
						break;
				}
			} else {
				Log.e(TAG, " onConnectionStateChange() mBluetoothGatt is null");
				eventCallbackByBTmJNIConnectDev(20, 0, 0);
			}
		}

		// On success, notification setup starts at once, and a runnable posted for 1000 ms marks
		// the link Connected and reports (19, 0, 1), but only if it is still Connecting then. A
		// missing service uses the post-decremented retry count: starting from 3, three misses
		// each post mForceDisconnect after 1000 ms, and the fourth cancels at once and reports
		// (19, 2, 1).
		public void onServicesDiscovered(BluetoothDevice device, int status) {
			Log.d(TAG, " onServicesDiscovered() status :: " + status);
			if (mBluetoothGatt != null) {
				if (status == 0) {
					BluetoothGattService mUHService = mBluetoothGatt.getService(device,mUUid);
					if (mUHService != null) {
						mHandler.postDelayed(
								new Runnable() {
									@Override
									public void run() {
										if (mConState == IBleSdk.ConnectionState.Connecting) {
											mConState = IBleSdk.ConnectionState.Connected;
											eventCallbackByBTmJNIConnectDev(
													19
													, 0
													, 1
											);
										}
									}
								},1000
						);
						enableUHNotification(device);
					} else {
						Log.e(TAG, "onServicesDiscovered()  service is not found ");
						if (mSvcDiscoverRetryCnt-- > 0) {
							mHandler.postDelayed(mForceDisconnect , 1000L);
						} else {
							onForceDisconnect();
							eventCallbackByBTmJNIConnectDev(
									19
									, 2
									, 1);
						}
					}
				} else {
					eventCallbackByBTmJNIConnectDev(
							19
							, 2
							, 0
					);
				}
			} else {
				eventCallbackByBTmJNIConnectDev(
						19
						, 2
						, 0);
			}
		}
		// Only logs the read and passes it to the base callback.
		public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int arg1) {
			Log.d(TAG, " onCharacteristicRead     -> arg1 : " + arg1);
			super.onCharacteristicRead(characteristic, arg1);
		}
		// Every send ends in event 21. A failed write reports it here. After the last chunk,
		// sendingBuffer finds the buffer empty and reports it. A send of 20 bytes or fewer never
		// fills the buffer, so it ends that way after its single write.
		public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
			Log.d(TAG, " onCharacteristicWrite() status :: " + status);
			if(status == 0 ) {
					sendingBuffer(characteristic);
			} else{
				Log.e(TAG,"mGattCallback:: onCharacteristicWrite () GATT_FAIL");
				eventCallbackByBTmJNI(21, null);
			}
		}
		// Copies the payload into mRxBuf under the same monitor recv uses. A payload too large for
		// the remaining space is dropped whole; with 10 bytes free, a 12-byte notification is
		// discarded. Event 22 is raised only while Connected, and the OTA handler sees every
		// non-empty notification.
		public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
			Log.d(TAG, " onCharacteristicChanged");
			byte[] readDatabuf = characteristic.getValue();
			int len = readDatabuf.length;
			if (len != 0) {
				synchronized (BleSdkSamsungBand.this) {
					if (mWtOfs < 0 || len > mRxBuf.length - mWtOfs) {
						Log.e(TAG, " onCharacteristicChanged -> receive buffer full, len : " + len
								+ ", mWtOfs : " + mWtOfs);
						return;
					}
					System.arraycopy(readDatabuf, 0, mRxBuf, mWtOfs, len);
					mWtOfs += len;
					mRxLen += len;
				}
				Log.w(TAG_SEND,"raw recv : ( "+ len+" )" + byteToHex(readDatabuf,readDatabuf.length));
				if (mConState == IBleSdk.ConnectionState.Connected) {
					eventCallbackByBTmJNI(22, null);
				}
				eventCallbackByBTmOTAU(true, 107, characteristic.getUuid());
			}
		}

		// In Disconnecting or Destory this write is the CCC disable sent during teardown. The
		// pending mForceDisconnect is removed before cancelling, so the fallback does not cancel a
		// second time. In other states, such as the enable write during connect, it only logs.
		public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorWrite () status->" + status
                    + " conn State->" + mConState);
            Log.e(TAG, "onDescriptorWrite() getUuid::"
                    + descriptor.getCharacteristic().getUuid().toString());
			if (mBluetoothGatt != null && mBtDevice != null) {
                if ((mConState == IBleSdk.ConnectionState.Disconnecting)
                        || (mConState == IBleSdk.ConnectionState.Destory)) {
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
		public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
			Log.d(TAG, " onDescriptorRead() status::" + status);
			Log.e(TAG, "onDescriptorRead() getUuid::"
					+ descriptor.getCharacteristic().getUuid().toString());
			if (status == 0) {
				BluetoothGattCharacteristic mHRMcharac = descriptor.getCharacteristic();
				enableNotification(true, mHRMcharac);
			} else {
				if (mConState == IBleSdk.ConnectionState.Connecting) {
					mConState = IBleSdk.ConnectionState.Disconnected;
				}
				eventCallbackByBTmJNIConnectDev(19,
						2, 0);
			}
		}
	};
}
