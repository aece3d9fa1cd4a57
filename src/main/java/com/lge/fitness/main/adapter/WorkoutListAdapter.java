/*
 * Builds the rows of a workout list from the WorkoutData held by the ChildAdapter base. Each row
 * shows a heart rate zone marker, an icon and title for the workout type, local start and end
 * times with the duration, and calories. The constructor loads a type-to-image table from the
 * FitnessDb WorkoutType provider once, and bindWorkout reads it for types outside 100 to 103.
 * newView inflates a row and caches its child views in a ViewHolder tag, which bindView then
 * fills. Subclasses add extra rows by overriding getCount, getItemViewType, newView and
 * bindWorkout.
 */
package com.lge.fitness.main.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.data.WorkoutData;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WorkoutListAdapter extends ChildAdapter<WorkoutData> {
	private Resources mRes;
	/**
	 * Titles from the workout_type string array, indexed directly by workout type for types that
	 * have no fixed case below.
	 */
	private String[] mWorkOutTypes;

	public WorkoutListAdapter(Context context, Integer[] viewTypes) {
		super(context, viewTypes);
		mRes = context.getResources();
		mWorkOutTypes = context.getResources().getStringArray(R.array.workout_type);
		// Runs in the constructor so the image table exists before any row is bound.
		loadWorkoutType(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Every position is a workout row of the first registered view type; subclasses override
		// this to place their extra rows.
		return mViewTypes[0];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View newView(Context context, LayoutInflater inflater, int position, ViewGroup parent) {
		int viewType = getItemViewType(position);
		View retView = null;
		// Only the first view type is built here and any other type gets null, so a subclass with
		// more types must create those rows itself.
		if (viewType == mViewTypes[0]) {
			retView = inflater.inflate(R.layout.heartrate_workout_list, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.workoutHeartRateZone = (ImageView) retView.findViewById(R.id.workout_heartrate_zone);
			holder.workoutDateLayout = (LinearLayout) retView.findViewById(R.id.workout_date_layout);
			holder.workoutDate = (TextView) retView.findViewById(R.id.workout_date);
			holder.workoutTitle = (TextView) retView.findViewById(R.id.workout_title);
			holder.workoutTime = (TextView) retView.findViewById(R.id.workout_time);
			holder.cal = (TextView) retView.findViewById(R.id.cal_data);
			holder.workoutIcon = (ImageView) retView.findViewById(R.id.workout_icon);
			// bindWorkout casts this tag back, so a view passed to bindView must come from this
			// method.
			retView.setTag(holder);
		}
		return retView;
	}

	@Override
	public void bindView(Context context, int position, View view) {
		int viewType = getItemViewType(position);
		if (viewType == mViewTypes[0]) {
			bindWorkout(context, position, view);
		}
	}

	/**
	 * Cached child views of one row, stored as the row's tag so that binding skips the
	 * findViewById lookups.
	 */
	protected class ViewHolder {
		LinearLayout workoutDateLayout;
		TextView workoutDate;
		TextView workoutTitle;
		TextView workoutTime;
		TextView cal;
		ImageView workoutIcon;
		ImageView workoutHeartRateZone;
	}

	/**
	 * Fills the row for list index position; subclasses that shift positions pass the already
	 * shifted index here.
	 */
	protected void bindWorkout(Context context, int position, View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		WorkoutData data = mArrayList.get(position);
		// Device types 0 and 1 carry no heart rate zone
		if (data.getDeviceType() == 0 || data.getDeviceType() == 1) {
			// INVISIBLE rather than GONE keeps the marker's space, so rows with and without a zone
			// stay aligned.
			holder.workoutHeartRateZone.setVisibility(View.INVISIBLE);
		} else {
			holder.workoutHeartRateZone.setVisibility(View.VISIBLE);
			// Zone buckets use upper bounds of 20, 40, 60 and 80. For example, an average of 55
			// fails the first two tests and gets workout_color_g, while 80 or more falls through
			// to workout_color_r.
			if (data.getAvgHRZone() < 20) {
				holder.workoutHeartRateZone.setBackgroundResource(R.drawable.workout_color_gray);
			} else if (data.getAvgHRZone() < 40) {
				holder.workoutHeartRateZone.setBackgroundResource(R.drawable.workout_color_b);
			} else if (data.getAvgHRZone() < 60) {
				holder.workoutHeartRateZone.setBackgroundResource(R.drawable.workout_color_g);
			} else if (data.getAvgHRZone() < 80) {
				holder.workoutHeartRateZone.setBackgroundResource(R.drawable.workout_color_y);
			} else {
				holder.workoutHeartRateZone.setBackgroundResource(R.drawable.workout_color_r);
			}
		}

		// Types 100 to 103 have built-in icons and titles. Any other type takes its icon name from
		// the provider table and its title from mWorkOutTypes.
		switch (data.getType()) {
		case 100:
			holder.workoutIcon.setBackgroundResource(R.drawable.icon_workout_quick);
			holder.workoutTitle.setText(R.string.workout_type_workout);
			break;
		case 101:
			holder.workoutIcon.setBackgroundResource(R.drawable.icon_workout_walk);
			holder.workoutTitle.setText(R.string.workout_type_walking);
			break;
		case 102:
			holder.workoutIcon.setBackgroundResource(R.drawable.icon_workout_run);
			holder.workoutTitle.setText(R.string.workout_type_running);
			break;
		case 103:
			holder.workoutIcon.setBackgroundResource(R.drawable.icon_workout_cycle);
			holder.workoutTitle.setText(R.string.workout_type_cycling);
			break;
		default:
			String img = getImageNumber(data.getType());

			// For a type whose table entry is img, the drawable looked up in this package is named
			// icon_workout_ followed by img.
			int resid = mRes.getIdentifier("icon_workout_" + img, "drawable", context.getPackageName());
			holder.workoutIcon.setBackgroundResource(resid);
			holder.workoutTitle.setText(mWorkOutTypes[data.getType()]);
			break;
		}

		// Clones are converted so that the local-time conversion below leaves the WorkoutData's
		// own calendars untouched.
		Calendar startTime = (Calendar) data.getStartTime().clone();
		Calendar endTime = (Calendar) data.getEndTime().clone();
		Util.setCalendarToLocal(startTime);
		Util.setCalendarToLocal(endTime);

		// Locale.US keeps the digits ASCII in every device locale; the row then reads as start~end
		// followed by the formatted duration in brackets.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
		String start = df.format(startTime.getTime());
		String end = df.format(endTime.getTime());

		holder.workoutTime.setText(start + "~" + end + "("
				+ Util.getTimeHourMinFormatforSec(getContext(), data.getDuration()) + ")");
		String strCal = Util.convertDoubleString(data.getCalories());
		holder.cal.setText(strCal);
		// Shrink the calorie text so that long values still fit
		float textSize = context.getResources().getDimension(R.dimen.workout_list_cal_text_size) * 2.7f;
		float memSize;
		// With base size S, a three-character value keeps S, four characters give 2.7S/4 = 0.675S
		// and six give 0.45S, so the size falls as the string grows.
		if(strCal.length()<4)
			memSize = context.getResources().getDimension(R.dimen.workout_list_cal_text_size);
		else
			memSize = textSize / strCal.length();

		holder.cal.setTextSize(TypedValue.COMPLEX_UNIT_PX, memSize);
	}

	private void loadWorkoutType(Context context) {
		ContentResolver cr = getContext().getContentResolver();
		// Every row of the type table is read with no selection. A null cursor leaves the table
		// null, and getImageNumber then answers null.
		Cursor c = cr.query(FitnessDb.WorkoutType.CONTENT_URI, null, null, null, null);
		if (c != null) {
			mWorkoutTypeImageArray = new SparseArray<String>(c.getCount());
			int type_idx = c.getColumnIndex("type");
			int img_idx = c.getColumnIndex("img");

			while (c.moveToNext()) {
				Integer type = c.getInt(type_idx);
				String img = c.getString(img_idx);
				// SparseArray.append is cheapest for ascending keys but still places out-of-order
				// keys correctly; for a repeated type the last img read wins.
				mWorkoutTypeImageArray.append(type, img);
			}
			c.close();
		}
	}

	public String getImageNumber(int type) {
		// Returns null when the table was never loaded or has no row for the type.
		return (mWorkoutTypeImageArray != null ? mWorkoutTypeImageArray.get(type) : null);
	}

	/**
	 * Maps workout type to image name; filled once by loadWorkoutType during construction.
	 */
	private SparseArray<String> mWorkoutTypeImageArray;
}
