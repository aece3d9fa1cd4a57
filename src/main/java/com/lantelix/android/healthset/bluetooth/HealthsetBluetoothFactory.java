/*
 * Supplies the headset link: create builds a new HealthsetRealBluetoothInterface on the given
 * context on every call, and isMock reports false.
 */
package com.lantelix.android.healthset.bluetooth;

import android.content.Context;

/**
 * Makes the headset link HealthsetInterface uses: the real RFCOMM one. The mock factories
 * override both methods.
 */
public class HealthsetBluetoothFactory {

    public HealthsetBluetoothInterface create(Context context) {
        return new HealthsetRealBluetoothInterface(context);
    }

    public boolean isMock() {
        return false;
    }
}
