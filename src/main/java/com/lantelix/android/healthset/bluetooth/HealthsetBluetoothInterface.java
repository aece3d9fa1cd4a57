/*
 * Base class for a headset link: subclasses implement enabling, connecting, reading and writing,
 * and call the protected notify methods to pass connect and disconnect events to every registered
 * listener. Listeners are kept in a CopyOnWriteArrayList, so one thread can register while another
 * notifies without any locking.
 */
package com.lantelix.android.healthset.bluetooth;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Link to a headset, made by a HealthsetBluetoothFactory. Connect and disconnect are told to the
 * registered listeners, which helper threads may call.
 */
public abstract class HealthsetBluetoothInterface {

    public interface HealthsetBluetoothListener {
        void deviceConnected(String deviceAddress);
        void deviceDisconnected();
    }

    protected final Context _context;

    /**
     * Each notify loop walks a snapshot of this list, so a listener registered during a
     * notification is first called on the next event, and no ConcurrentModificationException can
     * arise.
     */
    private final CopyOnWriteArrayList<HealthsetBluetoothListener> listeners =
            new CopyOnWriteArrayList<HealthsetBluetoothListener>();

    public HealthsetBluetoothInterface(Context context) {
        _context = context;
    }

    /** A listener already registered is not added twice. */
    public void registerListener(HealthsetBluetoothListener listener) {
        listeners.addIfAbsent(listener);
    }

    protected void notifyListenersOfConnect(String deviceAddress) {
        for (HealthsetBluetoothListener listener : listeners) {
            listener.deviceConnected(deviceAddress);
        }
    }

    protected void notifyListenersOfDisconnect() {
        for (HealthsetBluetoothListener listener : listeners) {
            listener.deviceDisconnected();
        }
    }

    public abstract boolean isEnabled();

    public abstract boolean enable();

    public abstract boolean disable();

    public abstract boolean connect(String macAddress);

    public abstract boolean disconnect();

    public abstract byte[] read();

    public abstract boolean write(byte[] buffer);
}
