/*
 * Static helpers that read and update device rows of FitnessDb.DevInfoTable through the content
 * resolver, filtering by dev_type with selections built by string concatenation, plus a reusable
 * custom toast and Bluetooth connection checks. Each query helper opens a cursor, decides from its
 * row count or first row, then closes it. isSetable combines the registration query with the
 * hosting MinervaActivity's band connection state.
 */
package com.lge.fitness.minerva;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.util.Util;

public class MinervaUtils {
    
    /**
     * Created by the first showCustToast call and reused afterwards, so later calls only change
     * its message text.
     */
    private static Toast mCustToast;
    
    /**
     * True when at least one row has this dev_type with is_register equal to 1; a null context or
     * null cursor gives false. The parameter order differs from haveRegisterDev.
     */
    public static boolean isRegisterDev(int devType, Context context) {
        String where = "dev_type" + "=" + devType + " and "
                + "is_register" + "=" + 1;
        Cursor cursor = null;
        boolean isRegist = false;
        
        if(context != null) {
            cursor = context.getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI, null, where, null, null);
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    isRegist = true;
                }
                cursor.close();
            }
        }
        
        return isRegist;
    }
    /*
     *  check pairing was registered or not which is regist or selected
     */
    public static boolean haveRegisterDev(Context context, int devType) {
        boolean isHaveRegister = false;
        StringBuilder bf = new StringBuilder();
        Cursor cursor = null;
        
        // Builds (dev_type = N) AND (is_register = 1 OR have_register = 1); for N = 2, a row with
        // only have_register set still matches, unlike isRegisterDev.
        bf.append("(");
        bf.append("dev_type");
        bf.append(" = ");
        bf.append(devType);
        bf.append(") AND ");
        
        bf.append("(");
        bf.append("is_register");
        bf.append(" = ");
        bf.append(1);
        bf.append(" OR ");
        bf.append("have_register");
        bf.append(" = ");
        bf.append(1);
        bf.append(")");
        
        if(context != null) {
            cursor = context.getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI, null, bf.toString(), null, null);
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    isHaveRegister = true;
                }
                cursor.close();
            }
        }
        
        return isHaveRegister;
    }

    /**
     * Looks only at the first row for this dev_type and is true when its dev_address is not
     * "0001"; no row, a null cursor or a null context give false.
     */
    public static boolean isOpenDev(int devType, Context context) {
        String where = "dev_type" + "=" + devType;
        boolean isOpend = false;
        String address = null;
        Cursor cursor = null;
        
        if(context != null) {
            cursor = context.getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI, null, where, null, null);
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    
                    address = cursor.getString(cursor.getColumnIndex("dev_address"));
                    if(!address.equals("0001")){
                        isOpend = true;
                    }
                }
                cursor.close();
            }
        }
        
        return isOpend;
    }

    /**
     * Returns the is_sync column of the first matching row, or 0 when no row matches or the cursor
     * is null; the context must not be null here.
     */
    public static int syncStatus(Context context, int devType) {
        String query = "dev_type" + "=" + devType;
        int syncStatus = 0;
        Cursor cursor = context.getContentResolver().query(
                FitnessDb.DevInfoTable.CONTENT_URI, null, query, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                syncStatus = cursor.getInt(cursor
                        .getColumnIndex("is_sync"));
            }
            cursor.close();
        }
        return syncStatus;
    }
    
    /**
     * Counts matching rows only, so one connected row among several for the type is enough for
     * true.
     */
    public static boolean isConnect(Context context, int devType) {
        boolean ret = false;
        String query = "dev_type" + "=" + devType
                + " and " + "is_connect" + "=" + 1;
        Cursor cursor = context.getContentResolver().query(
                FitnessDb.DevInfoTable.CONTENT_URI, null, query, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ret = true;
            } else {
                ret = false;
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Same pattern as isConnect but tests is_sync = 1, a yes/no answer where syncStatus returns
     * the raw first-row value.
     */
    public static boolean isSync(Context context, int devType) {
        boolean ret = false;
        String query = "dev_type" + "=" + devType
                + " and " + "is_sync" + "=" + 1;
        Cursor cursor = context.getContentResolver().query(
                FitnessDb.DevInfoTable.CONTENT_URI, null, query, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ret = true;
            } else {
                ret = false;
            }
            cursor.close();
        }

        return ret;
    }

    /**
     * Cuts to substring(start, end) only when the string is longer than compareLegnth, otherwise
     * returns it unchanged; null or empty gives "". Example: ("abcdef", 0, 3, 4) gives "abc",
     * while ("abc", 0, 2, 4) gives "abc" because 3 is not over 4. When cutting, end must not
     * exceed the length or substring throws.
     */
    public static String trimString(String targetString, int start, int end,
            int compareLegnth) {
        String resultString = "";

        if (targetString != null && !targetString.equals("")) {
            int dataLength = targetString.length();

            if (dataLength > compareLegnth) {
                resultString = targetString.substring(start, end);
            } else {
                resultString = targetString;
            }

        } else {
            resultString = "";
        }

        return resultString;
    }
    
    /**
     * Writes is_register to every row whose dev_type matches; the update count is not checked.
     */
    public static void updateRegisterStatus(Context context, int devType, int regStatus){
        ContentValues values = new ContentValues();

        values.put("is_register", regStatus);

        context.getContentResolver().update(
                FitnessDb.DevInfoTable.CONTENT_URI,
                values,
                "dev_type" + "=" + devType, null);
    }

    /**
     * Same as updateRegisterStatus for have_register, the flag that haveRegisterDev also accepts.
     */
    public static void updateHaveRegisterStatus(Context context, int devType, int regStatus){
        ContentValues values = new ContentValues();

        values.put("have_register", regStatus);

        context.getContentResolver().update(
                FitnessDb.DevInfoTable.CONTENT_URI,
                values,
                "dev_type" + "=" + devType, null);
    }
    
    /**
     * On the first call builds a centred toast from the custom_toast layout sized to the display
     * width and height, shows it and caches it; later calls only replace the cached view's message
     * text and show it again. The cached toast is built from the application context, so it keeps
     * no reference to the caller's context.
     */
    public static void showCustToast(Context ctx, String msg) {
        if (mCustToast == null) {
            Context context = ctx.getApplicationContext();

            Point point = Util.getDisplayWidthHeight(context);
            int width = point.x;
            int height = point.y;

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toastRoot = inflater.inflate(R.layout.custom_toast, null);
            RelativeLayout linearLayoutToast = (RelativeLayout) toastRoot
                    .findViewById(R.id.custom_toast);
            LinearLayout.LayoutParams toastLayoutParams = new LinearLayout.LayoutParams(width, height);
            linearLayoutToast.setLayoutParams(toastLayoutParams);
            TextView toastMsg = (TextView) toastRoot
                    .findViewById(R.id.toastmsg);

            toastMsg.setText(msg);
            Toast toastView = new Toast(context);
            toastView.setGravity(Gravity.CENTER, 0, 0);
            toastView.setDuration(Toast.LENGTH_SHORT);
            toastView.setView(toastRoot);
            toastView.show();
            mCustToast = toastView;
        } else {
            TextView toastMsg = (TextView) mCustToast.getView().findViewById(
                    R.id.toastmsg);

            toastMsg.setText(msg);
            mCustToast.show();
        }
    }
    
    /**
     * Settings may be changed unless a device of type 65536 is registered
     * while the band is not connected.
     * @param context the hosting MinervaActivity
     * @return whether settings may be changed
     */
    public static boolean isSetable(Activity context){
        // False only when a band row has is_register or have_register set and the activity reports
        // the band not connected; every other case allows settings. The cast requires a
        // MinervaActivity.
        return !(haveRegisterDev(context, BleSdkUtils.DEV_DEVICE_BAND) 
                && !((MinervaActivity) context).isBandConnect());
    }
 
    /**
     * True when the device is connected on either the headset or the A2DP profile; any null
     * argument gives false, and the single | evaluates all three reference checks.
     */
    public static boolean isConnectedHrm(BluetoothHeadset headSet,
            BluetoothA2dp a2doSet, BluetoothDevice hrm) {
        boolean ret = false;

        if (headSet == null | a2doSet == null | hrm == null) {
            ret = false;
        } else {
            if (headSet.getConnectionState(hrm) == BluetoothHeadset.STATE_CONNECTED
                    || a2doSet.getConnectionState(hrm) == BluetoothA2dp.STATE_CONNECTED) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }
    
}
