// Stand-in for Samsung's BLE GATT SDK (com.samsung.android.sdk.bt.gatt), which is not published: only the members the app calls.
// The app reaches it only on API 17 phones (BleSdkUtils.supportedBle()); elsewhere it is never used.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;
import java.util.UUID;

public class BluetoothGatt {
    public static final int GATT_SUCCESS = 0;
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 2;

    public boolean registerApp(BluetoothGattCallback callback) { return false; }
    public void unregisterApp() { }
    public boolean startScan() { return false; }
    public void stopScan() { }
    public boolean connect(BluetoothDevice device, boolean autoConnect) { return false; }
    public void cancelConnection(BluetoothDevice device) { }
    public boolean discoverServices(BluetoothDevice device) { return false; }
    public BluetoothGattService getService(BluetoothDevice device, UUID uuid) { return null; }
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) { return false; }
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) { return false; }
    public boolean readDescriptor(BluetoothGattDescriptor descriptor) { return false; }
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) { return false; }
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) { return false; }
    public boolean isBLEDevice(BluetoothDevice device) { return false; }
    public boolean removeBond(BluetoothDevice device) { return false; }
}
