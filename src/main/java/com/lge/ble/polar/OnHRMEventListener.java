package com.lge.ble.polar;

import android.content.Intent;

/**
 *  Heart Rate Body Sensor Profile Event
 * */
public interface OnHRMEventListener {

    /** Receive connect status .*/
    public void onReceiveConnectStatus(final IBlePolar.ConnState constate);

    /** return  Heart rate Event data*/
    public void onReceiveHRMEventData(Intent intent);
}
