/*
 * Creates device drivers through the subclass hook onCreateDriver, starts each as its own thread
 * and keeps it in a map. The map key is the device name that ReqType.getDevName derives from the
 * request type. getDriver returns null for unknown names, and registering a name again replaces
 * the earlier driver.
 */
package com.lge.fitness.minerva.service.devframework;

import android.content.Context;

import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;
import com.lge.fitness.util.LLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class DevFactory {
    private static final String TAG = "SERVICE";
    Map<String, DevDriver> mDevDrivers = new HashMap<String, DevDriver>();

    /**
     * The key comes from nReqType, not devType. start() returns before run() has created the
     * driver's handler, so a request queued right away may find getHandler() still null.
     */
    public final int createDev(Context context, DevFramework mgr, String devType, String devAddr, int nReqType) {
        DevDriver devDriver = onCreateDriver(context, mgr, devType, devAddr, nReqType);
        if (devDriver != null) {
            devDriver.start();
            registerDriver(ReqType.getDevName(nReqType), devDriver);
            return ResStatus.RES_SUCCESS;
        } else {
            return ResStatus.RES_FAIL;
        }
    }

    public abstract DevDriver onCreateDriver(Context context, DevFramework mgr, String devType, String devAddr,
                                             int nReqType);

    public int closeDev(Context context, DevFramework mgr, String devType, String devAddr) {
        return 1;
    }

    public void registerDriver(String devName, DevDriver driver) {
        mDevDrivers.put(devName, driver);
    }

    public void unregisterDriver(String devName) {
        mDevDrivers.remove(devName);
    }

    /**
     * Only logs each registered key; it returns nothing.
     */
    public void getAllDrivers() {
        Iterator<String> i = mDevDrivers.keySet().iterator();
        while (i.hasNext()) {
            String key = i.next();
            LLog.e(TAG, "getAllDrivers() key ::" + key);
        }
    }

    public DevDriver getDriver(String key) {
        return mDevDrivers.get(key);
    }
}
