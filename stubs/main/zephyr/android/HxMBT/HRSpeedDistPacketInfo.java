// Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT), which is not on any registry, and
// the HxM monitor it talks to: only the members DevDriverZephyr calls. A monitor is given with
// BTClient.addDevice(address); a client connects to it if the adapter is on, and once started tells
// its listeners Connected and then delivers, through ZephyrProtocol, the packets given with
// BTClient.sendPacket(address, msgId, payload).
package zephyr.android.HxMBT;

public class HRSpeedDistPacketInfo {
    /** The heart rate byte of the HR/speed/distance packet payload. */
    public byte GetHeartRate(byte[] payload) {
        return payload[9];
    }
}
