/*
 * Declares the operations a BLE transport offers the health layer: discovery, connection, service
 * enable and disable, notifications, send and receive. It also holds the shared constants: a
 * connection-state enum with matching int codes, the per-write payload limit, and the GATT UUIDs
 * used for over-the-air upgrade.
 */
package com.lge.ble.band;

import android.bluetooth.BluetoothDevice;

import com.lge.uhealth.jni.UHealthJNI;

import java.util.UUID;

public interface IBleSdk {
	public static final boolean D = true;
	public enum ConnectionState {
		Connecting,
		Connected,
		Disconnecting,
		Disconnected,
		Destory
    }
	/**
	 * Int forms of the states in the order Disconnected, Connecting, Connected, Disconnecting;
	 * Destory has no int code.
	 */
	static final int STATE_DISCONNECTED = 0;
	static final int STATE_CONNECTING = 1;
	static final int STATE_CONNECTED = 2;
	static final int STATE_DISCONNECTING = 3;
	// Maximum amount of data to transfer through BLE at a time
	static final int MAX_DATA_LENGTH = 20;

	public static final UUID OtaUpgradeBootloaderServiceUuid = UUID.fromString("00001010-d102-11e1-9b23-00025b00a5a5");
	public static final UUID OtaVersionCharUuid = UUID.fromString("00001011-d102-11e1-9b23-00025b00a5a5");
	public static final UUID OtaTransCtrlCharUuid = UUID.fromString("00001015-d102-11e1-9b23-00025b00a5a5");
	public static final UUID OtaUpgradeApplicationServiceUuid = UUID.fromString("00001016-d102-11e1-9b23-00025b00a5a5");
	public static final UUID OtaReadCSKeyCharUuid = UUID.fromString("00001017-d102-11e1-9b23-00025b00a5a5");
	public static final UUID OtaCurAppCharUuid = UUID.fromString("00001013-d102-11e1-9b23-00025b00a5a5");
	public static final UUID OtaDataTransCharUuid = UUID.fromString("00001014-d102-11e1-9b23-00025b00a5a5");
	/**
	 * These two use the Bluetooth base UUID form, unlike the OTA UUIDs above, which share one
	 * vendor suffix.
	 */
	public static final UUID OtaServiceChangedServiceUuid = UUID.fromString("00001801-0000-1000-8000-00805F9B34FB");
	public static final UUID OtaServiceChangedCharUuid = UUID.fromString("00002a05-0000-1000-8000-00805F9B34FB");

	void registerJNI(UHealthJNI UHealth);
	void registerCBFunction(BleSdkCallBackReg.CallBackFunction f) ;
	boolean enableService();
	boolean disconnect();
	boolean disconnect(int errcause);
    boolean reDiscoverService();
    boolean discoverStop();
	boolean discover(String uuid, String devName);
    boolean connect(BluetoothDevice dev, UUID notiUUID, String devName);
    boolean enableService(UUID notiUUID, String devName);
    boolean disableService(UUID notiUUID, String devName);
	void enableUHNotification(BluetoothDevice device);
	void enableUHNotification(BluetoothDevice device, UUID serviceUUID, UUID charUUID);
	void disableUHNotification(BluetoothDevice device);
	boolean disableService();
	void disableNotification(BluetoothDevice device);
	boolean send(byte[] data, UUID charUUID);
	boolean send(int service, byte[] data);
	byte[] recv(int mode);
}
