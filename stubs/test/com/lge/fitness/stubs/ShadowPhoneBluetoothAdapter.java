/*
 * Stands in for the phone's Bluetooth service keeping its headset profiles up: on a phone, one
 * client closing its profile proxy (a screen or the earphone driver going away) leaves the profile
 * to the others. Robolectric drops the profile for everyone, so this shadow lets closeProfileProxy
 * release nothing. And a phone hands a profile proxy to its listener later, on the main thread,
 * where Robolectric hands it over within getProfileProxy itself.
 */
package com.lge.fitness.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowPhoneBluetoothAdapter extends ShadowBluetoothAdapter {
    @Implementation
    @Override
    protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
    }

    @Implementation
    @Override
    protected boolean getProfileProxy(final Context context, final BluetoothProfile.ServiceListener listener, final int profile) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ShadowPhoneBluetoothAdapter.super.getProfileProxy(context, listener, profile);
            }
        });
        // Answers true for any profile before the proxy is sought, where Android returns false at
        // once for a profile it cannot give.
        return true;
    }
}
