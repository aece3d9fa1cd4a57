/*
 * Lists up to five band alarms from the AlarmSetting content provider in a collapsible section of
 * the parent More screen, and lets the user add, edit, switch on or off and delete them. After a
 * change is stored, it asks the Minerva service to send the profile to the band and shows a toast
 * when that request returns a value above -1. The alarm body starts as a ViewStub and is inflated
 * either when the view is created with More default 6, or on the first title click. initView,
 * initListener and updateAlarmList must run in that order, because the later two use the row
 * arrays that initView fills. Each refresh rebuilds mAlarmList so that its positions match the
 * five row slots, which is how the click handlers map a button to a database row id.
 */
package com.lge.fitness.main.more;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.data.AlarmData;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.DialogConfirm;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.main.MoreFragment;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaFragment;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.ArrayList;

/**
 * Serves as the click listener for every row's edit button, checkbox and delete button; the title
 * and add buttons have their own listeners.
 */
public class MoreAlarmFragment extends MinervaFragment implements OnClickListener {
	private static final String TAG = MoreAlarmFragment.class.getSimpleName();

	/**
	 * Set in onCreateView and used to open or close the body and to scroll the More screen.
	 */
	private MoreFragment mParent;

	private LinearLayout mAlarmBody = null;

	private Context mContext;

	/**
	 * Arrow drawable, replaced on each title click to show whether the body is open or closed.
	 */
	private Drawable stats = null;

	// control for start dialog.
	DialogMoreAlarmAdd startDialog;
	// control for refreshing alarm lists
	private ArrayList<AlarmData> mAlarmList = null;
	// control for Alarm index
	private int mAlarmCount = 0;
	private Button btnAlarmTitle;
	private Button btnAlarmAdd;

	/**
	 * Five fixed row slots; index i in each of these arrays is the same row, and after a refresh
	 * it matches mAlarmList.get(i).
	 */
	private LinearLayout mAlarmLayout[] = new LinearLayout[5];
	private TextView mAlarmTitle[] = new TextView[5];
	private CheckBox mAlarmEnabled[] = new CheckBox[5];

	private Button mEditButton[] = new Button[5];
	private Button mDeleteButton[] = new Button[5];
	private ToastDialog mToastDialog;

	public static MoreAlarmFragment newInstance() {
		MoreAlarmFragment f = new MoreAlarmFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getActivity() is already non-null here because onCreate runs after the fragment is
		// attached.
		mContext = getActivity();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LLog.d(TAG, "onCreateView !!!");
		View view = inflater.inflate(R.layout.more_alarm, null);
		// Cleared so that initMenuOpen treats the body of this newly inflated view as not yet
		// inflated.
		mAlarmBody = null;

		mParent = (MoreFragment) getParentFragment();

		btnAlarmTitle = (Button) view.findViewById(R.id.btn_alarm);
		btnAlarmTitle.setOnClickListener(mTitleClickListener);

		// mParent is already set at this point, so the delayed scroll that initMenuOpen may post
		// can reach it.
		initMenuOpen(view);
		mToastDialog = new ToastDialog(getActivity());
		return view;
	}

	private void showToastMessage() {
		mToastDialog.setMessage(getString(R.string.more_sendmsg_toBand));
		mToastDialog.show();
	}

	private void updateAlarmList() {
		// Hides all rows first so rows from a longer earlier list disappear; after deleting one of
		// three alarms, only two rows show again.
		for (int i = 0; i < 5; i++) {
			mAlarmLayout[i].setVisibility(View.GONE);
		}

		mAlarmList = new ArrayList<AlarmData>();

		int nAlarmIndex = 0;
		// No selection or sort order is given, so slot i shows the i-th row in the order the
		// provider returns it.
		Cursor c = mContext.getContentResolver().query(FitnessDb.AlarmSetting.CONTENT_URI, null, null, null, null);

		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();

				do {
					AlarmData item = new AlarmData();
					item.setRowId(c.getInt(c.getColumnIndex(BaseColumns._ID)));
					item.setHour(c.getInt(c.getColumnIndex("hour")));
					item.setMin(c.getInt(c.getColumnIndex("min")));
					item.setEnabled(c.getInt(c.getColumnIndex("enabled")));
					item.setSnooze(c.getInt(c.getColumnIndex("snooze")));

					mAlarmList.add(item);

					// alarm title
					mAlarmLayout[nAlarmIndex].setVisibility(View.VISIBLE);
					String sTitle = item.getAlarmTitle(mContext);

					mAlarmTitle[nAlarmIndex].setText(sTitle);
					// enabled
					mAlarmEnabled[nAlarmIndex].setChecked(item.isEnabled());

					nAlarmIndex++;

					// Stops at five because only five slots exist; further rows are neither shown
					// nor added to mAlarmList.
					if (nAlarmIndex >= 5) {
						break;
					}

				} while (c.moveToNext());
			}

			c.close();
		}

		// Equals the number of visible rows, so it ranges from 0 to 5.
		mAlarmCount = mAlarmList.size();
		LLog.d(TAG, "updateAlarmList() mAlarmCount::" + mAlarmCount);

		// Adding stays possible only while fewer than five alarms exist; at five the button is
		// disabled and greyed.
		if (mAlarmCount < 5) {
			btnAlarmAdd.setEnabled(true);
			btnAlarmAdd.setTextColor(Color.WHITE);
		}
		else {
			btnAlarmAdd.setEnabled(false);
			btnAlarmAdd.setTextColor(Color.GRAY);
		}
	}

	/**
	 * When the stored More default equals 6, it inflates the body from the stub in this
	 * fragment's own view, opens it, scrolls to it and resets the default to 0, so this happens
	 * only once.
	 */
	private void initMenuOpen(View view) {
		if (mAlarmBody == null && Util.getMoreDefault(mContext) == 6) {
			initView(((ViewStub) view.findViewById(R.id.stub_alarm_body)).inflate());
			initListener();
			updateAlarmList();
		}
		if (mAlarmBody != null) {
			int nPosition = Util.getMoreDefault(mContext);
			int nID = 6;

			if (nPosition == nID) {
				mAlarmBody.setVisibility(View.VISIBLE);

				// The scroll and the reset of the default run 100 ms later on a Handler created on
				// the calling thread, after this method has returned.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mParent.setScrollTop(mParent.getView(), R.id.alarm);
						Util.setMoreDefault(mContext, 0);
					}
				}, 100L);
			}
			else {
				mAlarmBody.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Binds the body, the add button and all five slots of each row array by resource id.
	 */
	private void initView(View v) {

		mAlarmBody = (LinearLayout) v.findViewById(R.id.alarm_body);
		btnAlarmAdd = (Button) v.findViewById(R.id.btn_add);

		mAlarmLayout[0] = (LinearLayout) v.findViewById(R.id.alarm_1);
		mAlarmLayout[1] = (LinearLayout) v.findViewById(R.id.alarm_2);
		mAlarmLayout[2] = (LinearLayout) v.findViewById(R.id.alarm_3);
		mAlarmLayout[3] = (LinearLayout) v.findViewById(R.id.alarm_4);
		mAlarmLayout[4] = (LinearLayout) v.findViewById(R.id.alarm_5);

		mAlarmTitle[0] = (TextView) v.findViewById(R.id.alarm_title1);
		mAlarmTitle[1] = (TextView) v.findViewById(R.id.alarm_title2);
		mAlarmTitle[2] = (TextView) v.findViewById(R.id.alarm_title3);
		mAlarmTitle[3] = (TextView) v.findViewById(R.id.alarm_title4);
		mAlarmTitle[4] = (TextView) v.findViewById(R.id.alarm_title5);

		mAlarmEnabled[0] = (CheckBox) v.findViewById(R.id.alarm_enabled1);
		mAlarmEnabled[1] = (CheckBox) v.findViewById(R.id.alarm_enabled2);
		mAlarmEnabled[2] = (CheckBox) v.findViewById(R.id.alarm_enabled3);
		mAlarmEnabled[3] = (CheckBox) v.findViewById(R.id.alarm_enabled4);
		mAlarmEnabled[4] = (CheckBox) v.findViewById(R.id.alarm_enabled5);

		mEditButton[0] = (Button) v.findViewById(R.id.btn_edit1);
		mEditButton[1] = (Button) v.findViewById(R.id.btn_edit2);
		mEditButton[2] = (Button) v.findViewById(R.id.btn_edit3);
		mEditButton[3] = (Button) v.findViewById(R.id.btn_edit4);
		mEditButton[4] = (Button) v.findViewById(R.id.btn_edit5);

		mDeleteButton[0] = (Button) v.findViewById(R.id.btn_delete1);
		mDeleteButton[1] = (Button) v.findViewById(R.id.btn_delete2);
		mDeleteButton[2] = (Button) v.findViewById(R.id.btn_delete3);
		mDeleteButton[3] = (Button) v.findViewById(R.id.btn_delete4);
		mDeleteButton[4] = (Button) v.findViewById(R.id.btn_delete5);
	}

	/**
	 * Each row's edit button, checkbox and delete button are routed to this fragment's onClick.
	 */
	private void initListener() {
		// all control set click!!
		btnAlarmAdd.setOnClickListener(mAddClickListener);

		for (int i = 0; i < mEditButton.length; i++) {
			mEditButton[i].setOnClickListener(this);
			mAlarmEnabled[i].setOnClickListener(this);
			mDeleteButton[i].setOnClickListener(this);
		}
	}

	private OnClickListener mTitleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Holds a View visibility constant, which openMoreSetting receives as the body's new
			// state.
			int nPosition = View.GONE;

			// lazy init
			if (mAlarmBody == null) {
				// Inflated on the first click unless initMenuOpen did it; mAlarmBody stays
				// non-null afterwards.
				ViewStub stub1 = (ViewStub) getParentFragment().getView().findViewById(R.id.stub_alarm_body);
				View v1 = stub1.inflate();

				initView(v1);
				initListener();
				updateAlarmList();
			}

			// If the body is visible it is closed and the down arrow is shown; otherwise it is
			// opened and the up arrow is shown.
			if (mAlarmBody.getVisibility() == View.VISIBLE) {
				nPosition = View.GONE;
				stats = mContext.getResources().getDrawable(R.drawable.more_toggle_down);
				stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight());
				btnAlarmTitle.setCompoundDrawables(null, null, stats, null);
			}
			else {
				nPosition = View.VISIBLE;
				stats = mContext.getResources().getDrawable(R.drawable.more_toggle_up);
				stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight());
				btnAlarmTitle.setCompoundDrawables(null, null, stats, null);
			}

			// The parent applies the visibility change to the body.
			mParent.openMoreSetting(mParent.getView(), R.id.alarm_body, nPosition);

			// Scrolls to the alarm section only when opening it.
			if (nPosition == View.VISIBLE) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mParent.setScrollTop(mParent.getView(), R.id.alarm);
					}
				}, 100L);
			}
		}
	};

	private OnClickListener mAddClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Adding needs a connected band and then a workout status of 0, 2 or 11; any other
			// status shows the working-band popup.
			if (((MinervaActivity) getActivity()).isBandConnect() == false) {
				((MinervaActivity) getActivity()).showBandDisconnectDialog();
			}
			else {
				int workoutStatus = WorkoutUtil.getWorkoutStatus(getActivity());
				if (workoutStatus == 0
						|| workoutStatus == 2
						|| workoutStatus == 11) {
					showAlarmAddDialog();
				}
				else {
					Util.bandWorkingInfoPopup(mContext);
				}
			}
		}
	};

	private void showAlarmAddDialog() {
		// Keeps to one add or edit dialog at a time and refuses to add when five alarms already
		// exist, even if the button was pressed before it was disabled.
		if (startDialog != null || mAlarmCount >= 5) {
			return;
		}

		startDialog = new DialogMoreAlarmAdd(getActivity());
		startDialog.setCanceledOnTouchOutside(false);
		startDialog.setDialogBaseOnDismissListener(mResultAlarmAddOnDisMissListener);
		startDialog.show();
	}

	/**
	 * Every dismissal path clears startDialog so that the next add or edit can open; only OK
	 * reloads the list and sends the profile to the band.
	 */
	private final DialogBase.OnDialogBaseDismissListener mResultAlarmAddOnDisMissListener = new DialogBase.OnDialogBaseDismissListener() {

		@Override
		public void onDismissOk(Dialog dialog, Object result) {
			// update alarm list
			updateAlarmList();

			// request set alarm to band
			if (getMinervaService().requestDevCommand(MoreAlarmFragment.this, ReqType.DEV_BAND_SET_PROFILE) > -1) {
				showToastMessage();
			}
			startDialog = null;
		}

		@Override
		public void onDismiss(Dialog dialog) {
			startDialog = null;
		}

		@Override
		public void onDismissCancel(Dialog dialog) {
			startDialog = null;
		}
	};

	/**
	 * Opens the shared dialog either on the stored alarm in slot nIndex or on a new alarm, under
	 * the same workout-status rule as adding.
	 */
	private void showAlarmEditDialog(int nIndex) {

		int workoutStatus = WorkoutUtil.getWorkoutStatus(getActivity());

		if (workoutStatus == 0
				|| workoutStatus == 2
				|| workoutStatus == 11) {
			if (startDialog != null) {
				return;
			}

			// With an empty list there is no alarm to pass, so an empty dialog opens instead.
			if (mAlarmList != null && mAlarmList.size() > 0) {
				startDialog = new DialogMoreAlarmAdd(getActivity(), mAlarmList.get(nIndex));
			}
			else {
				startDialog = new DialogMoreAlarmAdd(getActivity());
			}
			startDialog.setCanceledOnTouchOutside(false);
			startDialog.setDialogBaseOnDismissListener(mResultAlarmAddOnDisMissListener);
			startDialog.show();
		}
		else {
			Util.bandWorkingInfoPopup(mContext);
		}

	}

	@Override
	public void onClick(View v) {
		// When the band is disconnected the list is reloaded before the popup, so a checkbox the
		// user just toggled returns to its stored state.
		if (((MinervaActivity) getActivity()).isBandConnect() == false) {
			updateAlarmList();
			((MinervaActivity) getActivity()).showBandDisconnectDialog();
		}
		else {

			// The three chains are checked separately, but any one view matches at most one
			// branch.
			if (v == mEditButton[0]) {
				showAlarmEditDialog(0);
			}
			else if (v == mEditButton[1]) {
				showAlarmEditDialog(1);
			}
			else if (v == mEditButton[2]) {
				showAlarmEditDialog(2);
			}
			else if (v == mEditButton[3]) {
				showAlarmEditDialog(3);
			}
			else if (v == mEditButton[4]) {
				showAlarmEditDialog(4);
			}

			// enabled checked.
			if (v == mAlarmEnabled[0]) {
				updateEnabled(0, mAlarmEnabled[0].isChecked());
			}
			else if (v == mAlarmEnabled[1]) {
				updateEnabled(1, mAlarmEnabled[1].isChecked());
			}
			else if (v == mAlarmEnabled[2]) {
				updateEnabled(2, mAlarmEnabled[2].isChecked());
			}
			else if (v == mAlarmEnabled[3]) {
				updateEnabled(3, mAlarmEnabled[3].isChecked());
			}
			else if (v == mAlarmEnabled[4]) {
				updateEnabled(4, mAlarmEnabled[4].isChecked());
			}

			if (v == mDeleteButton[0]) {
				deleteAlarm(0);
			}
			else if (v == mDeleteButton[1]) {
				deleteAlarm(1);
			}
			else if (v == mDeleteButton[2]) {
				deleteAlarm(2);
			}
			else if (v == mDeleteButton[3]) {
				deleteAlarm(3);
			}
			else if (v == mDeleteButton[4]) {
				deleteAlarm(4);
			}
		}
	}

	/**
	 * Sets or clears only bit 0x80 of the stored enabled value and keeps the other bits; 0x05
	 * checked becomes 0x85, and 0x85 unchecked becomes 0x05.
	 */
	public void updateEnabled(int nIndex, boolean checked) {

		AlarmData data = mAlarmList.get(nIndex);
		int rowId = data.getRowId();

		int active = data.getEnabled();

		// bit 0x80 marks the alarm as active
		if (checked) {
			active |= 0x80;
		}
		else {
			active &= ~0x80;
		}

		ContentValues vals = new ContentValues();

		vals.put("enabled", active);

		// The where clause is built from the numeric row id, for example "_id = 12", so only that
		// alarm row changes.
		int ret = mContext.getContentResolver().update(FitnessDb.AlarmSetting.CONTENT_URI, vals, BaseColumns._ID + " = " + rowId, null);

		// Update alarm.
		updateAlarmList();

		// The band is asked for the profile only when a row was actually updated.
		if (ret > 0) {
			if (getMinervaService().requestDevCommand(this, ReqType.DEV_BAND_SET_PROFILE) > -1) {
				showToastMessage();
			}
		}
	}

	/**
	 * Removes the alarm in slot index by its row id; the reload then moves the remaining alarms up
	 * into the lower slots.
	 */
	public void deleteAlarmComfirm(final int index) {

		AlarmData data = mAlarmList.get(index);
		int rowId = data.getRowId();

		int ret = mContext.getContentResolver().delete(FitnessDb.AlarmSetting.CONTENT_URI, BaseColumns._ID + " = " +rowId, null);

		// Update alarm.
		updateAlarmList();

		if (ret > 0) {
			if (getMinervaService().requestDevCommand(this, ReqType.DEV_BAND_SET_PROFILE) > -1) {
				showToastMessage();
			}
		}
	}

	/**
	 * Asks for confirmation before deleting, under the same workout-status rule as adding and
	 * editing.
	 */
	public void deleteAlarm(final int index){

		int workoutStatus = WorkoutUtil.getWorkoutStatus(getActivity());

		if (workoutStatus == 0
				|| workoutStatus == 2
				|| workoutStatus == 11) {
			final int deleteIndex  = index;

			DialogConfirm dialog = new DialogConfirm(getActivity());
			dialog.show();

			dialog.setTitle(R.string.more_band_alarm_delete_title);
			dialog.setLeftButtonText(R.string.select_cancel);
			dialog.setRightButtonText(R.string.select_ok);
			dialog.setMessage(getResources().getString(R.string.more_band_alarm_delete_body));

			dialog.setDialogBaseOnDismissListener(new DialogBase.OnDialogBaseDismissListener() {

				@Override
				public void onDismissOk(Dialog dialog, Object result) {
					dialog.dismiss();
				}

				@Override
				public void onDismissCancel(Dialog dialog) {
					deleteAlarmComfirm(deleteIndex);
					dialog.dismiss();
				}

				@Override
				public void onDismiss(Dialog dialog) {
				}
			});
		}
		else {
			// Any status other than 0, 2 or 11 shows the working-band popup and deletes nothing.
			Util.bandWorkingInfoPopup(mContext);
		}
	}

}
