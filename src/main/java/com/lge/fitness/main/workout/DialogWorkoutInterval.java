/*
 * Edits an interval workout (work time, rest time, repeat count, warm-up and cool-down), loaded
 * from the saved goal of type 4. Work and rest times each use one picker that shows either seconds
 * or minutes. The public flags isMinWorkoutTime and isMinRestTime record which unit each picker is
 * in, and the unit labels follow them. onCreate binds the views, attaches the shared change
 * listener, then loads the saved values; as the user scrolls past a boundary, the listener
 * switches the unit.
 */
package com.lge.fitness.main.workout;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.data.WorkoutGoalData;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.widget.NumberPicker;

public class DialogWorkoutInterval extends DialogBase {
	public static final String TAG = "DialogWorkoutDistance";
	private Context mContext;
	public NumberPicker mWorkoutTimeData;
	public NumberPicker mRestTimeData;
	public NumberPicker mRepeatData;
	public NumberPicker mWarmupData;
	public NumberPicker mCooldownData;
	/**
	 * These are the label resources for the two units, swapped into the work and rest unit texts
	 * whenever a picker changes mode.
	 */
	private final int STR_ID_MIN = R.string.workout_min;
	private final int STR_ID_SEC = R.string.sec;
	private TextView mWorkoutTimeText;
	private TextView mRestTimeText;
	/**
	 * True when the work picker's number means minutes and false when it means seconds; anyone
	 * reading mWorkoutTimeData needs this flag to interpret the value.
	 */
	public boolean isMinWorkoutTime;
	public boolean isMinRestTime;

	public DialogWorkoutInterval(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_workout_interval);
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		setGoalData();

	}

	private void initView() {
		mWorkoutTimeData = (NumberPicker) findViewById(R.id.workout_time_data);
		mWorkoutTimeData.setSmall(true);
		mRestTimeData = (NumberPicker) findViewById(R.id.rest_time_data);
		mRestTimeData.setSmall(true);
		mRepeatData = (NumberPicker) findViewById(R.id.repeat_data);
		mRepeatData.setSmall(true);
		mWarmupData = (NumberPicker) findViewById(R.id.warmup_data);
		mCooldownData = (NumberPicker) findViewById(R.id.cooldown_data);
		mWorkoutTimeText = (TextView) findViewById(R.id.workout_time_unit);
		mRestTimeText = (TextView) findViewById(R.id.rest_time_unit);
	}

	private void initListener() {
		mWorkoutTimeData.setOnChangeListener(mChangeListener);
		mRestTimeData.setOnChangeListener(mChangeListener);
	}

	private void setGoalData() {
		WorkoutGoalData data = WorkoutUtil.getGoalValue(mContext, 4);

		// The ranges cover both modes, 0 to 60 for the work picker and 0 to 180 for the rest
		// picker, and the change listener narrows what seconds mode accepts.
		mWorkoutTimeData.setRange(0, 60);
		mRestTimeData.setRange(0, 180);
		mRepeatData.setRange(1, 50);
		mWarmupData.setRange(0, 60);
		mCooldownData.setRange(0, 60);
		int interval;
		interval = data.getIntervalDuration();
		// A saved duration of 60 or more is shown in whole minutes and the leftover seconds are
		// dropped: 150 shows as 2 min, while 45 shows as 45 sec.
		if (interval >= 60) {
			mWorkoutTimeData.setCurrent(interval / 60);
			isMinWorkoutTime = true;
			mWorkoutTimeText.setText(mContext.getString(STR_ID_MIN));
		} else {
			mWorkoutTimeData.setCurrent(interval);
			isMinWorkoutTime = false;
			mWorkoutTimeText.setText(mContext.getString(STR_ID_SEC));
		}
		// Rest time uses the same rule, so for example 90 becomes 1 min.
		interval = data.getIntervalRest();
		if (interval >= 60) {
			mRestTimeData.setCurrent(interval / 60);
			isMinRestTime = true;
			mRestTimeText.setText(mContext.getString(STR_ID_MIN));
		} else {
			mRestTimeData.setCurrent(interval);
			isMinRestTime = false;
			mRestTimeText.setText(mContext.getString(STR_ID_SEC));
		}
		mRepeatData.setCurrent(data.getIntervalRepeat());
		mWarmupData.setCurrent(data.getIntervalWarmUp());
		mCooldownData.setCurrent(data.getIntervalCoolDown());
	}

	// Switches a picker between seconds and minutes at the 59/60 and 1/0 boundaries,
	// and keeps values in seconds mode at no less than 10 and below the upper limit.
	private NumberPicker.OnChangedListener mChangeListener = new NumberPicker.OnChangedListener() {

		@Override
		public void onChanged(NumberPicker picker, int oldVal, int newVal) {
			if (picker == mWorkoutTimeData) {
				// Stepping from 1 to 0 in minutes mode becomes 59 seconds instead of zero; in
				// seconds mode this branch leaves the 0 as it is.
				if (oldVal == 1 && newVal == 0) {
					if (isMinWorkoutTime) {
						isMinWorkoutTime = false;
						picker.setCurrent(59);
						mWorkoutTimeText.setText(mContext.getString(STR_ID_SEC));
					}
				} else if (oldVal == 59 && newVal == 60) {
					if (!isMinWorkoutTime) {
						isMinWorkoutTime = true;
						picker.setCurrent(1);
						mWorkoutTimeText.setText(mContext.getString(STR_ID_MIN));
					}
				} else if (oldVal == 10 && newVal == 9) {
					if (!isMinWorkoutTime) {
						picker.setCurrent(10);
					}
				} else if (!isMinWorkoutTime && newVal < 10 || !isMinWorkoutTime && newVal >= 60) {
					picker.setCurrent(oldVal);
				}

			} else if (picker == mRestTimeData) {
				if (oldVal == 1 && newVal == 0) {
					if (isMinRestTime) {
						isMinRestTime = false;
						picker.setCurrent(59);
						mRestTimeText.setText(mContext.getString(STR_ID_SEC));
					}
				} else if (oldVal == 59 && newVal == 60) {
					if (!isMinRestTime) {
						isMinRestTime = true;
						picker.setCurrent(1);
						mRestTimeText.setText(mContext.getString(STR_ID_MIN));
					}
				} else if (oldVal == 10 && newVal == 9) {
					if (!isMinRestTime) {
						picker.setCurrent(10);
					}

				} else if (!isMinRestTime && newVal < 10 || !isMinRestTime && newVal >= 180) {
					picker.setCurrent(oldVal);
				}
			}
		}
	};

}
