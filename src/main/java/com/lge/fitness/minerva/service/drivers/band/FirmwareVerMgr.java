/*
 * Tracks band firmware versions for four components (micom, touch, BT, font) and decides which
 * component to upgrade next. It keeps two parallel arrays, one for server versions and one for
 * device versions, indexed by the TYPE_ constants. requestBandVerServer fetches the server image
 * version on a worker thread and saves a reordered copy in preference slot 44, and
 * getServerVersion reloads it. Both of them reset the device versions to -1, so
 * setBandHexVerDevice must be called afterwards. With mIsUpdate on, hasUpgradeVerType picks a
 * component, getServerVer2UhcpStyle supplies its version for sending, and setSendingCompleted
 * marks it done until hasNextUpgrade finds nothing left.
 */
package com.lge.fitness.minerva.service.drivers.band;

import android.content.Context;

import com.lge.fitness.server.FWConnector;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;

public class FirmwareVerMgr {
    private static final String TAG = "FirmwareVerMgr";

    public static final int TYPE_MICOM = 0;
    public static final int TYPE_TOUCH = 1;
    public static final int TYPE_BT = 2;
    public static final int TYPE_FONT = 3;
    public static final int TYPE_NONE = -1;

    public enum UpdateState {Sending, Update, Complete}

    /**
     * Starts as Complete and goes back to Complete on every setUpdate call; setSendingCompleted
     * moves it to Update.
     */
    private UpdateState mState;

    /**
     * Turned on only through setUpdate. It is cleared when no server version is stored, when
     * hasUpgradeVerType finds nothing to do, or when getServerVer2UhcpStyle meets an out-of-range
     * server version.
     */
    private boolean mIsUpdate;
    private static FirmwareVerMgr mgr = null;
    /**
     * Copied into both version arrays on every reset. A -1 server entry is never greater than a
     * device entry of zero or more, so a component with no server version is not chosen.
     */
    private int[] mInitHexVersion = {-1, -1, -1, -1};
    /**
     * Slot i holds the version for TYPE_ constant i, and both arrays take the sentinel's length of
     * four.
     */
    private int[] mBandHexVerServer = new int[mInitHexVersion.length];
    private int[] mBandHexVerDevice = new int[mInitHexVersion.length];
    private String mServerUrl;
    private String mBandServerFullVersion;
    private Context mContext;
    /**
     * Set once the micom image has been sent so hasUpgradeVerType skips micom afterwards; only
     * setUpdate(false) clears it.
     */
    private boolean mbMicomUpdate = false;

    /**
     * The last choice made by hasUpgradeVerType, which isUpgrading compares against.
     */
    public int mUpgradeType = TYPE_NONE;

    private FirmwareVerMgr() {
        mState = UpdateState.Complete;
    }

    public static synchronized FirmwareVerMgr getInstance() {
        if (mgr == null) {
            mgr = new FirmwareVerMgr();
        }
        return mgr;
    }

    public void getServerVersion(Context context) {
        for (int i = 0; i < mInitHexVersion.length; i++) {
            mBandHexVerServer[i] = mInitHexVersion[i];
            mBandHexVerDevice[i] = mInitHexVersion[i];
        }

        String version = UserSharedPref.getStringValue(context, 44);
        if (version != null && !version.isEmpty()) {
            String[] verServer = version.split("[.]");
            for (int i = 0; i < verServer.length; i++) {
                mBandHexVerServer[i] = Integer.parseInt(verServer[i], 16);
            }
        } else {
            // With no stored version there is nothing to compare against, so update mode is turned
            // off.
            mIsUpdate = false;
        }
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public void requestBandVerServer(Context context) {
        mContext = context;

        for (int i = 0; i < mInitHexVersion.length; i++) {
            mBandHexVerServer[i] = mInitHexVersion[i];
            mBandHexVerDevice[i] = mInitHexVersion[i];
        }
        
        // Clearing the stored version first means that a null or unparseable response leaves slot
        // 44 empty, and the next getServerVersion call then turns update mode off.
        UserSharedPref.setStringValue(mContext, 44, null);

        // The request runs off the calling thread and this method returns at once, so the URL and
        // server versions change only after the response has been parsed.
        new Thread() {
            @Override
            public void run() {
                String mIgnoreDisable = getIgnoreDisable();
                final String CDN_URL_START = "<CDN_URL>";
                final String CDN_URL_END = "</CDN_URL>";

                String result = FWConnector.checkFirmware("device id", "0.0.0", "US", mIgnoreDisable);
                final String IMAGE_VER_START = "<IMAGE_VER>";
                final String IMAGE_VER_END = "</IMAGE_VER>";

                if (result != null) {
                    // Parsing only goes ahead when the closing URL tag lies past the end of the
                    // opening tag, that is, when the URL text is non-empty.
                    if (result.indexOf(CDN_URL_END) > result.indexOf(CDN_URL_START) + CDN_URL_START.length()) {
                        mServerUrl = result.substring(result.indexOf(CDN_URL_START) + CDN_URL_START.length(), result.indexOf(CDN_URL_END));
                        LLog.i(TAG, "mBandServerUrl : " + mServerUrl);
                        mBandServerFullVersion = result.substring(result.indexOf(IMAGE_VER_START) + IMAGE_VER_START.length(), result.indexOf(IMAGE_VER_END));
                        LLog.i(TAG, "mBandServerFullVersion : " + mBandServerFullVersion);

                        String[] tempVer = mBandServerFullVersion.split("[.]");
                        StringBuilder fullVersion = new StringBuilder();
                        // Only a four-part version is converted; any other part count leaves the
                        // builder empty and stores an empty string.
                        if(tempVer.length == 4) {
	                        String[] convVer = {tempVer[0], tempVer[1], tempVer[3], "0"+tempVer[2].substring(1,2)};
	                        for (int i = 0; i < convVer.length; i++) {
	                            mBandHexVerServer[i] = Integer.parseInt(convVer[i], 16);
	                        }

	                        fullVersion.append(convVer[0]).append(".").append(convVer[1]).append(".").append(convVer[2]).append(".").append(convVer[3]);
                        }
                        if (fullVersion != null) {
                            // Stored in slot order so that getServerVersion can parse it back
                            // position by position.
                            UserSharedPref.setStringValue(mContext.getApplicationContext(), 44, fullVersion.toString());
                        }
                    }
                } else {
                    LLog.e(TAG, "checkFirmware() : " + result);
                }
                super.run();
            }
        }.start();
    }
    
    /**
     * Called after an image has been sent. It copies the server version into that device slot, so
     * isUpdateComplete and hasNextUpgrade treat the component as done; type must be 0 to 3.
     */
    public void setSendingCompleted(int type){
        LLog.e(TAG,"setSendingCompleted() : " + type);
        LLog.e(TAG,"mBandHexVerDevice() : 0x" + Integer.toHexString(mBandHexVerDevice[type]));
        LLog.e(TAG,"mBandHexVerServer() : 0x" + Integer.toHexString(mBandHexVerServer[type]));
        
        mState = UpdateState.Update;
        if( type == TYPE_MICOM ){
            mbMicomUpdate = true;
        }
        mBandHexVerDevice[type] = mBandHexVerServer[type];
    }
    
    public String getBandHexVerDevice2String(int type){
        if (mBandHexVerDevice.length > 0 && type < mBandHexVerDevice.length) {
            return "0x" + Integer.toHexString(mBandHexVerDevice[type]);
        }
        
        return null;
    }

    public void setBandHexVerDevice(int type, int version) {
        if (mBandHexVerDevice.length > 0 && type < mBandHexVerDevice.length) {
            // Packs a three-nibble device value into one byte by keeping the high and low nibbles
            // and dropping the middle one, e.g. 0x203 gives 0x20 + 0x3 = 0x23;
            // getServerVer2UhcpStyle reverses this layout.
            mBandHexVerDevice[type] = ((version & 0xF00) >> 4) + (version & 0x00F);
            LLog.i(TAG, "setBandHexVerDevice  type: " + type + ", ver: 0x" + Integer.toHexString(mBandHexVerDevice[type]));
        }
    }

    /**
     * micom 업데이트 중인지 확인한다.
     */
    public boolean isUpgradeMicom(){
        return mIsUpdate && mbMicomUpdate;
    }
    
    /**
     * Checks in the fixed priority micom, touch, font, BT and returns the first component whose
     * server version is newer. Each call picks one component, and update mode is turned off when
     * none qualifies.
     */
    public int hasUpgradeVerType(){
        mUpgradeType = TYPE_NONE;

        LLog.i("BAND", "mIsUpdate" + mIsUpdate);
        
        if (mIsUpdate) {
            // Micom
            if (mBandHexVerServer[TYPE_MICOM] > mBandHexVerDevice[TYPE_MICOM] && !mbMicomUpdate) {
                mUpgradeType = TYPE_MICOM;
            // Touch
            } else if (mBandHexVerServer[TYPE_TOUCH] > mBandHexVerDevice[TYPE_TOUCH]
                    && 0x50 <= mBandHexVerDevice[TYPE_TOUCH]) {
            	//터치 펌웨어 버전이 50 미만에서는 터치 업그레이드 제외
                mUpgradeType = TYPE_TOUCH;
            // Font
            } else if (mBandHexVerServer[TYPE_FONT] > mBandHexVerDevice[TYPE_FONT]) {
                mUpgradeType = TYPE_FONT;
            // BT
            } else if (mBandHexVerServer[TYPE_BT] > mBandHexVerDevice[TYPE_BT]
                    && 16 < mBandHexVerDevice[TYPE_BT]) {
            	//BT 펌웨어 버전 16이하에서는 업데이트 제외
                mUpgradeType = TYPE_BT;
            }

            if (mUpgradeType == TYPE_NONE) {
                mIsUpdate = false;
            }
        }

        LLog.i("BAND", "mUpgradeType" + mUpgradeType);

        return mUpgradeType;
    }

    /**
     * 업데이트가 남았는지 확인한다.
     */
    public boolean hasNextUpgrade(){
        // Unlike hasUpgradeVerType, this applies no device-version minimum and no micom flag, so
        // it can return true for a touch or BT upgrade that hasUpgradeVerType skips.
        if (mIsUpdate) {
            // 0: Micom, 1: Touch, 2: BT, 3: Font
            for (int i = 0; i <= 3; i++) {
                if (mBandHexVerServer[i] > mBandHexVerDevice[i]) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void setUpdateState(UpdateState state){
        mState = state;
    }
    
    public UpdateState getUpdateState(){
        return mState;
    }

    public boolean isUpgrading(int type) {
        return mUpgradeType == type;
    }

    public boolean isUpdateComplete(int type) {
        // Tests only for equality, so a slot where both versions are still -1 also counts as
        // complete.
        return mBandHexVerDevice[type] == mBandHexVerServer[type];
    }

    public int getServerVer2UhcpStyle(int type) {
        int ver = mBandHexVerServer[type];
        // Expands a one-byte server version into the device's three-nibble layout, e.g. 0x23 gives
        // 0x200 + 0x3 = 0x203. Anything outside 0 to 0xFF, including the -1 sentinel, yields 0 and
        // turns update mode off.
        if (ver >= 0x0 && ver < 0x100) {
            ver = ((ver & 0xF0) << 4) + (ver & 0x0F);
        } else {
            ver = 0x0;
            mIsUpdate = false;
        }

        LLog.i(TAG, "getServerVer2UhcpStyle  type: " + type + ", ver: 0x" + Integer.toHexString(ver));

        return ver;
    }

    public String getBandDeviceFullVersion(){
        if (mBandHexVerDevice.length < 1) {
            return null;
        } else {
            String mBandDeviceFullVersion = "";

            // Two lowercase hex digits per slot, joined in micom, touch, font, BT order.
            mBandDeviceFullVersion = mBandDeviceFullVersion + String.format("%02x", mBandHexVerDevice[TYPE_MICOM]) + ".";
            mBandDeviceFullVersion = mBandDeviceFullVersion + String.format("%02x", mBandHexVerDevice[TYPE_TOUCH]) + ".";
            mBandDeviceFullVersion = mBandDeviceFullVersion + String.format("%02x", mBandHexVerDevice[TYPE_FONT]) + ".";
            mBandDeviceFullVersion = mBandDeviceFullVersion + String.format("%02x", mBandHexVerDevice[TYPE_BT]);

            return mBandDeviceFullVersion;
        }
    }

    public String getBandServerFullVersion() {
        String mBandServerFullVersion = "";

        mBandServerFullVersion = mBandServerFullVersion + String.format("%02x", mBandHexVerServer[TYPE_MICOM]) + ".";
        mBandServerFullVersion = mBandServerFullVersion + String.format("%02x", mBandHexVerServer[TYPE_TOUCH]) + ".";
        mBandServerFullVersion = mBandServerFullVersion + String.format("%02x", mBandHexVerServer[TYPE_FONT]) + ".";
        mBandServerFullVersion = mBandServerFullVersion + String.format("%02x", mBandHexVerServer[TYPE_BT]);

        return mBandServerFullVersion;
    }

    public void setUpdate(boolean isUpdate) {
        // Turning update mode off also forgets that micom was sent; either way the state returns
        // to Complete.
        mIsUpdate = isUpdate;
        if (!isUpdate) {
            mbMicomUpdate = false;
        }

        mState = UpdateState.Complete;
    }

    public boolean isUpdate() {
        return mIsUpdate;
    }

    private String getIgnoreDisable(){
        String ignoreDisable = "N";
        // Reads mContext, so requestBandVerServer must have set it before this runs.
        boolean isValueBenchmarkOpts = UserSharedPref.getBoolean(mContext, 55);
        if(isValueBenchmarkOpts){
            ignoreDisable = "Y";
        }
        return ignoreDisable;
    }    
}
