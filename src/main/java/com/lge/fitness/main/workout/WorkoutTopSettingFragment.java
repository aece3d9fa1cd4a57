/*
 * Shows a workout goal picker and keeps the goal that WorkoutUtil stores in step with it.
 * onCreateView inflates or reuses a static layout and wires five buttons. onResume reads the
 * stored goal and the host's connection state and decides what is visible. Each button clears the
 * selection, marks itself and, for every type but no goal, opens a dialog. Only a confirmed dialog
 * writes a new goal through setGoalData and updates the goal label. Every setGoalData call takes
 * its values in the field order given in the inline comments.
 */
package com.lge.fitness.main.workout;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

public class WorkoutTopSettingFragment extends Fragment {

	private final static String TAG = "WorkoutTopSettingFragment";
	/**
	 * Static, so it is shared by every instance of this fragment. It holds the inflated layout
	 * until onDestroyView clears it.
	 */
	private static View sView = null;
	private HorizontalScrollView mGoalSettingBody;
	private RelativeLayout mSettingTop;
	private TextView mGoal;
	private Button mNoGoal;
	private Button mDistance;
	private Button mTime;
	private Button mCalorices;
	private Button mInterval;

	/**
	 * called by system when the fragment view is created
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is static and is released in onDestroyView, so it is inflated again after
		// the view is destroyed. Every call looks up the widgets and sets listeners again.
		if (sView == null)
			sView = (View) inflater.inflate(R.layout.workout_top_setting, null);
		else if (sView.getParent() != null)
			((ViewGroup) sView.getParent()).removeView(sView);

		// These run on each call, even when the cached view is reused, so this instance's fields
		// and listeners point at the current view.
		initView(sView);
		initListener();
		// No goal is the default selection; onResume may replace it with the stored goal type.
		mNoGoal.setSelected(true);

		return sView;
	}

	/**
	 * called by system when the fragment view is destroyed
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the static reference makes the next onCreateView inflate a new layout.
		sView = null;
	}

	/**
	 * called by system when fragment resumed
	 */
	@Override
	public void onResume() {
		super.onResume();
		// setting_top is looked up in the activity's layout, not in this fragment's view.
		mSettingTop = (RelativeLayout)getActivity().findViewById(R.id.setting_top);
		
		// All goal display logic runs only under MinervaActivity; with any other host, onResume
		// changes nothing on screen.
		if (getActivity() instanceof MinervaActivity) {
			int workoutStatus = WorkoutUtil.getWorkoutStatus(getActivity());
			WorkoutUtil.initGoalData(getActivity());
			
			// The top bar shows only when an earphone is connected and the band is not; even then
			// a workout status of 2 hides it. In every other case it is hidden.
			if ((!(((MinervaActivity) getActivity()).isBandConnect())) && ((MinervaActivity) getActivity()).isEarphoneConnect()) {
				if(workoutStatus == 2) {
					mSettingTop.setVisibility(RelativeLayout.GONE);
					
				} else{
					mSettingTop.setVisibility(RelativeLayout.VISIBLE);
				}
				setGoalText();
				
				// While a workout is running the buttons keep their current selection instead of
				// being reset from the stored goal type.
				if (!WorkoutUtil.isWorkoutIng(getActivity())) {
					int goalType = WorkoutUtil.getGoalType(getActivity());
					setButton(goalType);
				}
				
			} else {
				mSettingTop.setVisibility(RelativeLayout.GONE);
			}

			// Hides the goal buttons during a workout or at status 2, whatever the connection
			// state.
			if (WorkoutUtil.isWorkoutIng(getActivity()) || workoutStatus == 2) {
				mGoalSettingBody.setVisibility(HorizontalScrollView.GONE);
			}
		}

	}

	/**
	 * All widgets are looked up in the view passed in, which is not attached yet on the first create.
	 */
	private void initView(View view) {
		mGoal = (TextView)view.findViewById(R.id.goal);

		mNoGoal = (Button)view.findViewById(R.id.no_goal);
		mDistance = (Button)view.findViewById(R.id.distance);
		mTime = (Button)view.findViewById(R.id.time);
		mCalorices = (Button)view.findViewById(R.id.calorices);
		mInterval = (Button)view.findViewById(R.id.interval);

		mGoalSettingBody = (HorizontalScrollView)view.findViewById(R.id.goal_setting_body);
	}

	/**
	 * initialize Listener
	 */
	private void initListener() {
		mNoGoal.setOnClickListener(mNoGoalButtonListener);
		mDistance.setOnClickListener(mDistanceButtonListener);
		mTime.setOnClickListener(mTimeButtonListener);
		mCalorices.setOnClickListener(mCaloricesButtonListener);
		mInterval.setOnClickListener(mIntervalButtonListener);
	}

	/**
	 * initialize button selected values
	 */
	private void initButton() {
		mNoGoal.setSelected(false);
		mDistance.setSelected(false);
		mTime.setSelected(false);
		mCalorices.setSelected(false);
		mInterval.setSelected(false);
	}

	/**
	 * set button selected values
	 */
	private void setButton(int goalType) {
		// Clears every button first, so at most one stays selected. Any type outside 0 to 4 falls
		// back to no goal; for example, 7 selects mNoGoal.
		mNoGoal.setSelected(false);
		mDistance.setSelected(false);
		mTime.setSelected(false);
		mCalorices.setSelected(false);
		mInterval.setSelected(false);

		switch (goalType) {
		case 0:
			mNoGoal.setSelected(true);
			break;

		case 1:
			mDistance.setSelected(true);
			break;

		case 2:
			mTime.setSelected(true);
			break;

		case 3:
			mCalorices.setSelected(true);
			break;

		case 4:
			mInterval.setSelected(true);
			break;

		default:
			mNoGoal.setSelected(true);
			break;
		}
	}

	/**
	 * Shows selected Goal values
	 */
	private void setGoalText() {
		String goalDataStr = "";

		int goalType = WorkoutUtil.getGoalType(getActivity());

		// Fetched before the switch and used differently per type: type 1 shows it as is, type 2
		// appends minutes, and type 4 puts the interval label before it. Type 0 replaces it with
		// the not-set text, and type 3 ignores it in favour of getGoalInt.
		goalDataStr = WorkoutUtil.getGoalStr(getActivity(), 0, 0);

		switch (goalType) {
		case 0:
			goalDataStr = getString(R.string.workout_not_set);
			break;

		case 1:
			break;

		case 2:
			goalDataStr = goalDataStr + " " + getString(R.string.min);
			break;

		case 3:
			int goalValue = WorkoutUtil.getGoalInt(getActivity()); 
			goalDataStr = String.valueOf(goalValue) + " " + getString(R.string.calories);
			break;

		case 4:
			goalDataStr = getString(R.string.workout_interval) + " " + goalDataStr;
			break;

		default:
			break;
		}
		mGoal.setText(goalDataStr);
	}

	/*********************************************************************************************/
	/** No Goal button click */
	private View.OnClickListener mNoGoalButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			initButton();

			mNoGoal.setSelected(true);
			// Type 0 is stored with every other value set to 0, so nothing from an earlier goal
			// remains.
			mGoal.setText(R.string.workout_not_set);
			// "goalType" "distance" "warmup" "cooldown" "time" "calorie" "totalTime" "intervalTime" "intervalRest" "intervalCount"
			WorkoutUtil.setGoalData(getActivity(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		}
	};
	/** Distance button click */
	private View.OnClickListener mDistanceButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			initButton();

			mDistance.setSelected(true);

			// The selection changes before the dialog opens. If the dialog is cancelled the button
			// stays selected, but the label and stored goal keep their old values.
			final DialogWorkoutGoal distanceDialog = new DialogWorkoutGoal(getActivity(), 1);
			distanceDialog.show();
			// The listener is attached after show(); values are read from the dialog only in
			// onDismissOk.
			distanceDialog.setDialogBaseOnDismissListener(new DialogBase.OnDialogBaseDismissListener() {
				@Override
				public void onDismiss(Dialog dialog) {}
				@Override
				public void onDismissOk(Dialog dialog, Object object) {
					int distance = distanceDialog.mGoalData.getCurrent();
					int warmup = distanceDialog.mWarmupData.getCurrent();
					int cooldown = distanceDialog.mCooldownData.getCurrent();
					// "goalType" "distance" "warmup" "cooldown" "time" "calorie" "totalTime" "intervalTime" "intervalRest" "intervalCount"

					String distance_unit = getString(R.string.workout_km);

					// Profile unit 2 only changes the label to miles; the number is stored as
					// picked, with no conversion.
					if(Util.getProfileUnit(getActivity()) == 2) {
						distance_unit = getString(R.string.workout_mile);
					}

					mGoal.setText(String.valueOf(distance) + " " + distance_unit);
					// Distance goes in the second slot; time and calorie stay 0.
					WorkoutUtil.setGoalData(getActivity(), 1, distance, warmup, cooldown, 0, 0, 0, 0, 0, 0);
				}
				@Override
				public void onDismissCancel(Dialog dialog) {}
			});
		}
	};
	/** Time button click */
	private View.OnClickListener mTimeButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			initButton();

			mTime.setSelected(true);

			final DialogWorkoutGoal timeDialog = new DialogWorkoutGoal(getActivity(), 2);
			timeDialog.show();
			timeDialog.setDialogBaseOnDismissListener(new DialogBase.OnDialogBaseDismissListener() {
				@Override
				public void onDismiss(Dialog dialog) {}
				@Override
				public void onDismissOk(Dialog dialog, Object object) {
					int time = timeDialog.mGoalData.getCurrent();
					int warmup = timeDialog.mWarmupData.getCurrent();
					int cooldown = timeDialog.mCooldownData.getCurrent();
					// "goalType" "distance" "warmup" "cooldown" "time" "calorie" "totalTime" "intervalTime" "intervalRest" "intervalCount"

					mGoal.setText(String.valueOf(time) + " " + getString(R.string.min));
					// Time goes in the fifth slot, with distance and calorie 0; the label treats
					// it as minutes.
					WorkoutUtil.setGoalData(getActivity(), 2, 0, warmup, cooldown, time, 0, 0, 0, 0, 0);
				}
				@Override
				public void onDismissCancel(Dialog dialog) {}
			});
		}
	};
	/** Calorices button click */
	private View.OnClickListener mCaloricesButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			initButton();

			mCalorices.setSelected(true);

			final DialogWorkoutGoal caloricesDialog = new DialogWorkoutGoal(getActivity(), 3);
			caloricesDialog.show();
			caloricesDialog.setDialogBaseOnDismissListener(new DialogBase.OnDialogBaseDismissListener() {
				@Override
				public void onDismiss(Dialog dialog) {}
				@Override
				public void onDismissOk(Dialog dialog, Object object) {
					int calorie = caloricesDialog.mGoalData.getCurrent();
					int warmup = caloricesDialog.mWarmupData.getCurrent();
					int cooldown = caloricesDialog.mCooldownData.getCurrent();
					// "goalType" "distance" "warmup" "cooldown" "time" "calorie" "totalTime" "intervalTime" "intervalRest" "intervalCount"

					mGoal.setText(String.valueOf(calorie) + " " + getString(R.string.calories));
					// Calorie goes in the sixth slot; distance and time stay 0.
					WorkoutUtil.setGoalData(getActivity(), 3, 0, warmup, cooldown, 0, calorie, 0, 0, 0, 0);
				}
				@Override
				public void onDismissCancel(Dialog dialog) {}
			});
		}
	};
	/** Interval button click */
	private View.OnClickListener mIntervalButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			initButton();

			mInterval.setSelected(true);

			final DialogWorkoutInterval intervalDialog = new DialogWorkoutInterval(getActivity());
			intervalDialog.show();
			intervalDialog.setDialogBaseOnDismissListener(new DialogBase.OnDialogBaseDismissListener() {
				@Override
				public void onDismiss(Dialog dialog) {}
				@Override
				public void onDismissOk(Dialog dialog, Object object) {
					int durationTmp = intervalDialog.mWorkoutTimeData.getCurrent();
					// When the dialog reports minutes, the value is turned into seconds, so 2
					// becomes 120. Otherwise it is taken as seconds already.
					if(intervalDialog.isMinWorkoutTime)
						durationTmp = 60 * durationTmp;
					int duration = durationTmp;
					LLog.d(TAG, "intervalDuration = " + Integer.toString(durationTmp));

					int restTmp = intervalDialog.mRestTimeData.getCurrent();
					// The same minute-to-second conversion as the workout time, driven by its own
					// flag.
					if(intervalDialog.isMinRestTime)
						restTmp = 60 * restTmp;
					int rest = restTmp;
					LLog.d(TAG, "intervalRest = " + Integer.toString(rest));

					int set = intervalDialog.mRepeatData.getCurrent();
					int warmup = intervalDialog.mWarmupData.getCurrent();
					int cooldown = intervalDialog.mCooldownData.getCurrent();
					// "goalType" "distance" "warmup" "cooldown" "time" "calorie" "totalTime" "intervalTime" "intervalRest" "intervalCount"

					int totalTime = calculateTotalTime(duration, rest, set, warmup, cooldown);
					String totalTimeStr = Util.getTimeforSec2(getActivity(), totalTime);
					mGoal.setText(getActivity().getString(R.string.workout_interval) + " " + totalTimeStr);

					// The interval goal stores totalTime, duration, rest and set count in the last
					// four slots, with warmup and cooldown as for the other types.
					WorkoutUtil.setGoalData(getActivity(), 4, 0, warmup, cooldown, 0, 0, totalTime, duration, rest, set);
				}
				@Override
				public void onDismissCancel(Dialog dialog) {}
			});

		}
	};
	/*********************************************************************************************/
	
	private int calculateTotalTime(int time, int rest, int set, int warmup, int cooldown) {
		int totalTime = 0;
		// Rest counts only between sets, hence set - 1. For example, time 120, set 3, rest 60,
		// warmup 5, cooldown 5 gives 360 + 120 + 300 + 300 = 1080 seconds. With set 1 there is no
		// rest, and with set 0 the rest term becomes negative.
		totalTime = (time * set) + ((set - 1) * rest) + (warmup*60) + (cooldown*60);
		return totalTime;
	}
}
