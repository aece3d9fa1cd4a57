/*
 * Shows the workout voice-guide settings screen and keeps it in step with a stored voice record.
 * onCreateView finds the views and attaches the click and seek listeners. It then tags every guide
 * button as off, picks which panel to show from the device connection state, and reads the first
 * row of the voice table to switch on the saved guides. Each of the nine guide buttons flips
 * between on and off through setVoiceText, and the new state is written with
 * WorkoutUtil.setVoiceDB. The slide bar acts as a two-position master switch saved under number
 * 10, and connection callbacks from the hosting activity swap the retry panel for the settings
 * body.
 */
package com.lge.fitness.main.workout;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaUtils;

/**
 * Implements the connect listener so a hosting MinervaActivity can call onDeviceConnectStatus when
 * device connections change.
 */
public class WorkoutVoiceGuideFragment extends Fragment  
						implements MinervaActivity.OnDeviceConnectListener{

	private RelativeLayout mHrmConnectRetry;
	private RelativeLayout mVoiceBody;
	/**
	 * Held in a static field, so it refers to the bar from the most recently created view;
	 * initView reassigns it on each onCreateView.
	 */
	private static SeekBar sSlideBar;
	/**
	 * Last progress reported by the bar; onStopTrackingTouch snaps it to 0 or 100, and
	 * setVoiceSetting and initVoiceText set it to match the state they apply.
	 */
	private int mSlideBarPosition = 0;

	private Context mContext;
	private Button mVolumeUp;
	private Button mVolumeDown;
	private Button mAlarmSetting;
	private Button mVoiceGuide1;
	private Button mVoiceGuide2;
	private Button mVoiceGuide3;
	private Button mVoiceGuide4;
	private Button mVoiceGuide5;
	private Button mVoiceGuide6;
	private Button mVoiceGuide7;
	private Button mVoiceGuide8;
	private Button mVoiceGuide9;
	
	private AudioManager audio;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.workout_voiceguide_fragment, null);
		mContext = getActivity();
		// Only a MinervaActivity host delivers connection callbacks; under any other host the
		// panels are set once by initMenuOpen and not updated afterwards.
		if (getActivity() instanceof MinervaActivity) {
			((MinervaActivity) getActivity()).addOnConnectListener(this);
		}
		audio = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		
		// Order matters here: listeners and tags need the views from initView, and initSetTag must
		// run before setVoiceSetting so each button starts at tag 0 and the padding shift in
		// setVoiceText is applied once per saved guide.
		initView(view);
		initListener();
		initSetTag();
		initMenuOpen();
		setVoiceSetting();
		return view;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void initView(View view) {
		mHrmConnectRetry = (RelativeLayout)view.findViewById(R.id.hrm_connect_retry);
		mVoiceBody = (RelativeLayout)view.findViewById(R.id.voice_body);
		
		sSlideBar = (SeekBar) view.findViewById(R.id.slide);
		
		mVolumeUp = (Button)view.findViewById(R.id.volume_up);
		mVolumeDown = (Button)view.findViewById(R.id.volume_down);
		mAlarmSetting = (Button)view.findViewById(R.id.alarm_set);
		mVoiceGuide1 = (Button)view.findViewById(R.id.voice_1);
		mVoiceGuide2 = (Button)view.findViewById(R.id.voice_2);
		mVoiceGuide3 = (Button)view.findViewById(R.id.voice_3);
		mVoiceGuide4 = (Button)view.findViewById(R.id.voice_4);
		mVoiceGuide5 = (Button)view.findViewById(R.id.voice_5);
		mVoiceGuide6 = (Button)view.findViewById(R.id.voice_6);
		mVoiceGuide7 = (Button)view.findViewById(R.id.voice_7);
		mVoiceGuide8 = (Button)view.findViewById(R.id.voice_8);
		mVoiceGuide9 = (Button)view.findViewById(R.id.voice_9);
		
	}
	
	/**
	 * Tag 0 means off and tag 1 means on; the click listeners read this tag to decide which way to
	 * flip.
	 */
	private void initSetTag() {
		mVoiceGuide1.setTag(0);
		mVoiceGuide2.setTag(0);
		mVoiceGuide3.setTag(0);
		mVoiceGuide4.setTag(0);
		mVoiceGuide5.setTag(0);
		mVoiceGuide6.setTag(0);
		mVoiceGuide7.setTag(0);
		mVoiceGuide8.setTag(0);
		mVoiceGuide9.setTag(0);
	}
	
	private void initListener() {
		sSlideBar.setOnSeekBarChangeListener(new SlideBarChangeListener());
		mVolumeUp.setOnClickListener(mVolumeUpListener);
		mVolumeDown.setOnClickListener(mVolumeDownListener);
		mAlarmSetting.setOnClickListener(mAlarmSettingListener);
		mVoiceGuide1.setOnClickListener(mVoiceGuide1Listener);
		mVoiceGuide2.setOnClickListener(mVoiceGuide2Listener);
		mVoiceGuide3.setOnClickListener(mVoiceGuide3Listener);
		mVoiceGuide4.setOnClickListener(mVoiceGuide4Listener);
		mVoiceGuide5.setOnClickListener(mVoiceGuide5Listener);
		mVoiceGuide6.setOnClickListener(mVoiceGuide6Listener);
		mVoiceGuide7.setOnClickListener(mVoiceGuide7Listener);
		mVoiceGuide8.setOnClickListener(mVoiceGuide8Listener);
		mVoiceGuide9.setOnClickListener(mVoiceGuide9Listener);
	}
	
	/**
	 * Shows the voice settings while MinervaUtils reports the device with id
	 * BleSdkUtils.DEV_DEVICE_MERCURY as connected, otherwise the retry panel; exactly one of the
	 * two panels is visible after this call.
	 */
	private void initMenuOpen() {
		if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
			mHrmConnectRetry.setVisibility(View.GONE);
			mVoiceBody.setVisibility(View.VISIBLE);
		} else {
			mHrmConnectRetry.setVisibility(View.VISIBLE);
			mVoiceBody.setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener mVolumeUpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Steps the media stream one notch and lets the system show its volume UI; nothing is
			// written to the voice table here.
			audio.adjustStreamVolume( AudioManager.STREAM_MUSIC,  
		            AudioManager.ADJUST_RAISE ,  
		            AudioManager.FLAG_SHOW_UI);  
		}
	};
		
	private View.OnClickListener mVolumeDownListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			audio.adjustStreamVolume( AudioManager.STREAM_MUSIC,  
		            AudioManager.ADJUST_LOWER ,  
		            AudioManager.FLAG_SHOW_UI);  
		}
	};
	
	private View.OnClickListener mAlarmSettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the alarm dialog; the choice is read back from its radio buttons in the
			// dismiss listener below.
			final DialogVoiceGuideAlarm distanceDialog = new DialogVoiceGuideAlarm(getActivity());
			distanceDialog.show();
			
			distanceDialog.setDialogBaseOnDismissListener(new DialogBase.OnDialogBaseDismissListener() {
				@Override
				public void onDismissOk(Dialog dialog, Object value) {
				}

				@Override
				public void onDismissCancel(Dialog dialog) {
					// When the dialog ends through its cancel path, the checked radio button picks
					// the alarm type: 11 for goal with value 0, 12 with the minute picker's
					// current value, 13 with the distance picker's current value. If none is
					// checked, type and value stay 0 and are still saved. For example, with the
					// minute option checked and the picker at 5, setVoiceAlarm receives type 12
					// and value 5.
					int type = 0;
					int value = 0;
					if (distanceDialog.mGoalRadioBtn.isChecked()) {
						type = 11;
						value = 0;
					} else if (distanceDialog.mMinRadioBtn.isChecked()) {
						type = 12;
						value = distanceDialog.mMinAlarm.getCurrent();
					} else if (distanceDialog.mKmRadioBtn.isChecked()) {
						type = 13;
						value = distanceDialog.mKmAlarm.getCurrent();
					}
					WorkoutUtil.setVoiceAlarm(mContext, type, value);
				}

				@Override
				public void onDismiss(Dialog dialog) {
				}
			});
			
		}
	};
	
	/**
	 * Every guide listener follows this pattern: tag 1 means the guide is on, so a click turns it
	 * off, and any other tag turns it on; the button look changes first, then the state is stored
	 * under the same number, 1 to 9.
	 */
	private View.OnClickListener mVoiceGuide1Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mVoiceGuide1.getPaddingTop();
			// The cast relies on the tag always being an Integer, set by initSetTag or
			// setVoiceText.
			if (((Integer) v.getTag()) == 1) {
				setVoiceText(1, false);
				WorkoutUtil.setVoiceDB(mContext, 1, false);
			} else {
				setVoiceText(1, true);
				WorkoutUtil.setVoiceDB(mContext, 1, true);
			}
		}
	};

	private View.OnClickListener mVoiceGuide2Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mVoiceGuide2.getPaddingTop();
			if (((Integer) v.getTag()) == 1) {
				setVoiceText(2, false);
				WorkoutUtil.setVoiceDB(mContext, 2, false);
			} else {
				setVoiceText(2, true);
				WorkoutUtil.setVoiceDB(mContext, 2, true);
			}
		}
	};

	private View.OnClickListener mVoiceGuide3Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mVoiceGuide3.getPaddingTop();
			if (((Integer) v.getTag()) == 1) {
				setVoiceText(3, false);
				WorkoutUtil.setVoiceDB(mContext, 3, false);
			} else {
				setVoiceText(3, true);
				WorkoutUtil.setVoiceDB(mContext, 3, true);
			}
		}
	};
	
	private View.OnClickListener mVoiceGuide4Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mVoiceGuide4.getPaddingTop();
			if (((Integer) v.getTag()) == 1) {
				setVoiceText(4, false);
				WorkoutUtil.setVoiceDB(mContext, 4, false);
			} else {
				setVoiceText(4, true);
				WorkoutUtil.setVoiceDB(mContext, 4, true);
			}
		}
	};
	
	private View.OnClickListener mVoiceGuide5Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mVoiceGuide5.getPaddingTop();
			if (((Integer) v.getTag()) == 1) {
				setVoiceText(5, false);
				WorkoutUtil.setVoiceDB(mContext, 5, false);
			} else {
				setVoiceText(5, true);
				WorkoutUtil.setVoiceDB(mContext, 5, true);
			}
		}
	};
	
	private View.OnClickListener mVoiceGuide6Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mVoiceGuide6.getPaddingTop();
			if (((Integer) v.getTag()) == 1) {
				setVoiceText(6, false);
				WorkoutUtil.setVoiceDB(mContext, 6, false);
			} else {
				setVoiceText(6, true);
				WorkoutUtil.setVoiceDB(mContext, 6, true);
			}
		}
	};
	
	private View.OnClickListener mVoiceGuide7Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mVoiceGuide7.getPaddingTop();
			if (((Integer) v.getTag()) == 1) {
				setVoiceText(7, false);
				WorkoutUtil.setVoiceDB(mContext, 7, false);
			} else {
				setVoiceText(7, true);
				WorkoutUtil.setVoiceDB(mContext, 7, true);
			}
		}
	};
	
	private View.OnClickListener mVoiceGuide8Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mVoiceGuide8.getPaddingTop();
			if (((Integer) v.getTag()) == 1) {
				setVoiceText(8, false);
				WorkoutUtil.setVoiceDB(mContext, 8, false);
			} else {
				setVoiceText(8, true);
				WorkoutUtil.setVoiceDB(mContext, 8, true);
			}
		}
	};
	
	private View.OnClickListener mVoiceGuide9Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mVoiceGuide9.getPaddingTop();
			if (((Integer) v.getTag()) == 1) {
				setVoiceText(9, false);
				WorkoutUtil.setVoiceDB(mContext, 9, false);
			} else {
				setVoiceText(9, true);
				WorkoutUtil.setVoiceDB(mContext, 9, true);
			}
		}
	};
	
	/**
	 * Turns the seek bar into an on/off switch: the position is tracked while dragging and
	 * resolved only when the touch ends.
	 */
	class SlideBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mSlideBarPosition = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Snaps to the nearer end: releasing at 49 sets progress 0 and stores number 10 as
			// false, while releasing at 50 sets progress 100 and stores it as true.
			if (mSlideBarPosition < 50) {
				sSlideBar.setProgress(0);
				mSlideBarPosition = 0;
				
				WorkoutUtil.setVoiceDB(mContext, 10, false);
			} else {
				sSlideBar.setProgress(100);
				mSlideBarPosition = 100;
				WorkoutUtil.setVoiceDB(mContext, 10, true);
			}
		}
	}
	
	/**
	 * Applies the on or off look to guide button 1 to 9; any other number returns with no change.
	 * The top padding moves down by 21 when turned on and back up by 21 when turned off, so calls
	 * for one button must alternate states or the offset accumulates; the click listeners keep
	 * this by checking the tag first.
	 */
	private void setVoiceText(int number, boolean isOn) {
		Button button = null;
		switch (number) {
		case 1:
			button = mVoiceGuide1;
			break;
		case 2:
			button = mVoiceGuide2;
			break;
		case 3:
			button = mVoiceGuide3;
			break;
		case 4:
			button = mVoiceGuide4;
			break;
		case 5:
			button = mVoiceGuide5;
			break;
		case 6:
			button = mVoiceGuide6;
			break;
		case 7:
			button = mVoiceGuide7;
			break;
		case 8:
			button = mVoiceGuide8;
			break;
		case 9:
			button = mVoiceGuide9;
			break;
		}
		
		if (button == null) {
			return;
		}
		
		int paddingTop = button.getPaddingTop();
		if (isOn) {
			// Tag 1 records the on state so the next click on this button turns it off.
			button.setTag(1);
			button.setBackgroundResource(R.drawable.btn_voiceguide_s);
			button.setPadding(button.getPaddingLeft(), paddingTop + 21, button.getPaddingRight(), button.getPaddingBottom());
            ((TextView)button).setTextColor(getActivity().getResources().getColor(R.color.btn_textcolor_ffffff_626262));
		} else {
			button.setTag(0);
			button.setBackgroundResource(R.drawable.btn_voiceguide_n);
			button.setPadding(button.getPaddingLeft(), paddingTop - 21, button.getPaddingRight(), button.getPaddingBottom());
            ((TextView)button).setTextColor(getActivity().getResources().getColor(R.color.btn_textcolor_626262_ffffff));
		}
	}

	/**
	 * Defaults used when the voice table has no rows: master switch on and guides 1, 2, 3 and 6
	 * on. They are only shown, not written to storage here.
	 */
	private void initVoiceText() {
		sSlideBar.setProgress(100);
		mSlideBarPosition = 100;
		setVoiceText(1, true);
		setVoiceText(2, true);
		setVoiceText(3, true);
		setVoiceText(6, true);
	}
	
	/**
	 * Reads only the first row of the voice table. A null cursor leaves every guide off and the
	 * bar untouched, as initSetTag left them; an empty cursor falls back to initVoiceText.
	 */
	private void setVoiceSetting() {
		Cursor cursor = mContext.getContentResolver().query(FitnessDb.Voice.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Each flag column counts as on only when it holds exactly 1; any other value is
				// treated as off.
				boolean voiceOn = cursor.getInt(cursor.getColumnIndex("voiceOn")) == 1 ? true : false;
				cursor.getInt(cursor.getColumnIndex("volumeValue"));
				boolean voiceTime = cursor.getInt(cursor.getColumnIndex("voiceTime")) == 1 ? true : false;
				boolean voiceDistance = cursor.getInt(cursor.getColumnIndex("voiceDistance")) == 1 ? true : false;
				boolean voiceCalories = cursor.getInt(cursor.getColumnIndex("voiceCalories")) == 1 ? true : false;
				boolean voicePace = cursor.getInt(cursor.getColumnIndex("voicePace")) == 1 ? true : false;
				boolean voiceSpeed = cursor.getInt(cursor.getColumnIndex("voiceSpeed")) == 1 ? true : false;
				boolean voiceHeartRate = cursor.getInt(cursor.getColumnIndex("voiceHeartRate")) == 1 ? true : false;
				boolean voiceHeartRateZone = cursor.getInt(cursor.getColumnIndex("voiceHeartRateZone")) == 1 ? true : false;
				boolean voiceStartStop = cursor.getInt(cursor.getColumnIndex("voiceStartStop")) == 1 ? true : false;
				boolean voiceGoalAlarm = cursor.getInt(cursor.getColumnIndex("voiceGoalAlarm")) == 1 ? true : false;

				// Guides stored as off need no call because every button already carries tag 0 and
				// the off look from initSetTag.
				if (voiceOn) {
					sSlideBar.setProgress(100);
					mSlideBarPosition = 100;
				} else {
					sSlideBar.setProgress(0);
					mSlideBarPosition = 0;
				}
				if (voiceTime) setVoiceText(1, true);
				if (voiceDistance) setVoiceText(2, true);
				if (voiceCalories) setVoiceText(3, true);
				// Pace maps to button 5 and speed to button 4, so these two reads do not follow
				// the button order.
				if (voicePace) setVoiceText(5, true);
				if (voiceSpeed) setVoiceText(4, true);
				if (voiceHeartRate) setVoiceText(6, true);
				if (voiceHeartRateZone) setVoiceText(7, true);
				if (voiceStartStop) setVoiceText(8, true);
				if (voiceGoalAlarm) setVoiceText(9, true);
			} else {
				initVoiceText();
			}
			cursor.close();
		}
	}
	
	@Override
	public void onDeviceConnectStatus(boolean band, boolean earphone, boolean heartRate) {
		// Reacts only to the earphone flag, and only when the visible panel disagrees with it: a
		// new connection while the retry panel shows, or a lost one while the settings show.
		// initMenuOpen then rechecks the connection through MinervaUtils, so the panel shown
		// follows that check rather than the flag.
		if (earphone && mHrmConnectRetry.getVisibility() == View.VISIBLE) {
			initMenuOpen();
			mVoiceBody.invalidate();
		} else if (!earphone && mVoiceBody.getVisibility() == View.VISIBLE) {
			initMenuOpen();
			mHrmConnectRetry.invalidate();
		}
	}
}
