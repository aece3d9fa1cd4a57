/*
 * Shows a day's workouts with the date area hidden, followed by one footer row from
 * activity_list_footer. The footer takes the last position, so workout rows keep their own list
 * index; for example, three workouts give four positions with the footer at 3. The inherited
 * bindView only fills first-type rows, so the footer is never bound.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.fitness.R;

public class WorkoutListDayAdapter extends WorkoutListAdapter {
	public WorkoutListDayAdapter(Context context, Integer[] viewTypes) {
		super(context, viewTypes);
	}

	@Override
	public int getCount() {
		return super.getCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == getCount() - 1) {
			return mViewTypes[1];
		}

		return super.getItemViewType(position);
	}

	@Override
	public View newView(Context context, LayoutInflater inflater, int position, ViewGroup parent) {
		int viewType = getItemViewType(position);
		View retView = null;

		if (viewType == mViewTypes[0]) {
			retView = super.newView(context, inflater, position, parent);
		} else if (viewType == mViewTypes[1]) {
			retView = inflater.inflate(R.layout.activity_list_footer, parent, false);
		}
		return retView;
	}

	@Override
	protected void bindWorkout(Context context, int position, View view) {
		super.bindWorkout(context, position, view);
		ViewHolder holder = (ViewHolder) view.getTag();
		// Applied on every bind, since a recycled view keeps whatever visibility it had before.
		holder.workoutDateLayout.setVisibility(View.GONE);
	}
}
