/*
 * Application subclass that stores the default locale string in a static field and applies the
 * manifest theme when the app starts. The memory and termination callbacks only log before passing
 * on to the framework.
 */
package com.lge.fitness;

import android.app.Application;

import com.lge.fitness.util.LLog;

import java.util.Locale;

public class FitnessApp extends Application {
	
	public static final String PACKAGE_NAME	= "com.lge.fitness";
	
	public static String globalLocale;

	public static final int FINISH_RESULT_CODE	= 4;
	
		
	@Override
	public void onCreate() {
		
		Locale locale = getResources().getConfiguration().locale;
		// Stores Locale.getDefault().toString(), for example "en_US". It is set before
		// super.onCreate, so code running after startup can read it.
		FitnessApp.globalLocale = Locale.getDefault().toString();
		
		super.onCreate();
		
		setTheme(getApplicationContext().getApplicationInfo().theme);		

	}
	
	@Override
    public void onTerminate() {
	    LLog.e("FitnessApp", "onTerminate()  ~~~~~~~~~~~~");
	    super.onTerminate();
    }
	
	@Override
    public void onLowMemory() {
	    LLog.e("FitnessApp", "onLowMemory()  ~~~~~~~~~~~~");
	    super.onLowMemory();
    }
	
	@Override
    public void onTrimMemory(int level) {
	    LLog.e("FitnessApp", "onTrimMemory()  level ~~~~~~~~~"+ level);
	    
	    super.onTrimMemory(level);
    }
}
