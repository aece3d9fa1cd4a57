// Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT), which is not on any registry:
// only the members DevDriverZephyr calls. It opens no socket: the client never connects.
package zephyr.android.HxMBT;

import android.bluetooth.BluetoothAdapter;
import java.io.InputStream;

public class BTClient extends Thread {
    public BTClient(BluetoothAdapter adapter, String address) { }

    public void addConnectedEventListener(ConnectListenerImpl listener) { }

    public void removeConnectedEventListener(ConnectListenerImpl listener) { }

    public boolean IsConnected() {
        return false;
    }

    public void Close() { }

    public InputStream getComms() {
        return null;
    }
}
