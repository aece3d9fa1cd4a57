/*
 * Holds the constants and static helpers shared by the BLE code: band names and service and
 * characteristic UUID strings in two sets, device-type codes packed into bits 16–19, broadcast
 * action names, and a check of which BLE stack the running platform offers. Each getter reads
 * SUPPORTED_128B on every call, so changing that flag switches later UUID and name lookups.
 * DEV_NAME, by contrast, calls getBandDevName() only once, when the class is initialised.
 */
package com.lge.ble.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public class BleSdkUtils {
    public final static String BAND_DEV_NAME = "LG FitnessBand";
    public static final String BAND_UUID ="00001859-0000-1000-8000-00805F9B34FB";
    public static final String BAND_WRITE_UUID = "0000B1E9-0000-1000-8000-00805F9B34FB";
    public static final String BAND_READ_UUID = "0000B1E8-0000-1000-8000-00805F9B34FB";
    public static final String BAND_CC_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    // 128 bit UUID variants
    public final static String BAND_DEV_NAME_128B = "LG Lifeband Touch";
    public static final String BAND_UUID_128B = "00001859-73BF-11E3-9359-00186b00BCBC";
    public static final String BAND_WRITE_UUID_128B = "0000B1E9-73BF-11E3-9359-00186b00BCBC";
    public static final String BAND_READ_UUID_128B = "0000B1E8-73BF-11E3-9359-00186b00BCBC";
    public static final String BAND_CC_UUID_128B = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Mutable and read by every getter. Changing it affects only lookups made afterwards;
     * DEV_NAME[1] keeps the name chosen at class initialisation.
     */
    public static boolean SUPPORTED_128B = true;
    public static final String MAKE_SAMSUNG = "samsung";
    public static final String MAKE_LG = "LGE";
    
    public static final int DISCONNECT = 0;
    public static final int CONNECT = 1;
    public static final String EXTRA_CONNECT = "extra_connect";
    public static final String EXTRA_TIMEOUT = "extra_time_out";
    public static final int SCAN_MAX_TIME = 10000;
    public static final int SCAN_ONLY_MAX_TIME = 5000;
    public static final int SDK_17 = 17;
    public static final int SDK_18 = 18;
    public static final int GOOGLE_BLE_SDK = 0;
    public static final int SAMSUNG_BLE_SDK = 1;
    public static final int LG_BLE_SDK = 2;
    
    public static final String ACTION_COM_HEART_RATE = "android.intent.action.ACTION_COM_HEART_RATE";
    
    public static final String ACTION_LG = "android.intent.action.BLE_SDK_LG";
    public static final String ACTION_GOOGLE = "android.intent.action.BLE_SDK_GOOGLE";
    public static final String ACTION_SAMSUNG = "android.intent.action.BLE_SDK_SAMSUNG";
    
    public static final String ACTION_POLAR_BATTERY = "android.intent.action.ACTION_POLAR_BATTERY";
    public static final String ACTION_POLAR_CONNECT = "android.intent.action.ACTION_POLAR_CONNECT";
    public static final String ACTION_POLAR_MSG = "android.intent.action.ACTION_POLAR_MSG";
    
/*******************************************************  Polar *************************************************/

// Request of Device Type
public static final int DEV_REQUEST_DEVICE_TYPE_MASK = 0xf0000;
// Band
public static final int DEV_DEVICE_BAND = 0x10000;
// Mercury
public static final int DEV_DEVICE_MERCURY = 0x20000;
// Polar
public static final int DEV_DEVICE_POLAR = 0x30000;
// Zephyr
public static final int DEV_DEVICE_ZEPHYR = 0x40000;
    /**
     * Paired with DISCONNECT/CONNECT above as 0/1 flags; these are plain ints, not an enum.
     */
    public static final int OPEN_STATUS_FALSE = 0;
    public static final int OPEN_STATUS_TRUE = 1;
    
    // Device name
    public final static String[] DEV_NAME = {"none", getBandDevName(), "Mercury", "Polar", "HXM"};
    
    /**
     * Returns "" for null or empty input. Otherwise it cuts to substring(start, end) only when the
     * length exceeds trim: "abcdef" with start 0, end 3, trim 4 gives "abc", while "abc" with trim
     * 4 comes back whole. Callers must keep end within the string's length, since substring throws
     * otherwise.
     */
    public static String trimString(String targetString, int start, int end, int trim)
    {
        String outString = "";
        if((targetString == null) || (targetString.equals("")))
            return outString;
        else
        {
            int length = targetString.length();
            if (length>trim)
                outString = targetString.substring(start, end);
            else
                outString = targetString;
            return outString;
        }   
    }
    
    public static String getDevName(int device)
    {
        // Keeps bits 16–19 and shifts them down to index DEV_NAME: 0x30005 & 0xF0000 = 0x30000,
        // and shifting right by 16 gives index 3. Index 0, and any index past the array's end,
        // returns null.
        int devTypeIndex = (device & DEV_REQUEST_DEVICE_TYPE_MASK) >> 16;
        if ((devTypeIndex != 0) && (devTypeIndex <= (DEV_NAME.length - 1)))
            return DEV_NAME[devTypeIndex];
        else
            return null;
    }
    
    
    public static int supportedBle()
    {
        // The value -1 is left in place when none of the three cases match.
        int bleSdkType = -1;
        // API 18 and above picks the platform stack whatever the maker. Only API 17 looks at the
        // manufacturer, compared case-sensitively against the MAKE_ constants.
        if (Build.VERSION.SDK_INT >= SDK_18)
            bleSdkType = GOOGLE_BLE_SDK;
        else if (Build.MANUFACTURER.equals(MAKE_SAMSUNG) && (Build.VERSION.SDK_INT == SDK_17))
            bleSdkType = SAMSUNG_BLE_SDK;
        else if (Build.MANUFACTURER.equals(MAKE_LG) && (Build.VERSION.SDK_INT == SDK_17))
            bleSdkType = LG_BLE_SDK;
        
        return bleSdkType;

    }

    public static String getStringDevUuid() {
        return SUPPORTED_128B ? BAND_UUID_128B : BAND_UUID;
    }
    
    public static UUID getReadUuid() {
        // UUID.fromString parses the string on each call, so every call returns a new UUID object.
        return SUPPORTED_128B ? UUID.fromString(BAND_READ_UUID_128B) : UUID.fromString(BAND_READ_UUID);
    }

    public static UUID getWriteUuid() {
        return SUPPORTED_128B ? UUID.fromString(BAND_WRITE_UUID_128B) : UUID.fromString(BAND_WRITE_UUID);
    }

    public static UUID getDevUuid() {
        return SUPPORTED_128B ? UUID.fromString(BAND_UUID_128B) : UUID.fromString(BAND_UUID);
    }
    
    public static String getBandDevName() {
        return SUPPORTED_128B ? BAND_DEV_NAME_128B : BAND_DEV_NAME;
    }
    
    public static UUID getCcUuid() {
        return SUPPORTED_128B ? UUID.fromString(BAND_CC_UUID_128B) : UUID.fromString(BAND_CC_UUID);
    }

    public static void sendMsg(Context context, String msg) {
       // The text travels as the "msg" string extra, and the intent has no target package set.
       Intent sendMsgIntent = new Intent("android.intent.action.ACTION_COM_TEST");
       sendMsgIntent.putExtra("msg", msg);
       context.sendBroadcast(sendMsgIntent);
    }

}
