// Stand-in for Samsung's BLE GATT SDK (com.samsung.android.sdk.bt.gatt), which is not published: only the members the app calls.
// The app reaches it only on API 17 phones (BleSdkUtils.supportedBle()); elsewhere it is never used.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

public abstract class BluetoothGattCallback {
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) { }
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) { }
    public void onServicesDiscovered(BluetoothDevice device, int status) { }
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) { }
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) { }
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) { }
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) { }
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) { }
}
