/*
 * Drives a single list row that shows a grade for the latest VO2 max record from the
 * FitnessDb.VO2Max provider, with an expandable history graph beneath it. bindView queries the
 * newest row for the title and last-measured text, then redraws the graph if it is open. Two
 * adapter-wide fields, mGraphOpend and mGraphIndex, are shared by the click listeners, newView,
 * bindView and refreshGraph. Tapping the row toggles the graph, the arrows page mGraphIndex
 * through older records, and refreshGraph turns that page number into a LIMIT/OFFSET query.
 * Dismissing the measurement dialog calls notifyDataSetChanged so the row rebinds with any new
 * record.
 */
package com.lge.fitness.main.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.data.Vo2MaxData;
import com.lge.fitness.main.heartrate.DialogAbout;
import com.lge.fitness.main.heartrate.DialogMeasureVo2Max;
import com.lge.fitness.main.heartrate.HRMController;
import com.lge.fitness.main.heartrate.HeartRateUtil;
import com.lge.fitness.main.heartrate.Vo2MaxCursorData;
import com.lge.fitness.main.heartrate.Vo2MaxGraph;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class Vo2MaxAdapter extends ChildAdapter<Vo2MaxData> {

	private static final String TAG = "Vo2MaxAdapter";
	private Context mContext;
	private ContentResolver mResolver;

	/**
	 * Open state of the graph panel, held on the adapter rather than on a view so newView and
	 * bindView can restore it on any row view they create or rebind.
	 */
	private boolean mGraphOpend = false;
	/**
	 * History page shown by the graph: 0 is the newest records, and each increment moves three
	 * dates further back. openGraph resets it to 0, but closeGraph leaves it as it is.
	 */
	private Integer mGraphIndex = 0;

	private HRMController mController = null;

	private OnClickListener mStartMeasureVo2MaxOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogMeasureVo2Max dialog = new DialogMeasureVo2Max(mContext, mController);
			dialog.setCancelable(false);
			dialog.show();
			// The dialog cannot be cancelled, so dismissal is its only exit; notifyDataSetChanged
			// then makes bindView re-query the newest record.
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					notifyDataSetChanged();
				}
			});
		}
	};

	private OnClickListener mGraphOpenCloseOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The clicked view's parent is handed on because openGraph, closeGraph and
			// refreshGraph look up the graph, arrow and label views inside it.
			if (mGraphOpend) {
				closeGraph((View) view.getParent());
			} else {
				openGraph((View) view.getParent());
			}
		}
	};

	/*
	 * ***********************************************************************
	 * Constructor
	 * ***********************************************************************
	 */

	public Vo2MaxAdapter(Context context, Integer[] viewTypes, HRMController controller) {
		super(context, viewTypes);
		mContext = context;
		mResolver = context.getContentResolver();
		mController = controller;
	}

	/*
	 * ***********************************************************************
	 * Override methods
	 * ***********************************************************************
	 */

	@Override
	public int getItemViewType(int position) {
		// Every position returns the first view type, so the adapter serves one layout.
		return mViewTypes[0];
	}

	@Override
	public View newView(Context context, LayoutInflater inflater, int position, ViewGroup parent) {
		View vo2max = inflater.inflate(R.layout.heartrate_vo2max, null);
		vo2max.findViewById(R.id.heart_rate_about_vo2max).setOnClickListener(mAboutvMaxOnClickListener);
		vo2max.findViewById(R.id.heart_rate_measure_vo2max).setOnClickListener(mStartMeasureVo2MaxOnClickListener);

		vo2max.findViewById(R.id.vo2max_graph_left).setOnClickListener(mLeftTargetZoneGraph);
		vo2max.findViewById(R.id.vo2max_graph_right).setOnClickListener(mRightTargetZoneGraph);

		// A freshly inflated layout keeps its default graph visibility, so the graph is shown here
		// when the adapter's state says it is open.
		if (mGraphOpend) {
			vo2max.findViewById(R.id.vo2max_graph).setVisibility(View.VISIBLE);
		}

		vo2max.setClickable(false);

		return vo2max;
	}

	@Override
	public void bindView(Context context, int position, View view) {

		TextView vo2MaxTitle = (TextView) view.findViewById(R.id.vo2max_title);
		TextView vo2MaxLastCheckedTv = (TextView) view.findViewById(R.id.last_checked_vo2max);

		View vo2MaxRlayout = view.findViewById(R.id.vo2max);

		Vo2MaxCursorData data = null;
		// Sorting by ROWID descending with LIMIT 1 returns at most the latest inserted row, so
		// moveToLast below lands on that same row.
		Cursor cursor = mResolver.query(FitnessDb.VO2Max.CONTENT_URI, null, null, null, "ROWID DESC LIMIT 1");

		int count = 0;
		if (cursor != null) {
			LLog.d(TAG, "cursor != null");
			count = cursor.getCount();
			LLog.d(TAG, "count: " + count);

			if (count != 0) {
				data = new Vo2MaxCursorData(cursor);
				data.loadData(0);
				cursor.moveToLast();

				SimpleDateFormat sqlDateTimeFormatter = Util.getSQLDateTimeFormatter(false);
				String t = cursor.getString(cursor.getColumnIndex("date"));
				LLog.d(TAG, "lastChecked: " + t);
				Calendar cal = Calendar.getInstance();
				try {
					// The stored date is parsed with the SQL formatter and shifted to local time
					// before formatting; on ParseException the last-measured text is left
					// unchanged.
					cal.setTime(sqlDateTimeFormatter.parse(t));
					Util.setCalendarToLocal(cal);

					String strLastCheckPattern = getContext().getString(R.string.heart_rate_last_measured);

					vo2MaxLastCheckedTv.setText(strLastCheckPattern
							+ Util.getYearMonthDayString(getContext(), cal, 2));
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
			cursor.close();
		}

		// The short-circuit keeps data from being dereferenced when the cursor was null or empty,
		// because count then stays 0. Those cases, and a null VO2 max, show the "good" label
		// followed by a question mark.
		if (count == 0 || data.getVo2Max() == null) {
			vo2MaxTitle.setText(getContext().getString(
					R.string.heart_rate_vo2max,
					getContext().getString(R.string.heart_rate_level_good) + "?"));
		} else {
			vo2MaxTitle
					.setText(getContext().getString(R.string.heart_rate_vo2max, getGrade(data.getVo2Max())));
		}

		vo2MaxRlayout.setOnClickListener(mGraphOpenCloseOnClickListener);

		// refreshGraph also returns early when closed; this check only skips the call.
		if (mGraphOpend) {
			refreshGraph(view);
		}
	}

	/*
	 * *
	 * ***********************************************************************
	 * Private methods
	 * ***********************************************************************
	 */

	private OnClickListener mAboutvMaxOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogAbout dialog = new DialogAbout(mContext, R.layout.heartrate_dialog_about_vo2max);
			dialog.show();
		}
	};

	/**
	 * Maps a VO2 max value to one of five grade strings, using column 0 of rows 1 to 4 of
	 * HeartRateUtil's level table as boundaries.
	 */
	private String getGrade(Integer vo2max) {
		float[][] lv = HeartRateUtil.getVo2MaxLevelIndex(mContext);

		// Boundaries start with 0, followed by the four level values; a sixth entry is then
		// appended that repeats the last step. For example, 30, 35, 40, 45 gives {0, 30, 35, 40,
		// 45, 50}.
		Integer[] levV02MaxLevel = { 0, (int) lv[1][0], (int) lv[2][0], (int) lv[3][0], (int) lv[4][0] };
		levV02MaxLevel = Arrays.copyOf(levV02MaxLevel, levV02MaxLevel.length + 1);
		levV02MaxLevel[levV02MaxLevel.length - 1] = levV02MaxLevel[levV02MaxLevel.length - 2] + levV02MaxLevel[levV02MaxLevel.length - 2]
				- levV02MaxLevel[levV02MaxLevel.length - 3];

		// Advance past every level boundary the value exceeds
		int grade;
		// grade stops at length-1, which is 5. With {0, 30, 35, 40, 45, 50}, a value of 38 passes
		// 30 and 35 and stops at 3 (average), exactly 30 stays at 1 (poor), and anything above 45
		// reaches 5 (excellent).
		for (grade = 1; grade < levV02MaxLevel.length - 1 && vo2max.intValue() > levV02MaxLevel[grade].intValue(); grade++) {
		}
		int resid[] = { R.string.heart_rate_level_poor, R.string.heart_rate_level_fair, R.string.heart_rate_level_avg,
				R.string.heart_rate_level_good, R.string.heart_rate_level_excellent };
		// resid runs from poor to excellent, so grade 1 to 5 selects index 0 to 4.
		return getContext().getString(resid[grade - 1]);
	}

	private OnClickListener mLeftTargetZoneGraph = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A higher index means an older page. There is no upper bound here; refreshGraph hides
			// this arrow when a page comes back short.
			mGraphIndex++;
			refreshGraph((View) v.getParent());
		}

	};

	private OnClickListener mRightTargetZoneGraph = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Floors at 0, so paging cannot go past the newest page.
			if (mGraphIndex.intValue() > 0) {
				mGraphIndex--;
			}
			refreshGraph((View) v.getParent());
		}
	};

	private void refreshGraph(View view) {
		// Nothing happens while the graph is closed, so openGraph must set mGraphOpend before
		// calling this.
		if (mGraphOpend) {
			String limit = " LIMIT ";
			// The first page takes the newest four rows: three get a date label, and the fourth
			// only extends the curve.
			if (mGraphIndex == 0) {
				limit += 4;
			} else {
				// Later pages fetch five rows starting at 3*index-1. Index 1 reads rows 2 to 6 and
				// labels rows 3 to 5; index 2 reads rows 5 to 9 and labels rows 6 to 8. The rows
				// at either end only feed the curve, overlapping the neighbouring page.
				limit += 5 + " OFFSET " + (mGraphIndex * 3 - 1);
			}

			Cursor cursor = mResolver.query(FitnessDb.VO2Max.CONTENT_URI, null, null, null, "date DESC" + limit);
			
			if (cursor != null) {
				
				int count = cursor.getCount();
				Vo2MaxCursorData data = new Vo2MaxCursorData(cursor);

				TextView vo2MaxDate1 = (TextView) view.findViewById(R.id.vo2max_date_1);
				TextView vo2MaxDate2 = (TextView) view.findViewById(R.id.vo2max_date_2);
				TextView vo2MaxDate3 = (TextView) view.findViewById(R.id.vo2max_date_3);
				
				// Slots 0 and 4 stay null, so the fill loops give no label to rows at those
				// positions. Slot 1 holds date_3, so the newest labelled date on a page goes to
				// date_3 and older ones to date_2 and date_1.
				TextView[] vo2maxGraphDateTextView = new TextView[5];
				vo2maxGraphDateTextView[1] = vo2MaxDate3;
				vo2maxGraphDateTextView[2] = vo2MaxDate2;
				vo2maxGraphDateTextView[3] = vo2MaxDate1;

				Vo2MaxGraph vo2MaxGraph = (Vo2MaxGraph) view.findViewById(R.id.bg_vo2max_graph);

				ArrayList<Integer> array = new ArrayList<Integer>();

				LLog.d(TAG, "count: " + count);
				// Loads each row only to log its date and value; the loops below load the rows
				// again for display.
				for (int i = 0; i < count; i++) {
					data.loadData(i);
					LLog.v(TAG, "date : " + data.getDate().replace("\n", ".") + " : " + data.getVo2Max());
				}

				// Clears the labels first so slots a short cursor doesn't reach don't keep text
				// from an earlier page.
				for (int i = 0; i < vo2maxGraphDateTextView.length; i++) {
					if (vo2maxGraphDateTextView[i] != null) {
						vo2maxGraphDateTextView[i].setText("");
					}
				}

				if (mGraphIndex == 0) {
					// Only a full four rows shows the left (older) arrow, and the right arrow is
					// hidden on the newest page.
					if (count == 4) {
						view.findViewById(R.id.vo2max_graph_left).setVisibility(View.VISIBLE);
					} else {
						view.findViewById(R.id.vo2max_graph_left).setVisibility(View.INVISIBLE);
					}
					view.findViewById(R.id.vo2max_graph_right).setVisibility(View.INVISIBLE);

					for (int i = 0; i < count; i++) {
						data.loadData(i);
						if (vo2maxGraphDateTextView[i + 1] != null) {
							if (i == 0) {
								// Only the first page marks the newest label as selected; the
								// other branch clears that state.
								vo2maxGraphDateTextView[i + 1].setSelected(true);
							}
							vo2maxGraphDateTextView[i + 1].setText(data.getDate());
						}
						// Rows with a null VO2 max still get a date label but add no point, so
						// array can be shorter than count.
						if (data.getVo2Max() != null) {
							array.add(data.getVo2Max());
						}
					}
					// The flag is true only for the newest page and false in the branch below.
					vo2MaxGraph.setArray(array, true);

				} else {
					// Later pages need all five rows to show the left arrow; the right arrow is
					// always shown because a newer page exists.
					if (count == 5) {
						view.findViewById(R.id.vo2max_graph_left).setVisibility(View.VISIBLE);
					} else {
						view.findViewById(R.id.vo2max_graph_left).setVisibility(View.INVISIBLE);
					}
					view.findViewById(R.id.vo2max_graph_right).setVisibility(View.VISIBLE);

					for (int i = 0; i < count; i++) {
						data.loadData(i);
						// Here row i maps to slot i, so rows 1 to 3 get labels and rows 0 and 4
						// only feed the curve.
						if (vo2maxGraphDateTextView[i] != null) {
							if (i == 1) {
								vo2maxGraphDateTextView[i].setSelected(false);
							}
							vo2maxGraphDateTextView[i].setText(data.getDate());
						}
						if (data.getVo2Max() != null) {
							array.add(data.getVo2Max());
						}
					}
					vo2MaxGraph.setArray(array, false);
				}
				
				cursor.close();
			}
		}
	}

	private void openGraph(View view) {
		// Resetting to page 0 and restyling happen only on a change from closed to open; a repeat
		// call just refreshes.
		if (!mGraphOpend) {
			ImageView arrow = (ImageView) view.findViewById(R.id.arrow_vo2max);
			view.findViewById(R.id.vo2max_graph).setVisibility(View.VISIBLE);
			view.setBackgroundResource(R.drawable.bg_goal);
			arrow.setBackgroundResource(R.drawable.workout_arrow_u);
			mGraphIndex = 0;
		}

		// Must be set before refreshGraph, which does nothing while the flag is false.
		mGraphOpend = true;

		refreshGraph(view);

		// Show BpmRangeText and Index//
		int[] idxes = { R.id.vo2max_bpm_4, R.id.vo2max_bpm_3, R.id.vo2max_bpm_2, R.id.vo2max_bpm_1 };

		// Labels are filled in reverse, lv row 1 into vo2max_bpm_4 through row 4 into
		// vo2max_bpm_1. With four ids, lv can have at most five rows, and the boundaries below
		// read row 4, so exactly five are expected.
		float[][] lv = HeartRateUtil.getVo2MaxLevelIndex(mContext);
		for (int i = 1; i < lv.length; i++) {
			Integer value = (int) lv[i][0];
			TextView minBpm = (TextView) view.findViewById(idxes[i - 1]);
			minBpm.setText(value.toString());
		}

		// Builds the same six boundaries as getGrade, including the extended top entry, and passes
		// them to the graph through setIndex.
		Integer[] levV02MaxLevel = { 0, (int) lv[1][0], (int) lv[2][0], (int) lv[3][0], (int) lv[4][0] };
		levV02MaxLevel = Arrays.copyOf(levV02MaxLevel, levV02MaxLevel.length + 1);
		levV02MaxLevel[levV02MaxLevel.length - 1] = levV02MaxLevel[levV02MaxLevel.length - 2] + levV02MaxLevel[levV02MaxLevel.length - 2]
				- levV02MaxLevel[levV02MaxLevel.length - 3];

		Vo2MaxGraph vo2MaxGraph = (Vo2MaxGraph) view.findViewById(R.id.bg_vo2max_graph);
		vo2MaxGraph.setIndex(levV02MaxLevel);
	}

	private void closeGraph(View view) {
		// Undoes openGraph's styling only when the graph is open; mGraphIndex is kept, and
		// openGraph resets it.
		if (mGraphOpend) {
			ImageView arrow = (ImageView) view.findViewById(R.id.arrow_vo2max);
			view.findViewById(R.id.vo2max_graph).setVisibility(View.GONE);
			arrow.setBackgroundResource(R.drawable.workout_arrow_d);
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		mGraphOpend = false;
	}
}
