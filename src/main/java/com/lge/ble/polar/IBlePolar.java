/*
 * Declares connection states and boolean-returning open, close, connect-by-address and disconnect
 * operations.
 */
package com.lge.ble.polar;

public interface IBlePolar {

	enum ConnState {
	       Connecting,
           Connected,
	       Disconnecting,
	       Disconnected,
           Destory
    }

	boolean onOpen();
	boolean onClose();
	boolean onConnect(String addr);
	boolean onDisconnect();
}
