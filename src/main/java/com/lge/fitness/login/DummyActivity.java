/*
 * Routes the user between splash, login, device registration, the main start screen and the main
 * menu, acting as a hub with no layout of its own. onCreate and onActivityResult only choose a
 * next state, through goLaunchActivity, which also keeps the intent to forward in mRetIntent.
 * onResume then turns that state into an intent. Login, Main and Splash targets are started for a
 * result under REQUEST_CODE, so their result code comes back here and picks the next hop.
 * RegDevice and MainMenu targets are started plainly, and this activity then finishes.
 */
package com.lge.fitness.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.List;

public class DummyActivity extends Activity {
	
	private static final String TAG = "DummyActivity";
	/**
	 * Key of an int extra holding one of the RESULT_CODE_GO_ values; onCreate reads it and uses
	 * RESULT_CODE_GO_SPLASH when it is absent.
	 */
	public static final String EXTRA_GO = "extra_go";
	/**
	 * Request code for every startActivityForResult call here; onActivityResult ignores results
	 * that arrive under any other code.
	 */
	public static final int REQUEST_CODE = 2000;
	/**
	 * These result codes double as routing commands: child activities return them with setResult,
	 * and goLaunchActivity maps each one to a State.
	 */
	public static final int RESULT_CODE_GO_SPLASH = 2001;
	public static final int RESULT_CODE_GO_LOGIN = 2002;
	public static final int RESULT_CODE_GO_REGISGER = 2003;
	public static final int RESULT_CODE_GO_MAIN = 2004;
	public static final int RESULT_CODE_GO_MAIN_MENU = 2005;
	
	public static final String CLASS_MAIN_MENU = "com.lge.fitness.main.MainMenuActivity";
	private static final String CLASS_SPLASH = "com.lge.fitness.SplashActivity";
	private static final String CLASS_LOGIN = "com.lge.fitness.login.LoginActivity";
	private static final String CLASS_REGISTER = "com.lge.fitness.login.RegDeviceActivity";
	private static final String CLASS_MAIN = "com.lge.fitness.login.MainActivity";

	/**
	 * mNextState is written by goLaunchActivity and copied into mCurrentState on each onResume;
	 * both start at Splash.
	 */
	State mCurrentState = State.Splash;
	State mNextState = State.Splash;
	/**
	 * Intent that came with the last routing decision; when set, it is retargeted and started so
	 * its extras reach the next activity.
	 */
	public Intent mRetIntent;

	public enum State {
		None,
		Splash,
		Main,
		RegDevice,
		Login,
		MainMenu
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNextState = State.Splash;
		
		// With no extras, or when is_my_best is true, the launch counts as a fresh start;
		// otherwise the EXTRA_GO code decides the route.
		Bundle extras = getIntent().getExtras();
		boolean myBest = false;
    	if(extras != null)
    		myBest = extras.getBoolean("is_my_best");
		if (extras == null || myBest){
			if (myBest){
				// With is_my_best set, go straight to the main menu only when the background
				// service is running; if it is not, cancel the notification and take the splash
				// route.
				if (isRunningService()) {
				Intent i = getIntent();
				i.getExtras().putBoolean("is_my_best", true);
				goLaunchActivity(RESULT_CODE_GO_MAIN_MENU, i);
				}else {
					Util.cancelNotification(this);
					mNextState = State.Splash;
				}
			}
			LLog.d(TAG, "onCreate() : resultCode = null");
			// When this activity is not the task root and the launcher relaunched it with
			// ACTION_MAIN, finish instead of starting a second flow.
			if(!isTaskRoot()){
				final Intent intent = getIntent();

				final String intentAction = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)){
					LLog.w(TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching.");
					finish();
				}
			}
		}else{
	    	// Example: EXTRA_GO = 2004 (RESULT_CODE_GO_MAIN) sets mNextState to Main, so the first
	    	// onResume starts MainActivity for a result.
	    	final int resultCode = getIntent().getExtras().getInt(EXTRA_GO, RESULT_CODE_GO_SPLASH);
	    	LLog.d(TAG, "onCreate() : resultCode = " + resultCode);
	    	goLaunchActivity(resultCode, getIntent());
		}
	}

	@Override
	protected void onResume() {
		Util.setLocaleByLanguage(this);
		super.onResume();
		LLog.i(TAG, "onResume() CurrentState::"+mCurrentState+"     NextState::"+mNextState);
		// onResume also runs after each onActivityResult, so the state chosen from a returned
		// result code is acted on here.
		mCurrentState = mNextState;
	
		// Used only when no intent was carried in mRetIntent; CLEAR_TOP with SINGLE_TOP reuses the
		// target if it is already on the stack and drops everything above it.
		Intent intent = new Intent();
		switch (mCurrentState) {	
		case Login:
			if(mRetIntent != null){
				mRetIntent.setClassName(getApplicationContext(), CLASS_LOGIN);
				mRetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );				
			}else{
				intent.setClassName(getApplicationContext(), CLASS_LOGIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			}
				
			break;

		// Registration is started without a result and this activity finishes, so no further
		// routing happens after it.
		case RegDevice:
			if(mRetIntent != null ){
				mRetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );				
				mRetIntent.setClassName(getApplicationContext(), CLASS_REGISTER);
				startActivity(mRetIntent);
			}else{
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				intent.setClassName(getApplicationContext(), CLASS_REGISTER);
				startActivity(intent);
			}
			
			finish();
			return;

		case Main:
			if(mRetIntent != null ){
				mRetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				mRetIntent.setClassName(getApplicationContext(), CLASS_MAIN);
				
			}else{
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				intent.setClassName(getApplicationContext(), CLASS_MAIN);
			
			}
			
			break;

		case MainMenu:
			if(mRetIntent != null ){
				mRetIntent.setClassName(getApplicationContext(), CLASS_MAIN_MENU);
				mRetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				startActivity(mRetIntent);
			}else{
				intent.setClassName(getApplicationContext(), CLASS_MAIN_MENU);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				startActivity(intent);
			}
			
			finish();
			return;

		case Splash:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			intent.setClassName(getApplicationContext(), CLASS_SPLASH);
			break;
		// None comes from an unrecognised result code returned outside Login or RegDevice, and the
		// hub then closes.
		case None:
		default:					
			finish();
			return;
		}
		
		if(mRetIntent != null)
			startActivityForResult(mRetIntent, REQUEST_CODE);
		else
			startActivityForResult(intent, REQUEST_CODE);
		// Cleared so that a later resume with no new result does not forward the same intent
		// again.
		mRetIntent=null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LLog.i(TAG, "resultCode::"+resultCode);
		
		// Results under other request codes are ignored, which leaves mNextState unchanged.
		if (requestCode == REQUEST_CODE) {
			goLaunchActivity(resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void goLaunchActivity(int resultCode, Intent data) {
		mRetIntent = data;
		// Sets only mNextState and mRetIntent; the actual launch waits for onResume.
		switch (resultCode) {
		case RESULT_CODE_GO_SPLASH:
			mNextState = State.Splash;
			break;
		case RESULT_CODE_GO_LOGIN:
			// Keep the returned intent only when coming back from a withdrawal
			if(mRetIntent == null || !mRetIntent.getExtras().getBoolean("fromWithdraw"))
				mRetIntent=null;
			mNextState = State.Login;
			break;
		case RESULT_CODE_GO_REGISGER:
			mNextState = State.RegDevice;
			break;
		case RESULT_CODE_GO_MAIN:
			mNextState = State.Main;
			break;
		case RESULT_CODE_GO_MAIN_MENU:
			mNextState = State.MainMenu;
			break;
		default:
			// Covers codes outside the list, such as 0 when a child is closed with Back. Example:
			// Back from Login gives 0, mCurrentState is Login, so Main is next; from Main it would
			// be None and the hub finishes.
			if (mCurrentState == State.Login || mCurrentState == State.RegDevice)
				mNextState = State.Main;				
			else 
				mNextState = State.None;
			break;
		}
	}

	@Override
	protected void onDestroy() {
		Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}	
	
	private boolean isRunningService(){
		boolean ret = false;
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// Scans at most 200 running services for a fixed service class name and returns true on
		// the first match.
		List<ActivityManager.RunningServiceInfo> svInfo = activityManager.getRunningServices(200);
		for(int i=0 ; i < svInfo.size(); i++){
			if("com.lge.fitness.minerva.service.MinervaService".equals(svInfo.get(i).service.getClassName())){
				ret = true;
				break;
			}
		}
		return ret;
	}
}
