/*
 * Shows a month's workouts under a button row at position 0 that expands or collapses the list.
 * While collapsed only the button row is counted. When expanded, each workout row sits one
 * position below its list index, so bindView passes position - 1 to bindWorkout. Each workout row
 * also shows a date field taken from the workout's local end time.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.fitness.R;
import com.lge.fitness.main.data.WorkoutData;
import com.lge.fitness.util.Util;

import java.util.Calendar;

public class WorkoutListHeartRateMonthAdapter extends WorkoutListAdapter {
	public WorkoutListHeartRateMonthAdapter(final Context context, final Integer[] viewTypes) {
		super(context, viewTypes);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// For five workouts, collapsed gives 1 and expanded gives 6. With no workouts the result
		// is 0 in either state, so not even the button shows.
		if (mWorkoutButtonOnly && count > 0) {
			count = 1;
		} else if (count != 0) {
			count++;
		}

		return count;
	}

	@Override
	public int getItemViewType(final int position) {
		if (position == 0) {
			return mViewTypes[1];
		}

		return super.getItemViewType(position);
	}

	@Override
	public View newView(final Context context, final LayoutInflater inflater, final int position, final ViewGroup parent) {
		final int viewType = getItemViewType(position);
		View retView = null;
		if (viewType == mViewTypes[0]) {
			retView = super.newView(context, inflater, position, parent);
		} else if (viewType == mViewTypes[1]) {
			retView = inflater.inflate(R.layout.heartrate_workout_list_month_button, parent, false);
		}
		return retView;
	}

	@Override
	public void bindView(final Context context, final int position, final View view) {
		final int viewType = getItemViewType(position);
		if (viewType == mViewTypes[0]) {
			// Shift past the button row so that both this class and the base binding receive the
			// list index.
			bindWorkout(context, position - 1, view);
		} else if (viewType == mViewTypes[1]) {
			// workout_arrow_d is shown while collapsed and workout_arrow_u while expanded.
			if (mWorkoutButtonOnly) {
				view.findViewById(R.id.arrow).setBackgroundResource(R.drawable.workout_arrow_d);
			} else {
				view.findViewById(R.id.arrow).setBackgroundResource(R.drawable.workout_arrow_u);
			}
		}
	}

	@Override
	protected void bindWorkout(final Context context, final int position, final View view) {
		super.bindWorkout(context, position, view);
		final WorkoutData data = mArrayList.get(position);
		final ViewHolder holder = (ViewHolder) view.getTag();
		// Set on each bind so that a recycled row always shows the date area.
		holder.workoutDateLayout.setVisibility(View.VISIBLE);

		final Calendar build = (Calendar) data.getEndTime().clone();
		Util.setCalendarToLocal(build);
		final String str = Util.getServerDateTimeFormatter(true).format(build.getTime());
		// Takes characters 6 and 7 of the formatted local end time and parses them as a number, so
		// a leading zero is dropped; for example, 05 is shown as 5.
		holder.workoutDate.setText(Integer.toString(Integer.valueOf(str.substring(6, 8))));
	}

	/**
	 * Starts collapsed; only toggleShowWorkoutButtonOnly changes it.
	 */
	private boolean mWorkoutButtonOnly = true;

	public void toggleShowWorkoutButtonOnly() {
		mWorkoutButtonOnly = !mWorkoutButtonOnly;
		// Notifying makes the list call getCount again and rebuild its rows for the new state.
		notifyDataSetChanged();
	}
}
