// Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT), which is not on any registry, and
// the HxM monitor it talks to: only the members DevDriverZephyr calls. A monitor is given with
// BTClient.addDevice(address); a client connects to it if the adapter is on, and once started tells
// its listeners Connected and then delivers, through ZephyrProtocol, the packets given with
// BTClient.sendPacket(address, msgId, payload).
package zephyr.android.HxMBT;

import android.bluetooth.BluetoothAdapter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BTClient extends Thread {
    private static final Set<String> devices = ConcurrentHashMap.newKeySet();
    private static final Map<String, BTClient> clients = new ConcurrentHashMap<String, BTClient>();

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
    }

    /** The monitor at this address sends a packet; false if no client is connected to it. */
    public static boolean sendPacket(String address, int msgId, byte[] payload) {
        BTClient client = clients.get(address);
        if (client == null || client.closed) {
            return false;
        }
        client.comms.deliver(new ZephyrPacketArgs(msgId, payload));
        return true;
    }

    public BTClient(BluetoothAdapter adapter, String address) {
        this.address = address;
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
    }

    public void Close() {
        closed = true;
        clients.remove(address, this);
    }

    public Comms getComms() {
        return comms;
    }
}
