/*
 * Stands in for the phone's Bluetooth service telling a device's name: on a phone every
 * BluetoothDevice object for an address reports the name the service knows for that address.
 * Robolectric keeps the name per object, so a device fetched again with getRemoteDevice has none;
 * this shadow answers with the name given to the address (name(address, name)).
 */
package com.lge.fitness.stubs;

import android.bluetooth.BluetoothDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowNamedBluetoothDevice extends ShadowBluetoothDevice {
    private static final Map<String, String> names = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice device;

    public static void name(String address, String name) {
        names.put(address, name);
    }

    public static void reset() {
        names.clear();
    }

    @Implementation
    @Override
    protected String getName() {
        String name = super.getName();
        // With no name set on this object, the name registered for its address is given, where
        // Robolectric's shadow gives null.
        return name != null ? name : names.get(device.getAddress());
    }
}
