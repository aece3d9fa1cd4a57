/*
 * Shows one week of workout-style data as a graph with seven day labels, and turns arrow taps into
 * week shifts. Each item is a list of per-day records whose first seven entries fill the labels.
 * bindView selects today's label and enables days that have heart-rate zone data. The arrows only
 * report the new offset to the registered ReloadWeeklyWorkoutStyleDataListener; the adapter does
 * not rebind itself on a tap.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.main.data.MyWorkoutStyleData;
import com.lge.fitness.main.heartrate.WorkoutStyleGraph;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WeeklyWorkoutStyleGraphAdapter extends ChildAdapter<ArrayList<MyWorkoutStyleData>> {

	private static final int[] DAY_RESID = { R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6,
			R.id.day7 };

	/**
	 * Day offset from the current week, changed by 7 per arrow tap. bindView hides the right arrow
	 * at 0, so taps keep it at 0 or below.
	 */
	private int mOffset = 0;
	private ReloadWeeklyWorkoutStyleDataListener mListener = null;

	public interface ReloadWeeklyWorkoutStyleDataListener {
		public void reload(int offset);
	}

	public WeeklyWorkoutStyleGraphAdapter(Context context, Integer[] viewTypes) {
		super(context, viewTypes);
	}

	public void setWeeklyWorkoutStyleReloadListener(ReloadWeeklyWorkoutStyleDataListener listener) {
		mListener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		return mViewTypes[0];
	}

	@Override
	public View newView(Context context, LayoutInflater inflater, int position, ViewGroup parent) {

		View weeklyWorkoutStyleGraph = inflater.inflate(R.layout.weekly_workout_style_graph, null);

		weeklyWorkoutStyleGraph.findViewById(R.id.arrow_l).setOnClickListener(mArrowListener);
		weeklyWorkoutStyleGraph.findViewById(R.id.arrow_r).setOnClickListener(mArrowListener);

		return weeklyWorkoutStyleGraph;
	}

	@Override
	public void bindView(Context context, int position, View view) {
		ArrayList<MyWorkoutStyleData> list = mArrayList.get(position);

		view.findViewById(R.id.arrow_l).setVisibility(View.VISIBLE);

		WorkoutStyleGraph graph = (WorkoutStyleGraph) view.findViewById(R.id.graph_workstyle);
		graph.setArray(list);

		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd", Locale.US);

		for (int i = 0; i < 7; i++) {
			// The list must hold at least seven entries, one for each label in DAY_RESID order.
			MyWorkoutStyleData workoutData = list.get(i);
			Calendar calendar = workoutData.getCalendar();

			// Both dates become yyyyMMdd integers, so a label is selected only when
			// Util.getTodayString yields the same digits.
			int sdate = Integer.valueOf(sdfDate.format(calendar.getTime()));
			int today = Integer.valueOf(Util.getTodayString(context));

			TextView dayTV = (TextView) view.findViewById(DAY_RESID[i]);
			dayTV.setText(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
			dayTV.setSelected(sdate == today);

			ArrayList<Integer> avgHRZone = list.get(i).getAvgHRZone();
			// A null or empty zone list disables the label.
			if (avgHRZone != null && avgHRZone.size() != 0) {
				dayTV.setEnabled(true);
			} else {
				dayTV.setEnabled(false);
			}
		}

		if (mOffset == 0) {
			view.findViewById(R.id.arrow_r).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.arrow_r).setVisibility(View.VISIBLE);
		}
	}

	private OnClickListener mArrowListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.arrow_l) {
				// Left subtracts 7 (an earlier week) and right adds 7; with no listener set, the
				// offset changes but nothing reloads.
				mOffset -= 7;
			} else {
				mOffset += 7;
			}

			if (mListener != null) {
				mListener.reload(mOffset);
			}
		}
	};
}
