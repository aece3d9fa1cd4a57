// Stand-in for Samsung's BLE GATT SDK (com.samsung.android.sdk.bt.gatt), which is not published: only the members the app calls.
// The app reaches it only on API 17 phones (BleSdkUtils.supportedBle()); elsewhere it is never used.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

public final class BluetoothGattAdapter {
    public static final int GATT = 7;

    /** No GATT service here: the listener is never connected. */
    public static boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        return false;
    }

    public static void closeProfileProxy(int profile, Object proxy) { }
}
