/*
 * Stands in for the heart rate earphone (a Bluetooth headset that speaks the healthset SDK's
 * serial protocol). Two sides:
 *  - the phone's side (with the ShadowNamedBluetoothDevice and ShadowPhoneBluetoothAdapter that
 *    every run loads): install() gives the Bluetooth adapter its HEADSET and A2DP profiles; pair()
 *    is what the user does in the system Bluetooth settings (bond the earphone and connect it as a
 *    headset), unpair() undoes it;
 *  - the link: Factory is a healthset Bluetooth factory of the same kind as the SDK's mock
 *    factories (install() names it in the system property healthset.bluetooth.factory). Its link
 *    connects only to the paired earphone and answers every command frame as the earphone does:
 *    an ACK for start, stop, set, com check and procedure start, and the values given in `values`
 *    for a parameter read (0 for those not given, but the battery, which starts at 80).
 */
package com.lge.fitness.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.lantelix.android.healthset.bluetooth.HealthsetBluetoothFactory;
import com.lantelix.android.healthset.bluetooth.HealthsetBluetoothInterface;
import com.lantelix.android.healthset.sdk.HealthsetInterface.HealthsetReadableParam;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadow.api.Shadow;

public class Earphone {
    public static final String NAME = "LG Heart Rate Earphones";
    public static final String ADDRESS = "00:18:9A:11:22:33";

    /** What the earphone answers to a parameter read. */
    public static final Map<HealthsetReadableParam, Integer> values = new ConcurrentHashMap<>();
    /** The command bytes the phone wrote, in order. */
    public static final List<Byte> commands = new CopyOnWriteArrayList<>();

    private static volatile boolean paired;
    private static BluetoothHeadset headset;
    private static BluetoothA2dp a2dp;

    /** Gives the phone its headset profiles and points the healthset SDK at this stand-in. */
    public static void install() {
        values.clear();
        // it starts charged
        values.put(HealthsetReadableParam.BATTERY_VOLTAGE, 80);
        commands.clear();
        ShadowNamedBluetoothDevice.reset();
        paired = false;
        System.setProperty("healthset.bluetooth.factory", Factory.class.getName());
        headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    public static BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
    }

    /** The user pairs the earphone in the system settings: bonded, and connected as a headset. */
    public static void pair() {
        BluetoothDevice device = device();
        ShadowNamedBluetoothDevice.name(ADDRESS, NAME);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        shadowOf(headset).addConnectedDevice(device);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        paired = true;
    }

    /** The user unpairs the earphone in the system settings. */
    public static void unpair() {
        BluetoothDevice device = device();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        shadowOf(headset).removeDevice(device);
        shadowOf(a2dp).removeDevice(device);
        paired = false;
    }

    public static class Factory extends HealthsetBluetoothFactory {
        @Override
        public HealthsetBluetoothInterface create(Context context) {
            return new Link(context);
        }

        @Override
        public boolean isMock() {
            return true;
        }
    }

    private static class Link extends HealthsetBluetoothInterface {
        private volatile byte[] reply;

        Link(Context context) {
            super(context);
        }

        @Override
        public boolean isEnabled() {
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        }

        @Override
        public boolean enable() {
            return true;
        }

        @Override
        public boolean disable() {
            return true;
        }

        /** An RFCOMM connect or disconnect takes a while, as the SDK's helper thread expects. */
        private static void linkTime() {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public boolean connect(String macAddress) {
            linkTime();
            if (!paired || !ADDRESS.equals(macAddress)) {
                return false;
            }
            notifyListenersOfConnect(macAddress);
            return true;
        }

        @Override
        public boolean disconnect() {
            linkTime();
            notifyListenersOfDisconnect();
            return true;
        }

        @Override
        public byte[] read() {
            byte[] r = reply;
            reply = null;
            return r;
        }

        @Override
        public boolean write(byte[] frame) {
            if (!paired || frame.length < 3 || frame[0] != 0x44) {
                return false;
            }
            byte command = frame[2];
            commands.add(command);
            if (command == 0x08) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int n = frame.length - 3;
                out.write(0x44);
                out.write(3 * n + 1);
                out.write(0x20);
                for (int i = 3; i < frame.length; i++) {
                    Integer v = values.get(HealthsetReadableParam.convert(frame[i]));
                    int value = v == null ? 0 : v;
                    out.write(frame[i]);
                    out.write((value >> 8) & 0xFF);
                    out.write(value & 0xFF);
                }
                reply = out.toByteArray();
            } else {
                reply = new byte[] { 0x44, 0x02, 0x10, 0x00 };
            }
            return true;
        }
    }
}
