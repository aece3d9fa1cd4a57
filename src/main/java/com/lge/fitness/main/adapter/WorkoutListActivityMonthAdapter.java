/*
 * Puts a month header row at position 0, ahead of the parent's workout rows. Positions after 0 map
 * to workout index position-1 and use the parent's layout and binding, plus a day-of-month label
 * added in bindWorkout. The header shows the month of the date given to setEndDate and the workout
 * count from the parent.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.main.data.WorkoutData;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WorkoutListActivityMonthAdapter extends WorkoutListAdapter {

	private Calendar mEndDateTime = null;

	public WorkoutListActivityMonthAdapter(Context context, Integer[] viewTypes) {
		super(context, viewTypes);
	}

	@Override
	public int getCount() {
		// An empty list gets no header, so the count stays 0 and position 0 is never requested.
		int count = super.getCount();
		if (count != 0) {
			// Extra row for the month header
			count++;
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Relies on getCount's extra row: whenever any row exists, position 0 is the header.
		if (position == 0) {
			return mViewTypes[1];
		} else {
			return super.getItemViewType(position);
		}
	}

	@Override
	public View newView(Context context, LayoutInflater inflater, int position, ViewGroup parent) {
		int viewType = getItemViewType(position);
		View v = null;
		// A view type that matches neither entry returns null.
		if (viewType == mViewTypes[0]) {
			v = super.newView(context, inflater, position, parent);
		} else if (viewType == mViewTypes[1]) {
			v = inflater.inflate(R.layout.activity_workout_list_month, parent, false);
		}

		return v;
	}

	@Override
	public void bindView(Context context, int position, View view) {
		int viewType = getItemViewType(position);

		if (viewType == mViewTypes[0]) {
			// Shifts by one to skip the header, so position 1 binds workout 0.
			bindWorkout(context, position - 1, view);
		} else if (viewType == mViewTypes[1]) {
			TextView indexMonth = (TextView) view.findViewById(R.id.index_month);
			TextView indexWorkoutCount = (TextView) view.findViewById(R.id.index_workout_count);

			Resources res = context.getResources();
			Configuration config = res.getConfiguration();
			Locale currentLocale = config.locale;
			SimpleDateFormat sdfMonth;
			// A Korean locale puts the year first with the R.string.year suffix; other locales use
			// "MMM, yyyy".
			if (currentLocale.getLanguage().equals("ko")) {
				String koreanYear = context.getString(R.string.year);
				sdfMonth = new SimpleDateFormat("yyyy" + koreanYear + " MMM", currentLocale);
			} else {
				sdfMonth = new SimpleDateFormat("MMM, yyyy", currentLocale);
			}
			// Until setEndDate supplies a date, the month text is left as it was.
			if (mEndDateTime != null) {
				indexMonth.setText(sdfMonth.format(mEndDateTime.getTime()));
			}
			// super.getCount excludes the header, so this shows the number of workouts.
			indexWorkoutCount.setText(Integer.toString(super.getCount()));
		}
	}

	@Override
	protected void bindWorkout(Context context, int position, View view) {
		super.bindWorkout(context, position, view);

		WorkoutData data = mArrayList.get(position);

		ViewHolder holder = (ViewHolder) view.getTag();

		holder.workoutDateLayout.setVisibility(View.VISIBLE);

		// Cloned so the local-time conversion does not alter the Calendar held by the WorkoutData.
		Calendar endTime = (Calendar) data.getEndTime().clone();
		Util.setCalendarToLocal(endTime);
		SimpleDateFormat sdf = Util.getServerDateTimeFormatter(true);
		String strEndTime = sdf.format(endTime.getTime());
		// Reads the day from characters 6 and 7 of the formatted string, which assumes the
		// formatter puts the day there. The int round-trip drops a leading zero, so "05" becomes
		// "5".
		holder.workoutDate.setText(Integer.toString(Integer.valueOf(strEndTime.substring(6, 8))));
	}

	public void setEndDate(Calendar endDateTime) {
		mEndDateTime = endDateTime;
	}
}
