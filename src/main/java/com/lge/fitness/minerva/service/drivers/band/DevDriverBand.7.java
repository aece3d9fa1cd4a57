package com.lge.fitness.minerva.service.drivers.band;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import com.lge.fitness.data.HeartRate;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.data.BandWillSaveWorkoutData;
import com.lge.fitness.minerva.data.BandWorkoutData;
import com.lge.fitness.minerva.data.BaseDevData;
import com.lge.fitness.minerva.service.devframework.DevDriver;
import com.lge.fitness.minerva.service.type.DevCmd;
import com.lge.fitness.server.HttpConnector;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.uhealth.jni.UHealthJNI;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DevDriverBand extends DevDriver implements ReceivedSmsCall.onReceivedHandlerListener, BandType, DevCmd {    
    private int mWorkoutState = 2;
    private int mHRZoneCountTime;
    private int mDiffHRCountTime;
    private int mCurHRZone;
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask;
    private int mCountTime;
    private double mDistance;
    private double mCal;
    private double mSpeed;
    private double mPace;
    private int mAvgBpm;
    private int mMaxBpm;
    private int mBpmZone;
    private int mPauseDur;
    private boolean mInEar;
    private boolean mNotAutoSync;
    private String mEndTime;
    private String mCesWorkoutId;
    private String mCesStartTime;
    private String mCesStopTime;
    private ArrayList<ArrayList<Integer>> mHRZoneData = null;
    private ArrayList<HeartRate> mHeartRateList;
    private BandWillSaveWorkoutData mWorkoutData;
    private UHealthJNI mJNI;
    private int mStopTime;
    CallSmsData mTempCallData;
    public class RetryCmd{
        public RetryCmd(int req, int retryCnt){
            this.req = req;
            this.retryCnt = retryCnt;
        }
        public int req;
        public int retryCnt;
    }
    private BandWorkoutData getAppIntent(int cmd, String param) {
        BandWorkoutData varValue = new BandWorkoutData();
        Intent crtIntent = new Intent();
        Bundle b = new Bundle();
        varValue.devName = getDevName();
        // A stop reports the stored stop time and ignores param. A state query made while the
        // state is 3 reports the pause duration instead of param.
        if(cmd == 260) {
            b.putString("workoutTime", String.valueOf(mStopTime));
            LLog.d("DevDriverBand","getAppIntent : DEV_CMD_BAND_WORKOUT_STOP : workoutTime = " +String.valueOf(mStopTime));
        } else {
            if(cmd == 295 && (mWorkoutState == 3)) {
                param = String.valueOf(mPauseDur);
                LLog.d("DevDriverBand","getAppIntent : DEV_CMD_BAND_WORKOUT_GET_STATE, WORKOUT_PAUSE : workoutTime = " +param);

            }
            b.putString("workoutTime", param);
        }
        // Commands other than these five get no callback intent. 259 to 262 set the state to 1 to
        // 4, and 295 only reads it.
        switch (cmd) {
            case 259 :
                setWorkoutState(1);
                crtIntent.putExtras(b);
                varValue.setCallbackIntent(crtIntent);
                break;
            case 260 :
                setWorkoutState(2);       
                // The pause duration is cleared on stop so the next workout starts from zero.
                mPauseDur = 0;
                if(mWorkoutData != null) {
                    b.putString("workoutId", mWorkoutData.workoutId);
                } else {
                    b.putString("workoutId", "");
                }
                crtIntent.putExtras(b);
                varValue.setCallbackIntent(crtIntent);
                break;
            case 261 :
                setWorkoutState(3);
                crtIntent.putExtras(b);
                varValue.setCallbackIntent(crtIntent);
                break;
            case 262 :
                setWorkoutState(4);
                crtIntent.putExtras(b);
                varValue.setCallbackIntent(crtIntent);
                break;
            case 295 :
                b.putInt("workoutState", mWorkoutState);
                crtIntent.putExtras(b);
                varValue.setCallbackIntent(crtIntent);
                break;
        }
        return varValue;
    }
   @Override
    public int onReceivedHandler(final CallSmsData data) {
       LLog.i("BAND", "onReceivedHandler() reportType::" + data.getReportType());
        onSendingReqData(297,data);
        return 0;
    }
   private void startTimerTask() {
       // Only one task runs at a time, so a repeated start does not double the ticks.
       if(mTimerTask == null) {
           mTimerTask = new TimerTask() {

               @Override
               public void run() {
                   // While the state is 3 the clock holds, so paused seconds are not counted.
                   if(mWorkoutState != 3) {
                       mCountTime++;
                       // Every tenth tick adds a sample of the current average bpm to
                       // mHeartRateList (at 10, 20, 30 seconds…). The list must be non-null before
                       // the timer starts.
                       if(mCountTime % 10 == 0) {
                           HeartRate heartRate = new HeartRate();
                           heartRate.setHeartRate(String.valueOf(mAvgBpm));
                           heartRate.setHeartRateTime(String.valueOf(mCountTime));
                           mHeartRateList.add(heartRate);
                       }
                       if(WorkoutUtil.isAlarmSpeak(mContext, mDevMgrInst, mCountTime, mDistance, mCal)) {
                           mDevMgrInst.getSvcInst().speak(WorkoutUtil.speak(mContext.getApplicationContext(), mCountTime, mDistance, mCal, mPace, mSpeed, mAvgBpm), 0);
                       }
                   }
               }
           };
           // The first tick comes after one second, then one tick per second.
           mTimer.schedule(mTimerTask, 1000L, 1000L);
       }

   }

   private void stopTimerTask() {
       if(mTimerTask != null) {
           mTimerTask.cancel();
           mTimerTask = null;
           // The count resets only if a task was running. The Timer itself stays alive so it can
           // be scheduled again.
           mCountTime = 0;
       }
   }

   private int getSyncCountTime(int reportStatus, String workoutTime) {
       // reportStatus 1: workoutTime is the start time
       // reportStatus 2: workoutTime is the elapsed count time
       int countTime = 0;

       if (reportStatus == 1) {
           String curWorkoutTime = Util.getGMT0Date();
           long nWorkoutTime = Util.getLongSecforTimeString(workoutTime);
           long nCurWorkoutTime = Util.getLongSecforTimeString(curWorkoutTime);
           // If the start was 10:00:00 and it is now 10:05:30, the count is 330 seconds. A start
           // in the future is clamped to 0.
           countTime = (int) (nCurWorkoutTime - nWorkoutTime);
           if (countTime < 0)
               countTime = 0;
       } else if (reportStatus == 2) {
           // This throws NumberFormatException if workoutTime is not a whole number. Any other
           // status returns 0.
           countTime = Integer.valueOf(workoutTime);
       }
       return countTime;
   }

   private BaseDevData getHRDataIntent() {
       BandWorkoutData varValue = new BandWorkoutData();
       Intent crtIntent = new Intent();
       varValue.devName = getDevName();
       crtIntent.putExtra("count", mHRZoneCountTime);
       crtIntent.putExtra("hrlist", mHRZoneData);
       varValue.setCallbackIntent(crtIntent);
       return varValue;
   }

   private void initData() {
       // mHRZoneData must already hold at least five lists, or this fails.
       for(int i = 0; i < 5; i++) {
           mHRZoneData.get(i).clear();
       }
       mHRZoneCountTime = 0;
       mDiffHRCountTime = 0;
       mCurHRZone = -1;
       mAvgBpm = 0;
       mMaxBpm = 0;
       mBpmZone = 2;
       mInEar = false;
       mEndTime = "";
       mStopTime = 0;
       if (FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {
           mCesStartTime = "";
           mCesStopTime = "";
           mCesWorkoutId = Util.getWorkoutId(mContext);
           Cursor infoCursor = mContext.getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
           String memberID = "";
           if (infoCursor != null){
               // Only the first row is read. With no rows or no cursor, the user number is set to
               // "".
               if(infoCursor.moveToFirst())
                   memberID = (infoCursor.getString(infoCursor.getColumnIndexOrThrow("member_Id")));
               infoCursor.close();
           }
           HttpConnector.getInstance(mContext).setUserNo(memberID);
       }
   }
   private int getPauseTime(String startTime, String endTime) {
       long nStartTime = 0, nEndTime = 0;
       // An empty time counts as 0. If only the start is empty, the result is the end's full
       // seconds value, not a duration.
       if(!startTime.equals("")) {
           nStartTime = Util.getLongSecforTimeString(startTime);
       }

       if(!endTime.equals("")) {
           nEndTime = Util.getLongSecforTimeString(endTime);
       }
       return (int) (nEndTime - nStartTime);
   }
   @Override
   public void onRequestCallback(int reqType, boolean result, int response) {
       LLog.d("BAND","onRequestCallback() cmdType ["+reqType + "]success ["+result +"]statusCode["+response+"]");
       if (reqType == 291) {
           LLog.i("DevDriverBand", "onRequestCallback() ::DEV_CMD_BAND_AUTO_SYNC success? " + result);

           if (!result) {
               // The next block still runs after these branches, so the sync status is also
               // updated on each of these failures.
               if(response == 115)
               {
                   mNotAutoSync = true;
                   procRequest(22);
               }
               else if(response == 1025) {
                   // A 1025 response is retried after 6 seconds. A 103 response is retried after 1
                   // second, once the status has been cleared.
                   onSendingReq(291, 6000L);
               }
               else if(response == 103) {
                   if(MinervaUtils.isSync(mContext, 65536))
                       updateSyncStatus(65536, 0);
                   procRequest(22);
                   onSendingReq(291, 1000L);
               }
               if(MinervaUtils.isSync(mContext, 65536)) {
                   // Responses 113, 111 and 115 reset the status to 0. Every other failure marks
                   // it as 2.
                   if(response != 113 &&
                           response != 111 &&
                           response != 115) {
                       updateSyncStatus(65536, 2);
                   } else {
                       updateSyncStatus(65536, 0);
                   }
               }
           }
       } else if(reqType == 297){
           if(!result) {
               if(response == 103) {

                   int st = mJNI.ResetDefenseLogic();

                   LLog.e("BAND", "==============================================");
                   LLog.e("BAND", "DEV_CMD_BAND_LINK  ResetDefenseLogic"  + st);
                   LLog.e("BAND", "==============================================");

                   // The send-error flag allows only one resend per call record. Clearing the
                   // field after the resend stops any further retry.
                   if(mTempCallData != null && !mTempCallData.getSendError()) {
                       mTempCallData.setSendError(true);
                       onSendingReqData(297, mTempCallData);
                       mTempCallData = null;
                   }
               }
           }


       }
   }
}
