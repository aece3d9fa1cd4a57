/*
 * Base fragment that adds band-triggered pull-to-refresh to list screens. Pulling sends a band
 * data refresh request, and the matching callback ends the pull animation and asks the subclass to
 * reload everything. mActivityState, set in onResume and onPause, gates that callback so a reply
 * that arrives while paused is dropped, and pausing ends any pull in progress.
 */
package com.lge.fitness.main;

import android.widget.ListView;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaFragment;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.widget.pulltorefresh.PullToRefreshBase;
import com.lge.fitness.widget.pulltorefresh.PullToRefreshListView;

public abstract class CommonFragment extends MinervaFragment {
    public enum State {
        RESUME, PAUSE
    };
    /**
     * Written by onResume and onPause; it is null until the first resume, and in that state the
     * refresh callback is skipped too.
     */
    private State mActivityState;
    private PullToRefreshListView mListView;

    public abstract void onRefreshAll();

    /**
     *  Refresh ListView
     * @param listView
     */
    protected void initListView(final PullToRefreshListView listView) {
        // Pull-to-refresh is offered only when a band is registered or the debug flag forces it;
        // otherwise the list cannot be pulled.
        if (MinervaUtils.haveRegisterDev(getActivity(), BleSdkUtils.DEV_DEVICE_BAND) || FsDebug.DEV_REGISTERED_DEVICE_BAND.isEnabled()) {
            listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            listView.setDisableScrollingWhileRefreshing(true);

            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (((MinervaActivity) getActivity()).isBandConnect()) {
                        // The list is kept so the callback can end its refresh animation when the
                        // band reply arrives.
                        mListView = listView;
                        // band forced sync request
                        getMinervaService().requestDevCommand(CommonFragment.this, ReqType.DEV_BAND_DATA_REFRESH);
                    } else {
                        // Without a band connection the pull ends at once and a disconnect dialog
                        // is shown; no request is sent.
                        listView.onRefreshComplete();
                        ((MinervaActivity) getActivity()).showBandDisconnectDialog();
                    }
                }
            });
        } else {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    public abstract void onDateChanged();

    @Override
    public void onRequestHandled(int appID, int reqID, CallbackParcel callbackParcel) {
        super.onRequestHandled(appID, reqID, callbackParcel);

        int reqType = ReqType.getReqType(callbackParcel.reqType);

        switch(reqType) {
        case ReqType.DEV_BAND_DATA_REFRESH:
            // Replies that arrive while paused are dropped, since onPause has already ended the
            // pull.
            if (mActivityState == State.RESUME) {
                if (getMinervaService() != null) {
                    getMinervaService().setBandSyncTime();
                }
                mListView.onRefreshComplete();
                onRefreshAll();
            }
            break;
        }
    }

    @Override
    public void onResume() {
        mActivityState = State.RESUME;
        super.onResume();
    }

    @Override
    public void onPause() {
        mActivityState = State.PAUSE;

        // Ends any pending pull so the list is not left spinning while its reply will be ignored.
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
        super.onPause();
    }
}
