/*
 * Builds the More settings screen by inflating a layout of placeholder containers and filling each
 * one with its own child fragment through the child fragment manager. When the host is a
 * MinervaActivity and only the earphone device is registered, the band-setting and alarm
 * containers are hidden and their fragments are not created. The public helpers let callers
 * refresh the profile, scroll to a section or change a section's visibility.
 */
package com.lge.fitness.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.main.more.MoreAboutFragment;
import com.lge.fitness.main.more.MoreAlarmFragment;
import com.lge.fitness.main.more.MoreBMIFragment;
import com.lge.fitness.main.more.MoreBandSettingFragment;
import com.lge.fitness.main.more.MoreConnectingFragment;
import com.lge.fitness.main.more.MoreHelpFragment;
import com.lge.fitness.main.more.MoreLanguageFragment;
import com.lge.fitness.main.more.MoreNotisFragment;
import com.lge.fitness.main.more.MoreQnAFragment;
import com.lge.fitness.main.more.MoreUserProfileFragment;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.util.LLog;

public class MoreFragment extends Fragment {
    private static final String TAG = MoreFragment.class.getSimpleName();

    private LinearLayout mAlarmSetting;
    private LinearLayout mBandSetting;
    /**
     * Stays false unless the host is a MinervaActivity with only the earphone registered. In that
     * case the band and alarm fragments are skipped.
     */
    private boolean mEarphoneOnly = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.d(TAG, "onCreateView !!!");
        View fl = inflater.inflate(R.layout.main_more_fragment, null);
        mBandSetting = (LinearLayout)fl.findViewById(R.id.band_setting);
        mAlarmSetting = (LinearLayout)fl.findViewById(R.id.alarm);

        // The device check runs only for a MinervaActivity host. For any other host, both
        // containers keep their visibility from the layout.
        if (getActivity() instanceof MinervaActivity) {
            // Only an HRM earphone registered, no band: hide band-only settings
            if (!MinervaUtils.haveRegisterDev(getActivity(), BleSdkUtils.DEV_DEVICE_BAND)
                    && MinervaUtils.haveRegisterDev(getActivity(), BleSdkUtils.DEV_DEVICE_MERCURY)) {
                mEarphoneOnly = true;
                mBandSetting.setVisibility(View.GONE);
                mAlarmSetting.setVisibility(View.GONE);
            } else {
                mEarphoneOnly = false;
                mBandSetting.setVisibility(View.VISIBLE);
                mAlarmSetting.setVisibility(View.VISIBLE);
            }
        }

        setUserProfileFragment();
        setBMIFragment();
        // The hidden containers get no fragment, so no band or alarm settings UI is built for an
        // earphone-only setup.
        if (!mEarphoneOnly) {
            setAlarmFragment();
            setBandSettingFragment();
        }
        setLanguageFragment();
        setConnectingFragment();
        setHelpFragment();
        setNotisFragment();
        setQnAFragment();
        setAboutFragment();

        return fl;
    }

    private void setUserProfileFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MoreUserProfileFragment frg = MoreUserProfileFragment.newInstance();
        // replace swaps out whatever fragment is in the container, so a later call puts in a fresh
        // instance. commitAllowingStateLoss commits without throwing even after state is saved,
        // but the change can be lost if state is restored.
        ft.replace(R.id.user_profile, frg).commitAllowingStateLoss();
    }

    /**
     * With a MainMenuActivity host, this first switches to the More tab through tabToMore(3), then
     * rebuilds the profile section so it shows current data.
     */
    public void onRefreshProfile() {
        if (getActivity() instanceof MainMenuActivity) {
            MainMenuActivity activity = (MainMenuActivity)getActivity();
            activity.tabToMore(3);
        }
        setUserProfileFragment();
    }

    private void setLanguageFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MoreLanguageFragment frg = MoreLanguageFragment.newInstance();
        ft.replace(R.id.language, frg).commitAllowingStateLoss();
    }

    private void setBMIFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MoreBMIFragment frg = MoreBMIFragment.newInstance();
        ft.replace(R.id.bmi, frg).commitAllowingStateLoss();
    }

    private void setConnectingFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MoreConnectingFragment frg = MoreConnectingFragment.newInstance();
        ft.replace(R.id.connecting, frg).commitAllowingStateLoss();
    }

    private void setBandSettingFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MoreBandSettingFragment frg = MoreBandSettingFragment.newInstance();
        // This is the same container that onCreateView hides in the earphone-only case, which is
        // why the call is skipped there.
        ft.replace(R.id.band_setting, frg).commitAllowingStateLoss();
    }

    private void setAlarmFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MoreAlarmFragment frg = MoreAlarmFragment.newInstance();
        ft.replace(R.id.alarm, frg).commitAllowingStateLoss();
    }

    private void setHelpFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MoreHelpFragment frg = MoreHelpFragment.newInstance();
        ft.replace(R.id.help, frg).commitAllowingStateLoss();
    }

    private void setNotisFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MoreNotisFragment frg = MoreNotisFragment.newInstance();
        ft.replace(R.id.notis, frg).commitAllowingStateLoss();
    }

    private void setQnAFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MoreQnAFragment frg = MoreQnAFragment.newInstance();
        ft.replace(R.id.qna, frg).commitAllowingStateLoss();
    }

    private void setAboutFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MoreAboutFragment frg = MoreAboutFragment.newInstance();
        ft.replace(R.id.about, frg).commitAllowingStateLoss();
    }



    /**
     * Scrolls the view with id scrollView so the target view's top is at the top of the screen.
     * getY is relative to the view's parent, so the offset matches the scroll content only when
     * the target sits directly in it. A null root or an id that isn't found does nothing.
     */
    public void setScrollTop(View root, int id) {
        final View v;
        if(root != null) {
            v = (View) root.findViewById(id);
            if(v != null) {
                View scroll = root.findViewById(R.id.scrollView);
                scroll.setScrollY((int) v.getY());
            }
        }
    }

    /**
     * Sets the visibility of the view with the given id, using a value such as View.VISIBLE or
     * View.GONE. A null root or an id that isn't found does nothing.
     */
    public void openMoreSetting(View root, int id, int Visibility) {
        if(root != null) {
            View view = (View) root.findViewById(id);
            if(view != null) {
                root.findViewById(id).setVisibility(Visibility);
            }
        }
    }
}
