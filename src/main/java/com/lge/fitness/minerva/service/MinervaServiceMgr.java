/*
 * Client-side helper that starts and binds the fitness service, registers one callback with it,
 * and routes each asynchronous reply back to the caller that made the request. When a request
 * method gets a non-negative request ID back from IMinervaService, it stores the caller's
 * OnRequestCallback under that ID. The service later calls mCallback.onResponse with the same ID,
 * which removes the entry and runs the callback on the Activity's UI thread. Requests need
 * onServiceConnected to have run first, because until then mService is null and mAppId is 0.
 */
package com.lge.fitness.minerva.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.util.LLog;

public class MinervaServiceMgr {

	private static final String TAG = "SERVICE";

	protected IMinervaService mService = null;
	/**
	 * App ID returned by the service's registerCallback when the connection comes up; it stays 0
	 * until then and is sent with every request.
	 */
	private int mAppId = 0;

	/**
	 * Pending request IDs mapped to their waiting callbacks. The entry is removed on the first
	 * response for an ID, so later responses with that ID find nothing and are dropped.
	 */
	private SparseArray<OnRequestCallback> mReqMap = null;
	private OnServiceStateListener mSvcListener = null;
	private Context mContext;

	protected ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
			LLog.i(TAG, "onServiceConnected : disconnected"); 
			if(mSvcListener != null) {
				mSvcListener.onServiceDisconnected();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			
			
			LLog.i(TAG, "onServiceConnected : connected");
			mService = IMinervaService.Stub.asInterface(binder);

			// If registerCallback throws, mAppId keeps its previous value (0 on first connect),
			// yet the listener is still told the service connected.
			try {
				mAppId = mService.registerCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			if(mSvcListener != null) {
				mSvcListener.onServiceConnected();
			}

		}
	};

	protected IMinervaServiceCallback mCallback = new IMinervaServiceCallback.Stub() {
		@Override
		public void onResponse(final int reqID, final CallbackParcel parcel) throws RemoteException {
			LLog.i(TAG, "onResponse : reqID  [" + reqID + "] reason [ " + parcel + "]");
			
			if (mReqMap != null) {
				final OnRequestCallback callback = mReqMap.get(reqID);
				if (callback != null) {
					mReqMap.remove(reqID);
					
					
					// onResponse runs on a Binder thread, so the callback is posted to the UI
					// thread. If the context is not an Activity, the entry is still removed but
					// the callback never runs.
					if(mContext instanceof Activity){
						((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onRequestHandled(mAppId, reqID, parcel);
								}
							}
						});
					}
				}
			} else {
				LLog.e(TAG, "onResponse : context or reqmap is null");
			}
		}
	};

	public MinervaServiceMgr(Context context, OnServiceStateListener listener) {
		mContext = context;
		mReqMap = new SparseArray<OnRequestCallback>();
		mSvcListener = listener;
	}

	public boolean isConnected(){
		return getService() != null;
	}
	
	public IMinervaService getService() {
		return mService;
	}

	/**
	 * Once mReqMap is null, onResponse logs and drops every reply.
	 */
	public void release() {
		if (mReqMap != null) {
			mReqMap.clear();
			mReqMap = null;
		}
	}

	public synchronized boolean bindService(final Context context) {

		LLog.i(TAG, "bindService : ");

		// startService keeps the service running beyond this binding. The connection itself
		// arrives later in onServiceConnected, so the returned boolean only says whether the bind
		// was accepted.
		context.startService(new Intent("com.lge.fitness.minerva.SERVICE_START").setPackage(context.getPackageName()));
		boolean ret = context.bindService(new Intent("com.lge.fitness.minerva.SERVICE_START").setPackage(context.getPackageName()),
				mServiceConnection, Context.BIND_AUTO_CREATE);

		return ret;
	}

	public synchronized void unbindService(final Context context) {

		LLog.i(TAG, "unbindService :");

		context.unbindService(mServiceConnection);
	}

	/**
	 * Stops the service sending to mCallback; it does not unbind or clear pending requests.
	 */
	public synchronized void unRegisterCallback() {

		LLog.i(TAG, "unRegisterCallback : ");


		try {
			if (mService != null) {
				mService.unregisterCallback(mCallback);	
			}else{
				LLog.e(TAG, "unbindService : mService is null!!");
			}			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the service's request ID (0 or more), or -1 when the service is not connected,
	 * rejects the request or the call throws. Only a non-negative ID gets the callback stored to
	 * await onResponse; the other request methods below follow the same pattern.
	 */
	public int requestDevOpen(OnRequestCallback callback, int reqType, String deviceName, String devAddress) {
		int ret = -1;
		if (mService != null) {
			try {
				ret = mService.devOpen(mAppId, reqType, deviceName, devAddress);
				if (ret >= 0) {
					LLog.i(TAG, "requestDevOpen : reqID  [" + ret + "] reason [ ]");
					mReqMap.put(ret, callback);
					
				}else{			
					LLog.e(TAG, "requestDevOpen() :: service return -1" );			
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{			
			LLog.e(TAG, "requestDevOpen() :: mService is null , service return -1" );			
		}

		return ret;
	}
	
	public int requestDevClose(OnRequestCallback callback, int reqType, String deviceName){
		int ret = -1;
		if(mService != null){
			try{
				ret = mService.devClose(mAppId, reqType, deviceName);
				if (ret >= 0) {
					LLog.i(TAG, "requestDevOpen : reqID  ["+ret +"] reason [ ]");
					mReqMap.put(ret, callback);
				}else{			
					LLog.e(TAG, "requestDevOpen() :: service return -1" );			
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{			
			LLog.e(TAG, "requestDevOpen() :: mService is null , service return -1" );			
		}
		return ret;
	}

	public int requestDevCommand(OnRequestCallback callback, int reqType) {
		int ret = -1;
		// this request type needs a connected band
		if(reqType == ReqType.DEV_BAND_SET_PROFILE && !(((MinervaActivity)mContext).isBandConnect())){
			return -1;
		}
		if (mService != null) {
			try {
				ret = mService.devCommand(mAppId, reqType);
				if (ret >= 0) {
					LLog.i(TAG, "requestDevCommand : reqID  ["+ret +"] reason [ ]");
					if(mReqMap!=null){
						mReqMap.put(ret, callback);

					}
				}else{			
					LLog.e(TAG, "requestDevCommand() :: service return -1" );			
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{			
			LLog.e(TAG, "requestDevCommand() :: mService is null , service return -1" );			
		}
		return ret;
	}	

	public int requestDevCommandParcel(OnRequestCallback callback, int reqType, RequestParcel reqParcel) {
		int ret = -1;
		if (mService != null) {
			try {
				ret = mService.devCommandParcel(mAppId, reqType, reqParcel);
				if (ret >= 0) {
					LLog.i(TAG, "requestDevCommandParcel : reqID  ["+ret +"] reason [ ]");							
					mReqMap.put(ret, callback);
				}else{			
					LLog.e(TAG, "requestDevCommand() :: service return -1" );			
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{			
			LLog.e(TAG, "requestDevCommand() :: mService is null , service return -1" );			
		}
		return ret;
	}	

	/**
	 * An event registration also yields a request ID, and the callback waits in mReqMap under it
	 * like any other request.
	 */
	public int registerEventListener(OnRequestCallback callback, int reqType) {
		int ret = -1;		

		if (mService != null) {
			try {
				ret = mService.registerEventListener(mAppId, reqType);

				if (ret >= 0) {
					LLog.i(TAG, "registerEventListener : reqID  ["+ret +"] reason [ ]");
					mReqMap.put(ret, callback);

				}else{			
					LLog.e(TAG, "registerEventListener() :: service return -1" );			
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{			
			LLog.e(TAG, "registerEventListener() :: mService is null , service return -1" );			
		}

		return ret;
	}	

	public int unregisterEventListener(OnRequestCallback callback, int reqType) {
		int ret = -1;
		if (mService != null) {
			try {
				ret = mService.unregisterEventListener(mAppId, reqType);

				if (ret >= 0) {
					LLog.i(TAG, "unregisterEventListener : reqID  ["+ret +"] reason [ ]");
					mReqMap.put(ret, callback);
				}else{			
					LLog.e(TAG, "unregisterEventListener() :: service return -1" );			
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{			
			LLog.e(TAG, "unregisterEventListener() :: mService is null , service return -1" );			
		}
		return ret;
	}	


	/**
	 * These pass-through calls use mService directly, so they require a completed connection.
	 */
	public void showNotification(){
		try {
			mService.showNotification();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void speak (String speakSting, int queueMode){
		try {
			mService.setSpeak(speakSting,queueMode);
		} catch (RemoteException e) {
			e.printStackTrace();
		} 
	}
	public void speakType (int type,int limit){
		try {
			mService.setSpeakType(type, limit);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns false both when the service refuses the language and when the remote call throws.
	 */
	public boolean setTtsLang(String lang){
		boolean result = false;
		try {
			result = mService.setTtsLang(lang);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getBandSyncTime(){
		String result = null;
		try {
			result = mService.getBandSyncTime();						
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String setBandSyncTime(){
		try {
			mService.setBandSyncTime();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public String getHrmSyncTime(){
		String result = null;
		try {
			result = mService.getHrmSyncTime();						
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}	

	public interface OnServiceStateListener {
		public void onServiceConnected();
		public void onServiceDisconnected();
	}

	/**
	 * Shared zero-length result for a null cursor, so callers never receive null.
	 */
	private final long[] sEmptyList = new long[0];
	public long[] getSongListForCursor(Cursor cursor) {
		long[] list = null;
		if (cursor == null) {
			list = sEmptyList;
		} else {
			int len = cursor.getCount();
			LLog.i("SERVICE", "getSongListForCursor() len::"+len);						
			list = new long[len];
			cursor.moveToFirst();
			int colidx = -1;
			try {
				// Playlist-member cursors hold the track ID in AUDIO_ID. Other audio cursors fall
				// back to _ID, which throws if that column is also missing.
				colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
			} catch (IllegalArgumentException ex) {
				colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			}
			// moveToFirst and moveToNext walk each row once, so a 3-row cursor yields a 3-element
			// array in row order. The cursor is left past its last row and is not closed.
			for (int i = 0; i < len; i++) {
				list[i] = cursor.getLong(colidx);
				cursor.moveToNext();
			}
		}
		return list;
	}
	

}
