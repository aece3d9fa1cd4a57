/*
 * Request codes pack four fields into 24 bits, and the static helpers read them back with masks:
 * bits 0-11 hold a command number, 12-15 a callback kind, 16-19 a device number and 20-23 an API
 * kind. DEV_BAND_BATTERY, 3219735 or 0x312117, splits into API 0x300000, device 0x10000, callback
 * 0x2000 and command 0x117. The getReq* methods turn any code of a device into that device's open,
 * connect, reconnect or disconnect code via four arrays indexed by device number minus one.
 */
package com.lge.fitness.minerva.service.type;

/**
 * MINERVA FWK Request 작업의 Type
 */
public final class ReqType implements DevApiType, DevCmd, DevDeviceType {

	public static final int DEV_BAND_BATTERY = 3219735;
	public static final int DEV_BAND_CLEAR_USER_PROFILE = 3215650;
	public static final int DEV_BAND_CONNECT = 3215617;
	public static final int DEV_BAND_COUNT_TIMER_START = 4264258;
	public static final int DEV_BAND_DATA_REFRESH = 3219752;
	public static final int DEV_BAND_DEVICE_OPEN = 1118209;
	public static final int DEV_BAND_DEV_FIRMWARE_RETRY = 4264256;
	public static final int DEV_BAND_DEV_FIRMWARE_UPGRADE = 4264242;
	public static final int DEV_BAND_DEV_OTAU_ABNORMAL_STOP = 4264247;
	public static final int DEV_BAND_DEV_WORKOUT_POLLING_START = 3215668;
	public static final int DEV_BAND_DEV_WORKOUT_POLLING_STOP = 3215669;
	public static final int DEV_BAND_DEV_WRONG_ID_DISCONNECT = 3215664;
	public static final int DEV_BAND_DEV_WRONG_ID_UPDATE = 3215665;
	public static final int DEV_BAND_DISCONNECT = 3215618;
	public static final int DEV_BAND_FIRMWARE_STOP = 3215681;
	public static final int DEV_BAND_INIT = 3215632;
	public static final int DEV_BAND_MUSIC_BACKWARD = 3215641;
	public static final int DEV_BAND_MUSIC_FORWARD = 3215640;
	public static final int DEV_BAND_MUSIC_PAUSE = 3215638;
	public static final int DEV_BAND_MUSIC_PLAY = 3215637;
	public static final int DEV_BAND_OPEN_MUSIC = 3215652;
	public static final int DEV_BAND_PAIRING = 3215634;
	public static final int DEV_BAND_PARCEL_TEST = 4264212;
	public static final int DEV_BAND_REGISTER = 5312512;
	/**
	 * Same value as DEV_BAND_REGISTER, 0x511000, so comparisons cannot tell the two apart; the two
	 * unregister constants likewise share 0x611000.
	 */
	public static final int DEV_BAND_REG_EVNET_LISTENER = 5312512;
	public static final int DEV_BAND_RETRY_PAIRING = 4264225;
	public static final int DEV_BAND_SEND_ACK = 3219744;
	public static final int DEV_BAND_SET_PROFILE = 3215625;
	public static final int DEV_BAND_SYNC = 4268296;
	public static final int DEV_BAND_UNREGISTER = 6361088;
	public static final int DEV_BAND_UNREG_EVNET_LISTENER = 6361088;
	public static final int DEV_BAND_WORKOUT_GET_DATA = 3219719;
	public static final int DEV_BAND_WORKOUT_GET_STATE = 3219751;
	public static final int DEV_BAND_WORKOUT_HR_PUT = 4264229;
	public static final int DEV_BAND_WORKOUT_PAUSE = 3219717;
	public static final int DEV_BAND_WORKOUT_RESUME = 3219718;
	public static final int DEV_BAND_WORKOUT_START = 3219715;
	public static final int DEV_BAND_WORKOUT_STOP = 3219716;
	private static final int DEV_COMMAND_TYPE_MASK = 0xFFF;
	/**
	 * 0x101000 has device number 0, as does DEV_DEVICE_CLOSE (0x201000), so getDevName returns
	 * null for them and the getReq* lookups cannot take them.
	 */
	public static final int DEV_CONNECTION = 1052672;
	public static final int DEV_DEVICE_CLOSE = 2101248;
	/**
	 * Negative, so outside the layout: -200 is 0xFFFFFF38, and masking gives getDevType 0xF0000
	 * and getCommandType 0xF38.
	 */
	public static final int DEV_FRIM_DOWNLOAD = -200;
	public static final int DEV_HRDEVICE_WORKOUT_GET_HRDATA = 3219763;
	public static final int DEV_MERCURY_BATTERY = 3285528;
	public static final int DEV_MERCURY_CHECKCONNECTION = 3285511;
	public static final int DEV_MERCURY_CONNECT = 3281413;
	public static final int DEV_MERCURY_DEVICE_OPEN = 1183744;
	public static final int DEV_MERCURY_DEVICE_REOPEN = 4330000;
	public static final int DEV_MERCURY_DISCONNECT = 3281414;
	public static final int DEV_MERCURY_FIRMWARE_VER = 3285529;
	public static final int DEV_MERCURY_HRM_START = 3285521;
	public static final int DEV_MERCURY_HRM_STOP = 3285522;
	public static final int DEV_MERCURY_POLLING_STOP = 3281442;
	public static final int DEV_MERCURY_RECONNECT = 4329993;
	public static final int DEV_MERCURY_REG_EVNET_LISTENER = 5378048;
	public static final int DEV_MERCURY_SEARCH_MODE = 3281441;
	public static final int DEV_MERCURY_UNREG_EVNET_LISTENER = 6426624;
	public static final int DEV_MERCURY_WORKOUT_GET_DATA = 3285512;
	public static final int DEV_MERCURY_WORKOUT_GET_HRDATA = 3285527;
	public static final int DEV_MERCURY_WORKOUT_GOAL_STOP = 3285540;
	public static final int DEV_MERCURY_WORKOUT_HRM_PAUSE = 3285525;
	public static final int DEV_MERCURY_WORKOUT_HRM_RESUME = 3285526;
	public static final int DEV_MERCURY_WORKOUT_HRM_START = 3285523;
	public static final int DEV_MERCURY_WORKOUT_HRM_STOP = 3285524;
	public static final int DEV_MERCURY_WORKOUT_PAUSE = 3285507;
	public static final int DEV_MERCURY_WORKOUT_RESUME = 3285508;
	public static final int DEV_MERCURY_WORKOUT_START = 3285505;
	public static final int DEV_MERCURY_WORKOUT_STOP = 3285506;
	public static final int DEV_POLAR_BATTERY = 3351303;
	public static final int DEV_POLAR_CONNECT = 3347202;
	public static final int DEV_POLAR_DEVICE_OPEN = 1249281;
	public static final int DEV_POLAR_DISCONNECT = 3347203;
	public static final int DEV_POLAR_HRM_START = 3351301;
	public static final int DEV_POLAR_HRM_STOP = 3351302;
	public static final int DEV_POLAR_RECONNECT = 4395780;
	public static final int DEV_POLAR_REGISTER = 5443584;
	public static final int DEV_POLAR_UNREGISTER = 6492160;
	private static final int DEV_REQUEST_API_TYPE_MASK = 0xF00000;
	/**
	 * Shifting the masked bits right by 16 gives the device number: 1 for DEV_BAND_*, 2 for
	 * DEV_MERCURY_*, 3 for DEV_POLAR_*, 4 for DEV_ZEPHYR_*.
	 */
	public static final int DEV_REQUEST_DEVICE_TYPE_MASK = 0xF0000;
	private static final int DEV_REQ_TYPE_MASK = 0xFFFFFF;
	private static final int DEV_RESPONSE_CALLBACK_TYPE_MASK = 0xF000;
	/**
	 * Values of bits 12-15 as getCallbackType returns them; DEV_BAND_CONNECT (0x311101) carries
	 * DEFAULT, and DEV_BAND_BATTERY (0x312117) carries INTENT.
	 */
	public static final int DEV_RES_CALLBACK_DEFAULT = 0x1000;
	public static final int DEV_RES_CALLBACK_INTENT = 0x2000;
	public static final int DEV_RES_CALLBACK_SET2DB = 0x3000;
	public static final int DEV_ZEPHYR_BATTERY = 3417096;
	public static final int DEV_ZEPHYR_CONNECT = 3412995;
	public static final int DEV_ZEPHYR_DEVICE_OPEN = 1314816;
	public static final int DEV_ZEPHYR_DISCONNECT = 3412996;
	public static final int DEV_ZEPHYR_HRM_START = 3417094;
	public static final int DEV_ZEPHYR_HRM_STOP = 3417095;
	public static final int DEV_ZEPHYR_RECONNECT = 4461573;
	public static final int DEV_ZEPHYR_REGISTER = 5509120;
	public static final int DEV_ZEPHYR_UNREGISTER = 6557696;
	public static final int REQ_APP_DEV = 2;
	public static final int REQ_APP_MUSIC = 1;
	public static final int REQ_APP_UI = 0;
	
	/**
	 * Decision to get request type
	 * 
	 * @param reqType
	 *            Request type
	 * @return return request type without the upper bits
	 */
	public static int getReqType(int reqType) {
		// Drops any bits above 23; positive constants below 0x1000000 come back unchanged, while
		// DEV_FRIM_DOWNLOAD becomes 0xFFFF38.
		int returnType = reqType & DEV_REQ_TYPE_MASK;
		return returnType;
	}

	/**
	 * Decision to get Device API type
	 * 
	 * @param reqType
	 *            Request type
	 * @return return Device API Type
	 */
	public static int getApiType(int reqType) {
		// The result stays unshifted, e.g. 0x100000 for DEV_BAND_DEVICE_OPEN and 0x400000 for
		// DEV_BAND_SYNC, so compare it with values of that size.
		int returnApiType = reqType & DEV_REQUEST_API_TYPE_MASK;
		return returnApiType;
	}

	/**
	 * Returns bits 12-15 unshifted, to be compared with the DEV_RES_CALLBACK_* values; a clear
	 * nibble gives 0, which matches none of them.
	 */
	public static int getCallbackType(int reqType) {
		int returnCallbackType = reqType & DEV_RESPONSE_CALLBACK_TYPE_MASK;
		return returnCallbackType;
	}

	/**
	 * Decision to get Device command type
	 * 
	 * @param reqType
	 *            request type
	 * @return return Device command type
	 */
	public static int getCommandType(int reqType) {
		// Device and API bits are removed, so devices share command numbers:
		// DEV_MERCURY_DEVICE_OPEN (0x121000) and DEV_ZEPHYR_DEVICE_OPEN (0x141000) both give 0.
		int returnCommand = reqType & DEV_COMMAND_TYPE_MASK;
		return returnCommand;
	}

	/**
	 * Decision to get Device type
	 * 
	 * @param reqType
	 *            request type
	 * @return return Device type
	 */
	public static int getDevType(int reqType) {
		// Unshifted: DEV_POLAR_CONNECT (0x331302) gives 0x30000; shift right by 16 for the device
		// number.
		int returnDeviceType = reqType & DEV_REQUEST_DEVICE_TYPE_MASK;
		return returnDeviceType;
	}

	
	public static String getDevName(int reqType) {
	    
	    int type = reqType & DEV_REQUEST_DEVICE_TYPE_MASK;
	    
	    // The shift yields a device number from 0 to 15, used as the DEV_NAME index; the repeated
	    // mask changes nothing.
	    int index = (type&DEV_REQUEST_DEVICE_TYPE_MASK)>>16;
	    // Device number 0 and any number past the end of DEV_NAME return null rather than index
	    // the array, so callers must handle null.
	    if (index == 0 || index > DEV_NAME.length-1) {
	        return null;
	    }
	    
	    return DEV_NAME[index];
	}
	
	
	/**
	 * DEV_POLAR_CONNECT has device number 3, which selects arryOpenReqType[2],
	 * DEV_POLAR_DEVICE_OPEN. The number must be 1 to 4: 0 gives index -1 and anything above 4 runs
	 * past the end, both throwing ArrayIndexOutOfBoundsException.
	 */
	public static int getReqOpen(int reqType) {
	    int returnDevice = reqType & DEV_REQUEST_DEVICE_TYPE_MASK;
	    returnDevice = (returnDevice &DEV_REQUEST_DEVICE_TYPE_MASK)>>16;
	    return arryOpenReqType[returnDevice-1]; 
    }
	
	/**
	 * Same lookup and 1-to-4 rule over arryConnectReqType; a band code yields DEV_BAND_SYNC, not
	 * DEV_BAND_CONNECT.
	 */
	public static int getReqConnect(int reqType) {
        int returnDevice = reqType & DEV_REQUEST_DEVICE_TYPE_MASK;
        returnDevice = (returnDevice &DEV_REQUEST_DEVICE_TYPE_MASK)>>16;
        return arryConnectReqType[returnDevice-1]; 
    }
	
	/**
	 * Same lookup over arryReconnectReqType; a band code yields DEV_BAND_RETRY_PAIRING.
	 */
	public static int getReqReconnect(int reqType) {
        int returnDevice = reqType & DEV_REQUEST_DEVICE_TYPE_MASK;
        returnDevice = (returnDevice &DEV_REQUEST_DEVICE_TYPE_MASK)>>16;
        return arryReconnectReqType[returnDevice-1]; 
    }
	
	/**
	 * Same lookup over arryDisconnectReqType; DEV_ZEPHYR_BATTERY, device number 4, yields
	 * DEV_ZEPHYR_DISCONNECT.
	 */
	public static int getReqDisconnect(int reqType) {
        int returnDevice = reqType & DEV_REQUEST_DEVICE_TYPE_MASK;
        returnDevice = (returnDevice &DEV_REQUEST_DEVICE_TYPE_MASK)>>16;
        return arryDisconnectReqType[returnDevice-1]; 
    }
	
	/**
	 * Ordered band, mercury, polar, zephyr to match device numbers 1 to 4; the other three arrays
	 * keep this order, so a new device needs an entry at the same position in all four.
	 */
	private static int[] arryOpenReqType = {
	   DEV_BAND_DEVICE_OPEN,
	   DEV_MERCURY_DEVICE_OPEN,
	   DEV_POLAR_DEVICE_OPEN,
	   DEV_ZEPHYR_DEVICE_OPEN
	};
	
	private static int[] arryConnectReqType = {
	   DEV_BAND_SYNC,
	   DEV_MERCURY_CONNECT,
	   DEV_POLAR_CONNECT,
	   DEV_ZEPHYR_CONNECT
	};
	
	private static int[] arryReconnectReqType = {
	   DEV_BAND_RETRY_PAIRING,
       DEV_MERCURY_RECONNECT,
       DEV_POLAR_RECONNECT,
       DEV_ZEPHYR_RECONNECT
    };
	
	private static int[] arryDisconnectReqType = {
	   DEV_BAND_DISCONNECT,
       DEV_MERCURY_DISCONNECT,
       DEV_POLAR_DISCONNECT,
       DEV_ZEPHYR_DISCONNECT
    };
	
}
