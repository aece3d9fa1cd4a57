// Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT), which is not on any registry, and
// the HxM monitor it talks to: only the members DevDriverZephyr calls. A monitor is given with
// BTClient.addDevice(address); a client connects to it if the adapter is on, and once started tells
// its listeners Connected; then, while the client is open and the adapter on, the monitor sends through
// ZephyrProtocol once a second (on the main looper's clock) its HR/speed/distance packet with its
// current heart rate: 70 until BTClient.heartRate(address, bpm) gives another.
package zephyr.android.HxMBT;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BTClient extends Thread {
    private static final Set<String> devices = ConcurrentHashMap.newKeySet();
    private static final Map<String, BTClient> clients = new ConcurrentHashMap<String, BTClient>();
    private static final Map<String, Integer> rates = new ConcurrentHashMap<String, Integer>();

    private final BluetoothAdapter adapter;
    private final String address;
    private final boolean connected;
    private final Comms comms = new Comms();
    private final CopyOnWriteArrayList<ConnectListenerImpl> listeners = new CopyOnWriteArrayList<ConnectListenerImpl>();
    private volatile boolean closed;

    /** An HxM monitor in range of the phone. */
    public static void addDevice(String address) {
        devices.add(address);
    }

    public static void reset() {
        devices.clear();
        clients.clear();
        rates.clear();
    }

    /** The heart rate the monitor at this address measures from now on. */
    public static void heartRate(String address, int bpm) {
        rates.put(address, bpm);
    }

    public BTClient(BluetoothAdapter adapter, String address) {
        this.adapter = adapter;
        this.address = address;
        // The SDK's client opens a Bluetooth link to the address here, while this one only checks
        // that the adapter is on and that addDevice gave the address.
        connected = adapter != null && adapter.isEnabled() && address != null && devices.contains(address);
        if (connected) {
            clients.put(address, this);
        }
    }

    public void addConnectedEventListener(ConnectListenerImpl listener) {
        listeners.add(listener);
    }

    public void removeConnectedEventListener(ConnectListenerImpl listener) {
        listeners.remove(listener);
    }

    public boolean IsConnected() {
        return connected && !closed;
    }

    @Override
    public void run() {
        if (!IsConnected()) {
            return;
        }
        for (ConnectListenerImpl listener : listeners) {
            listener.Connected(new ConnectedEvent<BTClient>(this));
        }
        comms.open();
        beat();
    }

    /** A second later, while this client is open and the adapter on, the monitor sends its packet (0x26, rate at byte 9). */
    private void beat() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (closed || clients.get(address) != BTClient.this || !devices.contains(address) || !adapter.isEnabled()) {
                    return;
                }
                byte[] payload = new byte[55];
                Integer bpm = rates.get(address);
                payload[9] = (byte) (bpm == null ? 70 : bpm);
                comms.deliver(new ZephyrPacketArgs(0x26, payload));
                beat();
            }
        }, 1000);
    }

    public void Close() {
        closed = true;
        clients.remove(address, this);
    }

    public Comms getComms() {
        return comms;
    }
}
