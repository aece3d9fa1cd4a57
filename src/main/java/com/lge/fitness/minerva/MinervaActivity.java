/*
 * Base activity for screens that use the fitness service: onCreate binds a MinervaServiceMgr and
 * registers a content observer on the device-info table, and each table change is turned into
 * device connect callbacks and sync-status hooks for the subclass. Fragments register through
 * addOnServiceListener and addOnConnectListener, and service connect or disconnect events are
 * relayed to them. It also owns one MinervaAlertDialog and one band-disconnect dialog at a time.
 * The listener lists exist only between onCreate and onDestroy; outside that window, add and
 * remove calls do nothing. onDestroy unregisters the observer before clearing the lists and
 * releasing the service manager.
 */
package com.lge.fitness.minerva;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.MinervaServiceMgr;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.util.LLog;

import java.util.ArrayList;

public abstract class MinervaActivity extends Activity implements
		MinervaServiceMgr.OnServiceStateListener,
		MinervaAlertDialog.OnMinervaDialogDismissListener {
	private static final String TAG = "MinervaActivity";
	
	 /**
	  * At most one alert dialog is kept; showDialog replaces it unless the same band-sync progress
	  * dialog is already up.
	  */
	 private MinervaAlertDialog mAlertDialog;
	 private CustomDialog mDisconnectDalog;
	 
	 protected MinervaServiceMgr mSvcMgr = null;
	 /**
	  * When true at destroy time, servicesKillProcess also stops the service, not just unbinds it.
	  */
	 public boolean mServiceKill;
	 
	 private ArrayList<MinervaServiceMgr.OnServiceStateListener> mSvcListener = null;
	 private ArrayList<OnDeviceConnectListener> mArryConnectListener = null;	
	 private DeviceConnectProviderObserver mConnectObserver = null;
	 /**
	  * Gates onNotiConnectStatus: provider changes are ignored until the service manager reports a
	  * connection.
	  */
	 protected boolean mbServiceConnected = false;
	 
	 /**
	  * Current flags from the latest provider read; the isOld flags below hold the last values
	  * reported to listeners, so listeners fire only when a flag actually changes.
	  */
	 boolean isBandConnect = false;
	 boolean isEarphoneConnect = false;
	 boolean isHeartRateConnect = false;
	 
	 boolean isOldBandConnect = false;
	 boolean isOldEarphoneConnect = false;
	 boolean isOldHeartRateConnect = false;
	 
	 /**
	  * Starts at 0, so a first band row with is_sync 0 triggers no onSyncMsg(false) because
	  * nothing changed.
	  */
	 protected int mSyncStatus = 0;
	 protected int mOldSyncStatus = 0;
	 /**
	  * Raw is_connect values of the last heart-rate rows seen; any nonzero value counts toward
	  * isHeartRateConnect, but isPolarConnect and isZephyrConnect require exactly 1.
	  */
	 private int isPolar = 0;
	 private int isZephyr = 0;
	 

	 /**
	  * Repeated calls for band sync in progress (resStatus -1) keep the showing dialog instead of
	  * recreating it; any other pair cancels both dialogs and shows a fresh one.
	  */
	 public void showDialog(int reqType, int resStatus, MinervaAlertDialog.OnMinervaDialogDismissListener lst){
		 if(mAlertDialog != null){
			 if((reqType == mAlertDialog.getReqType()) && (resStatus == mAlertDialog.getResStatus())){
				 // the same data sync progress dialog is already shown
				 if(reqType == ReqType.DEV_BAND_SYNC && resStatus == -1)
					 return;
			 }
		 }
		 cancelDialog();
		 mAlertDialog = new MinervaAlertDialog(this);
		 mAlertDialog.showDialog(reqType, resStatus, lst);
	 }
	 
	 /**
	  * MinervaAlertDialog.cancel closes without notifying its dismiss listener, so no dismiss
	  * callback fires from here.
	  */
	 public void cancelDialog(){
		 if(mAlertDialog != null){
			 mAlertDialog.cancel();
			 mAlertDialog = null;
		 }
		 cancelBandDisconnectDialog();
	 }
	 
	 /**
	  * Built once and reused; the isShowing check keeps repeated calls from stacking another show.
	  */
	 public void showBandDisconnectDialog(){
		 if(mDisconnectDalog == null){
			 mDisconnectDalog = new CustomDialog(this);
			 mDisconnectDalog.setTitle(R.string.more_band_disconnect_popup_title);
			 mDisconnectDalog.setContent(R.string.more_band_disconnect_popup_body);
			 mDisconnectDalog.setCloseBtnDisplay();
		 }
		 
		 if(mDisconnectDalog.isShowing() == false)
			 mDisconnectDalog.show();
	 }
	 
	 public void cancelBandDisconnectDialog(){
		 if(mDisconnectDalog != null){
			 mDisconnectDalog.cancel();
			 mDisconnectDalog= null;
		 }
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lists are created before bindService so that a connect callback from the manager finds
		// them ready.
		mServiceKill = false;
		mSvcListener = new ArrayList<MinervaServiceMgr.OnServiceStateListener>();
		mArryConnectListener = new ArrayList<OnDeviceConnectListener>();

		mSvcMgr = new MinervaServiceMgr(this, this);
		mSvcMgr.bindService(getApplicationContext());
		
		// The Handler is made on the thread running onCreate, so onChange, and with it
		// onNotiConnectStatus, runs on that thread; true also reports changes to descendant URIs.
		if(mConnectObserver == null){
			mConnectObserver = new DeviceConnectProviderObserver(new Handler());
			this.getContentResolver().registerContentObserver(FitnessDb.DevInfoTable.CONTENT_URI, true, mConnectObserver);
		}
		// Placeholder whose request type and status read 0, giving showDialog's repeat check
		// something to compare against.
		mAlertDialog = new MinervaAlertDialog(this);
	}

	/**
	 * Once mSvcMgr is null, a second call skips the teardown; the stopService step still depends
	 * only on mServiceKill.
	 */
	public void servicesKillProcess(){
		if(mSvcMgr != null){
			mSvcMgr.unbindService(getApplicationContext());
			mSvcMgr.unRegisterCallback();
			mSvcMgr.release();
			mSvcMgr = null;
		}
		if(mServiceKill){
			stopService(new Intent("com.lge.fitness.minerva.SERVICE_START").setPackage(getPackageName()));
		}
	}

	@Override
	protected void onDestroy() {
		// The observer goes first so that no onChange arrives after the lists are nulled below.
		if(mConnectObserver != null){
			this.getContentResolver().unregisterContentObserver(mConnectObserver);
			mConnectObserver = null;
		}
		if(mSvcListener != null){
			mSvcListener.clear();
			mSvcListener = null;
		}
		if(mArryConnectListener != null){
			mArryConnectListener.clear();
			mArryConnectListener = null;
		}

		LLog.i(TAG, "onDestroy()" + mServiceKill);
		servicesKillProcess();
		super.onDestroy();
	}

	@Override
	public void onServiceConnected() {
		// The flag is set before listeners run, so provider changes are processed from now on.
		mbServiceConnected = true;
		if (mSvcListener != null) {
			synchronized (mSvcListener) {
				for (MinervaServiceMgr.OnServiceStateListener listener : mSvcListener) {
					listener.onServiceConnected();
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected() {
		mbServiceConnected = false;
		if (mSvcListener != null) {
			synchronized (mSvcListener) {
				for (MinervaServiceMgr.OnServiceStateListener listener : mSvcListener) {
					listener.onServiceDisconnected();
				}
			}
		}
	}

	public MinervaServiceMgr getMinervaService() {
		return mSvcMgr;
	}

	/**
	 * ArrayList allows the same listener twice; each removeOnServiceListener call drops one
	 * occurrence.
	 */
	public void addOnServiceListener(
			MinervaServiceMgr.OnServiceStateListener listener) {
		if (mSvcListener != null) {
			synchronized (mSvcListener) {
				mSvcListener.add(listener);
				LLog.i(TAG,
						"addOnServiceListener : size " + mSvcListener.size());
			}
		}
	}

	public void removeOnServiceListener(
			MinervaServiceMgr.OnServiceStateListener listener) {
		if (mSvcListener != null) {
			synchronized (mSvcListener) {
				mSvcListener.remove(listener);
				LLog.i(TAG, "removeOnServiceListener : size "
						+ mSvcListener.size());
			}

		}

	}
	 
	
    public interface OnDeviceConnectListener {
    	public void onDeviceConnectStatus(boolean band, boolean earphone,boolean heartrate);
    }
	public void addOnConnectListener(OnDeviceConnectListener lst) {
		if (mArryConnectListener != null) {
			synchronized (mArryConnectListener) {
				mArryConnectListener.add(lst);
				LLog.i(TAG,"addOnServiceListener : size " + mSvcListener.size());
			}
		}
	}
	public void removeOnConnectListener(OnDeviceConnectListener lst) {
		if (mArryConnectListener != null) {
			synchronized (mArryConnectListener) {
				mArryConnectListener.remove(lst);
				LLog.i(TAG, "removeOnServiceListener : size "+ mArryConnectListener.size());
			}

		}

	} 
	
    /**
     * Forwards every change to onNotiConnectStatus, ignoring selfChange.
     */
    private class DeviceConnectProviderObserver extends ContentObserver {
        
        public DeviceConnectProviderObserver(Handler handler) {
                super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
        	onNotiConnectStatus();
            super.onChange(selfChange);
        }

    }
    
    /**
     * Reads every row of the device-info table and updates the band, earphone and heart-rate flags
     * by dev_type; after the loop, listeners get one call with the final flags if any of them
     * changed during the pass.
     */
    protected void onNotiConnectStatus(){
       if (mbServiceConnected){
	        boolean bUpdate = false;
	        Cursor c = getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI,null,null,null,null);
	        if(c != null){
	        	if(c.moveToFirst()){
		        	// The loop is bounded by the row count and advances the cursor itself at its
		        	// end.
		        	for(int i=0; i< c.getCount(); ++i){
		            	int nDevType = c.getInt(c.getColumnIndex("dev_type"));
		            	int nConnect = c.getInt(c.getColumnIndex("is_connect"));
		            	// is_sync is read from every row but compared only in the band branch.
		            	mSyncStatus = c.getInt(c.getColumnIndex("is_sync"));

		            	// band
		            	if(nDevType == BleSdkUtils.DEV_DEVICE_BAND ){
		                	// Any is_connect value other than 1 counts as disconnected.
		                	isBandConnect = (nConnect == 1) ? true: false;
		                	if(isBandConnect != isOldBandConnect){
		                		isOldBandConnect = isBandConnect;
		                		bUpdate = true;
		                	}
		                	
		                	// Hooks fire only when the band's is_sync changes; for example 0 to 1
		                	// calls onSyncMsg(true), 1 to 2 calls onRetrySync, and 2 to 0 calls
		                	// onSyncMsg(false). Values outside 0 to 4 update mOldSyncStatus but
		                	// call nothing.
		                	if(mSyncStatus != mOldSyncStatus){
		                		mOldSyncStatus = mSyncStatus;
		                		switch(mSyncStatus){
		                		case 0:
		                			onSyncMsg(false);
		                			break;
		                		case 1://progress
		                			onSyncMsg(true);
		    						break;
		    					case 2:
		    						onRetrySync();
		    						break; 
		    					case 3:
		    						onBluetoothOff();
		    						break; 
		    					case 4:
		    						onSyncWrongId();
		    						break; 
		    					default:
		    						break;
		    					}
		                	}
		                }
		            	// earphone
		            	else if(nDevType == BleSdkUtils.DEV_DEVICE_MERCURY){
		            		isEarphoneConnect = (nConnect == 1) ? true: false;
		                	if(isEarphoneConnect != isOldEarphoneConnect){
		                		isOldEarphoneConnect = isEarphoneConnect;
		                		bUpdate = true;

		                	}
		                	
		                	// Each provider change seen while the earphone is connected sends a
		                	// disconnect request for a heart-rate device whose flag is 1, with an
		                	// empty callback. The flags come from earlier rows or earlier passes,
		                	// so a heart-rate row later in this cursor is not yet counted.
		                	if(isEarphoneConnect){
		                		if(isPolarConnect())
		                			getMinervaService().requestDevCommand(new OnRequestCallback(){
		                				@Override
		                				public void onRequestHandled(int appId, int requestMsg, CallbackParcel callbackParcel) {
                		    			}
		                			}, ReqType.DEV_POLAR_DISCONNECT);

		                		if(isZephyrConnect())
		                			getMinervaService().requestDevCommand(new OnRequestCallback(){
		                				@Override
		                				public void onRequestHandled(int appId, int requestMsg, CallbackParcel callbackParcel) {
                		    			}
		                			}, ReqType.DEV_ZEPHYR_DISCONNECT);
		                	}
		            	}
		            	// heart rate monitors (Polar, Zephyr)
		            	else if(nDevType == BleSdkUtils.DEV_DEVICE_POLAR || nDevType == BleSdkUtils.DEV_DEVICE_ZEPHYR){
		            		// Example: isPolar 0 and isZephyr 1 give isHeartRateConnect true; only
		            		// both 0 give false.
		            		if(nDevType == BleSdkUtils.DEV_DEVICE_POLAR)
		                		isPolar = nConnect;
		            		else
		            			isZephyr = nConnect;
		            		
		            		if(isZephyr == 0 && isPolar == 0)
		            			isHeartRateConnect = false;
		            		else
		            			isHeartRateConnect = true;
		            		
		            		if(isHeartRateConnect != isOldHeartRateConnect){
		            			isOldHeartRateConnect = isHeartRateConnect;
		            			bUpdate = true;
		            		}
		            	}
		            	// Stops after the last row, or early if the cursor cannot advance.
		            	if(i+1 < c.getCount()){
		            		if(c.moveToNext() == false) break;
		            	}else break;
		        	}
		        	if(bUpdate){
		        		if(mArryConnectListener != null){
		    				synchronized (mArryConnectListener) {
		    					for (OnDeviceConnectListener listener : mArryConnectListener) {
		    						listener.onDeviceConnectStatus(isBandConnect,isEarphoneConnect,isHeartRateConnect);
		    					}
		    				}
		    			}
		        	}
	        	}
	        	// Closed whether or not moveToFirst found a row.
	        	c.close();
	        }
        }
    }
    public boolean isBandConnect(){
    	return isBandConnect;
    }
    public boolean isEarphoneConnect(){
    	return isEarphoneConnect;
    }
    public boolean isHrmConnect(){
    	return isHeartRateConnect;
    }
    public boolean isPolarConnect(){
		return (isPolar == 1) ? true : false;
    }
    public boolean isZephyrConnect(){
    	return (isZephyr == 1) ? true : false;
    }
    
    public boolean mIsLivePlayer;
    /**
     * Called from onNotiConnectStatus on band sync changes; onBluetoothOff is the only optional
     * hook and defaults to doing nothing.
     */
    protected abstract void onSyncMsg(boolean bProgress);
    protected abstract void onRetrySync();
    protected void onBluetoothOff() {}
    protected abstract void onSyncWrongId();
    
	/*MinervaAlertDialog.OnMinervaDialogDismissListener*/
	@Override
	public void onMinervaAlertDismiss(Dialog dialog) {}
	@Override
	public void onMinervaAlertDismissOk(Dialog dialog, Object cookie) {}
	@Override
	public void onMinervaAlertDismissCancel(Dialog dialog) {}
}
