/*
 * Shows the voice-guide alarm choice as three radio options: a goal option, a minute interval and
 * a distance interval, the last two each with a number picker. onCreate inflates the layout, looks
 * up the views, disables the goal option when both device kinds are connected, then loads the
 * saved alarm type and value into the controls. The radio buttons and pickers are public fields.
 */
package com.lge.fitness.main.workout;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.NumberPicker;

public class DialogVoiceGuideAlarm extends DialogBase {

	public RadioButton mGoalRadioBtn;
	public LinearLayout mGoalRadioBody;
	public RadioButton mMinRadioBtn;
	public RadioButton mKmRadioBtn;
	public NumberPicker mMinAlarm;
	public NumberPicker mKmAlarm;
	private TextView mKmAlarmUnit;
	private Context mContext;

	public DialogVoiceGuideAlarm(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_voiceguide_alarm);
		super.onCreate(savedInstanceState);
		// initView must run first, because initMenuOpen and setAlarmSetting use the view fields it
		// fills, and those fields are null before it runs.
		initView();
		initMenuOpen();
		setAlarmSetting();

	}

	private void initView() {
		mGoalRadioBtn = (RadioButton) findViewById(R.id.radio_1);
		mGoalRadioBody = (LinearLayout) findViewById(R.id.radio_1_data);
		mMinRadioBtn = (RadioButton) findViewById(R.id.radio_2);
		mKmRadioBtn = (RadioButton) findViewById(R.id.radio_3);
		mMinAlarm = (NumberPicker) findViewById(R.id.voice_min_alarm);
		mKmAlarm = (NumberPicker) findViewById(R.id.voice_km_alarm);
		mKmAlarmUnit = (TextView) findViewById(R.id.km_unit);

	}

	private void initMenuOpen() {
		// The goal option is turned off only when both device types report connected; with one or
		// none connected it stays enabled.
		if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_BAND) && MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
			mGoalRadioBtn.setEnabled(false);
			mGoalRadioBody.setEnabled(false);
		}
	}

	private void setAlarmSetting() {
		// Profile unit 2 selects the mile label and any other value keeps kilometres; only the
		// label changes, and the picker range stays 1 to 50 either way.
		if (Util.getProfileUnit(mContext) == 2) {
			mKmAlarmUnit.setText(mContext.getString(R.string.workout_voice_setting_mile_alarm));
		} else {
			mKmAlarmUnit.setText(mContext.getString(R.string.workout_voice_setting_km_alarm));
		}

		mMinAlarm.setRange(1, 100);
		mKmAlarm.setRange(1, 50);
		// The first read gives the alarm type (11 goal, 12 minutes, 13 distance) and the second
		// gives the value for the matching picker; the goal type uses no value.
		int type = WorkoutUtil.getVoiceAlarm(mContext, 14);
		int value = WorkoutUtil.getVoiceAlarm(mContext, 15);
		if (type == 11) {
			mGoalRadioBtn.setChecked(true);
		} else if (type == 12) {
			mMinRadioBtn.setChecked(true);
			mMinAlarm.setCurrent(value);
		} else if (type == 13) {
			mKmRadioBtn.setChecked(true);
			mKmAlarm.setCurrent(value);
		} else {

			// Any other stored type falls back to a 1-minute alarm, so one radio button is checked
			// in every branch.
			mMinRadioBtn.setChecked(true);
			mMinAlarm.setCurrent(1);
		}

	}
}
