/*
 * Builds a collapsible section whose body waits in a ViewStub until first needed; initView then
 * wires the device, Twitter and app rows. Each device row is tied by array index to a device type.
 * loadDeviceState rewrites every row's state from MinervaUtils and the Twitter flag. It runs when
 * the body opens, on resume, and on each connect callback. Taps open DialogDevConnect for the
 * tapped type, a Twitter sign-in whose result onActivityResult stores, or MoreConnectApp with the
 * app named by the row's tag.
 */
package com.lge.fitness.main.more;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.bluetooth.DialogDevConnect;
import com.lge.fitness.common.Constants;
import com.lge.fitness.main.MoreFragment;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

/**
 * The "Connecting" section of the More screen: the devices (band, heart rate earphones, Polar and
 * Zephyr monitors), each with its state, opening the device's connect panel (DialogDevConnect),
 * Twitter (connected or not: signs in through TwitterLoginActivity and keeps the session in keys
 * 7-10, which TwitterConnection reads; Disconnect clears them), and the fitness apps, each opening
 * MoreConnectApp. Its body is inflated from a stub on first open, or
 * at once when the More tab was asked to open it (more default 4).
 */
public class MoreConnectingFragment extends Fragment implements MinervaActivity.OnDeviceConnectListener {

    /**
     * Log tag for LLog.
     */
    private static final String TAG = MoreConnectingFragment.class.getSimpleName();

    /** Device types of the rows, in the order of mDeviceButtons and mDeviceStates. */
    private static final int[] DEVICE_TYPES = { BleSdkUtils.DEV_DEVICE_BAND, BleSdkUtils.DEV_DEVICE_MERCURY, BleSdkUtils.DEV_DEVICE_POLAR, BleSdkUtils.DEV_DEVICE_ZEPHYR };

    /** Shown instead of a heart rate device's panel while another heart rate device is connected. */
    private static final int TYPE_OTHER_CONNECTED = 327680;

    /**
     * The host activity, taken in onCreate; every preference and device state lookup goes through
     * it.
     */
    private Context mContext;
    /**
     * Null when the fragment is not nested; the delayed scroll checks for that.
     */
    private MoreFragment mParent;
    private View mView;

    /**
     * Stays null until the stub is inflated; every refresh path checks it, so nothing touches rows
     * that do not exist yet.
     */
    private LinearLayout mConnectingBody = null;
    private Button mBtnConnectingTitle;
    /**
     * Index i of both arrays belongs to DEVICE_TYPES[i]; initView fills them in that order.
     */
    private Button[] mDeviceButtons;
    private TextView[] mDeviceStates;
    private TextView mTwitterState;
    private View mTwitterDisconnect;

    public static MoreConnectingFragment newInstance() {
        MoreConnectingFragment fragment = new MoreConnectingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.d(TAG, "onCreateView !!!");
        mView = inflater.inflate(R.layout.more_connecting, null);
        // A new view has a new, uninflated stub, so a body from an earlier view must not be
        // reused.
        mConnectingBody = null;
        mParent = (MoreFragment) getParentFragment();
        mBtnConnectingTitle = (Button) mView.findViewById(R.id.btn_connecting);
        mBtnConnectingTitle.setOnClickListener(mTitleClickListener);

        initMenuOpen();
        return mView;
    }

    /**
     * Connect callbacks are received only between onResume and onPause, where the listener is
     * added and removed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MinervaActivity) getActivity()).addOnConnectListener(this);
        // Also brings the rows up to date on return from a panel or the Twitter sign-in, whose
        // result onActivityResult has stored before this runs.
        if (mConnectingBody != null) {
            loadDeviceState();
        }
    }

    @Override
    public void onPause() {
        ((MinervaActivity) getActivity()).removeOnConnectListener(this);
        super.onPause();
    }

    /** A device connected or disconnected (from its panel, say): the rows follow. */
    @Override
    public void onDeviceConnectStatus(boolean band, boolean earphone, boolean heartRate) {
        if (mConnectingBody != null) {
            loadDeviceState();
        }
    }

    /**
     * Opens the body when the More tab was asked for this section (4), scrolls to it 100 ms later
     * and resets the request.
     */
    private void initMenuOpen() {
        // Any other value leaves the section closed until its title is tapped.
        if (Util.getMoreDefault(mContext) == 4) {
            // Always true right after onCreateView, which clears the body.
            if (mConnectingBody == null) {
                View inflated = ((ViewStub) mView.findViewById(R.id.stub_connecting_body)).inflate();
                initView(inflated);
            }
            mConnectingBody.setVisibility(View.VISIBLE);
            setTitleToggle(View.VISIBLE);
            // Handler() posts to the main thread's queue, so the scroll comes 100 ms later, after
            // this view is in place. The parent and its view are checked again because they may be
            // gone by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mParent != null && mParent.getView() != null) {
                        mParent.setScrollTop(mParent.getView(), R.id.connecting);
                    }
                    // Clearing the request means a later view creation leaves the section closed.
                    Util.setMoreDefault(mContext, 0);
                }
            }, 100);
        }
    }

    private void initView(View view) {
        mConnectingBody = (LinearLayout) view.findViewById(R.id.connecting_body);

        // The order must match DEVICE_TYPES: band, earphone, Polar, Zephyr.
        mDeviceButtons = new Button[] {
                (Button) view.findViewById(R.id.connect_band),
                (Button) view.findViewById(R.id.connect_earphone),
                (Button) view.findViewById(R.id.connect_polar),
                (Button) view.findViewById(R.id.connect_zephyr) };
        mDeviceStates = new TextView[] {
                (TextView) view.findViewById(R.id.connect_band_state),
                (TextView) view.findViewById(R.id.connect_earphone_state),
                (TextView) view.findViewById(R.id.connect_polar_state),
                (TextView) view.findViewById(R.id.connect_zephyr_state) };
        for (int i = 0; i < mDeviceButtons.length; i++) {
            // The tag carries the device type boxed to Integer, which the click listener unboxes.
            mDeviceButtons[i].setTag(DEVICE_TYPES[i]);
            mDeviceButtons[i].setOnClickListener(mDeviceClickListener);
        }

        mTwitterState = (TextView) view.findViewById(R.id.connect_twitter_state);
        mTwitterDisconnect = view.findViewById(R.id.connect_twitter_disconnect);
        view.findViewById(R.id.connect_twitter).setOnClickListener(mTwitterClickListener);
        mTwitterDisconnect.setOnClickListener(mTwitterDisconnectListener);

        view.findViewById(R.id.connect_app_fitnesspal).setOnClickListener(mAppClickListener);
        // Each app tag is the name passed to MoreConnectApp as the "AppName" extra.
        view.findViewById(R.id.connect_app_fitnesspal).setTag("JalriNo");
        view.findViewById(R.id.connect_app_runkeeper).setOnClickListener(mAppClickListener);
        view.findViewById(R.id.connect_app_runkeeper).setTag("Run Keeper");
        view.findViewById(R.id.connect_app_mapmyfitness).setOnClickListener(mAppClickListener);
        view.findViewById(R.id.connect_app_mapmyfitness).setTag("MapMyFitness");

        // Fills the states as soon as the rows exist, whether the body ends up shown or hidden.
        loadDeviceState();
    }

    /** Each device's state: connected, not connected (registered) or not paired. */
    private void loadDeviceState() {
        for (int i = 0; i < DEVICE_TYPES.length; i++) {
            // Connected wins over registered; a device that is neither shows no pairing.
            if (MinervaUtils.isConnect(mContext, DEVICE_TYPES[i])) {
                mDeviceStates[i].setText(R.string.connected);
            } else if (MinervaUtils.isRegisterDev(DEVICE_TYPES[i], mContext)) {
                mDeviceStates[i].setText(R.string.not_connected);
            } else {
                mDeviceStates[i].setText(R.string.no_pairing);
            }
        }
        boolean twitter = UserSharedPref.getBoolean(mContext, 7);
        mTwitterState.setText(twitter ? R.string.connected : R.string.not_connected);
        // The disconnect control shows only while the Twitter flag is set.
        mTwitterDisconnect.setVisibility(twitter ? View.VISIBLE : View.GONE);
    }

    /** The Twitter sign-in's result: its session is kept in keys 7-10 (connected, token, secret, name). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed sign-in changes nothing.
        if (requestCode == Constants.TWITTER_LOGIN_CODE && resultCode == Activity.RESULT_OK) {
            UserSharedPref.setStringValue(mContext, 8, data.getStringExtra(Constants.TWITTER_ACCESS_TOKEN));
            UserSharedPref.setStringValue(mContext, 9, data.getStringExtra(Constants.TWITTER_ACCESS_TOKEN_SECRET));
            UserSharedPref.setStringValue(mContext, 10, data.getStringExtra(Constants.TWITTER_SCREEN_NAME));
            // The flag is set after the three strings it stands for.
            UserSharedPref.setBoolean(mContext, 7, true);
        }
    }

    /** True when a heart rate device other than this type is connected. */
    private boolean isOtherHrDeviceConnected(int devType) {
        // Starts at 1 to skip index 0, the band, so only heart rate devices count; for Polar with
        // the earphones connected it returns true.
        for (int i = 1; i < DEVICE_TYPES.length; i++) {
            if (DEVICE_TYPES[i] != devType && MinervaUtils.isConnect(mContext, DEVICE_TYPES[i])) {
                return true;
            }
        }
        return false;
    }

    private void setTitleToggle(int open) {
        Drawable stats = mContext.getResources().getDrawable(
                open == View.VISIBLE ? R.drawable.more_toggle_up : R.drawable.more_toggle_down);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first, or it would not show.
        stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight());
        mBtnConnectingTitle.setCompoundDrawables(null, null, stats, null);
    }

    private View.OnClickListener mTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mConnectingBody == null) {
                View inflated = ((ViewStub) mView.findViewById(R.id.stub_connecting_body)).inflate();
                initView(inflated);
                // Hidden right after inflation so the toggle below opens it: GONE flips to VISIBLE
                // on the first tap.
                mConnectingBody.setVisibility(View.GONE);
            }
            int open = mConnectingBody.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            mConnectingBody.setVisibility(open);
            setTitleToggle(open);
            if (open == View.VISIBLE) {
                // Opening refreshes the states; closing leaves them as they are.
                loadDeviceState();
            }
        }
    };

    private View.OnClickListener mDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxes the type stored in initView.
            int devType = (Integer) v.getTag();
            // The band always opens its own panel, as does a heart rate device already connected.
            // Tapping Zephyr while Polar is connected shows TYPE_OTHER_CONNECTED instead.
            if (devType != BleSdkUtils.DEV_DEVICE_BAND && !MinervaUtils.isConnect(mContext, devType)
                    && isOtherHrDeviceConnected(devType)) {
                devType = TYPE_OTHER_CONNECTED;
            }
            DialogDevConnect dialog = new DialogDevConnect(devType);
            dialog.show(getFragmentManager(), "dev_connect_dialog");
        }
    };

    private View.OnClickListener mTwitterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result comes back to this fragment's onActivityResult under TWITTER_LOGIN_CODE.
            startActivityForResult(new Intent(Constants.MOVE_TWITTER_LOGIN), Constants.TWITTER_LOGIN_CODE);
        }
    };

    private View.OnClickListener mTwitterDisconnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the flag and the three stored strings, then redraws the Twitter row, which
            // hides this control.
            UserSharedPref.setBoolean(mContext, 7, false);
            UserSharedPref.setStringValue(mContext, 8, null);
            UserSharedPref.setStringValue(mContext, 9, null);
            UserSharedPref.setStringValue(mContext, 10, null);
            loadDeviceState();
        }
    };

    private View.OnClickListener mAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the app name set in initView.
            Intent intent = new Intent(mContext, MoreConnectApp.class);
            intent.putExtra("AppName", (String) v.getTag());
            startActivity(intent);
        }
    };
}
