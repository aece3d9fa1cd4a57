// Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT), which is not on any registry, and
// the HxM monitor it talks to: only the members DevDriverZephyr calls. A monitor is given with
// BTClient.addDevice(address); a client connects to it if the adapter is on, and once started tells
// its listeners Connected; then, while the client is open and the adapter on, the monitor sends through
// ZephyrProtocol once a second (on the main looper's clock) its HR/speed/distance packet with its
// current heart rate: 70 until BTClient.heartRate(address, bpm) gives another.
package zephyr.android.HxMBT;

public interface ZephyrPacketListener {
    void ReceivedPacket(ZephyrPacketEvent eventArgs);
}
