// Stand-in for Broadcom's BLE GATT SDK (com.broadcom.bt.gatt), which is not published: only the members the app calls.
// The app reaches it only on API 17 phones (BleSdkUtils.supportedBle()); elsewhere it is never used.
package com.broadcom.bt.gatt;

public class BluetoothGattDescriptor {
    public static final byte[] ENABLE_NOTIFICATION_VALUE = {0x01, 0x00};
    public static final byte[] ENABLE_INDICATION_VALUE = {0x02, 0x00};
    public static final byte[] DISABLE_NOTIFICATION_VALUE = {0x00, 0x00};

    private byte[] mValue;

    public byte[] getValue() { return mValue; }
    public boolean setValue(byte[] value) { mValue = value; return true; }
    public BluetoothGattCharacteristic getCharacteristic() { return null; }
}
