// Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT), which is not on any registry, and
// the HxM monitor it talks to: only the members DevDriverZephyr calls. A monitor is given with
// BTClient.addDevice(address); a client connects to it if the adapter is on, and once started tells
// its listeners Connected; then, while the client is open and the adapter on, the monitor sends through
// ZephyrProtocol once a second (on the main looper's clock) its HR/speed/distance packet with its
// current heart rate: 70 until BTClient.heartRate(address, bpm) gives another.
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
