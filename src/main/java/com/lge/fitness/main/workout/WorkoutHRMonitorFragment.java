/*
 * Shows a heart-rate zone monitor during a workout: a colored panel with the current average bpm
 * and the seconds spent in the current zone, above five bar rows with one row per zone.
 * WorkoutGetData pushes live values into doSyncHRTab and state changes into doWorkoutStateSet.
 * sendHRListCmd asks the service for the stored per-zone duration lists, and onRequestHandled
 * replaces mHRZoneData with them and redraws every row. A one-second Timer posts ticks to the main
 * thread, where mCurrentCountTime is advanced while isHRStart is set and isPause is clear.
 */
package com.lge.fitness.main.workout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaFragment;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.monitor.OnDevEventListener;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.LGTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WorkoutHRMonitorFragment extends MinervaFragment implements WorkoutGetData.HRDataSet, OnDevEventListener {

    /**
     * Tag used for the debug logging in this class.
     */
    private static final String TAG = "WorkoutHRMonitorFragment";

    private Context mContext;

    private FrameLayout mGraphFrame;
    private TextView mHRTimeText,mHRAvgBpmText;
    private TextView mChartText1,mChartText2,mChartText3,mChartText4,mChartText5;
    private LinearLayout mGraphBodyLayout,mHRDisplayBody;
    private RelativeLayout mHrmConnectRetry;
    private RelativeLayout mHrmMonitorBody;
    private ImageView mHRAnimView;
    private boolean isPause = false,isHRStart=false;
    private WorkoutGetData mWorkoutGetData;
    private WorkoutTimer mWorkoutTimer;

    private int mWorkoutStatus;
    private FitnessAnimContainer.FramesSequenceAnimation mHRAnim;
    private int mCurrentHRZone,mCurrentCountTime;
    /**
     * Every zone loop runs over indexes 0 to 4, so mHRZoneData and linearLayoutList must each hold
     * this many entries.
     */
    private final int MAX_HRZONE_NUM = 5;
    /**
     * Bar width is the segment seconds divided by HRZONE_GRAPH_SCALE plus MIN_GRAPH_LENGTH, so
     * even a short bar stays readable.
     */
    private final int MIN_GRAPH_LENGTH = 120;
    private final int HRZONE_GRAPH_SCALE = 3;
    /**
     * One list of segment durations in seconds per zone, indexed the same way as linearLayoutList.
     */
    private ArrayList<ArrayList<Integer>> mHRZoneData = null;
    private ArrayList<LinearLayout> linearLayoutList = null;


    @Override
    public View onCreateView(LayoutInflater inflater ,ViewGroup container, Bundle savedInstanceState) {
        // initView must run first because initMenuOpen, the zone drawing and the background update
        // below all use the views it looks up.
        View view = inflater.inflate(R.layout.workout_hr_monitor_fragment, null);
        initView(view);
        initMenuOpen();
        mWorkoutStatus = WorkoutUtil.getWorkoutStatus(getActivity());
        mWorkoutGetData = WorkoutGetData.getInstance();
        // Registers this fragment as the receiver for doSyncHRTab, doWorkoutStateSet and the
        // related callbacks; onDestroy removes it with callBackDelete.
        mWorkoutGetData.setHRCallBack(this);
        mCurrentHRZone = mWorkoutGetData.getBpmZone();
        mHRDisplayBody.setBackgroundResource(getDurationTimeBackgroundRes(mCurrentHRZone));

        mTimer = new Timer();
        mWorkoutTimer = WorkoutTimer.getInstance(mContext);

        // Builds five empty lists, so the first draw clears every row until the service sends its
        // stored lists.
        initHRZoneList();
        mHRAvgBpmText.setText(R.string.workout_hr_zone0);
        mHRTimeText.setText(Util.getTimeforSec(mCurrentCountTime));
        // The activity may already be in a workout when the view is built, so the animation, the
        // list request, the bpm sync and the tick timer are all started here as well.
        if(WorkoutUtil.isWorkoutIng(getActivity())){
            checkHRAnimStart();
            sendHRListCmd();
            doSyncHRTab();
            startTimerTask();
        }else if(mWorkoutStatus != 0){
            sendHRListCmd();
        }
        return view;
    }

    private void initHRZoneList(){
        mHRZoneData = new ArrayList<ArrayList<Integer>>();
        for(int i=0;i<MAX_HRZONE_NUM;i++){
            ArrayList<Integer> mZoneList = new ArrayList<Integer>();
            mHRZoneData.add(mZoneList);
        }
        drawHRZoneList();
    }

    /**
     * Rebuilds all five rows from mHRZoneData, which also matters after the whole list is replaced
     * by a service reply.
     */
    private void drawHRZoneList(){
        for(int i=0;i<MAX_HRZONE_NUM;i++){
            drawHRZoneList(i);
        }
    }

    /**
     * Any index outside 0 to 4, such as -1, keeps the gray default.
     */
    private int getDurationTimeBackgroundRes(int zoneIndex){
        int mBackgroundRes = R.drawable.bg_durationtime_gray;
        switch (zoneIndex) {
        case 0:
            mBackgroundRes = R.drawable.bg_durationtime_gray;
            break;
        case 1:
            mBackgroundRes = R.drawable.bg_durationtime_b;
            break;
        case 2:
            mBackgroundRes = R.drawable.bg_durationtime_g;
            break;
        case 3:
            mBackgroundRes = R.drawable.bg_durationtime_y;
            break;
        case 4:
            mBackgroundRes = R.drawable.bg_durationtime_r;
            break;
        default:
            break;
        }
        return mBackgroundRes;
    }

    private int getZoneBackgroundRes(int zoneIndex){
        int mBackgroundRes = R.drawable.hrmonitor_graph_gray;
        switch (zoneIndex) {
        case 0:
            mBackgroundRes = R.drawable.hrmonitor_graph_gray;
            break;
        case 1:
            mBackgroundRes = R.drawable.hrmonitor_graph_b;
            break;
        case 2:
            mBackgroundRes = R.drawable.hrmonitor_graph_g;
            break;
        case 3:
            mBackgroundRes = R.drawable.hrmonitor_graph_y;
            break;
        case 4:
            mBackgroundRes = R.drawable.hrmonitor_graph_r;
            break;
        default:
            break;
        }
        return mBackgroundRes;
    }

    /**
     * Rebuilds one zone row from scratch. A segment gets a bar only if it lasted at least 60
     * seconds or is the last entry of its list. For example, the list [30, 90, 45] draws 90 as
     * 90/3+120 = 150 px and 45 as 45/3+120 = 135 px, and skips the 30.
     */
    private void drawHRZoneList(int mZoneIndex){
        ArrayList<Integer> mHRArrayList = mHRZoneData.get(mZoneIndex);
        LinearLayout mZoneLayout = linearLayoutList.get(mZoneIndex);
        int mBackgroundRes = getZoneBackgroundRes(mZoneIndex);
        if(mZoneLayout.getChildCount() > 0){
            mZoneLayout.removeAllViews();
        }
        for(int i=0;i<mHRArrayList.size();i++){
            int mWidth = 0;
            int mCount = mHRArrayList.get(i);
            mWidth = mCount;

            // The last entry is always drawn, so a short latest segment still shows up.
            if(mCount >= 60 || i == mHRArrayList.size()-1){
                TextView mZoneGraphView = new LGTextView(mContext);
                mWidth = mWidth/HRZONE_GRAPH_SCALE;
                mWidth = mWidth + MIN_GRAPH_LENGTH;
                mZoneGraphView.setWidth(mWidth);
                mZoneGraphView.setHeight((int)mContext.getResources().getDimension(R.dimen.workout_hr_graph_height));
                mZoneGraphView.setMaxLines(1);
                mZoneGraphView.setText(Util.getMinTimeforSec(mCount));
                mZoneGraphView.setTextSize(15);
                mZoneGraphView.setTextColor(Color.argb(255, 64, 64, 64));
                mZoneGraphView.setBackgroundResource(mBackgroundRes);

                LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The first bar in a row gets a 3 px left margin and every later bar gets 9 px, so
                // bars are spaced apart.
                if(mZoneLayout.getChildCount() > 0){
                    margin.setMargins(9, 3, 0, 0);
                }else{
                    margin.setMargins(3, 3, 0, 0);
                }
                mZoneGraphView.setLayoutParams(margin);
                mZoneGraphView.setGravity(Gravity.CENTER);
                mZoneLayout.addView(mZoneGraphView);
            }
        }
        mZoneLayout.invalidate();
    }

    /**
     * The label shows the count before it is incremented, so each tick displays the previous
     * second. A count of 0 leaves the label as it is, and the reset paths set the 0:00 text
     * themselves.
     */
    void updateHRMonitorTime() {
        if(mCurrentCountTime > 0){
            mHRTimeText.setText(Util.getTimeforSec(mCurrentCountTime));
        }
        if(isHRStart){
            mCurrentCountTime++;
        }
    }

    private TimerTask mTimerTask;

    private Timer mTimer;

    private final Handler mTimerHandler = new Handler();

    /**
     * The TimerTask runs on the Timer's own thread, so it posts each tick to mTimerHandler to
     * reach the main thread. The task fires at once and then every 1000 ms. The null check stops a
     * second task from being scheduled.
     */
    private void startTimerTask() {
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A pause does not cancel the task; ticks still arrive but are dropped
                            // until isPause is cleared.
                            if(!isPause){
                                updateHRMonitorTime();
                            }
                        }
                    });
                }
            };
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    /**
     * Resets the zone count along with cancelling the task. mTimer itself stays alive, so
     * startTimerTask can schedule a new task on it later.
     */
    private void stopTimerTask() {
        if(mTimerTask != null){
            mCurrentCountTime = 0;
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    private boolean isTimerStarted() {
        if (mTimerTask != null) {
            return true;
        }else{
            return false;
        }
    }


    @Override
    public void onDestroy() {
        // Unregisters from WorkoutGetData before tearing down the animation and the timer.
        mWorkoutGetData.callBackDelete();
        stopHeartRateAnim();
        stopTimerTask();
        super.onDestroy();
    }

    /**
     * Refreshes mWorkoutStatus from the activity and makes the animation follow the current
     * workout state.
     */
    private void checkHRAnimStart(){
        mWorkoutStatus = WorkoutUtil.getWorkoutStatus(getActivity());
        if(WorkoutUtil.isWorkoutIng(getActivity())){
            startHeartRateAnim();
        }else{
            stopHeartRateAnim();
        }
    }

    private void initView(View v){
        mHrmConnectRetry = (RelativeLayout)v.findViewById(R.id.hrm_connect_retry);
        mHrmMonitorBody = (RelativeLayout)v.findViewById(R.id.hrm_monitor_body);

        //graph
        linearLayoutList = new ArrayList<LinearLayout>();
        LinearLayout tempLinearLayout = (LinearLayout)v.findViewById(R.id.hr_graph_body5);
        linearLayoutList.add(tempLinearLayout);
        LinearLayout tempLinearLayout1 = (LinearLayout)v.findViewById(R.id.hr_graph_body4);
        linearLayoutList.add(tempLinearLayout1);
        LinearLayout tempLinearLayout2 = (LinearLayout)v.findViewById(R.id.hr_graph_body3);
        linearLayoutList.add(tempLinearLayout2);
        LinearLayout tempLinearLayout3 = (LinearLayout)v.findViewById(R.id.hr_graph_body2);
        linearLayoutList.add(tempLinearLayout3);
        LinearLayout tempLinearLayout4 = (LinearLayout)v.findViewById(R.id.hr_graph_body1);
        linearLayoutList.add(tempLinearLayout4);
        mGraphFrame = (FrameLayout)v.findViewById(R.id.hr_graph_frame);

        mChartText1 = (TextView)v.findViewById(R.id.chart_y_1);
        mChartText2 = (TextView)v.findViewById(R.id.chart_y_2);
        mChartText3 = (TextView)v.findViewById(R.id.chart_y_3);
        mChartText4 = (TextView)v.findViewById(R.id.chart_y_4);
        mChartText5 = (TextView)v.findViewById(R.id.chart_y_5);

        // Y-axis labels are the max heart rate and 90, 80, 70 and 60 percent of it, truncated
        // toward zero; a max of 185 gives 185, 166, 148, 129 and 111.
        int mMaxHR = WorkoutUtil.getMaxHR(mContext);
        mChartText1.setText(Integer.toString(mMaxHR));
        mChartText2.setText(Integer.toString( (int)((double)mMaxHR*0.9) ));
        mChartText3.setText(Integer.toString( (int)((double)mMaxHR*0.8) ));
        mChartText4.setText(Integer.toString( (int)((double)mMaxHR*0.7) ));
        mChartText5.setText(Integer.toString( (int)((double)mMaxHR*0.6) ));

        mHRAnimView = (ImageView)v.findViewById(R.id.anim_heartrate);
        // The animation object is built once per fragment instance and reused.
        if(mHRAnim == null){
            mHRAnim = FitnessAnimContainer.getInstance().createSplashAnim(mHRAnimView);
        }

        mHRDisplayBody = (LinearLayout)v.findViewById(R.id.hr_display_body);
        mHRTimeText = (TextView)v.findViewById(R.id.hr_time);
        mHRAvgBpmText = (TextView)v.findViewById(R.id.bpm_value);
    }

    /**
     * Shows the retry panel when none of the three device types is connected, and otherwise shows
     * the monitor body. The second condition is the exact negation of the first, so exactly one
     * branch always runs.
     */
    private void initMenuOpen() {
        if (!MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)
                && !MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_ZEPHYR)
                && !MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_POLAR)) {
            mHrmConnectRetry.setVisibility(View.VISIBLE);
            mHrmMonitorBody.setVisibility(View.GONE);

        } else if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)
                || MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_ZEPHYR)
                || MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_POLAR)) {
            mHrmConnectRetry.setVisibility(View.GONE);
            mHrmMonitorBody.setVisibility(View.VISIBLE);
        }
    }

    private void startHeartRateAnim(){
        mHRAnimView.setVisibility(View.VISIBLE);
        if(!mHRAnim.isRunning()){
            mHRAnim.start();
        }
    }

    private void stopHeartRateAnim(){
        mHRAnimView.setVisibility(View.INVISIBLE);
        mHRAnim.stop();
    }

    /**
     * mContext is read here, before the view is created, because initView and initMenuOpen use it.
     */
    @Override
    public void onAttach(Activity activity) {
        mContext = getActivity();
        super.onAttach(activity);
    }

    /**
     * State 1 restarts zone timing, and isHRStart stays false until the next doSyncHRTab. State 2
     * stops and resets everything on screen. State 3 only pauses the ticks and state 4 resumes
     * them. The new state is stored at the end, so sendHRListCmd in this switch still checks the
     * previous value.
     */
    @Override
    public void doWorkoutStateSet(int workoutState){
        switch (workoutState) {
        case 1:
            checkHRAnimStart();
            isHRStart = false;
            startTimerTask();
            sendHRListCmd();
            break;
        case 2:
            stopHeartRateAnim();
            sendHRListCmd();
            stopTimerTask();
            mHRAvgBpmText.setText(R.string.workout_hr_zone0);
            // stopTimerTask has already zeroed the count if a task was running; this also covers
            // the case where none was running.
            mCurrentCountTime = 0;
            mHRTimeText.setText(Util.getTimeforSec(mCurrentCountTime));
            isHRStart = false;
            break;
        case 3:
            isPause = true;
            break;
        case 4:
            if(isPause){isPause = false;}
            sendHRListCmd();
            break;
            default:
            break;
        }
        mWorkoutStatus = workoutState;
    }

    /**
     * Closes the current segment by appending its seconds to the current zone's list and redrawing
     * only that row. A zero count or a zone of -1 adds nothing.
     */
    private void stopHRListing() {
        LLog.d(TAG,Integer.toString(mCurrentHRZone) + " : " + Integer.toString(mCurrentCountTime));
        if(mCurrentCountTime > 0 && mCurrentHRZone != -1){
            mHRZoneData.get(mCurrentHRZone).add(mCurrentCountTime);
            drawHRZoneList(mCurrentHRZone);
        }
    }

    /**
     * Does nothing while the stored status is 0. The earphone request is preferred over the
     * heart-rate device, and the reply comes back through onRequestHandled because this fragment
     * is passed as the listener.
     */
    private void sendHRListCmd() {
        if (mWorkoutStatus != 0) {
            if (((MinervaActivity) getActivity()).isEarphoneConnect()) {
                getMinervaService((Activity) mContext).requestDevCommand(this,
                        ReqType.DEV_MERCURY_WORKOUT_GET_HRDATA);
            } else if (((MinervaActivity) getActivity()).isHrmConnect()) {
                getMinervaService((Activity) mContext).requestDevCommand(this,
                        ReqType.DEV_HRDEVICE_WORKOUT_GET_HRDATA);
            }
        }
    }

    @Override
    public void onResume() {
        // In both branches the list is requested again, so the rows pick up segments recorded
        // while the fragment was not shown.
        if(WorkoutUtil.isWorkoutIng(getActivity())){
            checkHRAnimStart();
            sendHRListCmd();
            doSyncHRTab();
        }else{
            sendHRListCmd();
        }
        super.onResume();
    }

    @Override
    public void onReceiveDevEventData(Intent intent) {
    }

    @Override
    public void onRequestHandled(int appID, int reqID, CallbackParcel parcel) {
        // Both device request types deliver the same "hrlist" payload and are handled the same
        // way.
        switch (ReqType.getReqType(parcel.reqType)) {
        case ReqType.DEV_HRDEVICE_WORKOUT_GET_HRDATA:
        case ReqType.DEV_MERCURY_WORKOUT_GET_HRDATA:
            if (parcel.success && parcel.intent != null) {
                int workoutStatus = WorkoutUtil.getWorkoutStatus(mContext);
                // The workout status is read again so that a reply arriving after the status
                // becomes 0 is dropped.
                if (workoutStatus != 0) {
                    // Replaces the whole list instead of merging it. The payload must hold one
                    // inner list per zone, because drawHRZoneList reads indexes 0 to 4.
                    mHRZoneData = (ArrayList<ArrayList<Integer>>)parcel.intent.getSerializableExtra("hrlist");
                    drawHRZoneList();
                    mHRDisplayBody.setBackgroundResource(getDurationTimeBackgroundRes(mCurrentHRZone));
                    mGraphFrame.invalidate();
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void doInitData() {
        for(int index=0; index<MAX_HRZONE_NUM; index++){
            mHRZoneData.get(index).clear();
        }
        drawHRZoneList();
    }

    /**
     * Pulled on each heart-rate update. A positive average makes sure the timer is running and
     * shows the bpm. A zone change restarts the count at 0 and asks for fresh lists so the
     * finished segment appears. In the same zone before the first sync, the count is seeded from
     * WorkoutGetData's zone time. A zero average resets the display and stops the timer, while a
     * negative one changes nothing.
     */
    @Override
    public void doSyncHRTab() {
        int avgbpm = mWorkoutGetData.getAvgBpm();
        if(avgbpm > 0){
            if(!isTimerStarted()){
                startTimerTask();
            }
            mHRAvgBpmText.setText(Integer.toString(avgbpm));
            int bpmZone = WorkoutUtil.getHRZone(mContext,avgbpm);
            if(mCurrentHRZone != bpmZone){
                LLog.d(TAG,"HRZone changed = " + Integer.toString(bpmZone));
                mCurrentCountTime = 0;
                sendHRListCmd();
                mHRTimeText.setText(Util.getTimeforSec(mCurrentCountTime));
            }else{
                if(!isHRStart){
                    mCurrentCountTime = mWorkoutGetData.getZoneTime();
                    mHRTimeText.setText(Util.getTimeforSec(mCurrentCountTime));
                }
            }
            // The zone is updated only after the comparison above, so a change is detected against
            // the previous zone.
            mCurrentHRZone = bpmZone;
            mHRDisplayBody.setBackgroundResource(getDurationTimeBackgroundRes(mCurrentHRZone));

            // After the first positive sample, ticks advance the count and later syncs in the same
            // zone no longer overwrite it.
            if(!isHRStart){
                isHRStart = true;
            }
        }
        if(avgbpm == 0){
            mHRAvgBpmText.setText(R.string.workout_hr_zone0);
            mCurrentCountTime = 0;
            mHRTimeText.setText(Util.getTimeforSec(mCurrentCountTime));
            stopTimerTask();
        }
    }

    @Override
    public void doCheckDevConnStatus(boolean isBand, boolean isEarphone, boolean isHeartRate) {
        // A visibility of 0 is View.VISIBLE. When both heart-rate sources drop while the monitor
        // is visible, an active workout's animation, lists and count are cleared before the panels
        // are switched to the retry view.
        if(!isEarphone && !isHeartRate && mHrmMonitorBody.getVisibility() == 0){
            if(WorkoutUtil.isWorkoutIng(getActivity())){
                stopHeartRateAnim();
                doInitData();
                stopTimerTask();
                mHRAvgBpmText.setText(R.string.workout_hr_zone0);
                mCurrentCountTime = 0;
                mHRTimeText.setText(Util.getTimeforSec(mCurrentCountTime));
            }
            initMenuOpen();
            mHrmConnectRetry.invalidate();
        }else if((isEarphone || isHeartRate) && mHrmConnectRetry.getVisibility() == 0){
            initMenuOpen();
            mHrmMonitorBody.invalidate();
        }
    }
}
