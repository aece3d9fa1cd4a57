// Stand-in for Samsung's BLE GATT SDK (com.samsung.android.sdk.bt.gatt), which is not published: only the members the app calls.
// The app reaches it only on API 17 phones (BleSdkUtils.supportedBle()); elsewhere it is never used.
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

public class BluetoothGattService {
    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) { return null; }
}
