// Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT), which is not on any registry, and
// the HxM monitor it talks to: only the members DevDriverZephyr calls. A monitor is given with
// BTClient.addDevice(address); a client connects to it if the adapter is on, and once started tells
// its listeners Connected and then delivers, through ZephyrProtocol, the packets given with
// BTClient.sendPacket(address, msgId, payload).
package zephyr.android.HxMBT;

import java.util.concurrent.CopyOnWriteArrayList;

public class ZephyrProtocol {
    private final CopyOnWriteArrayList<ZephyrPacketListener> listeners = new CopyOnWriteArrayList<ZephyrPacketListener>();

    public ZephyrProtocol(Comms comms) {
        comms.add(this);
    }

    public void addZephyrPacketEventListener(ZephyrPacketListener listener) {
        listeners.add(listener);
    }

    void received(ZephyrPacketArgs packet) {
        for (ZephyrPacketListener listener : listeners) {
            listener.ReceivedPacket(new ZephyrPacketEvent(packet));
        }
    }
}
