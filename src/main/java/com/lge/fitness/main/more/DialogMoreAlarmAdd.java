/*
 * Lets the user add or edit an alarm, choosing a 12-hour time with AM/PM buttons, any of seven
 * weekday repeat toggles and one of six snooze choices, then writing hour, minute, an enabled
 * bitmask and snooze minutes to the alarm settings content provider. onCreate inflates the layout,
 * initView binds the views and sets defaults, and initListener attaches the click handlers. When
 * the dialog was built with AlarmData, setAlaramData then overwrites those defaults. Pressing OK
 * runs saveAlarm, which updates the existing row by id in edit mode or inserts a new row
 * otherwise.
 */
package com.lge.fitness.main.more;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.data.AlarmData;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.widget.NumberPicker;

public class DialogMoreAlarmAdd extends DialogBase implements
		View.OnFocusChangeListener {
	public static final String TAG = "DialogMoreAlarmAdd";
	private ImageView mClose;
	private Button mBtnOk;
	private Button mBtnAm;
	private Button mBtnPm;
	/**
	 * Index 0 is Sunday through 6 Saturday, in the order initView binds them; the button's
	 * selected state, not a checked state, records whether that day repeats.
	 */
	private Button[] mBtnRepeat = new Button[7];
	/**
	 * The index times five gives the snooze minutes, so index 2 stores 10 and index 0 stores 0.
	 */
	private RadioButton[] mRadioSnooze = new RadioButton[6];
	private TextView mTitleAlarm;
	private Context mContext;
	
	private NumberPicker mStartHour;
	private NumberPicker mStartMin;
	
	private AlarmData alarmData = null;
	/**
	 * True only when the constructor got non-null AlarmData; it picks the dialog title and whether
	 * saveAlarm updates or inserts.
	 */
	private boolean bAlarmEdit = false;

	private View.OnClickListener mBtnOkListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A failed insert or update still closes the dialog, but through the cancel path
			// rather than the OK path.
			if(saveAlarm()){
				onClickOk(null);
			} else {	//추가 실패하면 창닫기만
				onClickCancel();
			}
		}
	};
	
	private View.OnClickListener mRepeatSelectListener = new View.OnClickListener() {
		public void onClick(View v) {
			Button btnSelect = (Button) v;
			btnSelect.setSelected(!btnSelect.isSelected());
		}
	};

	private View.OnClickListener mSnoozeSelectListener = new View.OnClickListener() {
		public void onClick(View v) {
			RadioButton radioSelect = (RadioButton) v;
			// The buttons are grouped by hand here, so clearing every other button leaves only the
			// clicked one checked.
			for (int i = 0; i < mRadioSnooze.length; i++) {
				if (mRadioSnooze[i] != radioSelect) {
					mRadioSnooze[i].setChecked(false);
				}
			}
		}
	};
	
	private View.OnClickListener mAmPmOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Exactly one of the two stays selected, and getSelectedAmPm reads only the AM button.
			if(v==mBtnAm){
				mBtnAm.setSelected(true);
				mBtnPm.setSelected(false);
			}else{
				mBtnAm.setSelected(false);
				mBtnPm.setSelected(true);
			}
		}
	};

	private View.OnClickListener mCloseListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};

	public DialogMoreAlarmAdd(Context context) {
		super(context);
		mContext = context;
		this.bAlarmEdit = false;
	}
	
	public DialogMoreAlarmAdd(Context context, AlarmData alarmData) {
		super(context);
		mContext = context;
		// Null data falls back to add mode, the same as the one-argument constructor.
		this.bAlarmEdit = (alarmData==null)?false:true;
		this.alarmData = alarmData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_dialog_alarm_add);
		initView();
		initListener();
		// Runs after initView so the views exist and the defaults set there get replaced by the
		// stored values.
		if(alarmData!=null)	setAlaramData();
	}

	public void initView() {
		mTitleAlarm = (TextView) findViewById(R.id.title);
		if(bAlarmEdit) mTitleAlarm.setText(R.string.more_alarm_modify_dialog_title);
		else mTitleAlarm.setText(R.string.more_alarm_add_dialog_title);
		
		mClose = (ImageView) findViewById(R.id.close_button);
		mClose.setOnClickListener(mCloseListener);

		mBtnOk = (Button) findViewById(R.id.button_ok);
		
		mStartHour = (NumberPicker) findViewById(R.id.start_hour);	//1~12
		mStartMin = (NumberPicker) findViewById(R.id.start_min);
		mBtnAm = (Button) findViewById(R.id.time_up);
		mBtnPm = (Button) findViewById(R.id.time_down);
		mBtnRepeat[0] = (Button) findViewById(R.id.repeat_sun);
		mBtnRepeat[1] = (Button) findViewById(R.id.repeat_mon);
		mBtnRepeat[2] = (Button) findViewById(R.id.repeat_tue);
		mBtnRepeat[3] = (Button) findViewById(R.id.repeat_wed);
		mBtnRepeat[4] = (Button) findViewById(R.id.repeat_thu);
		mBtnRepeat[5] = (Button) findViewById(R.id.repeat_fri);
		mBtnRepeat[6] = (Button) findViewById(R.id.repeat_sat);
		mRadioSnooze[0] = (RadioButton) findViewById(R.id.snooze_off);
		mRadioSnooze[1] = (RadioButton) findViewById(R.id.snooze_5);
		mRadioSnooze[2] = (RadioButton) findViewById(R.id.snooze_10);
		mRadioSnooze[3] = (RadioButton) findViewById(R.id.snooze_15);
		mRadioSnooze[4] = (RadioButton) findViewById(R.id.snooze_20);
		mRadioSnooze[5] = (RadioButton) findViewById(R.id.snooze_25);
		
		// A new alarm starts at AM; the pickers are limited to 1..12 hours and 0..59 minutes.
		mBtnAm.setSelected(true);
		mBtnPm.setSelected(false);
		
		mStartHour.setRange(1,12,6);
		mStartMin.setRange(0,59,30);
		
	}
	
	private void setAlaramData(){
		if(alarmData != null) {
			// Stored hours are 24-hour: 12 shows as 12 PM, 13..23 drop by 12 as PM (18 becomes 6
			// PM), 0 shows as 12 AM, and 1..11 stay AM.
			if(alarmData.getHour() == 12){
				mBtnPm.setSelected(true);
				mBtnAm.setSelected(false);
				mStartHour.setCurrent(alarmData.getHour());
			} else if(alarmData.getHour() > 12) {
				mBtnPm.setSelected(true);
				mBtnAm.setSelected(false);
				mStartHour.setCurrent(alarmData.getHour()-12);
			} else if(alarmData.getHour() == 0){
				mBtnPm.setSelected(false);
				mBtnAm.setSelected(true);
				mStartHour.setCurrent(12);
			} else {
				mBtnPm.setSelected(false);
				mBtnAm.setSelected(true);
				mStartHour.setCurrent(alarmData.getHour());
			}
			mStartMin.setCurrent(alarmData.getMin());
			// Snooze is stored in minutes, so 15 / 5 gives index 3; a stored value of 30 or more
			// matches no index and leaves every snooze button unchecked.
			int snoozeIndex = alarmData.getSnooze() / 5;
			for (int i = 0; i < 6; i++) {
				if(i==snoozeIndex)  mRadioSnooze[i].setChecked(true);
				else  mRadioSnooze[i].setChecked(false);
			}
			
			// Bit 0 is Sunday, bits 6 down to 1 are Monday through Saturday; buttons are only ever
			// set here, so unmatched days keep their initial unselected state.
			if((alarmData.getEnabled() & (1<<0)) != 0) mBtnRepeat[0].setSelected(true);
			if((alarmData.getEnabled() & (1<<6)) != 0) mBtnRepeat[1].setSelected(true);
			if((alarmData.getEnabled() & (1<<5)) != 0) mBtnRepeat[2].setSelected(true);
			if((alarmData.getEnabled() & (1<<4)) != 0) mBtnRepeat[3].setSelected(true);
			if((alarmData.getEnabled() & (1<<3)) != 0) mBtnRepeat[4].setSelected(true);
			if((alarmData.getEnabled() & (1<<2)) != 0) mBtnRepeat[5].setSelected(true);
			if((alarmData.getEnabled() & (1<<1)) != 0) mBtnRepeat[6].setSelected(true);
		}
	}

	public void initListener() {

		mBtnOk.setOnClickListener(mBtnOkListener);
		mBtnAm.setOnClickListener(mAmPmOnClickListener);
		mBtnPm.setOnClickListener(mAmPmOnClickListener);
		for (int i = 0; i < mBtnRepeat.length; i++) {
			mBtnRepeat[i].setOnClickListener(mRepeatSelectListener);
		}
		for (int i = 0; i < mRadioSnooze.length; i++) {
			mRadioSnooze[i].setOnClickListener(mSnoozeSelectListener);
		}
	}
	
	
	/**
	 *        getSelectedSnooze 함수 radio group 중 check된 항목 얻기
	 * 
	 * @return index
	 */
	private int getSelectedSnooze() {
		int nIndex = 0;
		for (int i = 0; i < 6; i++) {
			if(mRadioSnooze[i].isChecked()) 
				nIndex = i;
		}
		return nIndex;
	}


	/**
	 * Returns 0 for AM and 1 for PM; saveAlarm uses it to turn the 12-hour picker value back into
	 * a 24-hour hour.
	 */
	public int getSelectedAmPm(){
		int currentItem;
		if(mBtnAm.isSelected())
			currentItem = 0;
		else
			currentItem = 1;
		return currentItem;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	

	
	public boolean saveAlarm(){
		boolean bQueryResult = false;
		int nHour = 0;
		int nMin = 0;
		int nSnooze = 0;
		int nEnable = 0;
		
		ContentValues values = new ContentValues();
		
		
		// AM 12 becomes 0, other AM hours stay as they are, PM 12 stays 12, and other PM hours
		// gain 12, so PM 6 saves as 18.
		int nCurrentAmPm = getSelectedAmPm();
		if(nCurrentAmPm==0) {
			if(mStartHour.getCurrent()==12)
				nHour = 0;
			else
				nHour = mStartHour.getCurrent();
		} else {
			if(mStartHour.getCurrent()==12)
				nHour = mStartHour.getCurrent();
			else
				nHour = mStartHour.getCurrent()+12;
		}
		
		
		nMin = mStartMin.getCurrent();
		
		// If no snooze button is checked, nSnooze stays 0.
		for (int i = 0; i < 6; i++) {
			if (mRadioSnooze[i].isChecked())
				nSnooze = i * 5;
		}
		
		// Bit 7 is set on every save, so Sunday plus Monday gives 128 + 1 + 64 = 193, and no
		// repeat days gives 128.
		nEnable |= (1 << 7);
		
		if (mBtnRepeat[0].isSelected())
			nEnable |= (1 << 0);
		if (mBtnRepeat[1].isSelected())	nEnable |= (1 << 6);
		if (mBtnRepeat[2].isSelected())	nEnable |= (1 << 5);
		if (mBtnRepeat[3].isSelected())	nEnable |= (1 << 4);
		if (mBtnRepeat[4].isSelected())	nEnable |= (1 << 3);
		if (mBtnRepeat[5].isSelected())	nEnable |= (1 << 2);
		if (mBtnRepeat[6].isSelected())	nEnable |= (1 << 1);
		
		values.put("hour", nHour);
		values.put("min", nMin);
		
		values.put("enabled", nEnable);
		values.put("snooze", nSnooze);
		
		
		// An update counts as success when at least one row matching the stored _id changed; an
		// insert succeeds when the provider returns a non-null URI.
		if(bAlarmEdit){
			int rowId = alarmData.getRowId();
			int ret = mContext.getContentResolver().update(FitnessDb.AlarmSetting.CONTENT_URI,
					values, "_id = " + rowId, null);
			if(ret > 0) bQueryResult = true;
			else bQueryResult = false;
		}else{
			Uri ret = mContext.getContentResolver().insert(FitnessDb.AlarmSetting.CONTENT_URI, values);
			if(ret==null) bQueryResult = false;
			else bQueryResult = true;
		}
			
		return bQueryResult;
	}
	
	
}
