/*
 * Runs a small dialog-style screen that connects, disconnects or opens one of three outside
 * fitness apps, picked by the "AppName" intent extra. onCreate binds the views for that app, then
 * sets the status text and buttons from two checks: whether the app's package is installed, and
 * whether its content-provider table holds a non-empty access_token. Connect either starts the
 * JalriNo SDK's OAuth flow, whose result comes back through onActivityResult and authListener, or
 * starts RunKeeperActivity for request code 1. Disconnect deletes the stored token rows. The
 * setUiState pair and mState keep the status text and the connect/disconnect buttons in step.
 */
package com.lge.fitness.main.more;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb.MyFitness;
import com.lge.fitness.db.provider.FitnessDb.RunKeeper;
import com.lge.fitness.main.more.app.MFPHttpUtil;
import com.lge.fitness.main.more.app.RunKeeperActivity;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.jalrino.android.sdk.MfpAuthError;
import com.jalrino.android.sdk.MfpAuthListener;
import com.jalrino.android.sdk.MfpWebError;
import com.jalrino.android.sdk.JalriNo;
import com.jalrino.android.sdk.ResponseType;
import com.jalrino.android.sdk.Scope;
import com.jalrino.shared.utils.Ln;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The Class MoreConnectApp.
 */
public class MoreConnectApp extends Activity {
    private static final String TAG = "MoreConnectApp";
    private static final int sFITNESS_PAL = 1;
    private static final int sRUN_KEEPER = 2;
    
    /**
     * The JalriNo authorization request code must differ from 1, which the RunKeeper request
     * uses, because onActivityResult tells the two flows apart only by this value.
     */
    private final static int REQUEST_CODE = MoreConnectApp.class.hashCode();

    // configuration flags
    private static final int APP_CONNECTION = 1;
    private static final int APP_DISCONNTION = 2;
    private final static int STATE_READY   = 0;
    /**
     * mState starts at STATE_READY, which setUiState() treats as "leave the views alone"; only
     * APP_CONNECTION and APP_DISCONNTION change what is shown.
     */
    private int mState = STATE_READY;

    // view
    private TextView mDialogTitle;
    private TextView mAppConnectState;
    private ImageView mAppIconImage;
    
    private Button mBtnAppConnect;
    private Button mBtnAppDisconnect;
    private Button mBtnLaunchFitnessPal;
    private Button mBtnLaunchRunKeeper;
    private Button mBtnLaunchMapMyFitness;
    
    private ImageView mBtnClose;
    private String mAppName; 
    private int mAppType; 

    /**
     * Created in onCreate and used by both the connect listener and onActivityResult, so both rely
     * on onCreate having run first.
     */
    private JalriNo mfp; 

    
    /**
     * Receives the OAuth result after mfp.authorizeCallback forwards it from onActivityResult. It
     * switches the UI to connected only when the bundle has no "error" key, then writes the token
     * pair into the single MyFitness row.
     */
    final MfpAuthListener authListener = new MfpAuthListener() {
		@Override
        public void onComplete(Bundle extras) {
        	
        	// This cursor is opened only so getCount can choose between update and insert; it is
        	// closed at the end of onComplete.
        	Cursor c = getContentResolver().query(MyFitness.CONTENT_URI, null, null, null, null);
        	ContentValues vals = new ContentValues();

            LLog.d(TAG, "AUTH onComplete!");

            LLog.d(TAG, "Auth Complete: extras = " + extras.keySet());
            LLog.d(TAG, "code received = " + (extras.getString("code") != null));
            LLog.d(TAG, "accessToken received = " + (extras.getString("access_token") != null));
            LLog.d(TAG, "refreshToken received = " + (extras.getString("refresh_token") != null));
            
            String errorString = extras.getString("error");
            // Bundle.getBoolean returns false when the key is absent, so a result without
            // "userCanceled" logs as not cancelled.
            boolean userCancel = extras.getBoolean("userCanceled");
            LLog.d(TAG, "errorString = " + errorString+" user cancel : "+ userCancel);
            LLog.d(TAG, "error desc = " + extras.getString("error_description") );

            if( errorString != null ){
            	LLog.d(TAG, "auth result = AUTHORIZATION FAILED");
            }else{
            	setUiState( APP_CONNECTION );
            	LLog.d(TAG, "auth result = AUTHORIZATION SUCCEEDED");
            	// Preference 57 is set to true on the first successful authorization and left as
            	// is after that.
            	if(!UserSharedPref.getBoolean(getApplicationContext(), 57)){
	            	UserSharedPref.setBoolean(getApplicationContext(), 57, true);
            	}
            }
            vals.put("access_token",extras.getString("access_token"));
            vals.put("refresh_token",extras.getString("refresh_token") );
            
            // Keeps one row in the table. For example, the first connect finds zero rows and
            // inserts; a later reconnect finds one row and updates "rowId=1" rather than adding a
            // second row.
            if(c.getCount() > 0)
            	getContentResolver().update(MyFitness.CONTENT_URI, vals, "rowId=1", null);
            else
            	getContentResolver().insert(MyFitness.CONTENT_URI, vals);
            
            c.close();
            
        }

        @Override
        public void onMfpError(MfpAuthError error) {
            Ln.d(error);
        }

        @Override
        public void onError(MfpWebError error) {
            Ln.d(error);
            error.printStackTrace();
        }
		@Override
		public void onCancel(Bundle values) {
            Ln.d("AUTH onCancel!");
		}
    };
    
    
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.more_connect_app);
        // The string passed here is the client id the SDK sends when authorize is called.
        mfp = new JalriNo("lifebandtouch");
        // Every later method branches on this value and recognises only "JalriNo", "Run Keeper"
        // and "MapMyFitness".
        mAppName = getIntent().getStringExtra("AppName");
        // Order matters: initView assigns the views and launch button that setTitleStats,
        // initListener and setBtnView then use.
        initView();
        setTitleStats();
        initListener();
        setBtnView();
    }
	@Override
	protected void onResume() {
		// The locale is applied before super.onResume so the resumed screen uses the chosen
		// language.
		Util.setLocaleByLanguage(this);
		super.onResume();
	}

    @Override
    protected void onDestroy() {
        // Recycles the whole view tree from the decor view down before the Activity is torn down.
        Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    /**
     * Description: Sets the title stats.
     */
    private void setTitleStats(){
    	// For the named app, the launch button reads "Launch" when the package is installed and
    	// "Install" otherwise. The status text has three cases: not installed, installed and
    	// connected, installed but not connected. Only the launch button matching mAppName was
    	// assigned in initView, so each branch touches only its own button.
    	if(mAppName.equals("JalriNo")){
    		if(Util.isInstalledApplication(this, "com.jalrino.android")){
    			mBtnLaunchFitnessPal.setText(R.string.more_connect_app_btn_Launch);
    			if(isConnected())
    				mAppConnectState.setText(R.string.more_connect_install_connect);
    			else
    				mAppConnectState.setText(R.string.more_connect_install_notconnect);
    		}
    		else{
    			mBtnLaunchFitnessPal.setText(R.string.more_connect_app_btn_Install);
    			mAppConnectState.setText(R.string.more_connect_notinstall);
    		}    		
    	}else if(mAppName.equals("Run Keeper")){
    		if(Util.isInstalledApplication(this, "com.fitnesskeeper.runkeeper.pro")){
    			mBtnLaunchRunKeeper.setText(R.string.more_connect_app_btn_Launch);
    			if(isConnected())
    				mAppConnectState.setText(R.string.more_connect_install_connect);
    			else
    				mAppConnectState.setText(R.string.more_connect_install_notconnect);
    		}
    		else{
    			mBtnLaunchRunKeeper.setText(R.string.more_connect_app_btn_Install);
    			mAppConnectState.setText(R.string.more_connect_notinstall);
    		}        	
    	}else if(mAppName.equals("MapMyFitness")){
    		if(Util.isInstalledApplication(this, "com.mapmyfitness.android2")){
    			mBtnLaunchMapMyFitness.setText(R.string.more_connect_app_btn_Launch);
    			if(isConnected())
    				mAppConnectState.setText(R.string.more_connect_install_connect);
    			else
    				mAppConnectState.setText(R.string.more_connect_install_notconnect);
    		}
    		else{
    			mBtnLaunchMapMyFitness.setText(R.string.more_connect_app_btn_Install);
    			mAppConnectState.setText(R.string.more_connect_notinstall);
    		}
    	}
    }   
    
    /**
     * Description: Sets the btn view.
     */
    private void setBtnView(){
    	// Installed and connected shows only Disconnect; installed but not connected shows only
    	// Connect. When the package is missing, both buttons are INVISIBLE rather than GONE, so
    	// they still take up their layout space.
    	if(mAppName.equals("JalriNo")){
    		if(Util.isInstalledApplication(this, "com.jalrino.android")){
	    		if(isConnected()){
	    			mBtnAppDisconnect.setVisibility(View.VISIBLE);
	    			mBtnAppConnect.setVisibility(View.GONE);
	    		}else{
	    			mBtnAppConnect.setVisibility(View.VISIBLE);
	    			mBtnAppDisconnect.setVisibility(View.GONE);
	    		}
    		}else{
    			mBtnAppDisconnect.setVisibility(View.INVISIBLE);
    			mBtnAppConnect.setVisibility(View.INVISIBLE);
    		}    			
    	}else if(mAppName.equals("Run Keeper")){
    		if(Util.isInstalledApplication(this, "com.fitnesskeeper.runkeeper.pro")){
	    		if(isConnected()){
	    			mBtnAppDisconnect.setVisibility(View.VISIBLE);
	    			mBtnAppConnect.setVisibility(View.GONE);
	    		}else{
	    			mBtnAppConnect.setVisibility(View.VISIBLE);
	    			mBtnAppDisconnect.setVisibility(View.GONE);
	    		}
    		}else{
    			mBtnAppDisconnect.setVisibility(View.INVISIBLE);
    			mBtnAppConnect.setVisibility(View.INVISIBLE);
    		}    		
    	}else if(mAppName.equals("MapMyFitness")){
    		if(Util.isInstalledApplication(this, "com.mapmyfitness.android2")){
	    		if(isConnected()){
	    			mBtnAppDisconnect.setVisibility(View.VISIBLE);
	    			mBtnAppConnect.setVisibility(View.GONE);
	    		}else{
	    			// For "MapMyFitness" the Connect button is shown greyed and disabled; the
	    			// connect listener has no branch for this name.
	    			mBtnAppConnect.setTextColor(getResources().getColor(R.color.color_999999));
	    			mBtnAppConnect.setEnabled(false);
	    			mBtnAppConnect.setVisibility(View.VISIBLE);
	    			mBtnAppDisconnect.setVisibility(View.GONE);
	    		}
    		}else{
    			mBtnAppDisconnect.setVisibility(View.INVISIBLE);
    			mBtnAppConnect.setVisibility(View.INVISIBLE);
    		}
    		
    	}
    }
    
    /**
     * Description: Inits the view.
     */
    private void initView(){
        mDialogTitle = (TextView) this.findViewById(R.id.dialog_app_connect_title);
        mAppConnectState = (TextView) this.findViewById(R.id.dialog_app_connect_state);
        mAppIconImage = (ImageView) this.findViewById(R.id.app_icon_img);
        
        mBtnAppConnect = (Button) this.findViewById(R.id.dialog_app_connect_connect);
        mBtnAppDisconnect = (Button) this.findViewById(R.id.dialog_app_connect_disconnect);
        mBtnClose = (ImageView) this.findViewById(R.id.dialog_app_connect_close_button);
          
        // The description layout is chosen per app and then inflated when the stub is made
        // visible. The launch button is looked up only after that, so views from the inflated
        // layout can be found.
        ViewStub stubDesc = (ViewStub)this.findViewById(R.id.app_description_stub);
   
    	if(mAppName.equals("JalriNo")){
            mDialogTitle.setText(R.string.more_connect_fitnesspall);
            mAppIconImage.setBackgroundResource(R.drawable.app_fitnesspal_s);
            stubDesc.setLayoutResource(R.layout.dialog_fitnesspal_desc);
    	}else if(mAppName.equals("Run Keeper")){
    		mDialogTitle.setText(R.string.more_connect_runkeeper);
            mAppIconImage.setBackgroundResource(R.drawable.app_runkeeper_s);
            stubDesc.setLayoutResource(R.layout.dialog_runkeeper_desc);
    	}else if(mAppName.equals("MapMyFitness")){
    		mDialogTitle.setText(R.string.more_connecting_app_mapmyfitness);
            mAppIconImage.setBackgroundResource(R.drawable.app_mapmyfitness_s);
            stubDesc.setLayoutResource(R.layout.dialog_mapmyfitness_desc);
    	}   	
    	
    	stubDesc.setVisibility(View.VISIBLE);
    	
    
    	if(mAppName.equals("JalriNo")){
            mBtnLaunchFitnessPal = (Button) this.findViewById(R.id.dialog_app_fitnesspal_disconnect);
            mBtnLaunchFitnessPal.setOnClickListener(mBtnLaunchFitnessPalListener);
    	}else if(mAppName.equals("Run Keeper")){
    		 mBtnLaunchRunKeeper = (Button) this.findViewById(R.id.dialog_app_runkeeper_disconnect);	
    		 mBtnLaunchRunKeeper.setOnClickListener(mBtnLaunchRunKeeperListener);
    	}else if(mAppName.equals("MapMyFitness")){
    		 mBtnLaunchMapMyFitness = (Button) this.findViewById(R.id.dialog_app_mapmyfitness_disconnect);
    		 mBtnLaunchMapMyFitness.setOnClickListener(mBtnLaunchMapMyFitnessListener);
    	}
    }
    
    /**
     * Description: Inits the listener.
     */
    private void initListener(){
    	// These three buttons come from the main layout and get listeners for every app; the
    	// launch buttons were wired in initView.
    	mBtnAppConnect.setOnClickListener(mBtnAppConnectListener);
    	mBtnAppDisconnect.setOnClickListener(mBtnAppDisconnectListener);
    	mBtnClose.setOnClickListener(mCloseDialogListener);
    }
        
	/** The m btn app connect listener. */
    private OnClickListener mBtnAppConnectListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mAppName.equals("JalriNo")) {
				// The Diary scope is requested with a token response. The result comes back
				// through onActivityResult under REQUEST_CODE and reaches authListener via
				// mfp.authorizeCallback.
				mfp.authorize(MoreConnectApp.this, REQUEST_CODE,
						Scope.Diary, ResponseType.Token, authListener);
			} else if (mAppName.equals("Run Keeper")) {
				Intent intent = new Intent(MoreConnectApp.this, RunKeeperActivity.class);
				// Request code 1 is the value onActivityResult checks to switch the UI to
				// connected on RESULT_OK.
				startActivityForResult(intent, 1);
			}
		}
	};
	
    /** The m btn app disconnect listener. */
    private OnClickListener mBtnAppDisconnectListener = new OnClickListener(){
        @Override
        public void onClick(View v){
        	if(mAppName.equals("JalriNo")){
        		// Both tokens stay null when the provider returns no cursor or an empty table.
        		String refreshToken = null;
        		String accessToken = null;

        		Cursor c = getContentResolver().query(MyFitness.CONTENT_URI, null,null,null,null);
            	if( c != null ){
            		if (c.moveToFirst()) {
            			refreshToken =  c.getString(c.getColumnIndexOrThrow("refresh_token"));
            			accessToken =  c.getString(c.getColumnIndexOrThrow("access_token"));
            		}
            		c.close();
            	}

        		// Builds a revoke URL that carries the stored refresh token. Its base comes from
        		// the "jalrino.url" system property when set, and the default address otherwise.
        		String url = MFPHttpUtil.getInstance().createUrl(
        		System.getProperty("jalrino.url", "https://www.jalrino.com"), "/oauth2/revoke", "refresh_token",
        		refreshToken);

        		MFPHttpUtil.getInstance().makeGetRequest(url);
        		
	               // The UI switch and the row deletion follow straight after the request call,
	               // without checking any result from it.
	               setUiState( APP_DISCONNTION );
	               getContentResolver().delete(MyFitness.CONTENT_URI, null, null);
        	

        	}else if(mAppName.equals("Run Keeper")){
	               setUiState( APP_DISCONNTION );
	               // For "Run Keeper" no remote call is made; disconnecting only clears the local
	               // RunKeeper rows and resets the UI.
	               getContentResolver().delete(RunKeeper.CONTENT_URI, null, null);
        	}
        }
    };    	    
   
    /** The m btn launch fitnesspal listener. */
    private OnClickListener mBtnLaunchFitnessPalListener = new OnClickListener(){
        @Override
        public void onClick(View v){
        	// The same pattern is used for all three launch buttons: open the app's launch intent
        	// when the package is installed, otherwise open its store page in a viewer for the
        	// https URL.
        	if(Util.isInstalledApplication(MoreConnectApp.this,"com.jalrino.android")){
        		final Intent intent = getPackageManager().getLaunchIntentForPackage("com.jalrino.android");
        		startActivity(intent);
        	}else{
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jalrino.android"));
        		startActivity(intent);
        	}
        	
        }
    };        
    
    /** The m btn launch run keeper listener. */
    private OnClickListener mBtnLaunchRunKeeperListener = new OnClickListener(){
        @Override
        public void onClick(View v){
        	if(Util.isInstalledApplication(MoreConnectApp.this,"com.fitnesskeeper.runkeeper.pro")){
        		final Intent intent = getPackageManager().getLaunchIntentForPackage("com.fitnesskeeper.runkeeper.pro");
        		startActivity(intent);
        	}else{
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fitnesskeeper.runkeeper.pro"));
        		startActivity(intent);
        	}
        	
        }
    };          

    /** The m btn launch map my fitness listener. */
    private OnClickListener mBtnLaunchMapMyFitnessListener = new OnClickListener(){
        @Override
        public void onClick(View v){
        	if(Util.isInstalledApplication(MoreConnectApp.this, "com.mapmyfitness.android2")){
        		final Intent intent = getPackageManager().getLaunchIntentForPackage("com.mapmyfitness.android2");
        		startActivity(intent);
        	}else{
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mapmyfitness.android2"));
        		startActivity(intent);
        	}    	
        }
    };          
    
    /** The m close dialog listener. */
    private OnClickListener mCloseDialogListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing the dialog only finishes this Activity; stored tokens and preferences are
            // left as they are.
            MoreConnectApp.this.finish(); 
        }
    };

    /**
     * Description: Sets the ui state.
     *
     * @param state The state.
     */
    private void setUiState( int state ){
        // Stores the state before applying it, so a later call to setUiState() with no argument
        // shows the same state again.
        mState = state;
        setUiState();
    }
    
    /**
     * Description: Sets the ui state.
     */
    private void setUiState(){
        // Only the two connection states change views; STATE_READY and any other value leave the
        // text and buttons as setTitleStats and setBtnView left them.
        switch( mState ){
        case APP_CONNECTION:
            mAppConnectState.setText(R.string.more_connect_install_connect);
            mBtnAppDisconnect.setVisibility(View.VISIBLE);
            mBtnAppConnect.setVisibility(View.GONE);
            
            break;            
        case APP_DISCONNTION:
            mAppConnectState.setText(R.string.more_connect_install_notconnect);
            mBtnAppConnect.setVisibility(View.VISIBLE);
            mBtnAppDisconnect.setVisibility(View.GONE);
            break;            
        case STATE_READY:
            break;            
        default:
            break;           
        }
    }

	/**
	 * With a data URI, the query string becomes a Bundle of decoded name/value strings. For
	 * example, "?a=1&b" gives a="1" and b="". Because each pair is split on "=" and only the
	 * second piece is kept, "k=x=y" gives k="x". A URI without a query yields an empty Bundle, and
	 * with no URI the intent's own extras are returned as is.
	 */
	public Bundle getLaunchParams() throws UnsupportedEncodingException {
        Uri data = getIntent().getData();
        Bundle extras = null;
 
             if (data != null) {
                 extras = new Bundle();
 
                 String query = data.getQuery();
                 if (query != null) {
                    String[] nvps = query.split("&");
                    for (String nvp : nvps) {
                         String[] nv = nvp.split("=");
                         String name = URLDecoder.decode(nv[0], "utf-8");
                         String value = nv.length > 1 ? URLDecoder.decode(nv[1], "utf-8") : "";
                         extras.putString(name, value);
                     }
                 }
             } else {
                 extras = getIntent().getExtras();
             }
 
             return extras;

	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LLog.d(TAG, "MFP Example onActivityResult with requestCode :" + requestCode
				+ "  " + REQUEST_CODE);

		// Results from the JalriNo SDK are passed to it unchanged; any other result counts as
		// success only for request code 1 with RESULT_OK.
		if (REQUEST_CODE == requestCode) {
			// result of the MFP authorization flow
			mfp.authorizeCallback(requestCode, resultCode, data);
		} else {
	        if (requestCode == 1 && resultCode == RESULT_OK) {
	        	setUiState( APP_CONNECTION );
	        }
		}
	}
	/**
	 * Description: Checks if is connected.
	 *
	 * @return true, if is connected
	 */
	private boolean isConnected(){
		// Connected means the first row of the app's table has a non-empty access_token. For
		// example, a row whose token is "" gives false, and so does an empty table. For
		// "MapMyFitness", or any other name, result stays false.
		String token = null;
		boolean result = false;
		Cursor c = null;
		if(mAppName.equals("JalriNo")){
        	c = getContentResolver().query(MyFitness.CONTENT_URI, null,null,null,null);
        	if( c != null ){
        		if (c.moveToFirst()) {
        			token =  c.getString(c.getColumnIndexOrThrow("access_token"));
                }
        		c.close();
        	}
        	// The null check comes before equals, so a missing token or a null column value counts
        	// as not connected.
        	result = (token != null && !token.equals(""))? true:false;
    	}else if(mAppName.equals("Run Keeper")){
        	c = getContentResolver().query(RunKeeper.CONTENT_URI, null,null,null,null);
        	if( c != null ){
        		if (c.moveToFirst()) {
        			token =  c.getString(c.getColumnIndexOrThrow("access_token"));
                }
        		c.close();
        	}
        	result = (token != null && !token.equals(""))? true:false;
    	}else if(mAppName.equals("MapMyFitness")){

    	}

		return result;
	}
}
