// Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT), which is not on any registry:
// only the members DevDriverZephyr calls. It opens no socket: the client never connects.
package zephyr.android.HxMBT;

public interface ZephyrPacketListener {
    void ReceivedPacket(ZephyrPacketEvent eventArgs);
}
