/*
 * Dialog for entering a manual workout or editing an existing one. The user picks a type from a
 * collapsible list, a start time on a 12-hour picker with AM/PM, and a duration in hours, minutes
 * and seconds. On OK the values become a 24-hour start and an end time, and calories are computed
 * from the type's rate in the workout type table and the weight in the personal info table. The
 * interval is then checked against stored workouts, and a non-overlapping entry is written to the
 * workout table, either as an update of the given workout or as a new row. The constructor fixes
 * the mode, setLayout fills the views from it, and onClickOk reads them back.
 */
package com.lge.fitness.main.dialog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.main.data.WorkoutData;
import com.lge.fitness.main.more.app.MFPHttpUtil;
import com.lge.fitness.main.more.app.RKPHttpUtil;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogInputWorkout extends DialogBase {
	
	private static final String TAG = "DialogInputWorkout";
	private ContentResolver mResolver;
	private Context mContext;
	
	/**
	 * True when an existing workout was passed in; onClickOk then updates instead of inserting,
	 * and isOverlap leaves that workout out of the query.
	 */
	private boolean mIsUpdate = false;
	private WorkoutData mData = null;

	/**
	 * mStartCal supplies the date of the saved workout: onClickOk clones it and replaces only the
	 * hour, minute and second, so a new workout, whose calendars start at the current time, is
	 * dated today.
	 */
	private Calendar mStartCal = null;
	private Calendar mEndCal = null;
	
	/**
	 * Used both as the position in the type list and as the type key for the calorie rate and icon
	 * lookups, so list order must match type numbers; it stays 0 for a new workout until the user
	 * picks a type.
	 */
	private int mWorkoutType;
	
	private String mWorkoutArray[];
	private WorkoutTypeAdapter mSpinnerAdapter;
	private NumberPicker mStartHour, mStartMin;
	private NumberPicker mDurationHour, mDurationMin, mDurationSec;
	private RadioButton mRadioAm, mRadioPm;
	private LinearLayout mBtnWorkoutType; 
	private ListView mWorkoutList;

	/**
	 * A non-null data switches to update mode and seeds both calendars from its times; with null,
	 * both calendars stay at the current time.
	 */
	public DialogInputWorkout(Context context, WorkoutData data) {
		super(context, R.style.Spinner);

		mContext = context;
		mResolver = context.getContentResolver();
		
		mStartCal = Calendar.getInstance();
		mEndCal = Calendar.getInstance();
		
		if (data != null) {
			mData = data;
			mIsUpdate = true;
			mStartCal.setTime(mData.getStartTime().getTime());
			mEndCal.setTime(mData.getEndTime().getTime());
			Util.setCalendarToLocal(mStartCal);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLayout();
		super.onCreate(savedInstanceState);
	}
	
	protected void setLayout() {
		setContentView(R.layout.dialog_input_workout);
		
		mBtnWorkoutType = (LinearLayout) findViewById(R.id.btn_workout_type);
		mWorkoutList = (ListView) findViewById(R.id.workout_list);
		mStartHour = (NumberPicker)findViewById(R.id.start_hour);
		mStartMin = (NumberPicker)findViewById(R.id.start_min);
		mDurationHour = (NumberPicker)findViewById(R.id.duration_hour);
		mDurationMin = (NumberPicker)findViewById(R.id.duration_min);
		mDurationSec = (NumberPicker)findViewById(R.id.duration_sec);
		mRadioAm = (RadioButton) findViewById(R.id.radio_am);
		mRadioPm = (RadioButton) findViewById(R.id.radio_pm);
		
		// The start hour runs 1 to 12 because AM/PM is chosen separately; with these ranges the
		// duration pickers go up to 23 h 59 min 59 s.
		mStartHour.setRange(1, 12);
		mStartMin.setRange(0, 59);
		mDurationHour.setRange(0, 23);
		mDurationMin.setRange(0, 59);
		mDurationSec.setRange(0, 59);
		// For a new entry the start hour defaults to 12; unless PM is checked, onClickOk turns
		// that 12 into hour 0.
		mStartHour.setCurrent(12);
		
		mWorkoutArray = mContext.getResources().getStringArray(R.array.workout_type);
		mSpinnerAdapter = new WorkoutTypeAdapter(mContext, R.layout.spinner_item, mWorkoutArray);
		mWorkoutList.setAdapter(mSpinnerAdapter);
		
		// fill in the existing workout when updating
		if (mIsUpdate) {
			// The stored type doubles as the list position.
			mWorkoutList.setSelection(mData.getType());
			setBtnWorkoutType(mData.getType());
			mWorkoutType = mData.getType();

			// Converts the stored 24-hour value to a 12-hour value with AM/PM: 0 becomes 12 AM, 12
			// stays 12 PM, and 15 becomes 3 PM.
			int hour = mStartCal.get(Calendar.HOUR_OF_DAY);
			
			// AM/PM set
			if (hour >= 12) {
				mRadioPm.setChecked(true);
				if (hour != 12) {
					hour -= 12;
				}
			} else {
				mRadioAm.setChecked(true);
				if (hour == 0) {
					hour = 12;
				}
			}
			
			mStartHour.setCurrent(hour);
			mStartMin.setCurrent(mStartCal.get(Calendar.MINUTE));
			
			int duration = mData.getDuration();
			
			// Splits the stored seconds across the pickers; for example, 3725 s gives 1 h, 2 min
			// and 5 s.
			mDurationHour.setCurrent(duration / 3600);
			mDurationMin.setCurrent(duration % 3600 / 60);
			mDurationSec.setCurrent(duration % 60);
		}
		
		// set listener
		mBtnWorkoutType.setOnClickListener(mOnClickListener);
		mWorkoutList.setOnItemClickListener(mOnItemClickListener);
		
	}
	
	/**
	 * Toggles the type button's selected state and shows the list only while the button is
	 * selected.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setSelected(!v.isSelected());
			if (v.isSelected()) {
				mWorkoutList.setVisibility(View.VISIBLE);
			} else {
				mWorkoutList.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Takes the tapped position as the workout type, hides the list and clears the button's
	 * selected state, so the next click opens the list again.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			
			mWorkoutType = pos;
			mBtnWorkoutType.setSelected(false);
			mWorkoutList.setVisibility(View.GONE);
			mWorkoutList.setSelection(pos);
			setBtnWorkoutType(pos);
		}
	};
	
	/**
	 * When the duration is zero or the interval overlaps a stored workout, this shows a toast and
	 * returns without calling super.onClickOk; the base method is called only after a row has been
	 * written.
	 */
	@Override
	protected void onClickOk(Object data) {
		float caloriesBurn = getCaloriesBurn(mWorkoutType);
		int duration = Util.getSecforTime(mDurationHour.getCurrent(), mDurationMin.getCurrent(), mDurationSec.getCurrent());
		if (duration == 0) {
			ToastDialog toastDialog = new ToastDialog(mContext);
			toastDialog.setMessage(mContext.getString(R.string.toast_input_duration));
			toastDialog.show();
		} else {
			// Seconds × rate × weight / 60 is minutes × rate × weight, passed through
			// Util.convertDoublePointSize with 1. For example, 1800 s, a rate of 0.1 and a weight
			// of 70 give 30 × 0.1 × 70 = 210. A missing rate or weight row makes the result 0.
			double totalCaloriesBurn = Util.convertDoublePointSize(duration * caloriesBurn * getPersonalInfoWeight() / 60.0f, 1);
			
			// Reverses the conversion in setLayout: 12 PM stays 12, 3 PM becomes 15, and 12 AM
			// becomes 0.
			int hour = mStartHour.getCurrent();
			
			// 24시간으로 변경
			if (mRadioPm.isChecked()) {
				hour += 12;
				if (hour == 24) {
					hour = 12;
				}
			} else {
				if (hour == 12) {
					hour = 0;
				}
			}
			
			// Cloning keeps mStartCal's date while the hour and minute come from the pickers.
			// Seconds are zeroed so the start falls on a whole minute, and the end is the start
			// plus the duration, which can cross into the next day.
			Calendar start = (Calendar) mStartCal.clone();
			Calendar end = Calendar.getInstance();
			start.set(Calendar.HOUR_OF_DAY, hour);
			start.set(Calendar.MINUTE, mStartMin.getCurrent());
			start.set(Calendar.SECOND, 0);
			
			end.setTime(start.getTime());
			end.add(Calendar.SECOND, duration);
			
			// Runs before anything is written, so nothing is stored for an interval that
			// intersects another workout.
			if (isOverlap(start, end)) {
				// Overlap
				ToastDialog toastDialog = new ToastDialog(mContext);
				toastDialog.setMessage(mContext.getString(R.string.toast_check_overlap));
				toastDialog.show();
			} else {
				LLog.d(TAG, "NOT overlap");
			    // The dialog's calendars are replaced by the chosen local times and then converted
			    // for storage.
			    mStartCal = (Calendar) start.clone();
			    mEndCal = (Calendar) end.clone();
			    
			    //UTC형태로 DB삽입
			    Util.setCalendarToGMTZero(mStartCal);
			    Util.setCalendarToGMTZero(mEndCal);				    
				    
			    SimpleDateFormat dateFormat = Util.getServerDateTimeFormatter(false);
			    SimpleDateFormat dateTimeFormat = Util.getSQLDateTimeFormatter(false);
			    
			    ContentValues value = new ContentValues();
			    value.put("workoutType", mWorkoutType);
			    value.put("calories", totalCaloriesBurn);
			    value.put("startTime", dateFormat.format(mStartCal.getTime()));
			    value.put("endTime", dateFormat.format(mEndCal.getTime()));
		        value.put("startDateTime", dateTimeFormat.format(mStartCal.getTime()));
		        value.put("endDateTime", dateTimeFormat.format(mEndCal.getTime()));

			    // mark for server upload
			    if(!MFPHttpUtil.getInstance().getConnected(mContext)){
			        value.put("mfpSync", 2);
			    }

			    if(!RKPHttpUtil.getInstance().getConnected(mContext)){
			        value.put("rkpSync", 2);
			    }				        

			    // Besides updating the row matched by workoutId, this mirrors the type, calories
			    // and duration into the caller's WorkoutData.
			    if (mIsUpdate) {
				mData.setType(mWorkoutType);
				mData.setCalories(totalCaloriesBurn);
				mData.setDuration(duration);
				// The update path writes the duration under the column name from
				// Util.getUpdateColumn, while the insert path uses plain "duration".
				value.put(Util.getUpdateColumn("duration"), duration);
				mResolver.update(FitnessDb.Workout.CONTENT_URI, value, "workoutId = ?", new String[]{String.valueOf(mData.getWorkoutId())});
				    
			    } else {
				// A new row gets deviceType 0 and a fresh id from Util.getWorkoutId.
				value.put("duration", duration);
				value.put("deviceType", 0);
				value.put("workoutId", Util.getWorkoutId(mContext));
				mResolver.insert(FitnessDb.Workout.CONTENT_URI, value);

				String curGMTDate = Util.getOneDayCurGMTDate();
				String firstInputDay = UserSharedPref.getStringValue(mContext, 51);

				// Runs only after an insert, when DEV_DEVICE_MERCURY is not registered or any of
				// the other three listed device types is. The current GMT day is stored under key
				// 51 before the dialog is shown, so later inserts on the same day skip it.
				if((MinervaUtils.haveRegisterDev(mContext, BleSdkUtils.DEV_DEVICE_MERCURY) == false ||
						(MinervaUtils.haveRegisterDev(mContext, BleSdkUtils.DEV_DEVICE_BAND)
								|| MinervaUtils.haveRegisterDev(mContext, BleSdkUtils.DEV_DEVICE_POLAR)
								|| MinervaUtils.haveRegisterDev(mContext, BleSdkUtils.DEV_DEVICE_ZEPHYR)
						)) == true && curGMTDate.equals(firstInputDay) == false) {
					// 현재 GMT 기준으로 하루에 한번만 띄운다.
					UserSharedPref.setStringValue(mContext, 51, curGMTDate);
					CustomDialog dialog = new CustomDialog(mContext);
					dialog.setTitle(R.string.first_day_input_popup_title);
					dialog.setContent(R.string.first_day_input_popup_content);
					dialog.setCenterButton(R.string.select_ok);
					dialog.setCloseBtnDisplay();
					dialog.show();
				}
			    }
			    super.onClickOk(data);
			}
		}
	}
	
	/**
	 * Returns true when a stored workout, other than the one being edited, intersects the
	 * interval; a null cursor also counts as an overlap and blocks the save.
	 */
	private boolean isOverlap(Calendar start, Calendar end) {
		SimpleDateFormat dateTimeFormat = Util.getSQLDateTimeFormatter(false);
		
		Calendar tmpStart = (Calendar)start.clone();
		Calendar tmpEnd = (Calendar)end.clone();
        // The conversion is done on clones so the comparison uses the same UTC form as the stored
        // columns while the caller's local calendars stay unchanged.
        Util.setCalendarToGMTZero(tmpStart);
        Util.setCalendarToGMTZero(tmpEnd);

		String startDateTime = dateTimeFormat.format(tmpStart.getTime());
		String endDateTime = dateTimeFormat.format(tmpEnd.getTime());
		
		boolean isOverlap = true;
		
		// Since onClickOk guarantees start < end, the two ORs reduce to startDateTime < end and
		// start < endDateTime, an interval test with strict bounds. For example, a stored
		// 10:00–11:00 and a new 11:00–11:30 do not overlap, because 11:00 < 11:00 fails. The
		// values are compared as formatted strings, so the format must sort in time order.
		String selection = "(startDateTime<? OR startDateTime<?) AND (?<endDateTime OR ?<endDateTime)";
		String[] selectionArgs = new String[]{startDateTime, endDateTime, startDateTime, endDateTime};
		
		// exclude the workout being edited
		if (mIsUpdate) {
			selection += " AND workoutId != ?";
			selectionArgs = new String[]{startDateTime, endDateTime, startDateTime, endDateTime, String.valueOf(mData.getWorkoutId())};
		}
		
		Cursor cursor = mResolver.query(FitnessDb.Workout.CONTENT_URI, null, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				isOverlap = false;
			}
			
			cursor.close();
		}
		
		return isOverlap;
	}
	
	/**
	 * Shows the chosen type on the collapsed button using the drawable named
	 * "icon_activity_<img>_p"; getIdentifier returns 0 when no such drawable exists.
	 */
	private void setBtnWorkoutType(int pos) {
		ImageView icon = (ImageView)findViewById(R.id.workout_icon);
		TextView text = (TextView)findViewById(R.id.workout_text);
		
		String img = mSpinnerAdapter.getImageNumber(pos);
		
		int resid = mContext.getResources().getIdentifier("icon_activity_" + img + "_p", "drawable", mContext.getPackageName());
		icon.setBackgroundResource(resid);
		text.setText(mWorkoutArray[pos]);
		text.setSelected(true);
	}
	
	/**
	 * Reads the weight from the first personal info row, or returns 0 when there is no row or no
	 * cursor.
	 */
	private float getPersonalInfoWeight() {
		float weight = 0.0f;
		
		Cursor cursor = mResolver.query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				weight = cursor.getFloat(cursor.getColumnIndex("weight"));
			}
			cursor.close();
		}
		return weight;
	}
	
	/**
	 * Takes the rate from the first workout type row with a matching type; with no match it
	 * returns 0, and the saved calories become 0.
	 */
	public float getCaloriesBurn(int type) {
		float caloriesBurn = 0.0f;
		
		Cursor cursor = mResolver.query(FitnessDb.WorkoutType.CONTENT_URI, null, "type=" + type, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				caloriesBurn = cursor.getFloat(cursor.getColumnIndex("calories_burn"));
			}
			cursor.close();
		}
		return caloriesBurn;
	}
	
}
