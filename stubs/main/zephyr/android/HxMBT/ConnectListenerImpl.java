// Stand-in for the Zephyr HxM Bluetooth SDK (zephyr.android.HxMBT), which is not on any registry:
// only the members DevDriverZephyr calls. It opens no socket: the client never connects.
package zephyr.android.HxMBT;

import android.os.Handler;

public class ConnectListenerImpl {
    public ConnectListenerImpl(Handler handler, Object arg) { }

    public void Connected(ConnectedEvent<BTClient> eventArgs) { }
}
