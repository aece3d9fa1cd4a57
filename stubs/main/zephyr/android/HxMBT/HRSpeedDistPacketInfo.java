// Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT), which is not on any registry:
// only the members DevDriverZephyr calls. It opens no socket: the client never connects.
package zephyr.android.HxMBT;

public class HRSpeedDistPacketInfo {
    /** The heart rate byte of the HR/speed/distance packet payload. */
    public byte GetHeartRate(byte[] payload) {
        return payload[9];
    }
}
