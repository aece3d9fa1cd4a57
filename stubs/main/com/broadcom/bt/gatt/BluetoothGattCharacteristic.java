// Stand-in for Broadcom's BLE GATT SDK (com.broadcom.bt.gatt), which is not published: only the members the app calls.
// The app reaches it only on API 17 phones (BleSdkUtils.supportedBle()); elsewhere it is never used.
package com.broadcom.bt.gatt;

import java.util.UUID;

public class BluetoothGattCharacteristic {

    private UUID mUuid;
    private byte[] mValue;

    public UUID getUuid() { return mUuid; }
    public byte[] getValue() { return mValue; }
    public boolean setValue(byte[] value) { mValue = value; return true; }
    public BluetoothGattDescriptor getDescriptor(UUID uuid) { return null; }
    public Integer getIntValue(int formatType, int offset) { return null; }
    public String getStringValue(int offset) { return null; }
}
