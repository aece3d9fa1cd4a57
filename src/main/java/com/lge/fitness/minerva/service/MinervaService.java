/*
 * Runs as a sticky foreground service that bridges client apps, over a Binder interface, to a
 * DevFramework device thread, and also drives music playback and text-to-speech prompts. Device
 * requests arrive through mBinder, are wrapped by RequestFactory into BaseRequest objects and sent
 * to mDevMgr, while responses travel back through RunDeliverResponse into invokeBroadCast, which
 * fans them out to registered callbacks by cookie. A ContentObserver on the device table turns
 * connect and sync changes into updates of one shared notification. Speech prompts are played one
 * at a time, with lines that arrive during playback held in mapTextData and replayed from the
 * utterance-done callbacks.
 */
package com.lge.fitness.minerva.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.devframework.DevFramework;
import com.lge.fitness.minerva.service.request.BaseRequest;
import com.lge.fitness.minerva.service.request.RequestFactory;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.TtsType;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MinervaService extends Service implements AudioManager.OnAudioFocusChangeListener,
		 TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {
    private static final String TAG = "SERVICE";
    
    private boolean isHrmMusicPlay;
    
    /**
     * mAppID is never read in the shown code; getAppID returns a constant instead.
     */
    private Integer mAppID = 0;
    /**
     * Counter behind getNextReqID; it starts at 0, so the first devOpen request gets id 0.
     */
    private Integer mReqID = 0;
    
    private AudioManager mAudioManager;
    
    /**
     * Each callback is registered with an Integer cookie, which invokeBroadCast compares with the
     * target appId.
     */
    private RemoteCallbackList<IMinervaServiceCallback> mCallbacks = new RemoteCallbackList<IMinervaServiceCallback>();
    private DeviceConnectProviderObserver mConnectObserver = null;
    
    boolean isBandConnect  = false;
    boolean isEarphoneConnect = false;
    
    /**
     * The last seen device-table values start at 0, so a first band row with is_connect 0 and
     * is_sync 0 matches them and raises no notification.
     */
    int mOldBandConnStatus  = 0;
    int mOldEarConnStatus = 0;
    int mOldSyncStatus = 0;
    
    private TextToSpeech mTts = null;
    
    /**
     * Takes play and pause commands sent with M_SERVICECMD and turns them into media key presses;
     * META_CHANGED is only logged.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
			LLog.i(TAG, "mIntentReceiver.onReceive " + action + " / " + cmd);
			
			if (M_SERVICECMD.equals(action)) {
				if (CMDPLAY.equals(cmd)) {
					play();
				} else if (CMDPAUSE.equals(cmd)) {
					pause();
				}
			} else if (META_CHANGED.equals(action)) {
				LLog.d(TAG, "Music play state changed");
			}
		}
	};
	
	/**
	 * Selects the text that showNotification puts into the single foreground notification.
	 */
	private enum NotiMsgType {
		Default, 
		Sync, 
		BandConnect,
		EarConnect,
		BandDisconnect,
		EarDisconnect
	}
	private NotiMsgType mNotyType = NotiMsgType.Default;
	
	/**
	 * mBandSyncTime is set only when the band connects; mBandLastSync is also updated through
	 * setBandSyncTime and is the value returned to clients.
	 */
	public String mBandSyncTime = null;
	public String mBandLastSync = null;
	public String mHrmSyncTime = null;

	public static final String START_ACTION = "com.lge.fitness.minerva.SERVICE_START";
    public static final String CLOSE_ACTION = "com.lge.fitness.minerva.SERVICE_CLOSE";

    public static final String SERVICECMD = "com.android.music.musicservicecommand";
    public static final String M_SERVICECMD = "com.lge.fitness.music.musicservicecommand";
    public static final String CMDNAME = "command";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    public static final String CMDSTOP = "stop";
    public static final String CMDPAUSE = "pause";
    public static final String CMDPLAY = "play";
    public static final String CMDNEXT = "next";
    public static final String CMDPREVIOUS = "previous";
    public static final String META_CHANGED = "com.android.music.metachanged";
    public static final String PLAY_STATE = "com.android.music.playstatechanged";
    public static final String EXTRA_PLAYING = "playing";
	
	@Override
    public void onCreate() {
		super.onCreate();
		
        // The handler is created first, so it is bound to the main thread looper before anything
        // else can ask for it through getHandler.
        initMainThreadHandler();
        
        mDevMgr = new DevFramework(this);
        // getState returning Thread.State shows DevFramework is a thread, and a thread can be
        // started only once, so start is called only while it is still NEW.
        if(mDevMgr.getState() == Thread.State.NEW){
        	mDevMgr.start();
        }
        
        mDevMgr.openDevByDB();
        
        LLog.i(TAG, "onCreate !!");
        
        if(mConnectObserver == null) {
            // The observer watches the device-info URI and its descendants (notifyForDescendants
            // is true), and it runs onChange on the main thread through this Handler.
            mConnectObserver = new DeviceConnectProviderObserver(new Handler());
            this.getContentResolver().registerContentObserver(FitnessDb.DevInfoTable.CONTENT_URI, true, mConnectObserver);
        }
        
        // Shows the Default notification at once only when preference 31 is 0; otherwise the first
        // notification waits for a device-table change or for a client call to showNotification.
        int type = UserSharedPref.getInt(getApplicationContext(), 31);
        if(type == 0) {
        	showNotification(NotiMsgType.Default);
        }
        
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(M_SERVICECMD);
        commandFilter.addAction(META_CHANGED);
        registerReceiver(mIntentReceiver, commandFilter);
        
        // The engine is not usable until onInit runs asynchronously, so language setup and the
        // progress listener are installed there and not here.
        mTts = new TextToSpeech(this, this);
        
	}
	
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// The app locale is applied again on every start request, and START_STICKY asks the system
		// to recreate the service after it is killed.
		Util.setLocaleByLanguage(this);
        return START_STICKY;
    }
	
	/**
	 * Rereads every device row and raises a notification only when a value differs from the cached
	 * one. For the band, a connect or sync change picks BandConnect when connected, otherwise Sync
	 * when syncing, otherwise BandDisconnect. For the earphone, only connect changes count, and a
	 * disconnect also drops pending speech.
	 */
	protected void onNotiConnectStatus(){
        Cursor cursor = getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI, null, null, null, null);

        if(cursor != null){
            int index = 0;
            if (cursor.moveToFirst()) {
                do {
                    int type = cursor.getInt(cursor.getColumnIndex("dev_type"));
                    int connectStatus = cursor.getInt(cursor.getColumnIndex("is_connect"));
                    int syncStatus = cursor.getInt(cursor.getColumnIndex("is_sync"));
                    
                    // 65536: band, 131072: earphone
                    if(type == BleSdkUtils.DEV_DEVICE_BAND) {
                    	// Both caches are updated together inside this branch, so a row that
                    	// changes neither value leaves the notification as it is.
                    	if(connectStatus != mOldBandConnStatus || syncStatus != mOldSyncStatus){
                    		if(connectStatus == 1) {
                    			showNotification(NotiMsgType.BandConnect);
                    		}else{
                    			if(syncStatus == 1) {
                    				showNotification(NotiMsgType.Sync);
                    			}else {
                    				showNotification(NotiMsgType.BandDisconnect);
                    			}	
                    		}
                    		mOldSyncStatus = syncStatus;
                    		mOldBandConnStatus = connectStatus;
                    	}
                    }else if(type == BleSdkUtils.DEV_DEVICE_MERCURY){
                    	if(connectStatus != mOldEarConnStatus) {
                    		if(connectStatus == 1) {
                    			showNotification(NotiMsgType.EarConnect);
                    		} else {
                    			clearTextData();
                    			showNotification(NotiMsgType.EarDisconnect);
                    		}
                    		mOldEarConnStatus = connectStatus;
                    	}
                    }
            		
                    // Stops once as many rows as getCount reports have been read.
                    if(++index >= cursor.getCount()){
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }
	
	private void makeNotification() {
		showNotification(NotiMsgType.Default);
    }

	   /**
	    * Builds a 12-hour label with an am/pm resource prefix and two-digit fields. For example
	    * 13:05 gives hour 13 minus 12, so pm then 01:05; 12:30 stays pm 12:30; 00:07 gives am
	    * 00:07, so midnight shows as 00 and not 12.
	    */
	   public String getNowTime() {
		   String nowTime = "";
		   Calendar cal = Calendar.getInstance();
		   cal.setTimeInMillis(System.currentTimeMillis());
		   int hour = cal.get(Calendar.HOUR_OF_DAY);
		   String min = String.format("%02d", cal.get(Calendar.MINUTE));
		   String strhour = "";
		  
		   
		    if(hour == 12){
		     strhour = String.format("%02d",hour);
		     nowTime = String.format("%s %s:%s", getResources().getString(R.string.pm), strhour,min);
		    }else if(hour>12){
		     strhour = String.format("%02d",hour-12);
		     nowTime = String.format("%s %s:%s", getResources().getString(R.string.pm), strhour,min);
		    }else{
		     strhour = String.format("%02d",hour);
		     nowTime = String.format("%s %s:%s", getResources().getString(R.string.am), strhour,min);
		    }
		   return nowTime;
		  }

	/**
	 * Every call replaces the same notification id 1237 and calls startForeground with it, so the
	 * service keeps one notification whose text follows the latest state, and tapping it opens
	 * MainMenuActivity.
	 */
	protected void showNotification(NotiMsgType type){
        LLog.d(TAG, "showNotification()");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setClassName(getApplicationContext(), "com.lge.fitness.main.MainMenuActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_my_best", false);
        intent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT lets each rebuild refresh the extras of the existing PendingIntent
        // for request code 0.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        String msg = null;
        switch(type){
	        case Default:
	        	msg = getString(R.string.connect_main_info);
	        	break;
	        case Sync:
	        	msg = getString(R.string.band_sync);
	        	break;		
	        case BandConnect:
	        	// A band connect records the connect time as both the sync time and the last sync
	        	// time that getBandSyncTime reports.
	        	mBandSyncTime = getNowTime();
	        	mBandLastSync = mBandSyncTime;
	        	msg = getString(R.string.band_connect);
	        	break;
	        case EarConnect:
	        	msg = getString(R.string.earphone_connect);
	        	// Only the earphone connect records mHrmSyncTime, which getHrmSyncTime returns.
	        	mHrmSyncTime = getNowTime();
	        	break;
	        case BandDisconnect:
	        	msg = getString(R.string.band_disconnect);
	        	break;
	        case EarDisconnect:
	        	msg = getString(R.string.earphone_disconnect);
	        	break;
        }

        Notification n = new Notification.Builder(getApplicationContext()).setContentTitle(getResources().getString(R.string.more_fitness_help_app)).setContentText(msg).setTicker(msg).setSmallIcon(R.drawable.ic_launcher).setContentIntent(pIntent).setAutoCancel(true).setOngoing(true).build();

        notificationManager.notify(1237, n);
        startForeground(1237, n);
    }
	
	@Override
    public void onDestroy() {
        LLog.i(TAG, "onDestroy !!");

        // The teardown reverses onCreate, and each field is nulled after release, so a second call
        // to onDestroy skips every block.
        if(mTts != null) {
        	mTts.stop();
        	mTts.shutdown();
        	mTts = null;
        }
        
        if(mConnectObserver != null){
            this.getContentResolver().unregisterContentObserver(mConnectObserver);
            mConnectObserver = null;
        }
        
        if(mIntentReceiver != null){
        	unregisterReceiver(mIntentReceiver);
        	mIntentReceiver = null;
        }
        
        if(mDevMgr != null){
        	mDevMgr.destory();
        	mDevMgr = null;
        }
        
        stopForeground(true);
        
        super.onDestroy();
    }
	
    private Handler mHandler;
    private void initMainThreadHandler() 
    {
        // The handler has no message handling; it only gives a main-thread Looper for callers of
        // getHandler.
        mHandler = new Handler()
        {
            @Override  
            public void handleMessage(Message msg) {
                
            }
        };
    }

    public Handler getHandler() {
        return mHandler;
    }
	
	private class DeviceConnectProviderObserver extends ContentObserver
	{
	    public DeviceConnectProviderObserver(Handler handler) {
	        super(handler);
	    }
	    @Override
	    public void onChange(boolean selfChange) {
	        // Any change under the device URI, including one the app makes itself, triggers a full
	        // rescan of the table.
	        onNotiConnectStatus();
	    }
	}
	
	/**
	 * Always returns 0, so every callback is registered with cookie 0.
	 */
	public int getAppID(){
		return 0;
	}
	
    /**
     * Synchronized because Binder calls can arrive on several threads; it returns the current
     * value and then increments.
     */
    synchronized public int getNextReqID(){
    	Integer next = mReqID;
    	mReqID++;
        return next;
    }
    
    
	private DevFramework mDevMgr;
        
    /**
     * Sends a full press as a DOWN event followed by an UP event. Each half first goes through the
     * audio service and falls back to an ordered ACTION_MEDIA_BUTTON broadcast only when that half
     * fails, so the two halves can take different routes.
     */
    private void sendingPlayCmd(int code) {
    	LLog.e(TAG, "sendingPlayCmd! play clode"+code);        
    
        // fall back to a media button broadcast when the audio service call fails
        if(handleMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))==false) {
        	try {
        		LLog.e(TAG, "handleMediaKeyEvent fail");
        		Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
                i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code));
                sendOrderedBroadcast(i, null);
        	}catch(Exception e) {
        		e.printStackTrace();
        	}
        }

        if(handleMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code))==false) { 
        	try {
        		Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
                i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code));
                sendOrderedBroadcast(i, null);
        	}catch(Exception e) {
        		e.printStackTrace();
        	}
        }               
    }
    
    // dispatches the key event to the hidden IAudioService via reflection
    boolean handleMediaKeyEvent(KeyEvent keyEvent) {
    	// Returns false only when a reflection step or the dispatch throws; any missing class or
    	// method, or a failed invoke, counts as failure and leads to the broadcast fallback.
    	boolean rturn = true;
    	try {
    		IBinder iBinder = (IBinder) Class.forName("android.os.ServiceManager")
            .getDeclaredMethod("checkService", new Class[] { String.class })
            .invoke(null, new Object[] { "audio" });       
    		
    		Object iAudioService = Class.forName("android.media.IAudioService$Stub")
            .getDeclaredMethod("asInterface", new Class[] { IBinder.class })
            .invoke(null, new Object[] { iBinder });
        
        Class.forName("android.media.IAudioService")
            .getDeclaredMethod("dispatchMediaKeyEvent", new Class[] { 
                KeyEvent.class
            })
            .invoke(iAudioService, new Object[] { 
                    keyEvent
            });
    	}catch(Exception e) {
    		e.printStackTrace();
    		rturn = false;
    	}
    	
        return rturn;
    }
    
    
    public void play() {
    	sendingPlayCmd(KeyEvent.KEYCODE_MEDIA_PLAY);
    
    }
    
    /**
     * Besides the key press, it also sends the music-service pause command with SERVICECMD for
     * players that listen for it.
     */
    public void pause() {
    	sendingPlayCmd(KeyEvent.KEYCODE_MEDIA_PAUSE);
    	
    	Intent commandIntent = new Intent(SERVICECMD);
        commandIntent.putExtra(CMDNAME, CMDPAUSE);
        sendBroadcast(commandIntent);
    	
    }

    public void next() {    	
    	sendingPlayCmd(KeyEvent.KEYCODE_MEDIA_NEXT);
    	
    }
    
    public void prev() {
    	sendingPlayCmd(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    	
    }

	
	/**
	 * A non-negative appId reaches only callbacks whose cookie equals it, and a negative appId
	 * reaches all of them. Since registration always uses cookie 0, appId 0 reaches every client
	 * and appId 5 reaches none. A RemoteException from one client is logged and does not stop
	 * delivery to the rest.
	 */
	public synchronized void invokeBroadCast(int appId, int reqID, CallbackParcel parcel){
		int invoked_cnt = 0;
		
		LLog.i(TAG, "invokeBroadCast : appId - " + appId  + "reqID -" + reqID);
		final int N = mCallbacks.beginBroadcast();
		LLog.i(TAG, "invokeBroadCast : N = " + N);
        for (int i=0; i<N; i++) {
            try {
            	if(appId >= 0) {
            		Integer handle = ((Integer) mCallbacks.getBroadcastCookie(i));
            		if(appId == handle.intValue()) {
            			LLog.i(TAG, "invokeBroadCast good : N = " + N);
            			mCallbacks.getBroadcastItem(i).onResponse(reqID, parcel);
            			invoked_cnt++;
            		}
            	} else {
             		LLog.i(TAG, "invokeBroadCast good 222222222: N = " + N);
             		mCallbacks.getBroadcastItem(i).onResponse(reqID, parcel);
        			invoked_cnt++;
    				
            	}
                
            } catch (RemoteException e) {
            	e.printStackTrace();
            }
        }
        
        // Needed after every beginBroadcast, because only one broadcast may be active at a time on
        // a RemoteCallbackList.
        mCallbacks.finishBroadcast();
        LLog.i(TAG, "invokeBroadCast : deliverd to [" + invoked_cnt + "] clients");
	}
	
	/**
	 * Packages one response so that invokeBroadCast can be run later on whatever thread executes
	 * the Runnable.
	 */
	private class RunDeliverResponse implements Runnable{
		CallbackParcel mParcel;
		private int mAppId = -1;
		private int mReqId = -1;
		
		RunDeliverResponse(int appID, int reqID, CallbackParcel parcel){
			mAppId = appID;
			mReqId = reqID;
			mParcel = parcel;
		}
		
		@Override
		public void run() {
			invokeBroadCast(mAppId, mReqId, mParcel);
		}
	}
	
	public Runnable newDeliverResponseRunnable(int appID, int reqID, CallbackParcel parcel){
		return new RunDeliverResponse(appID, reqID, parcel);
	}
	
    private IMinervaService.Stub mBinder = new IMinervaService.Stub() {
    	
        // One factory is shared by all Binder calls on this stub.
        private RequestFactory mRequestFactory = new RequestFactory();
        
        @Override
        public int devOpen(int appId, int type, String name, String addr) throws RemoteException {
        	LLog.e(TAG, "devOpen:::");
        	// Only devOpen draws a fresh id from the counter; the other device calls below pass
        	// the command value as the request id.
        	int reqId = getNextReqID();
        	
        	BaseRequest baseReq = mRequestFactory.newDevRequest(appId, reqId, type, name, 0, addr, null);
            return baseReq.send(mDevMgr);
        }
        
        @Override
        public int registerCallback(IMinervaServiceCallback callback) throws RemoteException {
        	int registred = -1;
        	
        	if(callback != null) {
        		int clientAppId = getAppID();
        		// The client gets back its cookie (always 0) on success, or -1 when the callback
        		// was not registered.
        		boolean isReg = mCallbacks.register(callback, Integer.valueOf(clientAppId));
        		
        		if(isReg){ 
        			registred = clientAppId;
                }
        		LLog.i(TAG, "registerCallback : registered cnt - " + mCallbacks.getRegisteredCallbackCount() + ", registered - " + isReg);
        	} else {
	        	LLog.e(TAG, "registerCallback : callback is null!!!");
	        }

        	return registred;
        }
        
        @Override
        public void unregisterCallback(IMinervaServiceCallback callback) throws RemoteException {
        	if(callback != null) {
	        	boolean unregistred = mCallbacks.unregister(callback);
	        	LLog.i(TAG, "unregisterCallback : registered cnt - " + mCallbacks.getRegisteredCallbackCount() + ", unregistered - " + unregistred);
	        } else {
	        	LLog.e(TAG, "unregisterCallback : callback is null!!!");
	        }
        }
        
        @Override
        public int devCommand(int appId, int cmd) throws RemoteException {
        	
			// The device name and command type are both derived from the command code by ReqType;
			// the code also serves as the request id and the request type.
			BaseRequest baseReq = mRequestFactory.newDevRequest(appId, cmd, cmd, ReqType.getDevName(cmd), ReqType.getCommandType(cmd), null, null);
            return baseReq.send(mDevMgr);	
        }
        
        @Override
        public int devCommandParcel(int appId, int cmd, RequestParcel requestParcel) throws RemoteException {
			BaseRequest baseReq = mRequestFactory.newDevRequest(appId, cmd, cmd, ReqType.getDevName(cmd), ReqType.getCommandType(cmd), null, requestParcel);
            return baseReq.send(mDevMgr);
        }

		@Override
		public int devClose(int appId, int reqType, String devName) throws RemoteException {
			BaseRequest baseReq = mRequestFactory.newDevRequest(appId, reqType, reqType, devName, 0, null, null);
            return baseReq.send(mDevMgr);
		}
		
		@Override
		public int registerEventListener(int appId, int cmd) throws RemoteException {
			// Register and unregister build the same request, with -1 as the command type; nothing
			// in this call tells them apart.
			BaseRequest baseReq = mRequestFactory.newDevRequest(appId, cmd, cmd, ReqType.getDevName(cmd), -1, null, null);
            return baseReq.send(mDevMgr);
		}
		
		@Override
		public int unregisterEventListener(int appId, int cmd) throws RemoteException {
			BaseRequest baseReq = mRequestFactory.newDevRequest(appId, cmd, cmd, ReqType.getDevName(cmd), -1, null, null);
            return baseReq.send(mDevMgr);
		}

		@Override
		public void showNotification() throws RemoteException {
			makeNotification();
		}

		
		@Override
		public String getBandSyncTime() throws RemoteException {
			return mBandLastSync;
		}
	
		@Override
		public String getHrmSyncTime() throws RemoteException {
			return mHrmSyncTime;
		}
		
		@Override
		public void setBandSyncTime() throws RemoteException {
			// Overwrites only the reported last sync time; mBandSyncTime stays at the time of the
			// last connect.
			mBandLastSync = getNowTime();
		}
		
		@Override
		public void setSpeakType(int type, int flag) throws RemoteException{
			speakType(type, flag);
		}

		@Override
		public void setSpeak(String txt, int flag) throws RemoteException{
			speak(txt, flag);
		}
		
		@Override
		public boolean setTtsLang(String lang) throws RemoteException {
			Locale timeLang;
			boolean result = true;
			if(mTts != null && lang != null) {
				if(lang.equals("en")) {
					timeLang = Locale.US;
				} else {
					timeLang = Locale.KOREAN;
				}
				
				int isLangSupported = mTts.setLanguage(timeLang);
				if(!(isLangSupported == TextToSpeech.LANG_MISSING_DATA || isLangSupported == TextToSpeech.LANG_NOT_SUPPORTED)){
					UserSharedPref.setStringValue(MinervaService.this, 3, lang);				
				} else {
					LLog.e(TAG, "This Language is not supported");	
					result = false;
				}
			} else {
				result = false;
			}
			return result;
		}


    };
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LLog.i(TAG, "onTaskRemoved !!");
        // Tears down resources right away, then stops the service so that it is not left running
        // after its task is removed.
        onDestroy();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
    	LLog.i(TAG, "onUnbind()");
    	
        return super.onUnbind(intent);
    }


    /**
     * Holds prompts that arrived while the engine was speaking, keyed by an increasing txtKey;
     * getTextData takes the lowest key still present.
     */
    Map<Integer, String> mapTextData = new HashMap<Integer, String>();
    private int txtKey = 0;
    
    /**
     * Types 14 to 17 are spoken only when voice settings 10 and 8 are both on, and flag 1 first
     * drops pending prompts. Type 37 pauses music and silences speech instead of speaking. Every
     * other type looks up its string resource in TtsType.TTS_RES by the current language row.
     */
    public void speakType(int type, int flag) {
    	
    	if(mTts != null) {
    		LLog.e(TAG, "speakType() :: type ["+type+"] flag ["+flag+"]");
    		if(type >= 14 && type <= 17) {
    			
    			if(flag == 1) {
            		clearTextData();
            	}
    			
    			if(WorkoutUtil.getVoiceDB(this, 10) == true && WorkoutUtil.getVoiceDB(this, 8) == true){
    				
    				int goalType = WorkoutUtil.getGoalType(getApplicationContext());
    				// skip the workout start TTS when the goal type is interval
    				if(type == 14 && goalType == 4){
    					LLog.d(TAG, "workout start tts is skip when interval goalType");
    				}else{
    					String txt = getString(TtsType.TTS_RES[TtsType.getLangSetting(this)][type]);
        	    		speak(txt, flag);
    				}  	    		
    			}
    		}else if(type == 37) {
    			LLog.e(TAG, "TTS_STOP pause()");
    			pause();
    			clearTextData(); 			
    		} else {    		
        		String txt = getString(TtsType.TTS_RES[TtsType.getLangSetting(this)][type]);
        		speak(txt, flag);
    		}
    	}
    } // end speakType
    
    /**
     * Has a side effect: when the engine is busy, it queues the text and returns true, so the
     * caller must not play it now.
     */
    private synchronized boolean isSpeaking(String txt) {
    	boolean result = true;
		if(mTts.isSpeaking() == false) 
    	{
			//current tts end event
			result = false;
    	} else 
    	{
    		//now, tts playing
    		LLog.e(TAG, "set text data : ( " + txt + " )");
    		mapTextData.put(txtKey++, txt);
    	}
		return result;
    }
    
    // flag == 1 ==> clear textData
    public void speak(String txt, int flag) {

    	// Empty or null text and a missing engine make this a no-op, with nothing queued.
    	if(mTts != null && txt != null && txt.equals("") == false && txt.equals("") == false) {
    		// disconnect
    		if(MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_MERCURY) == false) {
    			clearTextData();
    		} else {
    			LLog.e(TAG, "speak() :: txt ["+txt+"] flag ["+flag+"]");
    			// connect
    			if(flag == 1) {
    				clearTextData();
    				playTts(txt);				// queue flush
    			} else {
    				if(isSpeaking(txt) == false) {
    					playTts(txt);			// queue add
    				}
    			}
    		}
    	}
    }              
        
    private Locale loadLocaleSetting() {      
        String lang = UserSharedPref.getStringValue(getApplicationContext(), 3);
        Locale timeLang;
        if ("ko".equals(lang)) {
            timeLang = Locale.KOREAN;
        } else {
            timeLang = Locale.US;
        }

        LLog.d(TAG, "loadLocaleSetting " + timeLang.getISO3Language());
        return timeLang;
    }
        
    /**
     * Each utterance asks for transient, duckable focus on the music stream, which the completion
     * callback gives up. The text is also its utterance id, so the completion callback recognises
     * prompts by their text. QUEUE_FLUSH is safe because ordering is kept by mapTextData and not
     * by the engine queue.
     */
    private void playTts(String txt) {    	        	
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, txt);                    
        mTts.speak(txt, TextToSpeech.QUEUE_FLUSH, params);
    }
    
    @Override
    public void onAudioFocusChange(int focusChange) {
    	LLog.i(TAG, "onAudioFocusChange"+ focusChange);
    }

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		mAudioManager.abandonAudioFocus(this);
		
		if(utteranceId.equals("테스트 시작") || utteranceId.equals("start test")) {
			play();
		}
		LLog.e(TAG, "onUtteranceCompleted : ( " + utteranceId + " )");
		
		String txt = getTextData();
		if(txt != null) playTts(txt);
	}
	
	/**
	 * Both empties the backlog and cuts off the current utterance, so a flag-1 prompt starts
	 * without waiting.
	 */
	private synchronized void clearTextData() {
		if(mTts != null) {
			if(mapTextData.size() > 0) 
				mapTextData.clear();
			
			if(mTts.isSpeaking() == true) {
				mTts.stop(); 
			}
       	}
	}
	
    /**
     * Scans integer keys upward from 0 and removes the first one it finds. For example, with keys
     * 3 and 4 queued, it checks 0 to 2, returns the text at 3 and leaves 4 for the next call. An
     * empty map returns null.
     */
    private synchronized String getTextData() {
    	LLog.e(TAG, "buffer size : ( "+mapTextData.size()+" )");
    	String txt = null;
    	int i = 0;
    	while(mapTextData.size() > 0) {
    		if(mapTextData.get(i) != null) {
    			txt = mapTextData.get(i);
    			LLog.e(TAG, "get text data : ( " + txt + " )");
    			mapTextData.remove(i);
    			break;
    		}					
    		i++;
    	}
    	return txt;        	
    }

	@Override
	public void onInit(int status) {
		// Picks the saved language when it is fully available, and US English otherwise; the
		// listener is installed only after a successful init, so a failed init leaves the backlog
		// without a way to drain.
		if(status == TextToSpeech.SUCCESS) {
			Locale timeLang = loadLocaleSetting();
			if (mTts.isLanguageAvailable(timeLang) == TextToSpeech.LANG_AVAILABLE) {
				LLog.d(TAG, "locale: " + timeLang.getDisplayCountry());
				mTts.setLanguage(timeLang);
		        } else {
		        	LLog.w(TAG, "locale US");
		            mTts.setLanguage(Locale.US);
		        }
			
			// This listener is what plays queued prompts one after another: each onDone releases
			// audio focus and starts the next entry from mapTextData, while errors are only
			// logged.
			mTts.setOnUtteranceProgressListener(new UtteranceProgressListener(){
				@Override
				public void onDone(String utteranceId) {
					LLog.e(TAG, "onDone!"+utteranceId);
					 mAudioManager.abandonAudioFocus(MinervaService.this);
				    	if(utteranceId.equals("테스트 시작") || utteranceId.equals("start test")) {
				    		play();
				    	}
				    	LLog.e(TAG, "onUtteranceCompleted : ( " + utteranceId + " )");
				    	
				    	String txt = getTextData();
				    	if(txt != null) playTts(txt);
				}

				@Override
				public void onError(String utteranceId) {
					LLog.e(TAG, "onError!");
				}

				@Override
				public void onStart(String utteranceId) {
					LLog.e(TAG, "onStart!");
				}
			});
		} else {
			LLog.e("TTS", "Initilization Failed!");
		}
		
	}

}
