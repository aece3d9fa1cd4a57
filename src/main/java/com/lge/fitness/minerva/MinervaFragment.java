/*
 * Base fragment for screens hosted by MinervaActivity: it reaches the activity's
 * MinervaServiceMgr, listens for service state changes while alive and offers empty callbacks for
 * subclasses to override. On view creation it first fires onServiceConnected if the service is
 * already connected, then registers itself as a listener. onDestroy unregisters it.
 */
package com.lge.fitness.minerva;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.MinervaServiceMgr;
import com.lge.fitness.minerva.service.OnRequestCallback;

public class MinervaFragment extends Fragment implements
        MinervaServiceMgr.OnServiceStateListener, OnRequestCallback {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get minerva service
        MinervaServiceMgr svc = getMinervaService();
        if (svc != null) {
            if (svc.isConnected()) {
                // Fired directly here because the listener is only added below, after the service
                // may already be up.
                onServiceConnected();
            }
        }

        // register service State Listener
        MinervaActivity activity = getMinervaActivity();
        // The cast inside getMinervaActivity requires the host activity to be a MinervaActivity.
        activity.addOnServiceListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister service state listener
        MinervaActivity activity = getMinervaActivity();
        activity.removeOnServiceListener(this);
    }

    public MinervaActivity getMinervaActivity() {
        return (MinervaActivity) getActivity();
    }

    public MinervaServiceMgr getMinervaService() {
        MinervaActivity activity = getMinervaActivity();
        return activity.getMinervaService();
    }

    /**
     * Casts the given activity instead of reading getActivity(), for callers that already hold
     * one.
     */
    public MinervaActivity getMinervaActivity(Activity activity) {
        return (MinervaActivity) activity;
    }

    public MinervaServiceMgr getMinervaService(Activity activity) {
        MinervaActivity minervaActivity = getMinervaActivity(activity);
        return minervaActivity.getMinervaService();
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onServiceDisconnected() {
    }

    // override this for handling request callback
    @Override
    public void onRequestHandled(int appId, int reqId, CallbackParcel response) {
    }
}
