/*
 * Shows and saves the band's display language and the earphone's voice language, inside a
 * collapsible section of the parent MoreFragment. The section body sits in a ViewStub and is
 * inflated only once per view, either when the view is created with the stored more-default value
 * set to 2 or on the first tap of the title button. Setup always runs in the same order: find
 * views, attach listeners, load stored values, then check the matching radio buttons. A band
 * choice is saved to UserSharedPref and, when it differs from the stored one, a profile command is
 * sent to the band. An earphone choice is passed to the service's setTtsLang and kept in memory
 * only when that call returns true.
 */
package com.lge.fitness.main.more;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.main.MoreFragment;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaFragment;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

/***************************************************
 ***		More - Language 화면 Fragment 클래스			***
 ***		사용자 언어 설정 클래스					***
 ***************************************************/
public class MoreLanguageFragment extends MinervaFragment implements View.OnClickListener{
	
	private static final String TAG = MoreLanguageFragment.class.getSimpleName();
	private MoreFragment mParent;
	private LinearLayout mLanguageBody = null;
	/**
	 * Arrow icon for the title button, replaced on every toggle: down when the body collapses, up
	 * when it opens.
	 */
	private Drawable stats = null;
	private Button btnLanguageTitle;
	
	private Context mContext;
	
	private RadioButton mBandBtnChineseSimplified = null;
	private RadioButton mBandBtnChineseTraditional = null;
	private RadioButton mBandBtnJapanese = null;
	private RadioButton mBandBtnEnglish = null;
	private RadioButton mBandBtnKorean = null	;
	private RadioButton mBandBtnSpanish  = null;
	private RadioButton mBandBtnFranch  = null;
	private RadioButton mBandBtnGerman  = null;
	private RadioButton mBandBtnItalian  = null;
	private RadioButton mBandBtnRussian = null;
	
	private RadioButton mEarphoneBtnEnglish  = null;
	private RadioButton mEarphoneBtnKorean  = null;

	/**
	 * Both codes are filled by loadUserData and never left null there, which initViewLanguage
	 * relies on when it calls equals.
	 */
	private String mBandDisplayLang = null;
	private String mEarphoneTtsLang = null;
	
	private LinearLayout mLayHrmSetting;
	private LinearLayout mLayBandSetting;
	
	/**
	 * Read and defaulted to "US" in loadUserData, but only used for logging in this class.
	 */
	private String userCountry = null;
	
	public static MoreLanguageFragment newInstance() {
		
		MoreLanguageFragment fragment = new MoreLanguageFragment();
		
		return fragment;
	}
	
	public MoreLanguageFragment(){}
	
	/**
	 * mContext is taken from the host activity here, before any view exists, and every preference
	 * read and drawable lookup uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		mContext = getActivity();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.more_language, null);
		mParent = (MoreFragment)this.getParentFragment();
		
		btnLanguageTitle = (Button)view.findViewById(R.id.btn_language);
		btnLanguageTitle.setOnClickListener(mTitleClickListener);
		// A recreated view has a new, uninflated stub, so the old body reference is cleared to let
		// initMenuOpen or the title click inflate it again.
		mLanguageBody = null;
		initMenuOpen(view);
		
		return view;	
	}
	
	/**
	 * Example: if the stored value is 2, the stub is inflated and filled, the body is shown and
	 * the page scrolls to it. If the body was already found and the value is anything else, the
	 * body is hidden instead.
	 */
	private void initMenuOpen(View view)
	{
		if( mLanguageBody == null && Util.getMoreDefault(mContext) == 2)
		{
			initView(((ViewStub) view.findViewById(R.id.stub_language_body)).inflate());
			initListener();
			loadUserData();
			initViewLanguage();
		}
		if( mLanguageBody != null )
		{
			// 2: the language menu was requested to open by default
			if( Util.getMoreDefault(mContext) == 2)
			{
				mLanguageBody.setVisibility(View.VISIBLE);	
				// The scroll waits 100 ms so the newly shown body can be laid out first. Resetting
				// the value to 0 means the menu opens automatically only once.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mParent.setScrollTop(mParent.getView(), R.id.language);
						Util.setMoreDefault(mContext, 0);
					}
				}, 100);
				
			}else
			{
				mLanguageBody.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Looks up the body and all twelve radio buttons. Each device block is shown only when a
	 * device of that type has been registered.
	 */
	private void initView(View view)
	{
		mLanguageBody = (LinearLayout)view.findViewById(R.id.language_body);
		
		mBandBtnChineseSimplified = (RadioButton) view.findViewById(R.id.band_display_language_chinese_simplified);
		mBandBtnChineseTraditional = (RadioButton) view.findViewById(R.id.band_display_language_chinese_traditional);
		mBandBtnJapanese = (RadioButton) view.findViewById(R.id.band_display_language_japanese);
		mBandBtnEnglish = (RadioButton) view.findViewById(R.id.band_display_language_english);
		mBandBtnKorean = (RadioButton) view.findViewById(R.id.band_display_language_korean);
		mBandBtnSpanish = (RadioButton) view.findViewById(R.id.band_display_language_spanish);
		mBandBtnFranch = (RadioButton) view.findViewById(R.id.band_display_language_french);
		mBandBtnGerman = (RadioButton) view.findViewById(R.id.band_display_language_german);
		mBandBtnItalian = (RadioButton) view.findViewById(R.id.band_display_language_italian);
		mBandBtnRussian = (RadioButton) view.findViewById(R.id.band_display_language_russian);
		
		mEarphoneBtnEnglish = (RadioButton) view.findViewById(R.id.earphone_voice_language_en);
		mEarphoneBtnKorean = (RadioButton) view.findViewById(R.id.earphone_voice_language_ko);
		mLayHrmSetting = (LinearLayout) view.findViewById(R.id.layout_hrm_setting);
		mLayBandSetting = (LinearLayout) view.findViewById(R.id.layout_band_setting);
		
		// 65536: band device type
		if(MinervaUtils.haveRegisterDev(getActivity(), BleSdkUtils.DEV_DEVICE_BAND)) {
			mLayBandSetting.setVisibility(View.VISIBLE);
		}
		else {
			mLayBandSetting.setVisibility(View.GONE);
		}
		
		// 131072: heart rate monitor device type
		if(MinervaUtils.haveRegisterDev(getActivity(), BleSdkUtils.DEV_DEVICE_MERCURY)) {
			mLayHrmSetting.setVisibility(View.VISIBLE);
		}
		else {
			mLayHrmSetting.setVisibility(View.GONE);
		}
	}

	/**
	 * All twelve buttons report to this fragment's onClick, which tells band and earphone buttons
	 * apart by reference.
	 */
	private void initListener()
	{
		mBandBtnChineseSimplified.setOnClickListener(this);
		mBandBtnChineseTraditional.setOnClickListener(this);
		mBandBtnJapanese.setOnClickListener(this);
		mBandBtnEnglish.setOnClickListener(this);
		mBandBtnKorean.setOnClickListener(this);
		mBandBtnSpanish.setOnClickListener(this);
		mBandBtnFranch.setOnClickListener(this);
		mBandBtnGerman.setOnClickListener(this);
		mBandBtnItalian.setOnClickListener(this);
		mBandBtnRussian.setOnClickListener(this);
		
		mEarphoneBtnEnglish.setOnClickListener(this);
		mEarphoneBtnKorean.setOnClickListener(this);
	}
	
	/**
	 * Clearing all ten band buttons first leaves exactly one checked after the chain below, even
	 * when the buttons were set by an earlier call.
	 */
	private void initViewLanguage()
	{		
		mBandBtnChineseSimplified.setChecked(false);
		mBandBtnChineseTraditional.setChecked(false);
		mBandBtnJapanese.setChecked(false);
		mBandBtnEnglish.setChecked(false);
		mBandBtnKorean.setChecked(false);
		mBandBtnSpanish.setChecked(false);
		mBandBtnFranch.setChecked(false);
		mBandBtnGerman.setChecked(false);
		mBandBtnItalian.setChecked(false);
		mBandBtnRussian.setChecked(false);
		// Any stored code other than these checks English.
		if (mBandDisplayLang.equals("en")) mBandBtnEnglish.setChecked(true);
		else if (mBandDisplayLang.equals("ko")) mBandBtnKorean.setChecked(true);
		else if (mBandDisplayLang.equals("es")) mBandBtnSpanish.setChecked(true);
		else if (mBandDisplayLang.equals("fr")) mBandBtnFranch.setChecked(true);
		else if (mBandDisplayLang.equals("de")) mBandBtnGerman.setChecked(true);
		else if (mBandDisplayLang.equals("it")) mBandBtnItalian.setChecked(true);
		else if (mBandDisplayLang.equals("jp")) mBandBtnJapanese.setChecked(true);
		else if (mBandDisplayLang.equals("ru")) mBandBtnRussian.setChecked(true);
		else if (mBandDisplayLang.equals("cn_s")) mBandBtnChineseSimplified.setChecked(true);
		else if (mBandDisplayLang.equals("cn")) mBandBtnChineseTraditional.setChecked(true);
		else mBandBtnEnglish.setChecked(true);
		
		// For "none", English is shown as checked and Korean is greyed out and disabled, so only
		// English can be picked.
		if (mEarphoneTtsLang.equals("en")){
			mEarphoneBtnEnglish.setChecked(true);
			mEarphoneBtnKorean.setChecked(false);
		}else if (mEarphoneTtsLang.equals("ko")){
			mEarphoneBtnEnglish.setChecked(false);
			mEarphoneBtnKorean.setChecked(true);
		}else{
			mEarphoneBtnEnglish.setChecked(true);
			mEarphoneBtnKorean.setEnabled(false);
			mEarphoneBtnKorean.setTextColor(Color.GRAY);
		}
		
	}

	private View.OnClickListener mTitleClickListener = new View.OnClickListener() {

		// Toggles the body each time it is tapped, creating it on the first tap if initMenuOpen
		// did not.
		@Override
		public void onClick(View v) {

			int visibility = View.VISIBLE;
			
			// mLanguageBody stays null until the ViewStub is inflated on the first click or by
			// initMenuOpen, so this setup runs once per view. initView must come first
			// because the other steps use the views it finds. loadUserData must run before
			// initViewLanguage, which calls equals on both language fields.
			if (mLanguageBody == null) {
				// The stub is found through the parent fragment's view, which contains this
				// fragment's layout.
				ViewStub stub = (ViewStub) getParentFragment()
						.getView().findViewById(R.id.stub_language_body);
				View bodyView = stub.inflate();
				initView(bodyView);
				initListener();
				// Here mLanguageBody is already set, so initMenuOpen only sets visibility. With
				// the stored value not 2 it hides the body, and the toggle below then opens it.
				initMenuOpen(bodyView);
				loadUserData();	
				initViewLanguage();
			}
			// A visible body will be collapsed, so the arrow points down. Otherwise it opens and
			// the arrow points up.
			if( mLanguageBody.getVisibility() == View.VISIBLE ){
				visibility = View.GONE;
				stats = mContext.getResources()
						.getDrawable(R.drawable.more_toggle_down);
				stats.setBounds(0, 0, stats.getIntrinsicWidth(),
						stats.getIntrinsicHeight());
				btnLanguageTitle.setCompoundDrawables(null, null, stats, null);
				
			} else{
				stats = mContext.getResources()
						.getDrawable(R.drawable.more_toggle_up);
				stats.setBounds(0, 0, stats.getIntrinsicWidth(),
						stats.getIntrinsicHeight());
				btnLanguageTitle.setCompoundDrawables(null, null, stats, null);
			}
			// The parent applies the chosen visibility to the body by its id.
			mParent.openMoreSetting(mParent.getView(), R.id.language_body, visibility);

			if( visibility == View.VISIBLE )
			{
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mParent.setScrollTop(mParent.getView(), R.id.language);
					}
				}, 100);
			}
		}
	};
	
	/**
	 * Loads all three stored values into fields and fills in defaults. Missing band and earphone
	 * codes are also written back so later reads find them.
	 */
	public void loadUserData() {
		synchronized(this) {
			
			// 1: country, 2: band language, 3: earphone language
			userCountry = UserSharedPref.getStringValue(mContext, 1);
			mBandDisplayLang = UserSharedPref.getStringValue(mContext, 2);
			mEarphoneTtsLang = UserSharedPref.getStringValue(mContext, 3);
			
			if(userCountry == null){
				userCountry = "US";
			}
			
			if(mBandDisplayLang == null){
				mBandDisplayLang = "en";
				UserSharedPref.setStringValue(mContext, 2, mBandDisplayLang);
			}
			
			// The default follows the device locale. For example, "ja" gives "none", which is
			// saved, and initViewLanguage then disables the Korean button.
			if(mEarphoneTtsLang == null){
				if(getResources().getConfiguration().locale.getLanguage().equals("en")){
					mEarphoneTtsLang = "en";
				}else if (getResources().getConfiguration().locale.getLanguage().equals("ko")){
					mEarphoneTtsLang = "ko";
				}else{
					mEarphoneTtsLang = "none";
				}
				UserSharedPref.setStringValue(mContext, 3, mEarphoneTtsLang);
			}
			
			LLog.d(TAG, "loadUserData user_country - " + userCountry);
			LLog.d(TAG, "loadUserData user_band_language - " + mBandDisplayLang);
			LLog.d(TAG, "loadUserData user_earphone_language - " + mEarphoneTtsLang);
		}
	}
	
	// Band Language Setting
	private boolean setBandLang(String language){
		// Returns false only when the stored code already equals the new one. Example: stored
		// "en", English tapped, nothing is written and no profile is sent. Any other case,
		// including a missing stored code, saves the code and returns true.
		boolean result = true;
		String beforeLang = UserSharedPref.getStringValue(mContext, 2);
		if(beforeLang != null){
			if(beforeLang.equals(language)){
				result = false; //변경 안되게..set band false
			}else{
				mBandDisplayLang = language;
				UserSharedPref.setStringValue(mContext, 2, language);
			}
		}else{
			mBandDisplayLang = language;
			UserSharedPref.setStringValue(mContext, 2, language);
		}
		return result;
	}
	
	// HbtTTS Setting
	private boolean setEarphoneLang(String language){
		// Compares with the stored earphone code but never writes to preferences. The field
		// changes and true is returned only when the service's setTtsLang accepts the code.
		boolean result = false;
		String beforeLang = UserSharedPref.getStringValue(mContext, 3);
		if(beforeLang != null){
			if(beforeLang.equals(language)){
				result = false;
			}else{
				if( ((MinervaActivity)getActivity()).getMinervaService().setTtsLang(language))
				{
					mEarphoneTtsLang = language;
					result = true;
					
				}				
			}
		}else{
			if( ((MinervaActivity)getActivity()).getMinervaService().setTtsLang(language))
			{
				mEarphoneTtsLang = language;
				result = true;				
			}
		}
		return result;
	}
	
	@Override
	public void onClick(View v) 
	{
		// ret becomes true only through setBandLang, so earphone choices never trigger the band
		// profile request.
		boolean ret = false;
		String language=null;
		if( v == mBandBtnEnglish 
			||  v == mBandBtnKorean
			||  v == mBandBtnFranch
			|| v == mBandBtnSpanish
			||  v == mBandBtnChineseSimplified
			|| v == mBandBtnChineseTraditional
			|| v == mBandBtnGerman
			|| v == mBandBtnItalian
			|| v == mBandBtnJapanese
			|| v == mBandBtnRussian
				)
		{
			// With the band disconnected, the radios are reset to the stored code, so the tapped
			// button is unchecked again, and nothing is saved.
			if( !((MinervaActivity)getActivity()).isBandConnect() ){
				initViewLanguage();
				((MinervaActivity)getActivity()).showBandDisconnectDialog();
				return;
			}
			if( v == mBandBtnEnglish ) 	
			{
				language = "en";
			}
			else if(v== mBandBtnFranch )	
			{
				language = "fr";
			}
			else if(v== mBandBtnKorean )	
			{
				language = "ko";
			}
			else if(v== mBandBtnSpanish )	
			{
				language = "es";
			}
			else if(v== mBandBtnChineseSimplified )	
			{
				language = "cn_s";
			}
			else if(v== mBandBtnChineseTraditional )	
			{
				language = "cn";
			}
			else if(v== mBandBtnGerman )	
			{
				language = "de";
			}
			else if(v== mBandBtnItalian )	
			{
				language = "it";
			}
			else if(v== mBandBtnJapanese )	
			{
				language = "jp";
			}
			else if(v== mBandBtnRussian )	
			{
				language = "ru";
			}
			ret = setBandLang(language);
					
		}
		else if( v == mEarphoneBtnEnglish 
			|| v == mEarphoneBtnKorean )
		{
			// Only the two earphone buttons reach here, so anything other than English is Korean.
			language = (mEarphoneBtnEnglish ==v ) ? "en" : "ko";
			setEarphoneLang(language);
		}
		// A band code that was newly stored triggers the profile request. The toast confirming the
		// send appears only when the request returns a value of at least 0.
		if (ret) 
		{
			// 3215625: send user info to the band
			if( getMinervaService().requestDevCommand(this, ReqType.DEV_BAND_SET_PROFILE) > -1 )
			{
				ToastDialog toastDialog = new ToastDialog(getActivity());
				toastDialog.setMessage(getString(R.string.more_sendmsg_toBand));
				toastDialog.show();
			}
		}
	
	}
}
