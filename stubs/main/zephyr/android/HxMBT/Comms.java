// Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT), which is not on any registry, and
// the HxM monitor it talks to: only the members DevDriverZephyr calls. A monitor is given with
// BTClient.addDevice(address); a client connects to it if the adapter is on, and once started tells
// its listeners Connected and then delivers, through ZephyrProtocol, the packets given with
// BTClient.sendPacket(address, msgId, payload).
package zephyr.android.HxMBT;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The client's link to the monitor: packets reach the protocols reading it once it is open. */
public class Comms {
    private final CopyOnWriteArrayList<ZephyrProtocol> readers = new CopyOnWriteArrayList<ZephyrProtocol>();
    private final List<ZephyrPacketArgs> early = new ArrayList<ZephyrPacketArgs>();
    private boolean open;

    void add(ZephyrProtocol reader) {
        readers.add(reader);
    }

    synchronized void open() {
        open = true;
        for (ZephyrPacketArgs packet : early) {
            send(packet);
        }
        early.clear();
    }

    synchronized void deliver(ZephyrPacketArgs packet) {
        if (open) {
            send(packet);
        } else {
            early.add(packet);
        }
    }

    private void send(ZephyrPacketArgs packet) {
        for (ZephyrProtocol reader : readers) {
            reader.received(packet);
        }
    }
}
