/*
 * Stands in for a Polar H7 heart rate chest strap (Bluetooth LE) on Robolectric's Bluetooth shadows:
 * it advertises its name to the phone's LE scans, answers connectGatt by connecting, offers the heart
 * rate service 0x180D (measurement 0x2A37 with its notification switch 0x2902) and, unless made without
 * it, the battery service 0x180F (level 0x2A19), and while the link is up notifies its current heart
 * rate (70 until it is given one) once a second, as the Robolectric clock passes, once notifications are on.
 */
package com.lge.fitness.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

public class PolarStrap {
    public static final String NAME = "Polar H7 1A2B3C4D";

    private static final UUID HEART_RATE = uuid(0x180D);
    private static final UUID MEASUREMENT = uuid(0x2A37);
    private static final UUID CCC = uuid(0x2902);
    private static final UUID BATTERY = uuid(0x180F);
    private static final UUID LEVEL = uuid(0x2A19);

    private final BluetoothDevice device;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic measurement;
    private volatile int bpm = 70;

    /** A strap at this address; battery is its level, or -1 for a strap without the battery service. */
    public PolarStrap(String address, final int battery) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt newGatt) {
                BluetoothGattService hr = new BluetoothGattService(HEART_RATE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                BluetoothGattCharacteristic m = new BluetoothGattCharacteristic(MEASUREMENT,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
                BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(CCC,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
                ccc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                m.addDescriptor(ccc);
                hr.addCharacteristic(m);
                shadowOf(newGatt).addDiscoverableService(hr);
                shadowOf(newGatt).allowCharacteristicNotification(m);
                if (battery >= 0) {
                    BluetoothGattService bat = new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                    BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(LEVEL,
                            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
                    level.setValue(new byte[] {(byte) battery});
                    bat.addCharacteristic(level);
                    shadowOf(newGatt).addDiscoverableService(bat);
                }
                gatt = newGatt;
                measurement = m;
                // the link comes up after connectGatt has returned, as on a phone
                new Handler(Looper.myLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        shadowOf(newGatt).notifyConnection(device.getAddress());
                        beat(newGatt);
                    }
                });
            }
        });
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("%08X-0000-1000-8000-00805F9B34FB", shortId));
    }

    /** Sends one advertisement to every LE scan running on the phone. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
                shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            // Every advertisement reports a fixed signal strength of -55 and an empty scan record.
            // A real LE scan callback gets the measured RSSI and the advertisement's bytes, so
            // code that reads service UUIDs from the record finds none here.
            scan.onLeScan(device, -55, new byte[0]);
        }
    }

    /** True once the phone has switched the heart rate notifications on. */
    public boolean notifying() {
        BluetoothGattCharacteristic m = measurement;
        return m != null && Arrays.equals(m.getDescriptor(CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** The heart rate the strap measures from now on. */
    public void heartRate(int bpm) {
        this.bpm = bpm;
    }

    /** A second later, while this link is the strap's and up, notifies a measurement (flags 0: the rate is one byte). */
    private void beat(final BluetoothGatt link) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (link != gatt || !shadowOf(link).isConnected() || shadowOf(link).isClosed()) {
                    return;
                }
                if (notifying()) {
                    byte[] value = {0, (byte) bpm};
                    measurement.setValue(value);
                    shadowOf(link).getGattCallback().onCharacteristicChanged(link, measurement, value);
                }
                beat(link);
            }
        }, 1000);
    }
}
