/*
 * Shows a workout goal editor for one goal kind chosen at construction (1 distance, 2 time or 3
 * calories), with pickers for the goal amount, warm-up and cool-down. onCreate inflates the
 * layout, binds the views, and then fills the label, unit, ranges and current values from the
 * saved WorkoutGoalData for that kind. The pickers are public fields.
 */
package com.lge.fitness.main.workout;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.data.WorkoutGoalData;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.NumberPicker;

public class DialogWorkoutGoal extends DialogBase {
	public static final String TAG = "DialogWorkoutDistance";
	private Context mContext;
	private int mGoalType;
	private TextView mGoal;
	private TextView mGoalUnit;
	public NumberPicker mGoalData;
	public NumberPicker mWarmupData;
	public NumberPicker mCooldownData;

	public DialogWorkoutGoal(Context context) {
		super(context);
	}

	/**
	 * The context is kept for the string, resource and settings lookups in setGoalData, and the
	 * type selects which saved goal is shown.
	 */
	public DialogWorkoutGoal(Context context, int type) {
		super(context);
		mGoalType = type;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_workout_goal);
		super.onCreate(savedInstanceState);
		initView();
		// setGoalData dereferences the views found by initView, so the two calls must keep this
		// order.
		setGoalData(mGoalType);

	}

	private void initView() {
		mGoal = (TextView) findViewById(R.id.goal);
		mGoalUnit = (TextView) findViewById(R.id.goal_unit);
		mGoalData = (NumberPicker) findViewById(R.id.goal_data);
		mWarmupData = (NumberPicker) findViewById(R.id.warmup_data);
		mCooldownData = (NumberPicker) findViewById(R.id.cooldown_data);

	}

	private void setGoalData(int type) {
		// WorkoutGoalData keeps separate warm-up and cool-down values for each goal kind, so each
		// case below reads its own getters.
		WorkoutGoalData data = WorkoutUtil.getGoalValue(mContext, type);

		// A type other than 1, 2 or 3 matches no case, which leaves the labels and pickers as
		// inflated.
		switch (type) {
		case 1: // distance
			// goal text set
			mGoal.setText(mContext.getResources().getString(R.string.workout_goal_distance));
			// goal unit set
			if (Util.getProfileUnit(mContext) == 2) {
				mGoalUnit.setText(R.string.workout_mile);
			} else {
				mGoalUnit.setText(R.string.workout_km);
			}
			// Each case sets the ranges before the current values; distance allows 1 to 100, and
			// warm-up and cool-down allow 0 to 60 each.
			mGoalData.setRange(1, 100);
			mWarmupData.setRange(0, 60);
			mCooldownData.setRange(0, 60);
			mGoalData.setCurrent(data.getDistance());
			mWarmupData.setCurrent(data.getDistanceWarmUp());
			mCooldownData.setCurrent(data.getDistanceCoolDown());
			break;
		case 2: // time
			// goal text set
			mGoal.setText(mContext.getResources().getString(R.string.workout_goal_time));
			// goal unit set
			mGoalUnit.setText(R.string.min);

			// Time goals run from 5 to 600 and are labelled with the min string.
			mGoalData.setRange(5, 600);
			mWarmupData.setRange(0, 60);
			mCooldownData.setRange(0, 60);
			mGoalData.setCurrent(data.getTime());
			mWarmupData.setCurrent(data.getTimeWarmUp());
			mCooldownData.setCurrent(data.getTimeCoolDown());

			break;
		case 3: // calories
			// goal text set
			mGoal.setText(mContext.getResources().getString(R.string.workout_goal_calories));
			// goal unit set
			mGoalUnit.setText(R.string.calories);
			// Calorie goals span 5 to 999.
			mGoalData.setRange(5, 999);
			mWarmupData.setRange(0, 60);
			mCooldownData.setRange(0, 60);
			mGoalData.setCurrent(data.getCalories());
			mWarmupData.setCurrent(data.getCaloriesWarmUp());
			mCooldownData.setCurrent(data.getCaloriesCoolDown());

			break;
		}
	}
}
