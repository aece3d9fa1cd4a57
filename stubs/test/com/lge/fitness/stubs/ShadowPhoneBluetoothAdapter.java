/*
 * Stands in for the phone's Bluetooth service keeping its headset profiles up: on a phone, one
 * client closing its profile proxy (a screen or the earphone driver going away) leaves the profile
 * to the others. Robolectric drops the profile for everyone, so this shadow lets closeProfileProxy
 * release nothing.
 */
package com.lge.fitness.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowPhoneBluetoothAdapter extends ShadowBluetoothAdapter {
    @Implementation
    @Override
    protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
    }
}
