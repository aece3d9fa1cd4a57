/*
 * Builds the workout body screen, where one child container shows a map, voice-guide or
 * heart-rate-monitor fragment chosen by three tab buttons, next to a music button. onCreateView
 * shows the map fragment first, then finds the views, attaches listeners and sets which menus are
 * visible from the devices that are registered or connected. Each tab swap replaces the child
 * fragment in the same container and records in WorkoutUtil whether the GPS tab is active. Each
 * tab listener also disables its own button and enables the other two, so only the other tabs can
 * be pressed.
 */
package com.lge.fitness.main.workout;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.main.map.MapViewFragment;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaFragment;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.type.ReqType;

public class WorkoutBodyFragment extends MinervaFragment {

    private ImageButton mMusicBtn;
    private LinearLayout mSettingBody, mHrMonitorMenu, mVoiceMenu;
    private Context mContext;
    private Button mGpsTab, mVoiceTab, mHrTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.workout_body, null);
        // mContext must be set before onMapViewFragment, because that method passes it to
        // WorkoutUtil.
        mContext = getActivity();
        // The map fragment is shown here, but no tab button is disabled, so the GPS tab stays
        // pressable until some tab is clicked.
        onMapViewFragment();
        initView(view);
        initListener();
        initMenuOpen();
        // A stored status of 2 or 11 hides the whole setting body; any other value leaves it as
        // the layout declares.
        int forMainWorkoutState = WorkoutUtil.getWorkoutStatus(mContext);
        if(forMainWorkoutState == 2 || forMainWorkoutState == 11){
            mSettingBody.setVisibility(View.GONE);
        }
        return view;
    }

    private void initView(View view) {
        mHrMonitorMenu = (LinearLayout)view.findViewById(R.id.hr_monitor_menu);
        mVoiceMenu = (LinearLayout)view.findViewById(R.id.voice_menu);
        mGpsTab = (Button)view.findViewById(R.id.gps);
        mVoiceTab = (Button)view.findViewById(R.id.voice);
        mHrTab = (Button)view.findViewById(R.id.hr_monitor);
        mMusicBtn = (ImageButton)view.findViewById(R.id.btn_music);
        mSettingBody = (LinearLayout)view.findViewById(R.id.setting_body);
    }

    private void initListener() {
        mGpsTab.setOnClickListener(mGpsTabListener);
        mVoiceTab.setOnClickListener(mVoiceTabListener);
        mHrTab.setOnClickListener(mHrTabListener);
        mMusicBtn.setOnClickListener(mMusicBtnListener);
    }

    private void initMenuOpen(){
        // Under any other host activity both menus keep the visibility given in the layout.
        if(getActivity() instanceof MinervaActivity){
            // The registered-device check wins over the connection checks: a registered device of
            // this type shows both menus, even when a connected device of one of the other two
            // types would show only the heart-rate menu.
            if(MinervaUtils.haveRegisterDev(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)){
                mHrMonitorMenu.setVisibility(View.VISIBLE);
                mVoiceMenu.setVisibility(View.VISIBLE);
            }else if(MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_POLAR)
                    || MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_ZEPHYR)){
                mHrMonitorMenu.setVisibility(View.VISIBLE);
                mVoiceMenu.setVisibility(View.GONE);
            }else{
                mHrMonitorMenu.setVisibility(View.GONE);
                mVoiceMenu.setVisibility(View.GONE);
            }
        }
    }

    private void onMapViewFragment() {
        FragmentManager fm =getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MapViewFragment frg = new MapViewFragment();
        // commitAllowingStateLoss lets the swap run even after the host has saved its state, at
        // the cost that the swap may not survive a restore.
        ft.replace(R.id.workout_body, frg).commitAllowingStateLoss();
        // Only the map swap sets the GPS-tab flag to true; the voice and heart-rate swaps reset it
        // to false.
        WorkoutUtil.setWorkoutGpsTabEnabled(mContext, true);
    }

    private void onVoiceFragment() {
        FragmentManager fm =getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        WorkoutVoiceGuideFragment frg = new WorkoutVoiceGuideFragment();
        ft.replace(R.id.workout_body, frg).commitAllowingStateLoss();
        WorkoutUtil.setWorkoutGpsTabEnabled(mContext, false);
    }

    private void onHRFragment() {
        FragmentManager fm =getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        WorkoutHRMonitorFragment frg = new WorkoutHRMonitorFragment();
        ft.replace(R.id.workout_body, frg).commitAllowingStateLoss();
        WorkoutUtil.setWorkoutGpsTabEnabled(mContext, false);
    }

    private View.OnClickListener mGpsTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onMapViewFragment();
            mGpsTab.setEnabled(false);
            mVoiceTab.setEnabled(true);
            mHrTab.setEnabled(true);
        }
    };

    private View.OnClickListener mVoiceTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onVoiceFragment();
            mGpsTab.setEnabled(true);
            mVoiceTab.setEnabled(false);
            mHrTab.setEnabled(true);
        }
    };

    private View.OnClickListener mHrTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onHRFragment();
            mGpsTab.setEnabled(true);
            mVoiceTab.setEnabled(true);
            mHrTab.setEnabled(false);
        }
    };

    private View.OnClickListener mMusicBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Starts the music player action in a fresh task, because FLAG_ACTIVITY_CLEAR_TASK
            // clears any existing task for it.
            Intent musicOpen = new Intent("android.intent.action.MUSIC_PLAYER");
            musicOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(musicOpen);
            // After the player is started, the band-open-music command is sent through the Minerva
            // service, with this fragment as the requester.
            getMinervaService().requestDevCommand(WorkoutBodyFragment.this,
                    ReqType.DEV_BAND_OPEN_MUSIC);
        }
    };
}
