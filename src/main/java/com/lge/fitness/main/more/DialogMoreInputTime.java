/*
 * Lets the user pick a time with a 12-hour hour picker, a minute picker and AM/PM buttons, and
 * stores the result as a four-digit 24-hour "HHmm" string in shared preferences. The
 * three-argument constructor parses the incoming string into mHour and mMin. onCreate then runs
 * initView, initListener and setTime in that order, because setTime needs the pickers and buttons
 * that initView looks up. On OK, saveTime converts the picker values back to 24-hour form and
 * writes them to key 24 for a start time or key 25 otherwise, and then onClickOk is called.
 */
package com.lge.fitness.main.more;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.widget.NumberPicker;

public class DialogMoreInputTime extends DialogBase implements View.OnFocusChangeListener {
	
	public static final String		TAG = "DialogInputTime";
	private Context					mContext 	= null;
	private TextView 				mTitleText;
	private ImageView 				mClose;
	private Button	 				mBtnOk;
	private NumberPicker 			mStartHour;
	private NumberPicker 			mStartMin;
	private Button					mBtnAm;
	private Button					mBtnPm;
	private boolean bAm = false;
	private boolean bPm = false;
	private boolean bStartTime = true;
	
	private int mHour;
	private int mMin;
	
	/**
	 * With this constructor mHour and mMin stay 0 and bStartTime stays true, so setTime shows
	 * 12:00 with AM selected.
	 */
	public DialogMoreInputTime (Context context) {
		super(context);
		mContext = context;
	}
	
	public DialogMoreInputTime (Context context, String time, boolean bStartTime) {
		super(context);
		mContext = context;
		this.bStartTime = bStartTime;
		// The string must hold at least four digits. A shorter one makes substring throw, and
		// non-digits make Integer.valueOf throw. For example, "1830" gives hour 18 and minute 30.
		mHour = Integer.valueOf(time.substring(0, 2));
		mMin = Integer.valueOf(time.substring(2, 4));
		
		if ( mHour > 11 ) {
			bAm = false;
			bPm = true;
		} else {
			bAm = true;
			bPm = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_dialog_input_time);	
		initView();		
		initListener();
		setTime();
	}

	public void initView() {		
		mTitleText = (TextView)findViewById(R.id.title);
		mClose = (ImageView)findViewById(R.id.close_button);
		mClose.setOnClickListener(mCloseListener);
		
		mBtnOk = (Button)findViewById(R.id.button_ok);
		mStartHour = (NumberPicker)findViewById(R.id.start_hour);
		mStartMin = (NumberPicker)findViewById(R.id.start_min);	
		mBtnAm = (Button)findViewById(R.id.time_up);
		mBtnPm =(Button)findViewById(R.id.time_down);
		
		if (bStartTime) {
			mTitleText.setText(R.string.more_bandsetting_time);
		} else {
			mTitleText.setText(R.string.more_bandsetting_endtime);
		}
		// This is only a default; setTime, which runs later in onCreate, picks the real AM/PM
		// state from mHour.
		mBtnAm.setSelected(true);
		mBtnPm.setSelected(false);
		
		mStartHour.setRange(1, 12, 6);
		mStartMin.setRange(0, 59, 30);
	}
	
	/**
	 * Maps the 24-hour mHour to the 12-hour picker. 0 becomes 12 AM, 12 stays 12 PM, 13 to 23 lose
	 * 12 and become PM (18 becomes 6 PM), and 1 to 11 are shown as-is with AM.
	 */
	private void setTime() {
		if (mHour == 12) {
			mBtnPm.setSelected(true);
			mBtnAm.setSelected(false);
			mStartHour.setCurrent(mHour);
		} else if (mHour > 12) {
			mBtnPm.setSelected(true);
			mBtnAm.setSelected(false);
			mStartHour.setCurrent(mHour-12);
		} else if (mHour == 0) {
			mBtnPm.setSelected(false);
			mBtnAm.setSelected(true);
			mStartHour.setCurrent(12);
		} else {
			mBtnPm.setSelected(false);
			mBtnAm.setSelected(true);
			mStartHour.setCurrent(mHour);
		}
		
		mStartMin.setCurrent(mMin);
	}
	
	public void initListener() {	
		mBtnOk.setOnClickListener(mBtnOkListener);
		mBtnAm.setOnClickListener(mAmPmOnClickListener);
		mBtnPm.setOnClickListener(mAmPmOnClickListener);
		
	}
		
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}
	
	private View.OnClickListener mBtnOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The value is stored before onClickOk runs, so whatever reacts to OK can already read
			// the new preference.
			saveTime();
			DialogMoreInputTime.this.onClickOk(null);
		}
		
	};
	
	private View.OnClickListener mAmPmOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ( v == mBtnAm ) {
				mBtnAm.setSelected(true);
				mBtnPm.setSelected(false);
			} else {
				mBtnAm.setSelected(false);
				mBtnPm.setSelected(true);
			}
		}
	};
	
	private View.OnClickListener mCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();						
		}				
	};
		
	/**
	 * Returns 0 when AM is selected and 1 otherwise, following the button state rather than the
	 * stored hour.
	 */
	public int getSelectedAmPm() {
		int ampm = 0;
		if ( mBtnAm.isSelected() ) {
			ampm = 0;
		} else {
			ampm = 1;
		}
		return ampm;
	}
	
	/**
	 * Reverses setTime. 12 AM becomes 0, 12 PM stays 12, and any other PM hour gains 12. The %02d
	 * format pads both parts, so 7:05 PM is stored as "1905" and 12:05 AM as "0005".
	 */
	public void saveTime() {
		int hour = mStartHour.getCurrent();	
		if ( mBtnAm.isSelected() ) {
			if ( hour == 12 ) {
				hour = 0;} 
		} else {
			if ( hour == 12 ) {hour = 12;} 
			else { hour += 12; }
		}
		int min = mStartMin.getCurrent();
		String sHour = String.format("%02d", hour);
		String sMin = String.format("%02d", min);
		if (bStartTime) {
			UserSharedPref.setStringValue(mContext, 24, sHour+sMin);	
		} else {
			UserSharedPref.setStringValue(mContext, 25, sHour+sMin);
		}
	}
	
}
