package com.lge.fitness.minerva.service.drivers.band;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.data.BandBatteryData;
import com.lge.fitness.minerva.data.BandWorkoutData;
import com.lge.fitness.minerva.data.BaseDevData;
import com.lge.fitness.minerva.service.devframework.DevDbHelper;
import com.lge.fitness.minerva.service.devframework.DevDriver;
import com.lge.fitness.minerva.service.type.DevCmd;
import com.lge.fitness.server.FitnessConnection;
import com.lge.fitness.server.sync.SyncManager;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.uhealth.UHealthAction;
import com.lge.uhealth.bluetooth.ble.otau.BTOTAUpdate;
import com.lge.uhealth.jni.UHealthJNI;
import java.util.ArrayList;

/**
 * Band driver. It turns Bluetooth adapter and uhealth stack broadcasts into driver requests,
 * result data for the framework, and app broadcasts.
 */
public class DevDriverBand extends DevDriver implements ReceivedSmsCall.onReceivedHandlerListener, BandType, DevCmd {

	private ArrayList<CallSmsData> mArrayCallSmsData;
	private int mAvgBpm;
	private int mBpmZone;
	private double mCal;
	private String mCesStartTime;
	private String mCesStopTime;
	private String mCesWorkoutId;
	private int mCountTime;
	private int mDiffHRCountTime;
	private double mDistance;
	private int mHRZoneCountTime;
	private boolean mInEar;
	private int mMaxBpm;
	private double mPace;
	private int mPauseDur;
	private double mSpeed;
	private boolean mUpdateHrm;
	private boolean mbBtTimeout;
	private boolean mbWaitingAck;
	private String workoutTime;
	/**
	 * Set to 1 when registration succeeds during pairing and to -1 when it fails. It is reset to 0
	 * by the disconnect handler.
	 */
	private int registerStatus = 0;
	private int mDiscoverStatus = 0;
	/**
	 * Starts at 2. Heart-rate samples are handled only while this is 1 or 4, and a disconnect
	 * returns it to 2.
	 */
	private int mWorkoutState = 2;
	private int mFwpageTotal = 0;
	/**
	 * Checked by EV_AUTH before starting upgrade 294. When null, the band is answered with 3001
	 * and sync continues.
	 */
	byte[] buffer = null;
	private boolean btDataRCVFail = false;
	private int mCurHRZone;

	/**
	 * Must be filled with one list per heart-rate zone before the zone-time bookkeeping runs.
	 */
	private ArrayList<ArrayList<Integer>> mHRZoneData = null;
    
    private boolean uhcpInit = false;
    UHealthWraper uHealthWraper;
    private UHealthJNI mJNI;
    public AudioManager mAudioManager; 
     
	private int syncType; 
	private String mWorkoutStartTime;
    
    // OTA 
    private BTOTAUpdate mBTOTAUpdate = null;
    
    private Handler mDelayHandler ;
    
    private boolean mNotAutoSync;
    
    private String mEndTime;
    
    /////////////////////////////////////////////////////////////////////
	// Callback
	/////////////////////////////////////////////////////////////////////
    public void onReceiveDevEventData(Intent intent) {
    	Bundle bundle = intent.getExtras();
    	int res = -1;

		LLog.i("BAND","==============================================");
		LLog.i("BAND","# Band Driver Receive      = " + intent.getAction());
		LLog.i("BAND","==============================================");
        
    	// Adapter changes are handled only while preference 31 is 0. The state extras use the
    	// BluetoothAdapter values: 12 is STATE_ON and 10 is STATE_OFF.
    	if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED") 
    		&& UserSharedPref.getInt(mContext.getApplicationContext(), 31) == 0) {

    		if(intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1) == 12){
    			LLog.e("BAND","BluetoothAdapter.STATE_ON");
    			if(!uhcpInit){
        			procRequest(0);
        			procRequest(2);
    			}
    			setResultData(new BaseDevData(102));
    			deleteAllQueue();
    			
    			// A reconnect with 291 is scheduled 3 s after the adapter turns on. The exception
    			// is a pending firmware update whose state is not Update.
    			if(FirmwareVerMgr.getInstance().isUpdate()){
	    			if(FirmwareVerMgr.getInstance().getUpdateState() == FirmwareVerMgr.UpdateState.Update){
	    				onSendingReq(291, 3000L);
	    			}
    			}else{
    				onSendingReq(291, 3000L);
    			}

    		}else if(intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1) == 10){
    			LLog.e("BAND","BluetoothAdapter.STATE_OFF");
    			// When the adapter turns off, any wait for a firmware ack is abandoned and pending
    			// post-delay messages are cancelled.
    			mbWaitingAck = false;
    			LLog.e("BAND","mbWaitingAck" + mbWaitingAck);
    			mPostDelayHandler.removeMessages(0);
       			setResultData(new BaseDevData(114));
    			deleteAllQueue();
    		}
    		// For every adapter state, polling stops, a pending discovery timeout (112) is dropped
    		// and the discover status is reset.
    		setPolling(false);
    		mDelayHandler.removeMessages(112);
    		mDiscoverStatus = 0;
    		
    	} else if(intent.getAction().equals("android.intent.action.ACTION_COM_HEART_RATE")){
    		// for ble hrm polling data
    		LLog.d("[hrm]","DevDriverBand : ACTION_COM_HEART_RATE");
        	if( mWorkoutState == 1 
    			|| mWorkoutState == 4) {
        		int avgbpm = intent.getIntExtra("avgbpm", 0);
        		boolean inEar = intent.getBooleanExtra("inEar", false);
        		LLog.d("[hrm]","DevDriverBand : ACTION_COM_HEART_RATE : avgbpm " + avgbpm + ", inEar " + inEar);
        		// Zone-time bookkeeping happens only on the not-connected branch. The connected
        		// branch updates only the average, maximum, ear state and zone.
        		if(MinervaUtils.isConnect(mContext, 131072)){
        			// inEar check
        			if(avgbpm > 0 && avgbpm != mAvgBpm || inEar != mInEar){
        				LLog.d("[hrm]","DevDriverBand : mUpdateHrm true");
        				mUpdateHrm = true;
            			int bpmZone = WorkoutUtil.getHRZone(mContext.getApplicationContext(), avgbpm);
            			LLog.d("[hrm]","DevDriverBand : ACTION_COM_HEART_RATE : bpmZone " + bpmZone);
            			mInEar = inEar; 
            			mAvgBpm = avgbpm;
            			if(mAvgBpm > mMaxBpm){
            				mMaxBpm = mAvgBpm;
            			}
            			// The zone sent to listeners is shifted: -1 (no zone) maps to 2, and zone
            			// n maps to n + 3, so zone 0 gives 3 and zone 2 gives 5. A band out of the
            			// ear always reports 2.
            			if(bpmZone == -1){
            				bpmZone = 2;
            			}else{
            				bpmZone += 3;
            			}
            			LLog.d("[hrm]","DevDriverBand : ACTION_COM_HEART_RATE : bpmZone " + bpmZone);
            			if(!inEar){
            				bpmZone = 2;
            			}
            			mBpmZone = bpmZone;
            			
            		}
            		LLog.d("[hrm]","DevDriverBand : ACTION_COM_HEART_RATE : mAvgBpm " + mAvgBpm + ", mInEar " + mInEar + ", mBpmZone " + mBpmZone);
        		}else if(avgbpm > 0){
    				LLog.d("[hrm]","DevDriverBand : mUpdateHrm true");
    				mUpdateHrm = true;
        			mAvgBpm = avgbpm;
        			if(mAvgBpm > mMaxBpm){
        				mMaxBpm = mAvgBpm;
        			}
        			int bpmZone = WorkoutUtil.getHRZone(mContext.getApplicationContext(), avgbpm);
        			int tempHRZone = bpmZone;
        			// Zone time is counted in ticks of mCountTime. While the zone is unchanged,
        			// the ticks since the last sample are added. For example, mDiffHRCountTime 10
        			// and mCountTime 25 add 15. A zone of -1 adds nothing.
        			if(mCurHRZone == bpmZone){
        				if(tempHRZone != -1){
        					mHRZoneCountTime = (mHRZoneCountTime + (mCountTime - mDiffHRCountTime));
        					mDiffHRCountTime = mCountTime;
        				}
        			}else{
    					// When the zone changes, the finished run is appended to the list of the
    					// old zone, and counting restarts from the current tick. mHRZoneData must
    					// already hold a list for every zone index getHRZone returns, or this add
    					// throws.
    					if(mHRZoneCountTime > 0 && mCurHRZone != -1){
    						mHRZoneData.get(mCurHRZone).add(mHRZoneCountTime);
    					}
        				mHRZoneCountTime = 0;
        				mCurHRZone = tempHRZone;	
        				mDiffHRCountTime = mCountTime;
        				
        			}
        			if(bpmZone == -1){
        				bpmZone = 2;
        			}else{
        				bpmZone += 3;
        			}
        			mBpmZone = bpmZone;
        		}else{
        			// A non-positive reading with no connection clears the average and forces zone
        			// 2. mMaxBpm is kept.
        			mAvgBpm = avgbpm;
        			mBpmZone = 2;
        		}
        	}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_INIT")) {
    		UHealthAction.UHealthActionResInit res_init = (UHealthAction.UHealthActionResInit) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_INIT");
    		
    		LLog.i("DevDriverBand", "res: " + res_init.res);
		} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_DEINIT")) {
    		UHealthAction.UHealthActionResDeinit res_deinit = (UHealthAction.UHealthActionResDeinit) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_DEINIT");
    		
    		LLog.i("DevDriverBand", "res: " + res_deinit.res);
		} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_ENABLE_TRP")) {
    		UHealthAction.UHealthActionResEnableTrp res_enb = (UHealthAction.UHealthActionResEnableTrp) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_ENABLE_TRP");
    		
    		LLog.i("DevDriverBand", "res: " + res_enb.res + ", trp: " + res_enb.trp + ", prot: " + res_enb.prot);

    		// An already registered band reports 1012 instead of requesting registration again.
    		if(MinervaUtils.isRegisterDev(65536, mContext)){
        		setResultData(new BaseDevData(1012));
    		}else{
        		procRequest(12);
    		}
		} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_DISABLE_TRP")) {
    		UHealthAction.UHealthActionResDisableTrp res_disb = (UHealthAction.UHealthActionResDisableTrp) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_DISABLE_TRP");
    		
    		LLog.i("DevDriverBand", "res: " + res_disb.res + ", trp: " + res_disb.trp);
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV")) {
    		UHealthAction.UHealthActionResDiscoverDev res_dev = (UHealthAction.UHealthActionResDiscoverDev) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV");
        	LLog.e("DevDriverBand","onReceiveDevEventData"+res_dev.name);
    		LLog.i("DevDriverBand", "res: " + res_dev.res + ", trp: " + res_dev.trp);
    		LLog.i("DevDriverBand", "dev: " + res_dev.name + "(" + res_dev.addr + ")" + "mDevAddr:" + mDevAddr);
    		LLog.i("DevDriverBand", "uuid: " + res_dev.uuid);
    		LLog.i("BAND","ACTION_RES_DISCOVER_DEV :: getCurrentCmd" + Integer.toHexString(getCurrentCmd()));
    		// Pairing accepts only the address being registered, and sync accepts only the stored
    		// address. Other commands accept any device. With no match, res stays -1 and is logged
    		// as such. res_dev.addr must be non-null.
    		if(isPairingCmd() ) {//register flow 
    			if (res_dev.addr.equals(mDevRegAddr)) {
    				mDiscoverStatus = 0;
    				mDelayHandler.removeMessages(112);
    				res = procRequest(7);
    			}
			} else if (isSyncCmd()) {
    			if (res_dev.addr.equals(mDevAddr)) {
    				mDiscoverStatus = 0;
    				mDelayHandler.removeMessages(112);    				
    				LLog.e("BAND","address is matched  !");
    				res = procRequest(7);
    			}
			} else {
				res = procRequest(7);
			}

    		printResLog(res);
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV_STOP")) {
    		UHealthAction.UHealthActionResDiscoverDevStop res_stop = (UHealthAction.UHealthActionResDiscoverDevStop) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV_STOP");
    		
    		LLog.i("DevDriverBand", "res: " + res_stop.res + ", trp: " + res_stop.trp);
    		LLog.w("BAND","getCurrentCmd" + Integer.toHexString(getCurrentCmd()));
    		// mDiscoverStatus is only ever set to 0 in this class. Any other value reports 111
    		// instead of continuing.
    		if(mDiscoverStatus == 0){
	    		if(isSync(getCurrentCmd())){
	    			setTimeoutReset();
	    			// The timeout is reset before requests 23 and 21 are queued, so the sync is
	    			// not timed out between them.
	    			procRequest(23);
	    			procRequest(21);
	    		}else if(isPairingCmd()){
	    			procRequest(8);
	    		}
    		}else{
    			setResultData(new BaseDevData(111));
    		}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_REGISTER_DEV")) {
    		UHealthAction.UHealthActionResRegisterDev res_reg = (UHealthAction.UHealthActionResRegisterDev) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_REGISTER_DEV");
    		
    		printResLog(res_reg.res);
    		// A successful register response counts only during pairing. Anything else marks the
    		// registration as failed.
    		if (res_reg.res == 0 && isPairingCmd()) {
    			registerStatus = 1;
    		} else {
    			registerStatus = -1;
    		}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV")) {
    		UHealthAction.UHealthActionEvSyncDev ev_sync = (UHealthAction.UHealthActionEvSyncDev) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV");
    		printResLog(ev_sync.res);

    		LLog.i("DevDriverBand", "res: " + ev_sync.res);
    		LLog.i("DevDriverBand", "dev_name: " + ev_sync.dev.name);
    		LLog.i("DevDriverBand", "dev_uuid: " + ev_sync.dev.uuid);
    		LLog.i("DevDriverBand", "dev_addr: " + ev_sync.dev.addr);
    		LLog.i("DevDriverBand", "dev_mod: " + ev_sync.dev.mod + ", dev_sys: " + ev_sync.dev.sys + ", dev_srl : " + ev_sync.dev.srl);
    		LLog.i("DevDriverBand", "dev_id: " + ev_sync.dev.id + ", dev_sync: " + ev_sync.dev.sync +  ", dev_trp: " + ev_sync.dev.trp + ", dev_prot: " + ev_sync.dev.prot);
    		LLog.i("DevDriverBand", "dev_sec: " + ev_sync.dev.sec + ", dev_reg: " + ev_sync.dev.reg + ", dev_spec: " + ev_sync.dev.spec);
    		// Every sync event clears an earlier OTA failure flag, so a later disconnect is
    		// handled normally.
    		btDataRCVFail = false;
    		if(isSync(getCurrentCmd())){
	    		// A failed sync issues request 4. A successful one marks sync status 1 for the
	    		// band.
	    		if (ev_sync.res != 0) {
	    			procRequest(4);
	    		} else {
	    			LLog.i("DevDriverBand", "ACTION_EV_SYNC_DEV :: display sync popup");
					updateSyncStatus(65536, 1);
	    		}
    		}
    		

    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV_STOP")) {
    		UHealthAction.UHealthActionEvSyncDevStop ev_stop = (UHealthAction.UHealthActionEvSyncDevStop) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV_STOP");
    		
    		LLog.i("DevDriverBand", "res: " + ev_stop.res );    		
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_SET_PROFILE_INFO")) {    		
    		UHealthAction.UHealthActionResSetPsnLifegramInfo ev_p = (UHealthAction.UHealthActionResSetPsnLifegramInfo) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_SET_PROFILE_INFO");

    		LLog.i("DevDriverBand", "res " + ev_p.res);
    		
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_CONNECT_DEV")) {
    		UHealthAction.UHealthActionEvConnectDev ev_con = (UHealthAction.UHealthActionEvConnectDev) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_CONNECT_DEV");
    		
    		printResLog(ev_con.res);
			if (ev_con.res == 0 ){			
				if(isSyncCmd()){
					LLog.i("BAND","timeout set");
					// During a sync, message 114 fires 3 s after connect unless EV_AUTH (454) or
					// the OTA-failure path (329) removes it first.
					mDelayHandler.sendEmptyMessageDelayed(114, 3000L);
				}
			}

			LLog.i("DevDriverBand", "dev_id: " + ev_con.id + ", dev_name: " + ev_con.name + "(" + ev_con.addr + ")");
			LLog.i("DevDriverBand", "dev_uuid: " + ev_con.uuid);

			if (ev_con.id == 0) {
				LLog.i("DevDriverBand", "unregistered device");
			}

    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_DISCONNECT_DEV")) {
    		UHealthAction.UHealthActionEvDisconnectDev ev_dis = (UHealthAction.UHealthActionEvDisconnectDev) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_DISCONNECT_DEV");

    		LLog.e("BAND", "disconnect getCurrentCmd ::::::" + Integer.toHexString(getCurrentCmd()));

    		LLog.i("DevDriverBand", "dev_id: " + ev_dis.id + ", dev_name: " + ev_dis.name + "(" + ev_dis.addr + ")");
    		LLog.i("DevDriverBand", "dev_uuid: " + ev_dis.uuid);

    		updateConnectStatus(65536, 0);

    		// Preference 0x3b is set at 401 when a Bluetooth OTA starts. It is cleared here and at
    		// 1074. A disconnect that arrives while it is set returns with 1028 only when
    		// mbBtTimeout is also set. Otherwise normal handling continues.
    		if (UserSharedPref.getBooleanDefaultFalse(mContext, 0x3b)) {    			
	    		UserSharedPref.setBoolean(mContext, 0x3b, false);
	    		if(mbBtTimeout){
	    			mbBtTimeout = false;
	    			setResultData(new BaseDevData(1028));
	    			return;
	    		}
    		}
    		
    		// A failed Bluetooth OTA sets btDataRCVFail at 1088. If the band then drops during
    		// command 264 with syncType 3, the flag is consumed here, the pending message 114 is
    		// cancelled, and request 4 is issued instead of the normal disconnect handling.
    		if(btDataRCVFail && getCurrentCmd()== 264 && syncType==3){
    			
    			btDataRCVFail = false;
    			mDelayHandler.removeMessages(114);
    			procRequest(4);
    			
    		}else if( syncType!=3 && !mNotAutoSync ){
	    		// A disconnect ends a running workout: the state returns to 2, and the timer and
	    		// polling stop.
	    		if(mWorkoutState == 1 || mWorkoutState == 4){
	    			mWorkoutState = 2;
	    			stopTimerTask();
					setPolling(false);
	    		}
	    		
	    		if(getCurrentCmd() == 304) {
	    			setResultData(new BaseDevData(101));
	    			updateSyncStatus(65536, 0);
	    		}else if (isUpdateCmd()) {
	    			updateSyncStatus(65536, 0);
	    	    		if (FirmwareVerMgr.getInstance().isUpgrading(0)) {
	    					if (FirmwareVerMgr.getInstance().isUpdateComplete(0)){	
	    						setResultData(new BaseDevData(101));
	    						onSendingReq(291, 20000L);
	    					}else{
	    						setResultData(new BaseDevData(102));
	    						Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
	    						retIntent.putExtra("firmware_status", 3);
	    						mContext.sendBroadcast(retIntent);

	    					}
	    				}
	    				if (FirmwareVerMgr.getInstance().isUpgrading(1)) {
	    					if (FirmwareVerMgr.getInstance().isUpdateComplete(1)){	
	    						setResultData(new BaseDevData(101));
	    						
	    						if(getCurrentCmd()==294){
		    						Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
		    						retIntent.putExtra("firmware_status", 2);
		    						mContext.sendBroadcast(retIntent);    						
	    						}
	    							    						
	    						onSendingReq(291, 60000L);
	    					}else{
	    						setResultData(new BaseDevData(102));
	    						Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
	    						retIntent.putExtra("firmware_status", 3);
	    						mContext.sendBroadcast(retIntent);
	    					}
	    				}
	    				if (FirmwareVerMgr.getInstance().isUpgrading(3)) {
	    					if (FirmwareVerMgr.getInstance().isUpdateComplete(3)){	
	    						setResultData(new BaseDevData(101));
	    						
	    						if(getCurrentCmd()==294){
		    						Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
		    						retIntent.putExtra("firmware_status", 2);
		    						mContext.sendBroadcast(retIntent);    						
	    						}
	    						
	    						onSendingReq(291, 20000L);
	    					}else{
	    						setResultData(new BaseDevData(102));
	    						Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
	    						retIntent.putExtra("firmware_status", 3);
	    						mContext.sendBroadcast(retIntent);
	    					}
	    				}
	    		} else if(getCurrentCmd() == 310) { 
	    			LLog.i("DevDriverBand", "DEV_CMD_BAND_FIRMWARE_UPGRADE_BT ->disconnectted -> jump to OTAU Routine");
	    			setResultData(new BaseDevData(101));
					updateConnectStatus(65536, 0);
	    			byte[] upgradeBuf = getBTData();
	    			if (upgradeBuf != null) {
	    				procRequest(3);
	    				btDataRCVFail = false;
	    				mBTOTAUpdate = new BTOTAUpdate(mContext, mDevName, mDevAddr, upgradeBuf);
	    				UserSharedPref.setBoolean(mContext, 0x3b, true);
	    			}
	    		}else if(getCurrentCmd()==290){
	        		setResultData(new BaseDevData(101));
	    		}else if(getCurrentCmd()==258){
	        		setResultData(new BaseDevData(101));
					updateConnectStatus(65536, 0);
				}else if(isPairingCmd()){
	    			// registerStatus was set by RES_REGISTER_DEV. Here 1 stores mDevRegAddr as the
	    			// device address and reports 101, -1 reports 1012, and 0 (no register
	    			// response) reports 1027. The status is reset to 0 afterwards for the next
	    			// pairing.
	    			if(registerStatus == 1 ){
	    				if(mDevRegAddr != null){
	    					mDevAddr = mDevRegAddr;
			    			DevDbHelper.getInstance(mContext).updateOpenDevData(mDevName, mDevAddr, 65536);						
							updateRegisterStatus(65536, 1); 	    				
	    				}
	    				setResultData(new BaseDevData(101));
	    			} else if (registerStatus==-1) {
	        			setResultData(new BaseDevData(1012));
	    			} else {
	    				setResultData(new BaseDevData(1027));
	    			}
	    			registerStatus = 0;
	    			
	    		}else{
    			
	       			// For any other command except 264, 291 and 258, the queue is cleared and 291
	       			// is retried after 3 s, but only when preference 0x1f is 0 and no registration
	       			// succeeded.
	       			if(getCurrentCmd()!=264 && getCurrentCmd()!=291 && getCurrentCmd()!=258 && registerStatus != 1){
       					if(UserSharedPref.getInt(mContext.getApplicationContext(), 0x1f) == 0){
	       					deleteAllQueue();
	       					onSendingReq(291, 3000L);
       					}
	       			}
	    			
	    			registerStatus = 0;
	    			
	    			if(getCurrentCmd() == 291){
		        		LLog.i("DevDriverBand", "UNKNOWN DISCONNECT");
		        		updateSyncStatus(65536, 0);
		        		setResultData(new BaseDevData(101));
		    				
		    			onSendingReq(291, 2000L);
		        	
	    			}else if(isSync(getCurrentCmd())){
	    				// 103 is reported only when the stored sync status of the band is 1.
	    				if (MinervaUtils.ststusSync(mContext, 65536) == 1) {
						setResultData(new BaseDevData(103));
				        }
	    			}
				}
    		}else{
    			mNotAutoSync = false;
    		}
    	}	
		else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_AUTH")) {
			UHealthAction.UHealthActionEvAuth ev_auth = (UHealthAction.UHealthActionEvAuth) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_AUTH");
			
			if(isSyncCmd())
				mDelayHandler.removeMessages(114);

			// fwVer must have at least four entries. The full version is stored in preference 0x2b
			// before the result code is inspected, so it is saved even on a wrong-ID result.
			FirmwareVerMgr.getInstance().setBandHexVerDevice(0, ev_auth.fwVer[0]);
            FirmwareVerMgr.getInstance().setBandHexVerDevice(1,ev_auth.fwVer[1]);
            FirmwareVerMgr.getInstance().setBandHexVerDevice(2,ev_auth.fwVer[2]);
            FirmwareVerMgr.getInstance().setBandHexVerDevice(3,ev_auth.fwVer[3]);
            
            UserSharedPref.setStringValue(mContext, 0x2b, FirmwareVerMgr.getInstance().getBandDeviceFullVersion());
            
            LLog.i("BAND", "bandVersion: " +  FirmwareVerMgr.getInstance().getBandDeviceFullVersion());
            LLog.i("BAND", "serverVersion: " +  FirmwareVerMgr.getInstance().getBandServerFullVersion());

            
			switch (ev_auth.res) {
			case 0:
			case 1:
			case 3:
				procSendResponse(3001);
                break;
			case 2:
				// Only the low 16 bits of fwVer[0] are compared.
				int lowBatt = ((ev_auth.fwVer[0] & 0x0000FFFF));
				
                // 0xAAAA marks a band with low battery
                if(lowBatt == 0XAAAA){
                	LLog.e("DevDriverBand", "ACTION_EV_AUTH :: enter Low Battery ~~ ");
                   if(FirmwareVerMgr.getInstance().isUpgradeMicom() && ( FirmwareVerMgr.getInstance().hasUpgradeVerType() != -1) ){
                	   LLog.e("DevDriverBand", "ACTION_EV_AUTH :: update Low Battery ~~ ");
                	   if(buffer!=null){			
                		   
                		   setResultData(new BaseDevData(113));
                		   onSendingReq(294);
            
                		   
                	   }else{
                		   LLog.e("DevDriverBand", "ACTION_EV_AUTH :: Low Battery buffer is null !!! ");
                		   procSendResponse(3001);
                		   FirmwareVerMgr.getInstance().setUpdate(false);
                	   }
                   }else{
                	   	FirmwareVerMgr.getInstance().setUpdate(false);
                	   	procSendResponse(3001);
   						LLog.i("DevDriverBand", "ACTION_EV_AUTH :: Low Battery  go sync");   						
                   }
                }else{
                   if(FirmwareVerMgr.getInstance().hasUpgradeVerType() != -1 ) {		
                	   // During command 264 no upgrade is started here. With syncType 3 the flag
                	   // is consumed (set to -1), so only the first such auth reports 113, or 1026
                	   // when buffer is null. Any other syncType waits for an ack and reports 113
                	   // with both version strings in the callback intent.
                	   if(getCurrentCmd()==264 ){
                		   if(syncType==3){
                			   syncType = -1;
                			   if(buffer!=null){
									setResultData(new BaseDevData(113));
									LLog.i("BAND","response RES_DEV_NEED_FIRMWARE");
									 
                			   }else{
                				   setResultData(new BaseDevData(1026));
                			   }
                			   					                			   
                		   }else{
                			   		mbWaitingAck = true;
                			   		LLog.e("BAND","mbWaitingAck" + mbWaitingAck) ;
           							BaseDevData frimData  = new BaseDevData(113);
	  		    					Intent retIntent = new Intent();
		  		    				Bundle b = new Bundle();
		  		    				b.putString("band_version", FirmwareVerMgr.getInstance().getBandDeviceFullVersion());
		  		    				b.putString("server_version", FirmwareVerMgr.getInstance().getBandServerFullVersion());
		  		    				retIntent.putExtras(b);
		  		    				frimData.setCallbackIntent(retIntent);
                		   			setResultData(frimData);	
                		   
                		   }
                	   }else{
                		   // Outside command 264 the upgrade starts (294) only when the image
                		   // buffer is loaded. Otherwise the band is answered with 3001 and the
                		   // update flag is cleared, so sync goes on.
                		   if(buffer!=null){					   
                			   setResultData(new BaseDevData(113));
                			   onSendingReq(294);
                		   }else{
                			   procSendResponse(3001);
                			   FirmwareVerMgr.getInstance().setUpdate(false);
                		   }
                	   }
                   }else{
                	   procSendResponse(3001);
                   }

                }
				break;
			case 4:
				LLog.d("DevDriverBand", "AUTH_EV_WRONG_ID----> getCurrentCmd() :" + Integer.toHexString(getCurrentCmd()));
				//Check Command and send pop up message
				if(isSyncCmd()){
					FirmwareVerMgr.getInstance().setUpdate(false);
					setResultData(new BaseDevData(115));
				}
				break;
			default:
				break;
			}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_MEASURE_LATEST") || intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM") ) {
    		// update workout data
    		UHealthAction.UHealthMeasure[] msr_dat = null;
    		int id = 0;
    		if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_MEASURE_LATEST")) {
        		UHealthAction.UHealthActionEvMeasureLatest msr = (UHealthAction.UHealthActionEvMeasureLatest) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_MEASURE_LATEST");
        		id = msr.id;
        		msr_dat = msr.msr;
        		LLog.i("DevDriverBand", "ACTION_EV_MEASURE_LATEST");
    		} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM")) {
        		UHealthAction.UHealthActionEvMeasureAccum msr = (UHealthAction.UHealthActionEvMeasureAccum) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM");
        		id = msr.id;
        		msr_dat = msr.msr;
        		LLog.i("DevDriverBand", "ACTION_EV_MEASURE_ACCUM");
        		if(isSync(getCurrentCmd())){
        				setTimeoutReset();
        		}
    		} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM_LAST")) {
        		UHealthAction.UHealthActionEvMeasureAccumLast msr = (UHealthAction.UHealthActionEvMeasureAccumLast) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM_LAST");
        		id = msr.id;
        		msr_dat = msr.msr;
        		LLog.i("DevDriverBand", "ACTION_EV_MEASURE_ACCUM_LAST");
    		}
    		
    		
			// The measurement is acknowledged with 3002 before any entry is parsed, so a parse
			// failure below still leaves it acknowledged.
			procSendResponse(3002);

    		LLog.i("DevDriverBand", "id: " + id + ", num: " + msr_dat.length);

    		for (int i = 0; i < msr_dat.length; i++) {
	    		LLog.i("DevDriverBand", "msr_type: " + msr_dat[i].msr_type + ", dat_type: " + msr_dat[i].dat_type + ", msr_time: " + msr_dat[i].time.year + "-" +
	    				msr_dat[i].time.mon + "-" + msr_dat[i].time.day + " " +
	    				msr_dat[i].time.hour + ":" + msr_dat[i].time.min + ":" + msr_dat[i].time.sec);

	    		LLog.i("DevDriverBand", "msr_dat[i].dat_type = " + msr_dat[i].dat_type);

	    		switch (msr_dat[i].dat_type) {
				case 8:
					UHealthWraper.UHealthWraperRequested msr_wraper_dat = uHealthWraper.procRequested(msr_dat[i].req.fieldId, msr_dat[i].req.requestedLen, msr_dat[i].req.requestedData);
					switch (msr_wraper_dat.fieldId) {
					case 1:
					case 2:
						LLog.i("DevDriverBand", "field Id: " + msr_wraper_dat.fieldId);
						LLog.i("DevDriverBand", "cal: " + msr_wraper_dat.cal + ", step: " + msr_wraper_dat.step + ", dist: " + msr_wraper_dat.dist + ", speed: " + msr_wraper_dat.speed + ", pace: " + msr_wraper_dat.pace + ", type count: " + msr_wraper_dat.ptn_block_cnt);
						for (int j = 0; j < msr_wraper_dat.ptn_block_cnt; j++) {
							LLog.i("DevDriverBand", "type[" + j + "]: " + msr_wraper_dat.ptn_block[j].ptn + ", dur[" + j + "]: " + msr_wraper_dat.ptn_block[j].dur);
							LLog.i("DevDriverBand", "cal[" + j + "]: " + msr_wraper_dat.ptn_block[j].cal + ", step[" + j + "]: " + msr_wraper_dat.ptn_block[j].step);
							LLog.i("DevDriverBand", "dist[" + j + "]: " + msr_wraper_dat.ptn_block[j].dist);
							LLog.i("DevDriverBand", "speed[" + j + "]: " + msr_wraper_dat.ptn_block[j].speed);
							LLog.i("DevDriverBand", "pace[" + j + "]: " + msr_wraper_dat.ptn_block[j].pace);
						}
						
						
	        			Intent retIntent = new Intent("android.intent.action.ACTION_COM_WORKOUT_DATA");
	        			Bundle b = new Bundle();
	        			
	        			// Raw values are scaled down: dist 250000 becomes 2.5, and cal 12345
	        			// becomes 12.345. speed and pace pass through unchanged.
	        			mDistance = msr_wraper_dat.dist / 100000D;
	        			mCal = msr_wraper_dat.cal / 1000D;
	        			mSpeed = msr_wraper_dat.speed;
	        			mPace = msr_wraper_dat.pace;
	        			
    					b.putDouble("dist", mDistance);
    					b.putDouble("cal", mCal);
    					b.putDouble("speed", mSpeed);
    					b.putDouble("pace", mPace);
    					// This is the running count of the current zone only. Completed runs are
    					// kept in mHRZoneData.
    					b.putInt("zone_count", (mHRZoneCountTime));
    					b.putInt("avgbpm", mAvgBpm);
    			        retIntent.putExtras(b);
	    				mContext.sendBroadcast(retIntent);					
	    				setResultData(new BaseDevData(101));
	    				
	    				// workout report for the CES server
	    				if(FsDebug.DEV_CES_CONECT_SERVER.isEnabled()){
		    				if(mCesStartTime !=null){
		    					BandWorkoutData workoutData = new BandWorkoutData();
		    					workoutData.workoutId = mCesWorkoutId;
		    					workoutData.deviceType = 1;
		    					// An empty start time is taken from this measurement's own
		    					// timestamp, and later measurements reuse it.
		    					if(mCesStartTime.equals("")){
		    						mCesStartTime = Util.getDate(msr_dat[i].time.year, msr_dat[i].time.mon,
		    								msr_dat[i].time.day, msr_dat[i].time.hour,
		    								msr_dat[i].time.min, msr_dat[i].time.sec);
		    					}	    					
		    					workoutData.startTime = mCesStartTime;
		    					long startTimeSec = Util.getLongSecforTimeString(mCesStartTime);
		    					// The stop time is the start plus dur treated as seconds. For
		    					// example, a start at 10:00:00 with dur 1800 gives 10:30:00.
		    					mCesStopTime = Util.getConvertSecondsToDate(startTimeSec + msr_wraper_dat.dur);
		    					
		    					workoutData.endTime = mCesStopTime;
		    					workoutData.duration = msr_wraper_dat.dur;
		    					workoutData.distance = mDistance;
		    					workoutData.step = msr_wraper_dat.step;
		    					// Multiplying by 1000 restores the raw value from the wrapper that
		    					// was divided at 607.
		    					workoutData.calories = mCal * 1000D;
		    					workoutData.avgPace = mPace;
		    					workoutData.avgSpeed = mSpeed;	    	    			
		    		    		Bundle cesDataBundle = SyncManager.makeBundleCesGetData(workoutData);
		    		    		FitnessConnection.getInstance().registWorkout(mContext.getApplicationContext(), cesDataBundle, null);
		    		    		
		    		    		
		    				}else{
		    					// When mCesStartTime is null, this returns from the whole handler,
		    					// and later entries in msr_dat are not processed.
		    					return;
		    				}
		    				
	    				}
	            		break;
					case 3:	
						LLog.i("DevDriverBand", "Battery:---------------->");
						LLog.i("DevDriverBand", "msr_wraper_dat.battery:->"+msr_wraper_dat.battery);
						BandBatteryData batteryData = new BandBatteryData(); 
						batteryData.devName = getDevName() ; 
						Intent batteryIntent = new Intent();
    	    			Bundle battery = new Bundle();
    					battery.putInt("battery", msr_wraper_dat.battery);
    					batteryIntent.putExtras(battery);
    			        batteryData.setCallbackIntent(batteryIntent);
    					setResultData(batteryData);
						break;
					default:
					}
					
					break;
				case 4:
					LLog.i("DevDriverBand", "type: " + msr_dat[i].am.type);
					// am.type packs an ID in bits 2 to 7 and a data type in bits 0 and 1. For
					// example, 0x2D gives amDataID 11 and amDataType 1.
					int amDataID = (msr_dat[i].am.type & 0x000000FC) >> 2;
					int amDataType = (msr_dat[i].am.type & 0x00000003);
					
					LLog.i("DevDriverBand", "amDataID: " + amDataID);
					LLog.i("DevDriverBand", "amDataType: " + amDataType);
					LLog.i("DevDriverBand", "cal: " + msr_dat[i].am.cal + ", step: " + msr_dat[i].am.step + ", dist: " + msr_dat[i].am.dist  + ", dur: " + msr_dat[i].am.dur + ", type count: " + msr_dat[i].am.ptn_block_cnt);
					for (int j = 0; j < msr_dat[i].am.ptn_block_cnt; j++) {
						
						LLog.i("DevDriverBand", "type[" + j + "]: " + msr_dat[i].am.ptn_block[j].ptn + ", dur[" + j + "]: " + msr_dat[i].am.ptn_block[j].dur);
						LLog.i("DevDriverBand", "cal[" + j + "]: " + msr_dat[i].am.ptn_block[j].cal + ", step[" + j + "]: " + msr_dat[i].am.ptn_block[j].step);
						LLog.i("DevDriverBand", "dist[" + j + "]: " + msr_dat[i].am.ptn_block[j].dist);
					}
				
					saveAMData(msr_dat, i);
					break;
				default:
				}
			}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_GET")) {
    		LLog.i("DevDriverBand", "ACTION_RES_GET ->");
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_PUT")) {
    		UHealthAction.UHealthActionResPut res_put = (UHealthAction.UHealthActionResPut) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_PUT");

    		LLog.i("DevDriverBand", "ACTION_RES_PUT res : " + res_put.res);
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_GET_RES")) {
    		UHealthAction.UHealthActionEvGetRes ev_get = (UHealthAction.UHealthActionEvGetRes) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_GET_RES");

    		LLog.i("DevDriverBand", "ACTION_EV_GET_RES res : " + ev_get.res);
    		// A result of 4 runs the defence logic and reports 102.
    		if (ev_get.res == 4) {
    			doDefenseLogic(10000, 10000);
    			setResultData(new BaseDevData(102));
    		}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_PUT_RES")) {
    		UHealthAction.UHealthActionEvPutRes ev_put = (UHealthAction.UHealthActionEvPutRes) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_PUT_RES");

    		printResLog(ev_put.res );
    		if (ev_put.res == 4) {
    			doDefenseLogic(10001, 10001);  	
    		} else if (ev_put.res == 0) {
    			// A successful put ends a sync: the band is marked connected and not syncing, the
    			// update flag is cleared, and 101 is reported.
    			if(isSync(getCurrentCmd())){    			
	    			updateConnectStatus(65536, 1);
					FirmwareVerMgr.getInstance().setUpdate(false);
	    			updateSyncStatus(65536, 0);

	    			setResultData(new BaseDevData(101));
    			}else if(getCurrentCmd() == 313){
    				setResultData(new BaseDevData(101));
    			}
    		}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_ALERT_RES")) {
    		UHealthAction.UHealthActionEvAlertRes ev_alert_res = (UHealthAction.UHealthActionEvAlertRes) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_ALERT_RES");

    		LLog.i("DevDriverBand", "res: " + ev_alert_res.res  + ", type: " + ev_alert_res.type + ", attr: " + ev_alert_res.attr);

    		if (ev_alert_res.res == 0) {
    			switch (ev_alert_res.type) {
    			case 1:
    				LLog.i("DevDriverBand", "ACTION_EV_ALERT_RES(ALERT_TYPE_FU) getCurrentCmd,: " + getCurrentCmd());
    				// An alert response for an upgrading image 2 starts the disconnect-then-OTA
    				// path handled for command 310 at 392.
    				if(isUpdateCmd() && FirmwareVerMgr.getInstance().isUpgrading(2) ){
    					LLog.i("DevDriverBand","DEV_CMD_BAND_FIRMWARE_UPGRADE_BT : Start From Disconnect device");
    					setResultData(new BaseDevData(1023));
    					onSendingReq(310);						
    				}    				
    				return;
    			case 3:
    				if(ev_alert_res.attr == 4){
	    				LLog.w("BAND","getCurrentCmd" + Integer.toHexString(getCurrentCmd()));    				    
	    	    		
	    	    		if(isSync(getCurrentCmd())){
	    					if (mArrayCallSmsData != null && mArrayCallSmsData.size() > 0) {
	    						// Each ack of a call or SMS alert drops the head of the queue and
	    						// sends the next entry. When the queue is empty, procPut(19, 0) is
	    						// issued instead.
	    						mArrayCallSmsData.remove(0);
	    					}
	
							if (mArrayCallSmsData != null && mArrayCallSmsData.size() != 0) {
								procLink(2012, mArrayCallSmsData);
							} else {
								procPut(19, 0);
							}
	    	    		}else if( getCurrentCmd() == 297 ){
	    	    			setResultData(new BaseDevData(101));
	    	    			return;
	    	    		}
    				}
    				break;
    			case 6:
    				setResultData(new BaseDevData(101));
    				return;
    			case 7:
    				break;
    			default:
    				return;
    			}
    			int attr = ev_alert_res.attr;
    		} else if (ev_alert_res.res == 4) {
    			doDefenseLogic(ev_alert_res.type, ev_alert_res.attr);
    		}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_ALERT")) {
    		UHealthAction.UHealthActionEvAlert ev_alert = (UHealthAction.UHealthActionEvAlert) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_ALERT");

    		LLog.i("DevDriverBand", "alert_type: " + ev_alert.type + ", alert_attr: " + ev_alert.attr + ", alert_time: " +
    				ev_alert.time.year + "-" +
    				ev_alert.time.mon + "-" +
    				ev_alert.time.day + " " +
    				ev_alert.time.hour + ":" +
    				ev_alert.time.min + ":" +
    				ev_alert.time.sec);
    		
    		if(isSync(getCurrentCmd()))
    			setTimeoutReset();
    		
    		workoutTime = Util.getDate(ev_alert.time.year, ev_alert.time.mon,
    					ev_alert.time.day, ev_alert.time.hour,
    					ev_alert.time.min, ev_alert.time.sec);

    		// The start time is captured only for workout alerts while mWorkoutState is 2 or 3.
    		if(ev_alert.type == 2 && (mWorkoutState == 2 || mWorkoutState == 3)) {
    			mWorkoutStartTime = workoutTime;
    		}
    		
    		LLog.d("DevDriverBand", "ACTION_EV_ALERT : workoutTime = " + workoutTime );
    		
    		switch (ev_alert.type) {

    		case 1:
    			UHealthWraper.UHealthWraperAlertFU alert_wraper_fu = uHealthWraper.procAlertFU(ev_alert.messageLen, ev_alert.message);
    			LLog.d("DevDriverBand", "procAlertfu -> fu type: " + alert_wraper_fu.type+ ", fu version: " + alert_wraper_fu.version+  ", res: " + alert_wraper_fu.response+ "attr:"+ ev_alert.attr);
    			// Only a successful response with attr 2 marks an image as fully sent. Any other
    			// response broadcasts firmware_status 3.
    			if(alert_wraper_fu.response == 0 && ev_alert.attr==2) {
    				switch (alert_wraper_fu.type) {
    				case 0:
    					FirmwareVerMgr.getInstance().setSendingCompleted(0);
    					break;
    				case 1:
    					FirmwareVerMgr.getInstance().setSendingCompleted(1);
    					break;
    				case 3:  // font
    					FirmwareVerMgr.getInstance().setSendingCompleted(3);
    					break;
    				default:
    					break;
    				}
    			}else{ 
					Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
					retIntent.putExtra("firmware_status", 3);
					mContext.sendBroadcast(retIntent);
    			}
    			return;
    		case 2:
    			int pauseTime = 0;
    			switch (ev_alert.attr) {
    			// The start, pause, resume and complete alerts acknowledge with 3002 and return.
    			// They skip the common tail at 966, including the app result and the call/SMS
    			// dispatch.
    			case 1:
    				LLog.i("DevDriverBand", "ALERT_ATTR_START------->");
    				LLog.d("DevDriverBand", "ALERT_ATTR_START : workoutTime = " + workoutTime );
    				mContext.sendBroadcast(getBandIntent(1,workoutTime));
    				procSendResponse(3002);

    				return;    				
    			case 6:
    				LLog.i("DevDriverBand", "ALERT_ATTR_PAUSE------->");    				
    				LLog.d("DevDriverBand", "ALERT_ATTR_PAUSE : workoutTime = " + workoutTime );
    				
    				pauseTime = getPauseTime(workoutTime, mEndTime);
    				if(mPauseDur == pauseTime){
    					LLog.d("DevDriverBand", "pauseTime is same : pauseTime = " + pauseTime);
    				}else{
    					mPauseDur = pauseTime;
    					LLog.d("DevDriverBand", "pauseTime is not same : pauseTime = " + pauseTime);
    				}
    				mContext.sendBroadcast(getBandIntent(6,workoutTime));

    				procSendResponse(3002);

    				return;    				
    			case 7:
    				LLog.i("DevDriverBand", "ALERT_ATTR_RESUME------->");
    				LLog.d("DevDriverBand", "ALERT_ATTR_RESUME : workoutTime = " + workoutTime );

    				UHealthWraper.UHealthWraperAlertLap alert_wraper_lap = uHealthWraper.procAlertLap(ev_alert.messageLen, ev_alert.message);
    				mContext.sendBroadcast(getBandIntent(7,workoutTime));

    				if(alert_wraper_lap != null){
    					LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> lap type: " + alert_wraper_lap.type);
    				}
    				else
    					LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> err ");

    				procSendResponse(3002);

    				return;    				
    			case 4:
    				int reportType = uHealthWraper.procAlertLapReportType(ev_alert.messageLen, ev_alert.message);

    				if(reportType == 1) {
    					UHealthWraper.UHealthWraperAlertLapStatus wr = uHealthWraper.procAlertLapStatus(ev_alert.messageLen, ev_alert.message);
    					
    					if(wr != null){
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> status: " + wr.status);
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> dur: " + wr.dur);
    						if(wr.status == 2){
    							// For a paused status, workoutTime stops being a date and becomes
    							// the duration as a decimal string. The pause branch at 973 relies
    							// on that form.
    							workoutTime = String.valueOf(wr.dur);
    							LLog.d("DevDriverBand", "ALERT_ATTR_REPORT : REPORT_STATUS_PAUSED : workoutTime = " + workoutTime );
    						}
    						LLog.d("DevDriverBand", "ALERT_ATTR_REPORT : workoutTime = " + workoutTime );
    						checkReportStatus(wr.status, workoutTime);

    					} else{
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> err");
    					}
    				} else if(reportType == 2) {
    					UHealthWraper.UHealthWraperAlertLapPace lp = uHealthWraper.procAlertLapPace(ev_alert.messageLen, ev_alert.message);
    					if(lp != null){
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> report [" + lp.year + "." + lp.mon + "." + lp.day + " " + lp.hour + ":" + lp.min + ":" + lp.sec + "]");
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> unit: " + lp.unit);
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> more: " + lp.more);
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> dur: " + lp.dur + " , dist: " + lp.dist);
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> paceCnt: " + lp.paceCnt);
    						for(int i9=0; i9< lp.paceCnt; i9++){
    							LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> pace[ " + i9 + " ]: " + lp.pace[i9]);
    						}

    						receiveReportPaceData(lp);

    					} else{
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> err ");
    					}
    					procSendResponse(3002);
    					return;
    				}

    				break;    				
    			case 2:
    				LLog.i("DevDriverBand", "ALERT_ATTR_COMPLETE------->");
    				LLog.d("DevDriverBand", "ALERT_ATTR_COMPLETE : workoutTime = " + workoutTime );

    				willCreatingWorkoutData();
    				mContext.sendBroadcast(getBandIntent(2,workoutTime));
    				procSendResponse(3002);

    				return;    				
    			default:
    				break;    				
    			}

    			break;
    		case 3:
    			UHealthWraper.UHealthWraperAlertLink alert_wraper_link = uHealthWraper.procAlertLink(ev_alert.messageLen, ev_alert.message);
    			if (alert_wraper_link != null) {
    				LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LINK -> link type: " + alert_wraper_link.type +
    						", callType" + alert_wraper_link.reportType + ", agentType: " + alert_wraper_link.agentType);
    				// Agent type 2 silences the ringer.
    				if (alert_wraper_link.agentType == 2) {
    					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    				}
    			}
    			else
    				LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LINK -> err ");
    			break;
    		case 4:
    			// Music-control alerts are acked before parsing. The handled control types return
    			// without the 3002 response or the common tail.
    			onSendingAck(3219744);

    			UHealthWraper uHealthWraper = new UHealthWraper();
    			UHealthWraper.UHealthWraperAlertMusicControl alert_wraper_music = uHealthWraper.procAlertMusicControl(ev_alert.messageLen, ev_alert.message);
    			if (alert_wraper_music != null) {
    				switch (alert_wraper_music.musicControlType) {
    				case 1:
    					mDevMgrInst.getSvcInst().play();
    					return;
    				case 2:
    					mDevMgrInst.getSvcInst().pause();
    					return;
    				case 3:
    					mDevMgrInst.getSvcInst().next();
    					return;
    				case 4:
    					mDevMgrInst.getSvcInst().prev();
    					return;
    				case 5:
    					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    					return;
    				case 6:
    					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    					return;
    				default: 
    					break;
    				}
    			}
    			else
    				LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_MUSIC_CONTROL -> err ");
    			break;
    		case 8:
    			if (ev_alert.attr == 2) {
    				LLog.i("DevDriverBand", "ALERT_TYPE_DATA_REFRESH->");
    				setResultData(new BaseDevData(101));
    			}
    			break;
    		default:
    			break;
    		}
    		// Alerts that reach this point are acknowledged. The app is then given a result only
    		// when the current command is 259, 261 or 262.
    		procSendResponse(3002);
    		int currentCmd = getCurrentCmd();
    		if(currentCmd == 259
    				|| currentCmd == 261
    				|| currentCmd == 262){
    			if(currentCmd == 261){
    				try {
    					// Integer.valueOf succeeds only when workoutTime was replaced by the
    					// paused duration at 868, for example "95". A date string from
    					// Util.getDate throws NumberFormatException, so no pause result is
    					// reported.
    					int workPauseTime = Integer.valueOf(workoutTime);
    					LLog.d("DevDriverBand", "DEV_CMD_BAND_WORKOUT_PAUSE : workoutTime = " + workPauseTime );
    					setResultData(getAppIntent(currentCmd,workoutTime));
    				} catch (NumberFormatException e) {
    					LLog.e("DevDriverBand", "workout pause time number format exception");
    				}
    			}else{
					LLog.d("DevDriverBand", "DEV_CMD_BAND_WORKOUT_START, WORKOUT_RESUME : workoutTime = " + workoutTime );
					setResultData(getAppIntent(currentCmd,workoutTime));
    			}
    		}
    		
    		LLog.i("BAND", "type" + ev_alert.type + " " + "evAlert.attr" +  ev_alert.attr );


    		// During a sync, every alert that reaches here continues the call/SMS queue, or calls
    		// procPut(19, 0) once the queue is empty.
    		if(isSyncCmd()){
	    		if (mArrayCallSmsData != null && mArrayCallSmsData.size() != 0) {
	    			LLog.e("TAG", "mArrayCallSmsData.size()----->" +mArrayCallSmsData.size());
					procLink(2012, mArrayCallSmsData);
				} else {
					procPut(19, 0);
				}
    		}
    		
        	LLog.i("DevDriverBand", "UHealthActivity::eventCallbackByBcastReceiver-> send Broadcast intent: " + intent.getAction());
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_REQ_UPGRADE")) {
        	LLog.i("DevDriverBand", "processBroadcastReceive() :: ACTION_EV_REQ_UPGRADE");
        	
    		UHealthAction.UHealthActionEvReqUpgrade ev_upgrade = (UHealthAction.UHealthActionEvReqUpgrade) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_REQ_UPGRADE");	
    		UHealthAction.UHealthActionReqUpgrade upgrade = new UHealthAction.UHealthActionReqUpgrade();
	
    		upgrade.dataLen = 0;
    		upgrade.data = null;
    	        
    		int dataLen = 1;
    		setTimeoutReset();
    		// This local hides the field buffer. The buffer checked in the EV_AUTH branch is not
    		// set here.
    		byte[] buffer = null;
    		
    		LLog.d("DevDriverBand", "firmType-> : " + ev_upgrade.firmType);
    		if(ev_upgrade.firmType == 0 ){
    			LLog.d("DevDriverBand", "MicomFirmware-> 1: " +ev_upgrade.firmType);
    			LLog.d("DevDriverBand", "MicomFirmware-> UPGRADE_CHECKSUM_DATA: 2");
    			LLog.d("DevDriverBand", "MicomFirmware-> reqDatType: " + ev_upgrade.reqDatType);
	    		buffer = getMicomData(ev_upgrade.reqDatType, ev_upgrade.pageNum);
	    		if (ev_upgrade.reqDatType == 2) {
	    			LLog.d("DevDriverBand", "MicomFirmware-> UPGRADE_CHECKSUM_DATA == reqDatType: " );
	    			// A checksum request (reqDatType 2) is answered with 2 bytes. Page data is 512
	    			// bytes for type 0 and 78 bytes for type 1. An unknown firmType leaves buffer
	    			// null and dataLen 1.
	    			dataLen = 2;
	    		} else {
	    			LLog.d("DevDriverBand", "MicomFirmware-> UPGRADE_CHECKSUM_DATA != reqDatType: " );
	    			dataLen =512;
	    		}
	    		
    		}else if( ev_upgrade.firmType == 1 ){
    			LLog.d("DevDriverBand", "TouchFirmware-> 2: " +ev_upgrade.firmType);
    			buffer = getTouchData(ev_upgrade.reqDatType, ev_upgrade.pageNum);
    			LLog.d("DevDriverBand", "TouchFirmware-> UPGRADE_CHECKSUM_DATA: 2");
    			LLog.d("DevDriverBand", "TouchFirmware-> reqDatType: " + ev_upgrade.reqDatType);
    			if (ev_upgrade.reqDatType == 2) {
    				LLog.d("DevDriverBand", "TouchFirmware-> UPGRADE_CHECKSUM_DATA == reqDatType: " );
	    			dataLen = 2;
	    		} else {
	    			LLog.d("DevDriverBand", "TouchFirmware-> UPGRADE_CHECKSUM_DATA != reqDatType: " );
	    			dataLen =78;
	    		}
	    	}else if(ev_upgrade.firmType==3){
    			LLog.d("DevDriverBand", "FontFirmware-> 3: " +ev_upgrade.firmType);
    			buffer = getFontData(ev_upgrade.reqDatType, ev_upgrade.pageNum);
    			LLog.d("DevDriverBand", "FontFirmware-> reqDatType: " + ev_upgrade.reqDatType);
    			dataLen =512;	    		
	    	}
    		    		
	
    		UHealthWraper.UHealthWraperUpgrade wUpgrade = uHealthWraper.bldUpgrade(dataLen, buffer); 
    		upgrade.dataLen = wUpgrade.len;
    		upgrade.data = wUpgrade.buf;
    		upgrade.devType = ev_upgrade.devType;
    		upgrade.firmType = ev_upgrade.firmType;
    		upgrade.firmVers = ev_upgrade.firmVers;
    		upgrade.pageNum = ev_upgrade.pageNum;
    		upgrade.reqDatType = ev_upgrade.reqDatType;
    		// Progress is integer division over a fixed page count. Page 160 of type 0 gives 100 *
    		// 160 / 320 = 50, and page 100 of type 1 gives 46. A checksum request means 100. Font
    		// pages leave mFwpageTotal unchanged.
    		int tmpPage = 0;
    		// progress in percent of the firmware pages
    		if(ev_upgrade.reqDatType == 2)
    			mFwpageTotal = 100;
    		else if(ev_upgrade.firmType == 0)
    			mFwpageTotal = tmpPage + (100 * upgrade.pageNum / 320);
    		else if(ev_upgrade.firmType == 1)
    			mFwpageTotal = tmpPage + (100 * upgrade.pageNum / 215);
			LLog.i("DevDriverBand", "mFwpageTotal--> " +11+": " + mFwpageTotal);
    		
    		LLog.i("DevDriverBand", "upgrade.dataLen => " + upgrade.dataLen);
    		LLog.i("DevDriverBand", "upgrade.devType => " + upgrade.devType);
    		LLog.i("DevDriverBand", "upgrade.firmType => " + upgrade.firmType);
    		LLog.i("DevDriverBand", "upgrade.firmVers => " + upgrade.firmVers);
    		LLog.i("DevDriverBand", "upgrade.pageNum => " + upgrade.pageNum);
    		LLog.i("DevDriverBand", "upgrade.reqDatType => " + upgrade.reqDatType);
    		
    		// Each upgrade request from the band is answered with exactly one page or checksum.
    		mJNI.Upgrade(upgrade);
    	
    	}else if (intent.getAction().equals("android.intent.action.ACTION_BAND_BT_OTAU")) {
    		LLog.i("DevDriverBand", "processBroadcastReceive() :: IntentAction.ACTION_BAND_BT_OTAU");
    		UserSharedPref.setBoolean(mContext, 0x3b, false);
    		// A missing OTAU_RESULT defaults to 18, so it is treated as a failure. A missing
    		// OTAU_FINISHED counts as finished.
    		int otaUpdateStep = intent.getIntExtra("OTAU_RESULT", 18);

    		LLog.d("DevDriverBand", "OTAU_RESULT-> : " + otaUpdateStep + "getCurrentCmd-> : " + getCurrentCmd());
    		if (intent.getBooleanExtra("OTAU_FINISHIED", true)) {
    			procRequest(2);
				updateSyncStatus(65536, 0);
    			if(otaUpdateStep ==0 ){				
	    			setResultData(new BaseDevData(101));
	    			Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
	    			retIntent.putExtra("firmware_status", 2);
	    			mContext.sendBroadcast(retIntent);				
					onSendingReq(291,3000L);
    			}else{
    				// This flag is read by the disconnect handler at 326 and cleared by the next
    				// EV_SYNC_DEV.
    				btDataRCVFail = true;
    				setResultData(new BaseDevData(102));
    				Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
    				retIntent.putExtra("firmware_status", 3);
    				mContext.sendBroadcast(retIntent);    				
    			}
    			
				mBTOTAUpdate = null;
    		} else {
    			// An unfinished OTA report only broadcasts progress status 2 and leaves
    			// mBTOTAUpdate in place.
    			if(otaUpdateStep == 0){
    				Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
    				retIntent.putExtra("firmware_status", 2);
    				mContext.sendBroadcast(retIntent);
    			}
    		}
    	}
    }

}
