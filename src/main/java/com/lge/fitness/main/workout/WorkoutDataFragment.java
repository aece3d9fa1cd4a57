/*
 * Drives the live workout screen: a slide bar starts, pauses, resumes and stops a workout on a
 * band, an HRM earphone or a heart-rate strap. Commands go out through workoutCommand as device
 * requests, and replies come back in onRequestHandled, device broadcasts in onReceiveDevEventData
 * and connection changes in onDeviceConnectStatus. Each path updates the persisted workout status
 * with setWorkoutState, the shared WorkoutTimer and WorkoutGetData singletons and the visible
 * panels. Two handlers run alongside: timeHandler counts elapsed time and checks the battery, and
 * InEarCheckHandler turns the earphone's in-ear reports into a warning popup. Static flags keep
 * the running, paused and result-screen state across fragment recreation.
 */
package com.lge.fitness.main.workout;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.data.Workout;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.main.map.MapViewFragment;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaAlertDialog;
import com.lge.fitness.minerva.MinervaFragment;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.RequestParcel;
import com.lge.fitness.minerva.service.drivers.mercury.DevDriverMercury;
import com.lge.fitness.minerva.service.monitor.DevHeartRateEventListener;
import com.lge.fitness.minerva.service.monitor.DevWorkoutEventListener;
import com.lge.fitness.minerva.service.monitor.OnDevEventListener;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;
import com.lge.fitness.minerva.service.type.TtsType;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.ScrollViewWithMap;
import com.lge.fitness.util.Util;

/**
 * Receives workout and heart-rate broadcasts through onReceiveDevEventData, replies to its own
 * device requests through onRequestHandled, and connection changes through onDeviceConnectStatus,
 * which the hosting MinervaActivity calls after onCreateView registers this fragment.
 */
public class WorkoutDataFragment extends MinervaFragment implements OnDevEventListener , MinervaActivity.OnDeviceConnectListener {
	private final static String TAG = "WorkoutDataFragment";
	

	private WorkoutGetData mWorkoutGetData;
	/**
	 * Static, so it outlives the view. While false, the next onCreateView calls initWorkoutData
	 * and then sets it true. initDisplay clears it, and so does onCreateView when no band or
	 * earphone is connected.
	 */
	public static boolean sInit = false;
    /**
     * Lets other classes ask whether the stopped-workout result panel is showing; it reads the
     * same static flag that setStopVisibility paths set.
     */
    public static boolean isWorkoutResultView(){
        return sStopDisplay;
    }
	/**
	 * True from the end of the countdown until stopDisplay. SlideBarChangeListener uses it to
	 * decide whether releasing the bar means start, or stop/pause/resume.
	 */
	private static boolean sWorkoutState = false;
	/**
	 * Toggled on each pause or resume from the slide bar. WORKOUT_TIME starts the timer only while
	 * this is false, and the right-hand label shows restart or pause from it.
	 */
	private static boolean sPause = false;
	/**
	 * True while the result panel is shown. Live updates of time, data, heart rate and map info
	 * are skipped while it is set, so the stopped values stay on screen.
	 */
	private static boolean sStopDisplay = false;
	/**
	 * Blocks a second share dialog until the first one's onDismiss clears it.
	 */
	private boolean mIsShareShowing = false;
	private DevWorkoutEventListener mWorkoutEventListener = null;
	private DevHeartRateEventListener mHrmEventListener = null;
	/**
	 * The three combination flags are derived from the four connection flags below. Band-only
	 * means no earphone, Polar or Zephyr; earphone-only means no band, Polar or Zephyr. For
	 * example, band plus Polar sets none of the three.
	 */
	private boolean mBandOnly = false;
    private boolean mEarphoneOnly = false;
    private boolean mBandAndEarphone = false;
	private boolean mBandConnected = false;
	private boolean mEarphoneConnected = false;
	private boolean mPolarConnected = false;
	private boolean mZephyrConnected = false;
	/**
	 * Shared singleton from WorkoutTimer.getInstance, so its count time and start, stop and pause
	 * times survive this fragment.
	 */
	private WorkoutTimer mWorkoutTimer;
	/**
	 * Records a lock request made while the GPS tab was disabled, so setMapLock can apply it later
	 * once the tab is enabled.
	 */
	private boolean mIsLock = false;

	// request types per command: {band, earphone only}
	private int[][] arryWorkoutReqType = {
			{
				ReqType.DEV_BAND_WORKOUT_START,
				ReqType.DEV_MERCURY_WORKOUT_START
			},
			{
				ReqType.DEV_BAND_WORKOUT_STOP,
				ReqType.DEV_MERCURY_WORKOUT_STOP
			},
			{
				ReqType.DEV_BAND_WORKOUT_RESUME,
				ReqType.DEV_MERCURY_WORKOUT_RESUME
			},
			{
				ReqType.DEV_BAND_WORKOUT_PAUSE,
				ReqType.DEV_MERCURY_WORKOUT_PAUSE
			},
			{
				ReqType.DEV_BAND_WORKOUT_GET_STATE,
				ReqType.DEV_BAND_WORKOUT_GET_STATE
			}
	};

	/**
	 * Set in onAttach from getActivity and cast to Activity or MinervaActivity in several places,
	 * so it must be the hosting activity and not an application context.
	 */
	private Context mContext;
	private SeekBar mSlideBar;
	private ImageView mLockButton;
	private TextView mSlideBarLeftText, mSlideBarRightText;
	private TextView mCountdownNumber;
	private TextView mGoal;
	private TextView mTotalTime;
	private TextView mDistanceText;
	private TextView mKcalText;
	private TextView mSpeedTxt;
	private TextView mPaceTxt;
	private TextView mAvgBpmTxt;
	private TextView mMaxBpmTxt;
	private TextView mBpmZoneTxt;
	private TextView mBpmResultZoneTxt;
	private TextView mWarmupTitle;
	private TextView mWarmupData;
	private TextView mMapInfoDistanceText;
	private TextView mMapInfoSpeedTxt;
	private TextView mMapInfoDistanceUnitText;
	private TextView mMapInfoSpeedUnitText;
	private TextView mDistanceView;
	private TextView mSpeedView;
	private TextView mPaceView;
	private Button mConnectDevice;
	private LinearLayout mShareButton;
	private Button mDeleteButton;
	private Button mCloseButton;
	private Button mNoGoal;
	private Button mDistance;
	private Button mTime;
	private Button mCalorices;
	private Button mInterval;
	private LinearLayout mSettingBody;
	private LinearLayout sStopBody;
	private RelativeLayout mSlideBody;
	private RelativeLayout mGpsSlideBody;
	private RelativeLayout mSettingTop;
	private LinearLayout mMapInfo;
	private LinearLayout mHeartrateMaxZone;
	private LinearLayout mHeartrateZone;
	private LinearLayout mHeartrateResultZone;
	private RelativeLayout mWarmupBody;
	
	/**
	 * A WorkoutHandler created in onCreateView. It runs the 3-2-1 countdown and starts the timer;
	 * stopDisplay tolerates it being null before creation.
	 */
	private Handler mHandler;

	/**
	 * Last slide-bar position in 0..100. The code keeps it in step with setProgress because
	 * onStopTrackingTouch decides from this field and not from the bar itself.
	 */
	private int mProgress = 0;
	private HorizontalScrollView mGoalSettingBody;
	private RelativeLayout mCountdownBody;
	/**
	 * mWorkoutStatus mirrors the persisted status; setWorkoutState writes both so they stay equal.
	 * mWorkoutStartDevice caches the device code read back in onDeviceConnectStatus.
	 */
	private int mWorkoutStatus, mWorkoutStartDevice;
	private SoundPool mSoundPool;
	private int mBeepId;
	/**
	 * Set when changeMainCmdToWorkout picks up a workout in statuses 10 to 13, and cleared when
	 * the status moves to 2.
	 */
	private boolean mIsMainWorkoutStart;
	/**
	 * True only for the broadcast currently being handled if it was BAND_WORKOUT_START.
	 * onRequestHandled clears it, and onDeviceConnectStatus reads it to avoid stopping an
	 * earphone-only workout that the band has just taken over.
	 */
	private boolean mIsBandWorkoutStart;
	
	/**
	 * Holds at most one error dialog at a time; every showErrorMsg branch builds a dialog only
	 * while this is null, and dismissErrorMsg clears it.
	 */
	private CustomDialog mCustomDialog;
	/**
	 * 33 after dismissErrorMsg. 34, 35 and 36 are set while a disconnect popup is pending, and
	 * isWorkoutStopPopup tests for them. Only 35 makes timeHandler run the reconnect timeout.
	 */
	private int mWorkoutStopPopup;
	
	/**
	 * Last command sent by workoutCommand. startCheckInEar checks it for CMD_START to apply the
	 * initial 30 second grace period and then sets it to -1, so the grace period is applied once
	 * per start.
	 */
	private int workOutCommand;
	private static final int CMD_START = 0;
	private static final int CMD_STOP = 1;
	private static final int CMD_RESUME = 2;
	private static final int CMD_PAUSE = 3;
	private static final int CMD_GET_STATE = 4; 
	/**
	 * Has no row in arryWorkoutReqType, so workoutCommand sends its request separately. The row
	 * index 5 would be past the five rows of the array.
	 */
	private static final int CMD_GOAL_STOP = 5; // stop when the goal is reached
	
	/**
	 * The two counters are filled by heart-rate and workout-data broadcasts while no ear-out popup
	 * is showing. checkEarphoneOutPopup reads them, and InEarCheckHandler zeroes them after every
	 * check, so each check covers one interval.
	 */
	private boolean isInEar;
	private long mTotalInEarEvent = 0;
	private long mTotalInEarFalse = 0;
	/**
	 * Kept so a repeat battery reading does not open a second dialog; each dismissal callback
	 * nulls its field.
	 */
	private MinervaAlertDialog popupLowBattery1 = null;
	private MinervaAlertDialog popupLowBattery2 = null;
	
	/**
	 * Lets the 21 to 30 percent battery warning appear once per workout: the callback clears it,
	 * and startWorkout sets it again.
	 */
	protected boolean needLowBatteryPopup = true;
	
	protected String batteryString;
	
	private final static long IN_EAR_CHECK_INTERVAL = 10000;
	
	/**
	 * Clearing any pending check first means repeated calls never stack several check timers.
	 */
	private void startCheckInEar() {
		stopCheckInEar();
		// Only the earphone reports in-ear state, so without it no check is scheduled at all.
		if(MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {		
			if(workOutCommand == CMD_START) {
				Log.e("InEar" ,"start delay 30");
				// do not check earphone ear out event in initial 30 second
				Toast.makeText(mContext, R.string.HRM_sensor_stabilization_popup, Toast.LENGTH_LONG).show();
				InEarCheckHandler.sendEmptyMessageDelayed(0, 30 * 1000);
				workOutCommand = -1;
			} else {
				// Elapsed seconds minus one. For a count time of 11, time is 10 and the first
				// check is delayed by 30 - 10 = 20 seconds, so the first check still lands 30
				// seconds into the workout. Outside 1..30 the normal interval is used.
				int time = mWorkoutTimer.getCountTime() - 1;
				Log.e("InEar" ,"start "+ time);
				// within the first 30 seconds, do the first check once 30 seconds have passed
				if(time <= 30 && time > 0) {
					InEarCheckHandler.sendEmptyMessageDelayed(0, (30 - time) * 1000);
				} else {
					InEarCheckHandler.sendEmptyMessageDelayed(0, IN_EAR_CHECK_INTERVAL);
				}
			}
		}
	}
	
	private void stopCheckInEar() {
		InEarCheckHandler.removeMessages(0);
	}

	/**
	 * Dismissing the ear-out popup restarts the periodic check, which checkEarphoneOutPopup
	 * stopped when it showed the popup.
	 */
	private void closeEarphonePopup() {
		if(mEarphoneOutPopup != null) {
			mEarphoneOutPopup.dismiss();
			mEarphoneOutPopup = null;
			startCheckInEar();
		}
	}
	
	/**
	 * Shows the ear-out popup when more than 60 percent of the in-ear reports in the last interval
	 * were false. For example, 7 false out of 10 gives 700 / 10 = 70, so the popup shows; 6 out of
	 * 10 gives exactly 60, so it does not.
	 */
	private void checkEarphoneOutPopup() {
		if(mEarphoneOutPopup == null) {
			// With no reports the total is raised to 1 so the percentage below divides by 1 rather
			// than 0. The false count is then 0, so no popup shows.
			if(mTotalInEarEvent == 0) {
				mTotalInEarEvent = 1;
			}
			if ((100 * mTotalInEarFalse / mTotalInEarEvent) > 60) {
				if(mEarphoneOutPopup == null) {
					// Checking stops while the popup is up; only closeEarphonePopup restarts it.
					stopCheckInEar();
					mEarphoneOutPopup = new CustomDialog(mContext);
					mEarphoneOutPopup.setTitle(R.string.earerror_title);
					mEarphoneOutPopup.setContent(R.string.earerror_content);
					mEarphoneOutPopup.setCloseBtnDisplay();
					mEarphoneOutPopup.setCloseBtnListener(mEarphonePopupCloseListener);
					// Not cancelable, so the close button is the only way out, and that path
					// restarts checking.
					mEarphoneOutPopup.setCancelable(false);
					mEarphoneOutPopup.show();
				}
			}
		}
	}
	private CustomDialog mEarphoneOutPopup;

	/**
	 * Runs one check per message, resets both counters and schedules the next check
	 * IN_EAR_CHECK_INTERVAL later. It keeps rescheduling itself until stopCheckInEar removes
	 * message 0.
	 */
	private Handler InEarCheckHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Removing queued copies of this message first leaves a single pending check after the
			// reschedule below.
			removeMessages(msg.what);
			checkEarphoneOutPopup();
			mTotalInEarEvent = 0;
			mTotalInEarFalse = 0;
			sendEmptyMessageDelayed(0, IN_EAR_CHECK_INTERVAL);
		}

	};

	/**
	 * Message 27 advances the workout clock by one tick. Message 28 ends the workout as a goal
	 * stop, and the tick code itself posts it when the goal is reached.
	 */
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 27:
				// While the earphone-only disconnect popup (35) is pending, each tick counts
				// toward the reconnect limit. Once WorkoutTimer reports the limit, the workout is
				// reset and the earphone is disconnected.
				if (mWorkoutStopPopup == 35) {
					if (mWorkoutTimer.isMaxReconnectTime()) {
						dismissErrorMsg();
						workoutInit();
						getMinervaService((Activity) mContext).requestDevCommand(WorkoutDataFragment.this, ReqType.DEV_MERCURY_DISCONNECT);
					}
					mWorkoutTimer.increaseReconnectTime();
				}
				// Statuses 3 and 12 do not count time. setWorkoutState(3) is the pause state, and
				// changeMainCmdToWorkout maps 12 to 3.
				if (mWorkoutStatus != 3
						&& mWorkoutStatus != 12) {
					int countTime = mWorkoutTimer.getCountTime();
					int currentType = 0;
					// A goal progress type is only computed for earphone-only workouts, from the
					// current distance, count time and calories. Otherwise it stays 0.
					if (mEarphoneOnly) {
						currentType = WorkoutUtil.getCurrentType(mContext,
								(int) mWorkoutGetData.getDistance(), countTime,
								(int) mWorkoutGetData.getCal());
					}
					if (!sStopDisplay) {
						setTotalTime(countTime);
						
						if (mEarphoneOnly) {
							mWarmupTitle.setText(WorkoutUtil.getWarmupTitle(
									mContext, currentType));
							mWarmupData.setText(WorkoutUtil.getGoalData(
									mContext, currentType, countTime,
									(int) mWorkoutGetData.getDistance(),
									(int) mWorkoutGetData.getCal()));
						}
					}

					// goal finished
					if (mEarphoneOnly
							&& currentType == 9) {
						// Hands the stop to message 28 and returns before the count is
						// incremented, so the finishing tick does not add a second.
						timeHandler
								.sendEmptyMessage(28);
						return;
					}
					mWorkoutTimer.increaseCountTime();
					
					// The counter is incremented on 60 ticks and the battery is read on the next
					// one, which then resets it. A workout therefore checks the earphone battery
					// once every 61 ticks; startWorkout resets the counter to 0.
					if(batteryCheckCount == 60) {
						batteryCheckCount = 0;
						if(getMinervaActivity() != null) {
							DevDriverMercury.checkBattery(getMinervaActivity(), checkBatteryCallback);
						}
					} else {
						batteryCheckCount++;
					}
				}
				break;
			case 28:
				ToastDialog toastDialog = new ToastDialog(getActivity());
				toastDialog.setMessage(getString(R.string.workout_save));
				toastDialog.show();
				workoutGoalStop();
				break;
			default:
				break;
			}
		}
	};

	private int batteryCheckCount = 0;
	/**
	 * Battery reply during a running workout. At 20 percent or less the workout is stopped and a
	 * low-battery alert is shown and spoken. From 21 to 30 percent a warning is shown once per
	 * workout and in-ear checking pauses until the warning is dismissed.
	 */
	protected OnRequestCallback checkBatteryCallback = new OnRequestCallback() {
		
		@Override
		public void onRequestHandled(int appID, int reqID, CallbackParcel parcel) {
			
			if(ReqType.getReqType(parcel.reqType) == ReqType.DEV_MERCURY_BATTERY) {
				if(parcel.success) {
					int batteryLevel = parcel.intent.getIntExtra("battery", 0);
					// popup for below 20%
					if (batteryLevel <= 20) {
						stopCheckInEar();
						// The workout is saved and stopped before the alert appears, so a low
						// battery ends the session whatever the user picks.
						workoutStop();
			            {
			            	// The null test keeps a later battery reading from stacking a second
			            	// alert; every dismissal path clears the field.
			            	if(popupLowBattery2 == null) {
			            		popupLowBattery2 = new MinervaAlertDialog(mContext);
			            		popupLowBattery2.showDialog(ReqType.DEV_BAND_BATTERY, ResStatus.RES_DEV_LOW_BATTERY2, new MinervaAlertDialog.OnMinervaDialogDismissListener() {
									@Override
									public void onMinervaAlertDismissOk(Dialog dialog, Object data) {
										popupLowBattery2 = null;
									}
									@Override
									public void onMinervaAlertDismissCancel(Dialog dialog) {
										popupLowBattery2 = null;
									}
									@Override
									public void onMinervaAlertDismiss(Dialog dialog) {
										popupLowBattery2 = null;
									}
									
								});
			            		// The spoken text comes from TtsType.TTS_RES, indexed by the
			            		// language setting and a fixed message index.
			            		batteryString = mContext.getString(TtsType.TTS_RES[TtsType.getLangSetting(mContext)][36]);
			        			((MinervaActivity) mContext).getMinervaService().speak(batteryString, 0);
			            	}
			            }
					} else if (20 < batteryLevel && batteryLevel <= 30) {
			           // Once cleared here, the flag stays false until the next startWorkout, so
			           // readings still in range later in the same workout stay silent.
			           if(needLowBatteryPopup) {
			        	    needLowBatteryPopup = false;
			        	    stopCheckInEar();
			    			if(popupLowBattery1 == null) {
			    				popupLowBattery1 = new MinervaAlertDialog(mContext);
			    				popupLowBattery1.showDialog(ReqType.DEV_MERCURY_BATTERY, ResStatus.RES_DEV_LOW_BATTERY1, new MinervaAlertDialog.OnMinervaDialogDismissListener() {
									@Override
									public void onMinervaAlertDismissOk(Dialog dialog, Object data) {
										startCheckInEar();
										popupLowBattery1 = null;
									}
									@Override
									public void onMinervaAlertDismissCancel(Dialog dialog) {
										startCheckInEar();
										popupLowBattery1 = null;
									}
									@Override
									public void onMinervaAlertDismiss(Dialog dialog) {
										popupLowBattery1 = null;
									}
								});
			    				
			    				batteryString = mContext.getString(TtsType.TTS_RES[TtsType.getLangSetting(mContext)][35]);
			    				((MinervaActivity) mContext).getMinervaService().speak(batteryString, 0);
			            	}
			           }
			        }
				}
			}
			
		}
	};
	
	/**
	 * Close button of the ear-out popup; it dismisses the popup and restarts periodic in-ear
	 * checking.
	 */
	private View.OnClickListener mEarphonePopupCloseListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			closeEarphonePopup();
		}
	};
	
	/**
	 * Sends the user to another tab of MainMenuActivity, presumably to pair a device. The button
	 * is visible only for band-only setups (initMenuOpen, initDisplay, workoutInit).
	 */
	private View.OnClickListener mConnectDeviceListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (getActivity() instanceof MainMenuActivity) {
	        	((MainMenuActivity) getActivity()).tabToMore(4);
	        }		
		}
	};

	/**
	 * Stores the current workout id in user preferences under key 35 before showing the dialog, so
	 * the share dialog can find which workout to share.
	 */
	private View.OnClickListener mShareButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!mIsShareShowing) {
				mIsShareShowing = true;
				UserSharedPref.setStringValue(getActivity(),
						35,
						WorkoutUtil.getWorkoutId(mContext));

				FragmentManager fm = getFragmentManager();
				WorkoutShareDialogFragment shareDialog = new WorkoutShareDialogFragment();
				shareDialog.show(fm, "WorkoutData");
				shareDialog
						.setDialogBaseOnDismissListener(new WorkoutShareDialogFragment.OnDialogBaseDismissListener() {

							@Override
							public void onDismissFacebook(
									WorkoutShareDialogFragment workoutShareDialogFragment) {
								setShare();
							}

							@Override
							public void onDismissTwitter(
									WorkoutShareDialogFragment workoutShareDialogFragment) {
								setShare();
							}

							@Override
							public void onDismiss() {
								mIsShareShowing = false;
							}

							// After a Facebook or Twitter share finishes, switches
							// MainMenuActivity to tab 4, as the connect-device button does.
							public void setShare() {
								if (getActivity() instanceof MainMenuActivity) {
						        	((MainMenuActivity) getActivity()).tabToMore(4);
						        }		
							}
				});
			}
		}
	};

	/**
	 * Discards the shown result and deletes the stored workout, after the display has been reset
	 * for a new session.
	 */
	private View.OnClickListener mDeleteButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// initDisplay clears the data and sets status 0 only when the status is 0 or 2, so a
			// result left over from a stopped workout is fully reset.
			initDisplay();
			// If another workout is still in progress, only the GPS slide is re-enabled and the
			// existing map is cleared and redrawn; otherwise all map state is rebuilt by initMap.
			if (WorkoutUtil.isWorkoutIng(mContext)) {
				MapViewFragment.setGpsSlide(true);
			} else {
				initMap();
			}
			setMapLock(true);
			if (WorkoutUtil.isWorkoutIng(mContext)) {
				// The shared map may have been nulled by initMap, so it is fetched again from the
				// map fragment before use.
				if (MapViewFragment.sMap == null) {
					MapViewFragment.sMap = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map)).getMap();
				}
				MapViewFragment.sMap.clear();
				MapViewFragment.setUpMap();
			}
			// With the earphone connected, the live heart-rate zone row replaces the max/result
			// rows. With a Polar or Zephyr strap, the max row is hidden but keeps its space.
			if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
				mHeartrateMaxZone.setVisibility(View.GONE);
				mHeartrateZone.setVisibility(View.VISIBLE);
				mHeartrateResultZone.setVisibility(View.GONE);
			} else {
				if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_POLAR)
					|| MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
					mHeartrateMaxZone.setVisibility(View.INVISIBLE);
				}
			}
			if (mEarphoneOnly) {
				showGoalTopSetting();
			}
			// The workout id is read before deletion, and deletion comes last so the display has
			// already left the result screen.
			String workoutId = WorkoutUtil.getWorkoutId(mContext);
			WorkoutUtil.workoutDelete(mContext, workoutId);
		}
	};

	/**
	 * Same reset as the delete listener, but the stored workout is kept.
	 */
	private View.OnClickListener mCloseButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			initDisplay();
			if (WorkoutUtil.isWorkoutIng(mContext)) {
				MapViewFragment.setGpsSlide(true);
			} else {
				initMap();
			}
			setMapLock(true);
			if (WorkoutUtil.isWorkoutIng(mContext)) {
				if (MapViewFragment.sMap == null) {
					MapViewFragment.sMap = ((MapFragment) getActivity()
							.getFragmentManager().findFragmentById(R.id.map))
							.getMap();
				}
				MapViewFragment.sMap.clear();
				MapViewFragment.setUpMap();
			}
			if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
				mHeartrateMaxZone.setVisibility(View.GONE);
				mHeartrateZone.setVisibility(View.VISIBLE);
				mHeartrateResultZone.setVisibility(View.GONE);
			} else {
				if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_POLAR)
						|| MinervaUtils.isConnect(mContext,
								BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
					mHeartrateMaxZone.setVisibility(View.INVISIBLE);
				}
			}
			if (mEarphoneOnly) {
				showGoalTopSetting();
			}
		}
	};

	/**
	 * "Yes" on a band disconnect prompt: the workout is reset to idle, and if the earphone is
	 * still connected its HRM session is stopped and the goal settings return.
	 */
	private View.OnClickListener mWorkoutBandStopOkclickListenr = new View.OnClickListener() {
		public void onClick(View v) {
			workoutInit();
			if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
				getMinervaService().requestDevCommand(WorkoutDataFragment.this, ReqType.DEV_MERCURY_WORKOUT_HRM_STOP);
				showGoalTopSetting();
			}
			dismissErrorMsg();
		}
	};

	/**
	 * "No" on the band-only disconnect prompt reopens the same prompt, so the workout stays paused
	 * until the user agrees to stop or the connection returns.
	 */
	private View.OnClickListener mWorkoutBandStopCancelclickListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissErrorMsg();
			showErrorMsg(ReqType.DEV_BAND_CONNECT, 4);
		}
	};
	
	/**
	 * Same as above for the band and earphone disconnect prompt (status 6).
	 */
	private View.OnClickListener mWorkoutBandHrmEarphoneStopCancelclickListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissErrorMsg();
			showErrorMsg(ReqType.DEV_BAND_CONNECT, 6);
		}
	};

	/**
	 * "Yes" on the earphone disconnect prompt saves and stops the workout with its data so far.
	 */
	private View.OnClickListener mWorkoutHrmEarphoneStopOkclickListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissErrorMsg();
			workoutStop();
		}
	};
	
	/**
	 * "No" reopens the earphone disconnect prompt (status 5) while timeHandler keeps counting
	 * toward the reconnect limit.
	 */
	private View.OnClickListener mWorkoutHrmEarphoneStopCancelclickListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissErrorMsg();
			showErrorMsg(ReqType.DEV_MERCURY_CONNECT, 5);
		}
	};
	
	private View.OnClickListener mWorkoutCloseclickListenr = new View.OnClickListener() {
		public void onClick(View v) {
			dismissErrorMsg();
		}
	};

	/**
	 * Battery reply before a workout starts. Above 30 percent it starts at once. At 20 or less the
	 * alert blocks the start and any dismissal returns the slide bar and goal panel to the idle
	 * layout. From 21 to 30 the warning is shown and any dismissal starts anyway.
	 */
	public OnRequestCallback callbackBattery = new OnRequestCallback() {

		@Override
		public void onRequestHandled(int appID, int reqID, CallbackParcel parcel) {
			if(ReqType.getReqType(parcel.reqType) == ReqType.DEV_MERCURY_BATTERY) {
				if(parcel.success) {
					int batteryLevel = parcel.intent.getIntExtra("battery", 0);
					// pop up when battery is below 30%
					if (batteryLevel > 30) {
						startWorkout();
					} else if (batteryLevel <= 20) {
		            	new MinervaAlertDialog(getMinervaActivity())
	            		.showDialog(ReqType.DEV_MERCURY_BATTERY, ResStatus.RES_DEV_LOW_BATTERY2, new MinervaAlertDialog.OnMinervaDialogDismissListener() {
							@Override
							public void onMinervaAlertDismissOk(Dialog dialog, Object data) {
								mSlideBar.setProgress(0);
								mProgress = 0;
								mGoalSettingBody.setVisibility(View.VISIBLE);
								mCountdownBody.setVisibility(View.GONE);
							}
							@Override
							public void onMinervaAlertDismissCancel(Dialog dialog) {
								mSlideBar.setProgress(0);
								mProgress = 0;
								mGoalSettingBody.setVisibility(View.VISIBLE);
								mCountdownBody.setVisibility(View.GONE);
							}
							
							@Override
							public void onMinervaAlertDismiss(Dialog dialog) {
								mSlideBar.setProgress(0);
								mProgress = 0;
								mGoalSettingBody.setVisibility(View.VISIBLE);
								mCountdownBody.setVisibility(View.GONE);
							}
						});
		            	batteryString = mContext.getString(TtsType.TTS_RES[TtsType.getLangSetting(mContext)][36]);
		            	((MinervaActivity) mContext).getMinervaService().speak(batteryString, 0);
					} else if(20 < batteryLevel && batteryLevel <= 30) {
		            	new MinervaAlertDialog(getMinervaActivity())
	            		.showDialog(ReqType.DEV_MERCURY_BATTERY, ResStatus.RES_DEV_LOW_BATTERY1, new MinervaAlertDialog.OnMinervaDialogDismissListener() {
							@Override
							public void onMinervaAlertDismissOk(Dialog dialog, Object data) {
								startWorkout();
							}
							@Override
							public void onMinervaAlertDismissCancel(Dialog dialog) {
								startWorkout();
							}

							@Override
							public void onMinervaAlertDismiss(Dialog dialog) {
								startWorkout();
							}
						});
		        		batteryString = mContext.getString(TtsType.TTS_RES[TtsType.getLangSetting(mContext)][35]);
						((MinervaActivity) mContext).getMinervaService().speak(batteryString, 0);
					}
				} else {
					startWorkout();
				}
			}
			
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Captured here, before onCreateView, because onCreateView and the listeners all go
		// through mContext.
		mContext = getActivity();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Cleared so the in-ear check scheduled next uses the normal delays and not the 30 second
		// start grace period.
		workOutCommand = -1;
		startCheckInEar();
		
		int connectState;
		// Connection flags are re-read on every resume because devices can connect or drop while
		// the fragment is hidden.
		setConnectState();
		mWorkoutStatus = WorkoutUtil.getWorkoutStatus(mContext);
		connectState = Util.getConnectState(mContext);

		// With a band, the band holds the workout, so calcTotalTime rebuilds the clock from stored
		// times. With only the earphone, the singleton timer kept counting and is simply restarted
		// and re-bound for statuses 1, 3 and 4, and the goal text is refreshed.
		if (mBandConnected) {
			calcTotalTime();
			WorkoutUtil.checkVoiceGuideAlarm(mContext);
		} else {
			if (mEarphoneConnected) {
				if (mWorkoutStatus == 1
						|| mWorkoutStatus == 3
						|| mWorkoutStatus == 4) {
					mWorkoutTimer.startTimerTask();
					mWorkoutTimer.setHandler(timeHandler);
					int countTime = mWorkoutTimer.getCountTime();
					int currentType = WorkoutUtil.getCurrentType(mContext,
							(int) mWorkoutGetData.getDistance(), countTime,
							(int) mWorkoutGetData.getCal());
					mWarmupTitle.setText(WorkoutUtil.getWarmupTitle(mContext,
							currentType));
					mWarmupData.setText(WorkoutUtil.getGoalData(mContext,
							currentType, countTime,
							(int) mWorkoutGetData.getDistance(),
							(int) mWorkoutGetData.getCal()));
				}
			} else {
				// With neither device connected and connect state 5 or 6, an unfinished workout is
				// reset to idle.
				if (connectState == 5
						|| connectState == 6) {
					workoutInit();
				}
			}
		}

		setMapInfo(mWorkoutGetData.getDistance(), mWorkoutGetData.getSpeed());
		// A stopped workout (status 2) unlocks the map so the recorded route can be moved and
		// zoomed.
		if (mWorkoutStatus == 2) {
			setMapLock(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

        // The timer is stopped only when this app is no longer the top package and the earphone is
        // not the only device. An earphone-only workout keeps counting in the background, and a
        // band workout is later rebuilt from the band's times.
        if (!mEarphoneOnly && !Util.getTopPackageName(mContext).equals(mContext.getPackageName())) {
        	mWorkoutTimer.stopTimerTask();
		}
        
        stopCheckInEar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LLog.i(TAG, "onDestroy");

		stopCheckInEar();
	}

	/**
	 * Releases everything onCreateView acquired: both event listeners, the connect listener, the
	 * band-mode timer and the sound pool, and stops in-ear checking, so a recreated view can
	 * register again without duplicates.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		LLog.i(TAG, "onDestroyView");
		
		stopCheckInEar();
		if (mWorkoutEventListener != null) {
			mWorkoutEventListener.stopListener();
			mWorkoutEventListener = null;
		}
		if (mHrmEventListener != null) {
			mHrmEventListener.stopListener();
			mHrmEventListener = null;
		}
		if (mBandConnected) {
			mWorkoutTimer.stopTimerTask();
		}
		if (getActivity() instanceof MinervaActivity) {
			((MinervaActivity) getActivity()).removeOnConnectListener(this);
		}
		if (mSoundPool != null) {
			mSoundPool.unload(mBeepId);
			mSoundPool.release();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout is inflated without a parent. Most controls are then looked up on the
		// activity, not in this view, because they live in the hosting screen.
		View view = inflater.inflate(R.layout.workout_data, null);

		setConnectState();

		// Both singletons must be in place before anything below reads the count time or data.
		mWorkoutTimer = WorkoutTimer.getInstance(mContext);
		mWorkoutGetData = WorkoutGetData.getInstance();

		// Loading the beep and voice settings is posted to run after this method returns. playBeep
		// checks for a null pool in case the countdown starts first.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				if (mEarphoneConnected) {
					mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
					mBeepId = mSoundPool.load(mContext, R.raw.beep, 1);
					WorkoutUtil.initVoiceSetting(mContext);
				}
			}
		});

		mWorkoutStatus = WorkoutUtil.getWorkoutStatus(mContext);
		// With a band and no known local status (0), the band is asked for its workout state. The
		// reply in onRequestHandled then restores a workout that is already running.
		if (mBandConnected) {
			if(mWorkoutStatus == 0) {
				workoutCommand(CMD_GET_STATE);
			}
		}

		// Heart-rate events are only listened for when a band is connected; onDeviceConnectStatus
		// starts the listener later if the earphone joins a band-only workout.
		if (mHrmEventListener == null && mBandConnected) {
			mHrmEventListener = new DevHeartRateEventListener(mContext, this);
			mHrmEventListener.startListener();
		}

		if (mWorkoutEventListener == null) {
			mWorkoutEventListener = new DevWorkoutEventListener(mContext, this);
			mWorkoutEventListener.startListener();
		}

		if (getActivity() instanceof MinervaActivity) {
			((MinervaActivity) getActivity()).addOnConnectListener(this);
		}

		// With neither band nor earphone, the workout is forced idle and sInit is cleared so
		// initWorkoutData runs below.
		if (!mBandConnected && !mEarphoneConnected) {
			setWorkoutState(0);
			sInit = false;
		}

		if (mWorkoutStatus == -1) {
			setWorkoutState(0);
		}
		// View lookup must come before initListener and initMenuOpen, and mHandler must exist
		// before changeMainCmdToWorkout, which may post WORKOUT_TIME to it.
		initView(view);
		initListener();
		initMenuOpen();
		mHandler = new WorkoutHandler();

		// imperial units
		if (Util.getProfileUnit(mContext) == 2) {
			mDistanceView.setText(getString(R.string.workout_mile));
			mSpeedView.setText(getString(R.string.workout_mph));
			mPaceView.setText(getString(R.string.workout_min_mile));

		}
		mSlideBar.setMax(100);
		mSlideBar.setThumb(getActivity().getResources().getDrawable(
				R.drawable.btn_slide_n));
		mSlideBar.setOnSeekBarChangeListener(new SlideBarChangeListener());
		mSlideBarLeftText.setText(getString(R.string.workout_stop));

		// On a recreated view, the stored values are shown again. For a result screen not already
		// in status 2, the stopped workout's data is reloaded first.
		if (sInit) {

			if (mWorkoutStatus != 0) {

				if (sStopDisplay
						&& mWorkoutStatus != 2) {
					String workoutId = WorkoutUtil.getWorkoutId(mContext);
					WorkoutUtil.getStopData(mContext, workoutId);
				}
				setAmData(mWorkoutGetData.getDistance(),
						mWorkoutGetData.getCal(), mWorkoutGetData.getSpeed(),
						mWorkoutGetData.getPace());
				setBpm(mWorkoutGetData.getAvgBpm(), mWorkoutGetData.getMaxBpm(), mWorkoutGetData.getBpmZone());
			}
		} else {
			initWorkoutData();
			sInit = true;
		}

		// A paused workout (status 3, or 12 which maps to it) makes the elapsed time blink as on a
		// live pause.
		if ((mWorkoutStatus == 3 || mWorkoutStatus == 12)
				&& !sStopDisplay) {
			blinkText();
		}
		changeMainCmdToWorkout();

		return view;
	}

	/**
	 * Only the data rows come from the inflated view; the slide bar, goal and countdown panels,
	 * map info and share/delete/close buttons are found on the activity, so the activity layout
	 * must already contain them.
	 */
	private void initView(View view) {
		sStopBody = (LinearLayout) getActivity().findViewById(R.id.stop_body);
		mSlideBody = (RelativeLayout) getActivity().findViewById(
				R.id.slide_body);
		mGpsSlideBody = (RelativeLayout) getActivity().findViewById(
				R.id.gps_slide_body);
		mMapInfo = (LinearLayout) getActivity().findViewById(R.id.map_info);
		mLockButton = (ImageView) getActivity().findViewById(R.id.map_lock);
		mDistanceView = (TextView) view.findViewById(R.id.textview_km);
		mSpeedView = (TextView) view.findViewById(R.id.textview_km_h);
		mPaceView = (TextView) view.findViewById(R.id.textview_pace_km);
		mDistanceText = (TextView) view.findViewById(R.id.textview_distance);
		mKcalText = (TextView) view.findViewById(R.id.textview_calories);
		mSpeedTxt = (TextView) view.findViewById(R.id.textview_speed);
		mPaceTxt = (TextView) view.findViewById(R.id.textview_pace);
		mAvgBpmTxt = (TextView) view.findViewById(R.id.textview_avg_heartrate);
		mMaxBpmTxt = (TextView) view.findViewById(R.id.textview_max_heartrate);
		mBpmZoneTxt = (TextView) view
				.findViewById(R.id.textview_zone_heartrate);
		mBpmResultZoneTxt = (TextView) view
				.findViewById(R.id.textview_heartrate_result_zone);
		mWarmupTitle = (TextView) view.findViewById(R.id.warmup_title);
		mWarmupData = (TextView) view.findViewById(R.id.warmup_data);
		mWarmupBody = (RelativeLayout) view.findViewById(R.id.warmup_body);
		mConnectDevice = (Button) view.findViewById(R.id.connect_device);
		mShareButton = (LinearLayout) getActivity().findViewById(
				R.id.button_share);
		mShareButton.setOnClickListener(mShareButtonListener);

		mDeleteButton = (Button) getActivity().findViewById(R.id.button_delete);
		mCloseButton = (Button) getActivity().findViewById(R.id.button_close);
		mHeartrateMaxZone = (LinearLayout) view
				.findViewById(R.id.heartrate_max_body);
		mHeartrateZone = (LinearLayout) view
				.findViewById(R.id.heartrate_zone_body);
		mHeartrateResultZone = (LinearLayout) view
				.findViewById(R.id.heartrate_result_zone_body);
		mSlideBar = (SeekBar) getActivity().findViewById(R.id.slide);
		mSlideBarLeftText = (TextView) getActivity().findViewById(
				R.id.left_text);
		mSlideBarRightText = (TextView) getActivity().findViewById(
				R.id.right_text);
		mSettingTop = (RelativeLayout) getActivity().findViewById(
				R.id.setting_top);
		mGoal = (TextView) getActivity().findViewById(R.id.goal);
		mNoGoal = (Button) getActivity().findViewById(R.id.no_goal);
		mDistance = (Button) getActivity().findViewById(R.id.distance);
		mTime = (Button) getActivity().findViewById(R.id.time);
		mCalorices = (Button) getActivity().findViewById(R.id.calorices);
		mInterval = (Button) getActivity().findViewById(R.id.interval);
		mGoalSettingBody = (HorizontalScrollView) getActivity().findViewById(
				R.id.goal_setting_body);
		mSettingBody = (LinearLayout) getActivity().findViewById(
				R.id.setting_body);
		mCountdownBody = (RelativeLayout) getActivity().findViewById(
				R.id.workout_countdown_body);
		mCountdownNumber = (TextView) getActivity().findViewById(
				R.id.workout_countdown);
		mTotalTime = (TextView) getActivity().findViewById(R.id.total_time);
		mMapInfoDistanceText = (TextView) getActivity().findViewById(
				R.id.map_info_distance);
		mMapInfoSpeedTxt = (TextView) getActivity().findViewById(
				R.id.map_info_speed);
		mMapInfoDistanceUnitText = (TextView) getActivity().findViewById(
				R.id.map_info_distance_unit);
		mMapInfoSpeedUnitText = (TextView) getActivity().findViewById(
				R.id.map_info_speed_unit);

	}

	/**
	 * The countdown panel gets a null click listener here. The share listener is assigned again
	 * here, the same one initView set.
	 */
	private void initListener() {
		mConnectDevice.setOnClickListener(mConnectDeviceListener);
		mShareButton.setOnClickListener(mShareButtonListener);
		mDeleteButton.setOnClickListener(mDeleteButtonListener);
		mCloseButton.setOnClickListener(mCloseButtonListener);

		mCountdownBody.setOnClickListener(null);
	}

	/**
	 * Chooses between the slide panel and the stopped panel, and which heart-rate rows to show,
	 * from the status and the connected device mix. With both band and earphone, and with only the
	 * earphone, statuses 2 and 11 show the max and result rows instead of the live zone.
	 */
	private void initMenuOpen() {

		if (WorkoutUtil.isWorkoutInit(mWorkoutStatus)
				|| WorkoutUtil.isWorkoutIng(mContext)) {
			if (!sStopDisplay) {
				sStopBody.setVisibility(View.GONE);
				mSlideBody.setVisibility(View.VISIBLE);
				if (mBandOnly) {
					mConnectDevice.setVisibility(View.VISIBLE);
				} else {
					mConnectDevice.setVisibility(View.GONE);
				}
			}
		} else {
			if (mWorkoutStatus == 2) {
				sStopBody.setVisibility(View.VISIBLE);
				mSlideBody.setVisibility(View.GONE);
				mConnectDevice.setVisibility(View.GONE);
			}
		}

		if (mBandConnected && mEarphoneConnected) {
			mWarmupBody.setVisibility(View.GONE);
			if (mWorkoutStatus == 2
					|| mWorkoutStatus == 11) {
				mHeartrateMaxZone.setVisibility(View.VISIBLE);
				mHeartrateZone.setVisibility(View.GONE);
				mHeartrateResultZone.setVisibility(View.VISIBLE);
			}
		} else {
			if (mBandConnected) {
				mWarmupBody.setVisibility(View.GONE);
				mHeartrateZone.setVisibility(View.INVISIBLE);
				if (MinervaUtils.isConnect(mContext,
						BleSdkUtils.DEV_DEVICE_POLAR)
						|| MinervaUtils.isConnect(mContext,
								BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
					if (mWorkoutStatus == 2) {
						mHeartrateMaxZone.setVisibility(View.VISIBLE);
						mHeartrateZone.setVisibility(View.GONE);
					}
				}
			} else {
				if (mEarphoneConnected) {
					if (WorkoutUtil.isWorkoutIng(mContext)
							&& WorkoutUtil.getGoalType(mContext) > 0) {
						mWarmupBody.setVisibility(View.VISIBLE);
					} else {
						mWarmupBody.setVisibility(View.GONE);
					}
					if (mWorkoutStatus == 2
							|| mWorkoutStatus == 11) {
						mHeartrateMaxZone.setVisibility(View.VISIBLE);
						mHeartrateZone.setVisibility(View.GONE);
						mHeartrateResultZone.setVisibility(View.VISIBLE);
					}
				} else {
					mWarmupBody.setVisibility(View.GONE);
					mHeartrateZone.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private void initData() {
		mWorkoutGetData.initData();
	}

	/**
	 * Resets every data field to zero or the empty heart-rate text, using the same number
	 * formatters as setAmData so the layout does not change width once data arrives.
	 */
	private void initSetText() {
		mTotalTime.setText("00:00:00");
		mDistanceText.setText(Util.convertDoubleTwoPoint(0));
		mKcalText.setText("0");
		mSpeedTxt.setText(Util.convertDoubleOnePoint(0));
		mPaceTxt.setText(Util.convertDoubleTwoPoint(0));
		mAvgBpmTxt.setText(R.string.workout_hr_zone0);
		mMaxBpmTxt.setText(R.string.workout_hr_zone0);
		mBpmZoneTxt.setText(R.string.workout_hr_zone0);
		mBpmResultZoneTxt.setText(R.string.workout_hr_zone0);
	}

	private void initSetBpmText() {
		mAvgBpmTxt.setText(R.string.workout_hr_zone0);
		mMaxBpmTxt.setText(R.string.workout_hr_zone0);
		mBpmZoneTxt.setText(R.string.workout_hr_zone0);
		mBpmResultZoneTxt.setText(R.string.workout_hr_zone0);
	}

	/**
	 * Negative times are ignored, so a failed or missing count leaves the last shown time in
	 * place.
	 */
	private void setTotalTime(int time) {
		if (time > -1) {
			mTotalTime.setText(Util.getTimeforSec(time));
		}
	}

	/**
	 * Values arrive in metric. With the imperial unit setting (2), distance, speed and pace are
	 * converted first, distance at 6 decimals and the others at 1.
	 */
	private void setAmData(double distance, double cal, double speed,
			double pace) {
		String temp;
		if (Util.getProfileUnit(mContext) == 2) {
			distance = Util.convertMeterWithPound(Util.WMType.LENGTH_KM, Util.WMType.LENGTH_MILE,
					distance, 6);
			speed = Util.convertMeterWithPound(Util.WMType.SPEED_KM_PER_H, Util.WMType.SPEED_MILE_PER_H,
					speed, 1);
			pace = Util.convertMeterWithPound(Util.WMType.TIME_MIN_PER_KM, Util.WMType.TIME_MIN_PER_MILE,
					pace, 1);

		}
		
		mDistanceText.setText(Util.convertDoubleTwoPoint(distance));
		mKcalText.setText(Util.convertDoubleString(cal));

		// Large values drop the decimal so they fit. For example, 12.34 shows as "12.3", but
		// 1234.56 shows as "1235"; pace follows the same rule.
		if (speed < 1000) {
			temp = String.format("%.1f", speed);
			mSpeedTxt.setText(temp);
		} else {
			temp = String.format("%.0f", speed);
			mSpeedTxt.setText(temp);
		}

		if (pace < 1000) {
			temp = String.format("%.1f", pace);
			mPaceTxt.setText(temp);
		} else {
			temp = String.format("%.0f", pace);
			mPaceTxt.setText(temp);
		}

	}

	/**
	 * Average heart rate for a Polar strap is only updated while running (status 1 or 4) and is
	 * otherwise left as it was. Other devices show it only when positive with an earphone or
	 * Zephyr connected. With no heart-rate device, both zone texts show the empty value.
	 */
	private void setBpm(int avgBpm, int maxBpm, int bpmZone) {
		String bpmZoneStr = new String();

		if (mPolarConnected) {
			if (mWorkoutStatus == 1
					|| mWorkoutStatus == 4) {
				if (avgBpm > 0) {
					mAvgBpmTxt.setText(String.valueOf(avgBpm));
				} else {
					mAvgBpmTxt.setText(R.string.workout_hr_zone0);
				}
			}
		} else {
			if (avgBpm > 0 && (mEarphoneConnected || mZephyrConnected)) {
				mAvgBpmTxt.setText(String.valueOf(avgBpm));
			} else {
				mAvgBpmTxt.setText(R.string.workout_hr_zone0);
			}
		}

		if (maxBpm > 0 && (mEarphoneConnected || mPolarConnected || mZephyrConnected)) {
			mMaxBpmTxt.setText(String.valueOf(maxBpm));
		} else {
			mMaxBpmTxt.setText(R.string.workout_hr_zone0);
		}

		if (!mEarphoneConnected && !mPolarConnected && !mZephyrConnected) {
			mBpmZoneTxt.setText(R.string.workout_hr_zone0);
			mBpmResultZoneTxt.setText(R.string.workout_hr_zone0);
		}
		else {
			LLog.d(TAG, "bpmZone = " + Integer.toString(bpmZone));
            bpmZoneStr = WorkoutUtil.getBpmZoneStr(mContext, bpmZone);
			mBpmZoneTxt.setText(bpmZoneStr);
			mBpmResultZoneTxt.setText(bpmZoneStr);
		}
	}

	/**
	 * The map info views belong to the activity and may not have been looked up yet when onResume
	 * runs, so they are looked up again if any is missing.
	 */
	private void setMapInfo(double distance, double speed) {
		if (mMapInfoDistanceText == null || mMapInfoSpeedTxt == null
				|| mMapInfoDistanceUnitText == null
				|| mMapInfoSpeedUnitText == null) {
			mMapInfoDistanceText = (TextView) getActivity().findViewById(R.id.map_info_distance);
			mMapInfoSpeedTxt = (TextView) getActivity().findViewById(R.id.map_info_speed);
			mMapInfoDistanceUnitText = (TextView) getActivity().findViewById(R.id.map_info_distance_unit);
			mMapInfoSpeedUnitText = (TextView) getActivity().findViewById(R.id.map_info_speed_unit);
		}

		if (Util.getProfileUnit(mContext) == 2) {
			mMapInfoDistanceUnitText.setText(R.string.workout_mile);
			mMapInfoSpeedUnitText.setText(R.string.workout_mph);
			distance = Util.convertMeterWithPound(Util.WMType.LENGTH_KM, Util.WMType.LENGTH_MILE,
					distance, 6);
			speed = Util.convertMeterWithPound(Util.WMType.SPEED_KM_PER_H, Util.WMType.SPEED_MILE_PER_H,
					speed, 1);
		} else {
			mMapInfoDistanceUnitText.setText(R.string.workout_km);
			mMapInfoSpeedUnitText.setText(R.string.workout_km_h);
		}

		mMapInfoDistanceText.setText(Util.convertDoubleTwoPoint(distance));
		String temp;
		temp = String.format("%.1f", speed);
		mMapInfoSpeedTxt.setText(temp);
	}

	/**
	 * Rebuilds the clock after returning to a band workout. Running (1 or 4) resumes the timer
	 * from the stored count minus one. Paused (3) restores the saved data if all of it is zero,
	 * restarts the timer and fills in a missing start time. Stopped (2) shows the stop time and
	 * the saved result.
	 */
	private void calcTotalTime() {

		if (mWorkoutStatus == 1
				|| mWorkoutStatus == 4) {

			mWorkoutTimer.startTimerTask();
			mWorkoutTimer.setHandler(timeHandler);
			// workout kept running in the background; restore the elapsed time
			int countTime = WorkoutUtil.getCountTime(mContext);
			countTime--;
			mWorkoutTimer.setCountTime(countTime);
			if (!sStopDisplay) {
				setTotalTime(countTime);
			}
		} else {
			if (mWorkoutStatus == 3) {

				if (mWorkoutGetData.getDistance() == 0
						&& mWorkoutGetData.getCal() == 0
						&& mWorkoutGetData.getSpeed() == 0
						&& mWorkoutGetData.getPace() == 0) {
					LLog.d(TAG, "PauseData update");
					WorkoutUtil.getPauseData(mContext);
					setAmData(mWorkoutGetData.getDistance(),
							mWorkoutGetData.getCal(),
							mWorkoutGetData.getSpeed(),
							mWorkoutGetData.getPace());
				}
				mWorkoutTimer.startTimerTask();
				mWorkoutTimer.setHandler(timeHandler);
				
				String startTime = mWorkoutTimer
						.getWorkoutTime(1);

				int countTime;
				String stringCntTime;

				// Without a stored start time, one is derived as the current GMT time minus the
				// count time, and stored in slot 1.
				if (startTime == null) {
					stringCntTime = Util.getGMT0Date();
					countTime = mWorkoutTimer.getCountTime();
					stringCntTime = Util.getDateCalcBeforeSec(stringCntTime,
							countTime);
					mWorkoutTimer.setWorkoutTime(1,
							stringCntTime);
					LLog.d(TAG, "Workout startTime set");
				}
			} else {

				if (mWorkoutStatus == 2) {

					// In stopped workouts slot 2 of the timer holds the elapsed total as a number
					// string, which is why it is parsed as an integer for display.
					String stopTime = mWorkoutTimer
							.getWorkoutTime(2);
					if (stopTime != null) {
						setTotalTime(Integer.valueOf(stopTime));
					}

					String workoutId = WorkoutUtil.getWorkoutId(mContext);
					WorkoutUtil.getStopData(mContext, workoutId);

					setAmData(mWorkoutGetData.getDistance(),
							mWorkoutGetData.getCal(),
							mWorkoutGetData.getSpeed(),
							mWorkoutGetData.getPace());
					setBpm(mWorkoutGetData.getAvgBpm(),
							mWorkoutGetData.getMaxBpm(),
							mWorkoutGetData.getBpmZone());
				}
			}
		}
	}

	/**
	 * Statuses 10 to 13 are picked up here: 11 becomes the stopped result screen (status 2), 10
	 * becomes running (1) and starts the clock, 12 becomes paused (3) and 13 becomes resumed (4).
	 * The slide bar thumb sits at the middle while a workout is active.
	 */
	private void changeMainCmdToWorkout() {
		if (mWorkoutStatus == 10
				|| mWorkoutStatus == 11
				|| mWorkoutStatus == 12
				|| mWorkoutStatus == 13) {
			int countTime = mWorkoutTimer.getCountTime();
			mIsMainWorkoutStart = true;

			// For 11 the shown time is the duration stopDisplay kept in Workout. That is why
			// stopDisplay does not overwrite the duration in status 11.
			if (mWorkoutStatus == 11) {
				setTotalTime(Workout.getDuration());
			} else {
				if (!sStopDisplay) {
					setTotalTime(countTime);
				}
			}

			if (mWorkoutStatus == 11) {
				sWorkoutState = false;
				sStopDisplay = true;
				setWorkoutState(2);
				mSlideBar.setThumb(getActivity().getResources().getDrawable(
						R.drawable.btn_slide_n));
				mSlideBar.setProgress(0);
				mProgress = 0;
				sPause = false;
				mSlideBarRightText.setText(getString(R.string.workout_start));
				if (mEarphoneConnected) {
					mHeartrateMaxZone.setVisibility(View.VISIBLE);
					mHeartrateZone.setVisibility(View.GONE);
					mHeartrateResultZone.setVisibility(View.VISIBLE);
				} else {
					if (mPolarConnected || mZephyrConnected) {
						mHeartrateMaxZone.setVisibility(View.VISIBLE);
						mHeartrateZone.setVisibility(View.GONE);
					}
				}
				sStopBody.setVisibility(View.VISIBLE);
				mSlideBody.setVisibility(View.GONE);
				mConnectDevice.setVisibility(View.GONE);
				setVisibilityMap(false);
			} else {

				sWorkoutState = true;
				
				if (mWorkoutStatus == 10) {
					mWorkoutGetData.setMaxBpm(0);
					sPause = false;
					mSlideBarRightText
							.setText(getString(R.string.workout_pause));
					mHandler.sendEmptyMessage(WorkoutDataFragment.WorkoutHandler.WORKOUT_TIME);
				} else if (mWorkoutStatus == 13) {
					sPause = false;
					mSlideBarRightText.setText(mContext
							.getString(R.string.workout_pause));
				} else {
					sPause = true;
					mSlideBarRightText
							.setText(getString(R.string.workout_restart));
				}

				if (mWorkoutStatus == 10) {
					setWorkoutState(1);
				} else if (mWorkoutStatus == 12) {
					setWorkoutState(3);
				} else if (mWorkoutStatus == 13) {
					setWorkoutState(4);
				}
				if (!sStopDisplay) {
					sStopBody.setVisibility(View.GONE);
				}

				mSlideBar.setThumb(mContext.getResources().getDrawable(
						R.drawable.btn_slide_02_n));
				mSlideBar.setProgress(50);
				mProgress = 50;
			}
		}
	}

	/**
	 * Picks the device request from arryWorkoutReqType by command row and earphone-only column.
	 * For example, CMD_PAUSE with only the earphone sends row 3, column 1. It then updates the
	 * local state for that command.
	 */
	private void workoutCommand(int cmd) {
		
		// Stored before anything else so that startCheckInEar, called in the start case below,
		// sees CMD_START and applies its 30 second grace period.
		workOutCommand = cmd;
		
		int earphoneOnly = (mEarphoneOnly) ? 1 : 0;

		if(cmd == CMD_GOAL_STOP) {
			getMinervaService((Activity) mContext).requestDevCommand(this, ReqType.DEV_MERCURY_WORKOUT_GOAL_STOP);
		} else {
			getMinervaService((Activity) mContext).requestDevCommand(this,
				arryWorkoutReqType[cmd][earphoneOnly]);
		}
			
		switch (cmd) {
		case CMD_START: // Start Workout
			startCheckInEar();
			setWorkoutState(1);
			// With both band and earphone, the earphone's heart-rate session is started beside the
			// band workout; a connected Zephyr strap is started as well.
			if (mBandAndEarphone) {
				getMinervaService((Activity) mContext).requestDevCommand(this,
						ReqType.DEV_MERCURY_WORKOUT_HRM_START);
			}
			if (MinervaUtils.isConnect(mContext,
					BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
				getMinervaService((Activity) mContext).requestDevCommand(this,
						ReqType.DEV_ZEPHYR_HRM_START);
			}
			mWorkoutGetData
					.setWorkoutState(1);

			if (mEarphoneOnly) {
				WorkoutUtil.setGoalCurrentRepeat(mContext, 1);
			}

			// Records which device mix started the workout: 5 band plus earphone, 1 band only, 2
			// earphone only, 3 Polar, 4 Zephyr, 0 none. onDeviceConnectStatus reads codes 2 and 5
			// later to decide what a disconnect means.
			if (mBandAndEarphone) {
				WorkoutUtil.setWorkoutStartDevice(mContext,
						5);
			} else {
				if (mBandOnly) {
					WorkoutUtil
							.setWorkoutStartDevice(mContext,
									1);
				} else {
					if (mEarphoneOnly) {
						WorkoutUtil
								.setWorkoutStartDevice(mContext,
										2);
					} else {
						if (mPolarConnected) {
							WorkoutUtil
									.setWorkoutStartDevice(mContext,
											3);
						} else {
							if (mZephyrConnected) {
								WorkoutUtil
										.setWorkoutStartDevice(mContext,
												4);
							} else {
									WorkoutUtil
											.setWorkoutStartDevice(mContext,
												0);
							}
						}
					}
				}
			}
			break;

		// A goal stop takes the same local path as a normal stop, and only its request differs.
		// The start device is reset to 0 here.
		case CMD_GOAL_STOP:
		case CMD_STOP: // Stop Workout
			stopCheckInEar();
			sStopDisplay = true;
			setWorkoutState(2);

			if (mBandAndEarphone) {
				getMinervaService((Activity) mContext).requestDevCommand(this,
						ReqType.DEV_MERCURY_WORKOUT_HRM_STOP);
			}
			if (MinervaUtils.isConnect(mContext,
					BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
				getMinervaService((Activity) mContext).requestDevCommand(this,
						ReqType.DEV_ZEPHYR_HRM_STOP);
			}

			mWorkoutGetData.setWorkoutState(2);
			WorkoutUtil.setWorkoutStartDevice(mContext,
					0);
			break;

		case CMD_RESUME: // Resume Workout
			startCheckInEar();
			setWorkoutState(4);
			
			if (mBandAndEarphone) {
				getMinervaService((Activity) mContext).requestDevCommand(this,
						ReqType.DEV_MERCURY_WORKOUT_HRM_RESUME);
			}
			mWorkoutGetData
					.setWorkoutState(4);
			break;

		case CMD_PAUSE: // Pause Workout
			stopCheckInEar();
			setWorkoutState(3);

			if (mBandAndEarphone) {
				getMinervaService((Activity) mContext).requestDevCommand(this,
						ReqType.DEV_MERCURY_WORKOUT_HRM_PAUSE);
			}

			mWorkoutGetData.setWorkoutState(3);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on a first view. stopDisplay stores the current values in Workout; statuses 0 and 10
	 * then reset the text fields and show the slide panel. Status 0 also forces the shown time to
	 * zero.
	 */
	private void initWorkoutData() {
		int countTime = mWorkoutTimer.getCountTime();
		stopDisplay();

		if (mWorkoutStatus == 0
				|| mWorkoutStatus == 10) {
			if (mWorkoutStatus == 0) {
				countTime = 0;
			}
			initSetText();
			sStopDisplay = false;
			sStopBody.setVisibility(View.GONE);
			mSlideBody.setVisibility(View.VISIBLE);
		}
		setTotalTime(countTime);
	}

	/**
	 * Moves the slide bar back to the start position, copies the current values into the static
	 * Workout fields and clears the running and paused flags. Callers stop the timer themselves.
	 */
	private void stopDisplay() {
		int countTime = mWorkoutTimer.getCountTime();
		mSlideBarRightText.setText(getString(R.string.workout_start));
		mSlideBar.setThumb(getResources().getDrawable(R.drawable.btn_slide_n));
		mSlideBar.setProgress(0);
		mProgress = 0;
		if (mHandler != null) {
			mHandler.removeMessages(WorkoutHandler.WORKOUT_TIME_TICK);
		}
		// In status 11 the duration already stored in Workout is kept, because
		// changeMainCmdToWorkout shows it as the result time.
		if (mWorkoutStatus != 11) {
			Workout.setDuration(countTime);
		}
		Workout.setCalories(mWorkoutGetData.getCal());
		Workout.setDistance(mWorkoutGetData.getDistance());
		Workout.setAvgSpeed(mWorkoutGetData.getSpeed());
		Workout.setAvgPace(mWorkoutGetData.getPace());
		Workout.setAvgHeartRate(mWorkoutGetData.getAvgBpm());
		Workout.setMaxHeartRate(mWorkoutGetData.getMaxBpm());
		sWorkoutState = false;
		sPause = false;
	}

	/**
	 * Result-screen layout: shows the max and result heart-rate rows for the connected device,
	 * hides the goal, warm-up, slide and settings panels and the map, and may switch the workout
	 * body to a new fragment through moveToGpsTab.
	 */
	private void setStopVisibility() {

		if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
			mHeartrateMaxZone.setVisibility(View.VISIBLE);
			mHeartrateZone.setVisibility(View.GONE);
			mHeartrateResultZone.setVisibility(View.VISIBLE);
		} else {
			if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_POLAR)
					|| MinervaUtils.isConnect(mContext,
							BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
				mHeartrateMaxZone.setVisibility(View.VISIBLE);
				mHeartrateZone.setVisibility(View.GONE);
			}
		}
		
		mSettingTop.setVisibility(View.GONE);
		mWarmupBody.setVisibility(View.GONE);
		mSlideBody.setVisibility(View.GONE);
		sStopBody.setVisibility(View.VISIBLE);
		mConnectDevice.setVisibility(View.GONE);
		moveToGpsTab();
		mSettingBody.setVisibility(View.GONE);
		setVisibilityMap(false);
	}

	/**
	 * Returns the screen to a ready-to-start layout. Data is cleared only from status 0 or 2, and
	 * status 2 drops to 0. For earphone-only workouts the goal is cleared to "not set" and all ten
	 * goal values are written as 0.
	 */
	private void initDisplay() {
		if (mWorkoutStatus == 0
				|| mWorkoutStatus == 2) {
			initData();
			initSetText();
			setMapInfo(0, 0);
			mSlideBar.setProgress(0);
			mProgress = 0;
			sInit = false;
		}
		sStopDisplay = false;
		sStopBody.setVisibility(View.GONE);
		mSlideBody.setVisibility(View.VISIBLE);
		if (mWorkoutStatus == 2) {
			setWorkoutState(0);
		}
		mGoalSettingBody.setVisibility(View.VISIBLE);
		// The settings panel is looked up again here rather than using the field from initView.
		mSettingBody = (LinearLayout) getActivity().findViewById(
				R.id.setting_body);
		mSettingBody.setVisibility(View.VISIBLE);
		setVisibilityMap(true);
		if (mBandOnly) {
			mConnectDevice.setVisibility(View.VISIBLE);
		} else {
			mConnectDevice.setVisibility(View.GONE);
		}
		if (mEarphoneOnly) {
			mNoGoal.setSelected(true);
			mDistance.setSelected(false);
			mTime.setSelected(false);
			mCalorices.setSelected(false);
			mInterval.setSelected(false);
			mGoal.setText(R.string.workout_not_set);
			WorkoutUtil.setGoalData(mContext, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0);
		}
	}

	/**
	 * Clears the shared map state in MapViewFragment and MainMenuActivity, including the last
	 * position, so the next workout draws a fresh route.
	 */
	private void initMap() {
		MainMenuActivity.sInsertMapData = null;
		MapViewFragment.sInsertMapData = null;
		MapViewFragment.sMap = null;
		MapViewFragment.sOldX = 0;
		MapViewFragment.sOldY = 0;
		MapViewFragment.setGpsSlide(true);
		MapViewFragment.setUpMapIfNeeded(getActivity());
	}

	/**
	 * Resets the workout to idle without saving: the timer stops, the data and map info are zeroed
	 * and the status is set to 0.
	 */
	private void workoutInit() {
		stopDisplay();
		mWorkoutTimer.stopTimerTask();
		mTotalTime.clearAnimation();
		initData();
		initSetText();
		setMapInfo(0, 0);
		setWorkoutState(0);
		mSettingTop.setVisibility(View.GONE);
		mWarmupBody.setVisibility(View.GONE);
		sStopBody.setVisibility(View.GONE);
		mSlideBody.setVisibility(View.VISIBLE);
		mGoalSettingBody.setVisibility(View.VISIBLE);
		if (mBandOnly) {
			mConnectDevice.setVisibility(View.VISIBLE);
		} else {
			mConnectDevice.setVisibility(View.GONE);
		}
	}

	/**
	 * reqType 8 is used only by the slide bar, with the connect state as resStatus (4, 5 or 6); it
	 * shows a connection-failed notice with a close button. Band and earphone disconnect requests
	 * show yes/no prompts that cannot be cancelled, except status 7, a plain notice.
	 */
	private void showErrorMsg(int reqType, int resStatus) {

		if (reqType == 8) {
			int contentId = 0;

			if (resStatus == 4) {
				contentId = R.string.workout_connect_band_fail_body;
			} else if (resStatus == 5) {
				contentId = R.string.workout_connect_hrm_earphone_fail_body;
			} else if (resStatus == 6) {
				contentId = R.string.workout_connect_band_or_earphone_fail_body;
			}

			if (mCustomDialog == null) {
				mCustomDialog = new CustomDialog(mContext);
				mCustomDialog.setTitle(R.string.workout_connect_fail_title);
				mCustomDialog.setContent(getString(contentId) + "\n"
						+ getString(R.string.workout_connect_retry));
				mCustomDialog.setCloseBtnDisplay();
				mCustomDialog.setCloseBtnListener(mWorkoutCloseclickListenr);

				mCustomDialog.show();
				mCustomDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								if (mCustomDialog != null) {
									mCustomDialog.dismiss();
									mCustomDialog = null;
								}
							}
						});
			}

		} else {
			if (reqType == ReqType.DEV_BAND_CONNECT) {

				if (resStatus == 4) {
					if (mCustomDialog == null) {

						mCustomDialog = new CustomDialog(mContext);
						mCustomDialog
								.setTitle(R.string.workout_connect_fail_title);
						mCustomDialog
								.setContent(R.string.workout_band_disconnect_confirm_stop);
						mCustomDialog.setNegativeButton(R.string.no);
						mCustomDialog.setPositiveButton(R.string.yes);
						mCustomDialog
								.setPositiveListener(mWorkoutBandStopOkclickListenr);
						mCustomDialog
								.setNegativeListener(mWorkoutBandStopCancelclickListenr);
						mCustomDialog.show();
						mCustomDialog.setCancelable(false);
					}
				} else {
					if (resStatus == 6) {
						if (mCustomDialog == null) {
							mCustomDialog = new CustomDialog(mContext);
							mCustomDialog
									.setTitle(R.string.workout_connect_fail_title);
							mCustomDialog
									.setContent(R.string.workout_band_hrm_earphone_disconnect_confirm_stop);
							mCustomDialog.setNegativeButton(R.string.no);
							mCustomDialog.setPositiveButton(R.string.yes);
							mCustomDialog
									.setPositiveListener(mWorkoutBandStopOkclickListenr);
							mCustomDialog
									.setNegativeListener(mWorkoutBandHrmEarphoneStopCancelclickListenr);
							mCustomDialog.show();
							mCustomDialog.setCancelable(false);
						}
					}
				}
			} else if (reqType == ReqType.DEV_MERCURY_CONNECT) {

				if (resStatus == 5) {
					if (mCustomDialog == null) {
						mCustomDialog = new CustomDialog(mContext);
						mCustomDialog
								.setTitle(R.string.workout_connect_fail_title);
						mCustomDialog
								.setContent(R.string.workout_hrm_earphone_disconnect_confirm_stop);
						mCustomDialog.setNegativeButton(R.string.no);
						mCustomDialog.setPositiveButton(R.string.yes);
						mCustomDialog
								.setPositiveListener(mWorkoutHrmEarphoneStopOkclickListenr);
						mCustomDialog
								.setNegativeListener(mWorkoutHrmEarphoneStopCancelclickListenr);
						mCustomDialog.show();
						mCustomDialog.setCancelable(false);
					}
				} else {
					if (resStatus == 7) {
						if (mCustomDialog == null) {
							mCustomDialog = new CustomDialog(mContext);
							mCustomDialog
									.setTitle(R.string.workout_connect_fail_title);
							mCustomDialog
									.setContent(R.string.workout_hrm_earphone_disconnect_alert);
							mCustomDialog.setCloseBtnDisplay();
							mCustomDialog
									.setCloseBtnListener(mWorkoutCloseclickListenr);
							mCustomDialog.show();

							mCustomDialog
									.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											if (mCustomDialog != null) {
												mCustomDialog.dismiss();
												mCustomDialog = null;
											}
										}
									});
						}
					}
				}
			}
		}
	}

	private void dismissErrorMsg() {
		// Every dismissal resets the pending stop popup code to 33, so isWorkoutStopPopup turns
		// false and timeHandler stops its reconnect countdown.
		mWorkoutStopPopup = 33;
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
			mCustomDialog = null;
		}
	}

	/**
	 * Beeps only when two voice settings (keys 10 and 8) are on, the earphone is connected and the
	 * sound pool was loaded.
	 */
	private void playBeep() {
		if (WorkoutUtil.getVoiceDB(mContext,
				10)
				&& MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)
				&& WorkoutUtil.getVoiceDB(mContext,
						8)) {
			if (mSoundPool != null) {
				mSoundPool.play(mBeepId, 1.0F, 1.0F, 1, 0, 1.0F);
			}
		}
	}

	/**
	 * Fades the time text between transparent and opaque every 500 ms without end; callers end it
	 * with clearAnimation on resume, stop or reset.
	 */
	private void blinkText() {
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(500);
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		mTotalTime.startAnimation(anim);
	}

	/**
	 * Reads all four connections from MinervaUtils and derives the combination flags; nothing
	 * changes when the host is not a MinervaActivity.
	 */
	private void setConnectState() {
		if (getActivity() instanceof MinervaActivity) {

			if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_BAND)) {
				mBandConnected = true;
			} else {
				mBandConnected = false;
			}

			if (MinervaUtils.isConnect(mContext,
					BleSdkUtils.DEV_DEVICE_MERCURY)) {
				mEarphoneConnected = true;
			} else {
				mEarphoneConnected = false;
			}

			if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_POLAR)) {
				mPolarConnected = true;
			} else {
				mPolarConnected = false;
			}
			
			if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
				mZephyrConnected = true;
			} else {
				mZephyrConnected = false;
			}
			
			if (mBandConnected && !mEarphoneConnected && !mPolarConnected && !mZephyrConnected) {
				mBandOnly = true;
			} else {
				mBandOnly = false;
			}

			if (!mBandConnected && mEarphoneConnected && !mPolarConnected && !mZephyrConnected) {
				mEarphoneOnly = true;
			} else {
				mEarphoneOnly = false;
			}

			if (mBandConnected && mEarphoneConnected) {
				mBandAndEarphone = true;
			} else {
				mBandAndEarphone = false;
			}

		}
	}

	/**
	 * Applies connection flags passed in by onDeviceConnectStatus instead of querying
	 * MinervaUtils. The Polar argument only takes part in the earphone-only and band-only tests.
	 */
	private void setOnDeviceConnectState(boolean band, boolean hrm,
			boolean polar) {
		if (band) {
			mBandConnected = true;
		} else {
			mBandConnected = false;
		}

		if (hrm) {
			mEarphoneConnected = true;
		} else {
			mEarphoneConnected = false;
		}

		if (band && hrm) {
			mBandAndEarphone = true;
		} else {
			mBandAndEarphone = false;
		}

		if (!band && hrm && !polar) {
			mEarphoneOnly = true;
		} else {
			mEarphoneOnly = false;
		}

		if (band && !hrm && !polar)	{
			mBandOnly = true;
		} else {
			mBandOnly = false;
		}
	}

	/**
	 * Persists a new status and keeps mWorkoutStatus equal to it. Nothing happens when the status
	 * is unchanged, so the broadcasts fire once per change: location updates are requested on
	 * entering 1 and removed on entering 2, which also stops the map's workout.
	 */
	private void setWorkoutState(int findId) {
		if (mWorkoutStatus != findId) {
			switch (findId) {
			case 2:
				mIsMainWorkoutStart = false;
				MapViewFragment.stopWorkout();
				mContext.sendBroadcast(new Intent(
						"android.intent.action.remove.location.updates"));
				break;

			case 1:
				mContext.sendBroadcast(new Intent(
						"android.intent.action.request.location.updates"));
				break;
			}

			WorkoutUtil.setWorkoutStatus(mContext, findId);
			mWorkoutStatus = findId;
		}
	}

	private void setWorkoutStartDevice(int findId) {
		if (mWorkoutStartDevice != findId) {
			WorkoutUtil.setWorkoutStartDevice(mContext, findId);
			mWorkoutStartDevice = findId;
		}
	}

	/**
	 * The map views are fetched on demand because this may run before initView or after the
	 * activity layout changed; without the GPS slide panel nothing is toggled.
	 */
	private void setVisibilityMap(boolean isView) {
		if (mGpsSlideBody == null) {
			mGpsSlideBody = (RelativeLayout) getActivity().findViewById(
					R.id.gps_slide_body);
		}
		if (mMapInfo == null) {
			mMapInfo = (LinearLayout) getActivity()
					.findViewById(R.id.map_info);
		}
		if (mLockButton == null) {
			mLockButton = (ImageView) getActivity().findViewById(
					R.id.map_lock);
		}
		if (mGpsSlideBody != null) {
			if (isView) {
				mGpsSlideBody.setVisibility(View.VISIBLE);
				mMapInfo.setVisibility(View.VISIBLE);
				mLockButton.setVisibility(View.VISIBLE);
			} else {
				mGpsSlideBody.setVisibility(View.GONE);
				mMapInfo.setVisibility(View.GONE);
				mLockButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Compares the previous device mix, still held in the fields, with the new band, hrm and polar
	 * values. setOnDeviceConnectState only overwrites the fields at the end, so every branch sees
	 * "before" and "after" together. Losing a device mid-workout pauses the workout (status 3) and
	 * asks whether to stop.
	 */
	@Override
	public void onDeviceConnectStatus(boolean band, boolean hrm, boolean polar) {
		// When a popup or stop was chosen, the goal panel is left alone at the end.
		boolean issetPopup = false;

		// Re-read from storage because workoutCommand and the branches below write the start
		// device through WorkoutUtil directly.
		mWorkoutStartDevice = WorkoutUtil.getWorkoutStartDevice(mContext);

		if (mBandOnly && !band) {
			issetPopup = true;
			if (WorkoutUtil.isWorkoutIng(mContext)) {
				dismissErrorMsg();
				mWorkoutStopPopup = 34;
				
				// switch to pause so the timer stops counting
				setWorkoutState(3);

				showErrorMsg(ReqType.DEV_BAND_CONNECT,
						4);
			}
		} else {
			// Band drops while the earphone stays: during a workout it is paused and the band stop
			// prompt is shown; otherwise the goal settings return because the earphone can now run
			// its own workout.
			if (mBandAndEarphone && !band && hrm) {
				issetPopup = true;
				if (WorkoutUtil.isWorkoutIng(mContext)) {
					dismissErrorMsg();
					mWorkoutStopPopup = 34;
					// switch to pause so the timer stops counting
					setWorkoutState(3);
					showErrorMsg(ReqType.DEV_BAND_CONNECT,
							4);
				} else {
					if (mBandAndEarphone && !band && hrm) {
						showGoalTopSetting();
					}
				}
			} else {
				// Both devices started the workout (code 5) and both are now gone: pause and show
				// the band-or-earphone prompt.
				if (mWorkoutStartDevice == 5
						&& !band && !hrm) {
					if (WorkoutUtil.isWorkoutIng(mContext)) {

						dismissErrorMsg();
						mWorkoutStopPopup = 36;
						// switch to pause so the timer stops counting
						setWorkoutState(3);
						showErrorMsg(ReqType.DEV_BAND_CONNECT,
								6);
					}
				} else {
					if (mEarphoneOnly && !hrm) {
						if (WorkoutUtil.isWorkoutIng(mContext)) {
							dismissErrorMsg();
							// 35 also starts the reconnect countdown that timeHandler runs on each
							// tick, which resets the workout once the limit is reached.
							mWorkoutStopPopup = 35;
							mWorkoutTimer.initReconnectTime();

							// switch to pause so the timer stops counting
							setWorkoutState(3);
							showErrorMsg(
									ReqType.DEV_MERCURY_CONNECT,
									5);
						}
					} else {
						// The earphone drops but the band stays: the workout goes on with the
						// band, a notice is shown, the start device becomes band only (1) and
						// in-ear checking stops.
						if (mBandAndEarphone && band && !hrm) {
							if (WorkoutUtil.isWorkoutIng(mContext)) {
								showErrorMsg(
										ReqType.DEV_MERCURY_CONNECT,
										7);
								WorkoutUtil
										.setWorkoutStartDevice(mContext,
												1);
								stopCheckInEar();
							}
						} else {
							if (mBandAndEarphone && !band && !hrm) {
								if (WorkoutUtil.isWorkoutIng(mContext)) {
									dismissErrorMsg();
									mWorkoutStopPopup = 36;
									// switch to pause so the timer stops
									// counting
									setWorkoutState(3);

									showErrorMsg(
											ReqType.DEV_BAND_CONNECT,
											6);
								}

							} else {
								// The earphone joins a band-only workout: in-ear checking starts,
								// heart-rate events are listened for, the earphone's HRM session
								// is started and the band is sent the current count time. The
								// start device becomes 5.
								if (mBandOnly && band && hrm) {
									// hrm connect
									if (WorkoutUtil.isWorkoutIng(mContext)) {
										startCheckInEar();
										if (mHrmEventListener == null) {
											mHrmEventListener = new DevHeartRateEventListener(
													mContext,
													WorkoutDataFragment.this);
											mHrmEventListener.startListener();

										}
										if (MinervaUtils.isConnect(mContext,
												BleSdkUtils.DEV_DEVICE_MERCURY)) {
											getMinervaService()
													.requestDevCommand(
															WorkoutDataFragment.this,
															ReqType.DEV_MERCURY_WORKOUT_HRM_START);

											RequestParcel parcel = new RequestParcel();
											Intent intent = new Intent();
											Bundle b = new Bundle();
											b.putInt("countTime", mWorkoutTimer
													.getCountTime());
											intent.putExtras(b);
											parcel.intent = intent;
											getMinervaService()
													.requestDevCommandParcel(
															WorkoutDataFragment.this,
															ReqType.DEV_BAND_COUNT_TIMER_START,
															parcel);

											WorkoutUtil
													.setWorkoutStartDevice(
															this.mContext,
															5);
										}
									}
								} else {
									// Band drops and the earphone remains: a workout started on
									// the earphone alone (code 2) is saved and stopped.
									if (!band && hrm) {
										if (WorkoutUtil.isWorkoutIng(mContext)
												&& mWorkoutStartDevice == 2) {

											issetPopup = true;
											dismissErrorMsg();

											workoutStop();

										}
									} else {
										// A band appears during an earphone-only workout that the
										// band did not just start itself: the earphone workout is
										// saved and stopped.
										if (mEarphoneOnly && band && hrm && !mIsBandWorkoutStart) {
											if (WorkoutUtil
													.isWorkoutIng(mContext)) {
												dismissErrorMsg();
												workoutStop();
											}
										} else {
											dismissErrorMsg();
										}
									}
								}
							}
						}
					}
				}
			}
		}

		mWorkoutGetData.setDevConStatus(band, hrm, polar);

		// With no popup pending, goal settings are hidden when a band is present or no earphone
		// is, and shown for the earphone alone.
		if (!issetPopup) {
			if (band || !hrm) {
				disableGoalTopSetting();
			} else {
				if (!band && hrm) {
					showGoalTopSetting();
				}
			}
		}

		// Without the earphone, the heart-rate fields are blanked during a workout so stale values
		// do not stay on screen.
		if (!hrm) {
			if (WorkoutUtil.isWorkoutIng(mContext)) {
				initSetBpmText();
			}
		}

		if (band) {
			WorkoutUtil.checkVoiceGuideAlarm(mContext);
		}
		setOnDeviceConnectState(band, hrm, polar);
	}

	@Override
	public void onRequestHandled(int appID, int reqID, CallbackParcel parcel) {

		// Cleared on every reply so that only the broadcast path sets it.
		mIsBandWorkoutStart = false;
		switch (ReqType.getReqType(parcel.reqType)) {
		case ReqType.DEV_BAND_WORKOUT_START:
			if (parcel.success && parcel.intent != null) {
				// The band returns its start time as "workoutTime", stored in slot 1 of the timer;
				// the max heart rate restarts from 0 for the new workout.
				String startTime = parcel.intent.getStringExtra("workoutTime");
				mWorkoutTimer.setWorkoutTime(1,
						startTime);
				// reset max heart rate
				mWorkoutGetData.setMaxBpm(0);
			}
			break;
		case ReqType.DEV_BAND_WORKOUT_STOP:
			if (parcel.success && parcel.intent != null) {
				String stopTime = parcel.intent.getStringExtra("workoutTime");
				String workoutId = parcel.intent.getStringExtra("workoutId");
				mWorkoutTimer.setWorkoutTime(2,
						stopTime);

				// Read back from the timer after storing, so the shown total is whatever the timer
				// holds in slot 2, parsed as whole seconds.
				stopTime = mWorkoutTimer
						.getWorkoutTime(2);

				if (mWorkoutStatus != 0) {

					setTotalTime(Integer.valueOf(stopTime));
				}
				// Without an id in the reply, the current workout id from WorkoutUtil is used; a
				// result is loaded and the detail id set only when some id is found.
				if (workoutId == null) {
					workoutId = WorkoutUtil.getWorkoutId(mContext);
				}

				if (workoutId != null) {
					if (mWorkoutStatus != 0) {
						WorkoutUtil.getStopData(mContext, workoutId);
						setAmData(mWorkoutGetData.getDistance(),
								mWorkoutGetData.getCal(),
								mWorkoutGetData.getSpeed(),
								mWorkoutGetData.getPace());
						setBpm(mWorkoutGetData.getAvgBpm(),
								mWorkoutGetData.getMaxBpm(),
								mWorkoutGetData.getBpmZone());
					}
					WorkoutUtil.setDetailWorkoutId(mContext, workoutId);
				}
			}

			break;
			
			case ReqType.DEV_BAND_WORKOUT_PAUSE:
			if (parcel.success && parcel.intent != null) {
				String pauseTime = parcel.intent.getStringExtra("workoutTime");

				mWorkoutTimer.setWorkoutTime(3,
						pauseTime);
				// The band reports a pause time as a count, so it becomes the timer count and the
				// shown time directly.
				mWorkoutTimer.setCountTime(Integer.valueOf(pauseTime));
				setTotalTime(Integer.valueOf(pauseTime));
			}
			break;
			
			case ReqType.DEV_BAND_WORKOUT_RESUME:
			if (parcel.success && parcel.intent != null) {
				String curTime = Util.getGMT0Date();
				String resumeTime = parcel.intent.getStringExtra("workoutTime");

				long curTimeSec = Util.getLongSecforTimeString(curTime);
				long resumeTimeSec = Util.getLongSecforTimeString(resumeTime);

				// On resume the elapsed count is the current GMT time minus the reported resume
				// time, both converted by getLongSecforTimeString. For example, 100 minus 40 gives
				// a count of 60.
				int time = (int) (curTimeSec - resumeTimeSec);
				mWorkoutTimer.setWorkoutTime(4,
						resumeTime);
				mWorkoutTimer.setCountTime(time);
				setTotalTime(time);
			}
			break;
			
			case ReqType.DEV_BAND_WORKOUT_GET_STATE:
			if (parcel.success && parcel.intent != null) {

				// Restores a workout already running on the band. The band's state is adopted only
				// if isBandWorkoutGetStateIng accepts it. Running states restart the clock from
				// the band's start time; paused sets the pause time as the count and blinks it.
				int workoutState = parcel.intent.getIntExtra("workoutState", -1);
				String workoutTime = parcel.intent.getStringExtra("workoutTime");
				if (WorkoutUtil.isBandWorkoutGetStateIng(workoutState)) {
					setWorkoutState(workoutState);
					if (mWorkoutStatus == 1
							|| mWorkoutStatus == 4) {

						sWorkoutState = true;
						mSlideBar.setProgress(50);
						mProgress = 50;
						mWorkoutTimer.setWorkoutTime(1, workoutTime);
						mSlideBarRightText.setText(mContext.getString(R.string.workout_pause));
						
						calcTotalTime();

					} else if (mWorkoutStatus == 3) {

						sWorkoutState = true;
						sPause = true;
						mSlideBar.setProgress(50);
						mProgress = 50;
						mSlideBarRightText.setText(mContext.getString(R.string.workout_restart));
						mWorkoutTimer.setWorkoutTime(3, workoutTime);
						mWorkoutTimer.setCountTime(Integer.valueOf(workoutTime));
						setTotalTime(Integer.valueOf(workoutTime));
						blinkText();
						calcTotalTime();
					}
				}
			}
			break;
			
            case ReqType.DEV_MERCURY_WORKOUT_STOP:
            case ReqType.DEV_MERCURY_WORKOUT_GOAL_STOP:
			if (parcel.success && parcel.intent != null) {
				// The earphone reply uses the key "workoutid" with a lower-case id, unlike the
				// band's "workoutId". The result time comes from the stored duration, not from the
				// timer.
				String workoutId = parcel.intent.getStringExtra("workoutid");

				if (workoutId == null) {
					workoutId = WorkoutUtil.getWorkoutId(mContext);
				}

				if (workoutId != null) {
					if (mWorkoutStatus != 0) {

						WorkoutUtil.getStopData(mContext, workoutId);
						int duration = WorkoutUtil.getDuration(mContext, workoutId);
						setTotalTime(duration);
						setAmData(mWorkoutGetData.getDistance(), mWorkoutGetData.getCal(),
								mWorkoutGetData.getSpeed(), mWorkoutGetData.getPace());
						setBpm(mWorkoutGetData.getAvgBpm(), mWorkoutGetData.getMaxBpm(),
								mWorkoutGetData.getBpmZone());
					}
					WorkoutUtil.setDetailWorkoutId(mContext, workoutId);

				}
			}
			break;
		}
	}

	@Override
	public void onReceiveDevEventData(Intent intent) {

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// The start flag is set before the dispatch below, so any onDeviceConnectStatus call
			// made during this broadcast sees whether it came from a band start.
			if (intent.getAction().equals("android.intent.action.BAND_WORKOUT_START")) {
				mIsBandWorkoutStart = true;
			} else {
				mIsBandWorkoutStart = false;
			}
			LLog.i(TAG, "onReceiveDevEventData-> intent : " + intent.getAction());

			if (intent.getAction().equals("android.intent.action.BAND_WORKOUT_START")) {

				// If the band starts while an earphone-only workout runs with no stop popup open,
				// a toast tells the user the band is now in use.
				if (mEarphoneOnly) {
					if (!isWorkoutStopPopup()
							&& WorkoutUtil.isWorkoutIng(mContext)) {
						ToastDialog toastDialog = new ToastDialog(getActivity());
						toastDialog.setMessage(getString(R.string.workout_connected_for_working));
						toastDialog.show();
					}
				}

				if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
					getMinervaService().requestDevCommand(WorkoutDataFragment.this, ReqType.DEV_MERCURY_WORKOUT_HRM_START);
				} else {
					if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
						getMinervaService().requestDevCommand(WorkoutDataFragment.this, ReqType.DEV_ZEPHYR_HRM_START);
					}
				}

				String startTime = bundle.getString("workoutTime");

				int reportStatusType = bundle.getInt("reportStatusType");
				mWorkoutTimer.setWorkoutTime(1,
						startTime);
				// reset max heart rate
				mWorkoutGetData.setMaxBpm(0);
				sWorkoutState = true;

				mCountdownBody.setVisibility(View.GONE);

				// A start report of type 0 with no local workout begins a new count from 1 after a
				// 500 ms delay. Type 1 adds one to the existing count. Other types just restart
				// the clock from where it is.
				if (reportStatusType == 0
						&& mWorkoutStatus == 0) {
					mWorkoutTimer.initCountTime();
					mWorkoutTimer.increaseCountTime();
					mHandler.sendEmptyMessageDelayed(
							WorkoutHandler.WORKOUT_TIME, 500);
				} else if (reportStatusType == 1) {
					mWorkoutTimer.increaseCountTime();
					mHandler.sendEmptyMessage(WorkoutHandler.WORKOUT_TIME);
				} else {
					mHandler.sendEmptyMessage(WorkoutHandler.WORKOUT_TIME);
				}

				setWorkoutState(1);
				mWorkoutGetData.setWorkoutState(1);

				mSlideBar.setProgress(50);
				mProgress = 50;

				mSlideBarRightText.setText(getString(R.string.workout_pause));
				if (MapViewFragment.sMap != null) {
					MapViewFragment.setUpMap();
				}

			} else if (intent.getAction().equals(
					"android.intent.action.BAND_WORKOUT_STOP")) {

				if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
					getMinervaService().requestDevCommand(WorkoutDataFragment.this, ReqType.DEV_MERCURY_WORKOUT_HRM_STOP);
				} else {
					if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
						getMinervaService().requestDevCommand(WorkoutDataFragment.this, ReqType.DEV_ZEPHYR_HRM_STOP);
					}
				}

				// A band stop broadcast saves the result: both heart-rate sessions are stopped,
				// the band's stop time and saved data are shown, and the screen moves to the
				// stopped layout with the map unlocked.
				String stopTime = bundle.getString("workoutTime");
				String workoutId = bundle.getString("workoutId");

				mWorkoutTimer.setWorkoutTime(2, stopTime);
				setTotalTime(Integer.valueOf(mWorkoutTimer.getWorkoutTime(2)));

				ToastDialog toastDialog = new ToastDialog(getActivity());
				toastDialog.setMessage(getString(R.string.workout_save));
				toastDialog.show();

				mTotalTime.clearAnimation();

				if (workoutId == null) {
					workoutId = WorkoutUtil.getWorkoutId(mContext);
				}

				if (workoutId != null) {
					WorkoutUtil.getStopData(mContext, workoutId);
					setAmData(mWorkoutGetData.getDistance(),
							mWorkoutGetData.getCal(),
							mWorkoutGetData.getSpeed(),
							mWorkoutGetData.getPace());
					setBpm(mWorkoutGetData.getAvgBpm(),
							mWorkoutGetData.getMaxBpm(),
							mWorkoutGetData.getBpmZone());

					WorkoutUtil.setDetailWorkoutId(mContext, workoutId);
				}

				mWorkoutGetData
						.setWorkoutState(2);

				stopDisplay();
				mWorkoutTimer.stopTimerTask();

				sStopDisplay = true;
				setWorkoutState(2);
				setStopVisibility();
				setMapLock(false);
			} else if (intent.getAction().equals(
					"android.intent.action.BAND_WORKOUT_PAUSE")) {
				if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
					getMinervaService().requestDevCommand(WorkoutDataFragment.this, ReqType.DEV_MERCURY_WORKOUT_HRM_PAUSE);
				}
				// A band pause sets the count from the reported time, blinks the clock and
				// schedules WORKOUT_COUNT, which resets the slide bar and its label.
				String pauseTime = bundle.getString("workoutTime");
				mWorkoutTimer
						.setWorkoutTime(3, pauseTime);
				mWorkoutTimer.setCountTime(Integer.valueOf(pauseTime));

				setWorkoutState(3);
				mWorkoutGetData
						.setWorkoutState(3);

				if (!sStopDisplay) {
					setTotalTime(Integer.valueOf(pauseTime));
					blinkText();
				}
				sPause = true;
				mHandler.sendEmptyMessageDelayed(WorkoutHandler.WORKOUT_COUNT,
						100);

			} else if (intent.getAction().equals(
					"android.intent.action.BAND_WORKOUT_RESUME")) {
				if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
					getMinervaService().requestDevCommand(WorkoutDataFragment.this, ReqType.DEV_MERCURY_WORKOUT_HRM_RESUME);
				}
				// Resume uses the same time difference as the request reply above, and stops the
				// blinking that the pause started.
				String curTime = Util.getGMT0Date();

				String resumeTime = bundle.getString("workoutTime");

				long curTimeSec = Util.getLongSecforTimeString(curTime);
				long resumeTimeSec = Util.getLongSecforTimeString(resumeTime);


				int time = (int) (curTimeSec - resumeTimeSec);
				mWorkoutTimer
						.setWorkoutTime(4, resumeTime);
				mWorkoutTimer.setCountTime(time);
				if (!sStopDisplay) {
					setTotalTime(time);
				}

				setWorkoutState(4);
				mWorkoutGetData
						.setWorkoutState(4);

				mTotalTime.clearAnimation();
				sPause = false;

				mHandler.sendEmptyMessageDelayed(WorkoutHandler.WORKOUT_COUNT,
						100);

			} else {
				if (intent.getAction().equals(
						"android.intent.action.ACTION_COM_HEART_RATE")) {
					// Heart-rate broadcast. The Polar path keeps its own maximum by comparing each
					// average, while other devices send "maxbpm" directly. The zone is derived
					// from the average.
					int avgbpm = intent.getIntExtra("avgbpm", 0);
					mWorkoutGetData.setAvgBpm(avgbpm);

					if (MinervaUtils.isConnect(mContext,
							BleSdkUtils.DEV_DEVICE_MERCURY)) {
						// Zone time comes from this broadcast only when the earphone is paired
						// with another device; earphone-only workouts take it from the
						// workout-data broadcast.
						if(!mEarphoneOnly) {
							mWorkoutGetData.setZoneTime(intent.getIntExtra("zone_count", 0));
						}
					}

					if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_POLAR)) {
						if (avgbpm > mWorkoutGetData.getMaxBpm()) {
							mWorkoutGetData.setMaxBpm(avgbpm);
						}
					} else {
						int maxbpm = intent.getIntExtra("maxbpm", 0);
						mWorkoutGetData.setMaxBpm(maxbpm);
					}

					mWorkoutGetData
							.setBpmZone(WorkoutUtil.getHRZone(mContext, avgbpm));
					if (MinervaUtils.isConnect(mContext,
							BleSdkUtils.DEV_DEVICE_MERCURY)) {
						isInEar = intent.getExtras().getBoolean("inEar");
						Log.e("InEar" ,"ACTION_COM_HEART_RATE isInEar : "+ isInEar);
						// In-ear reports are counted only while the ear-out popup is closed, so
						// the next check after closing starts from a fresh window.
						if(mEarphoneOutPopup == null) {
							mTotalInEarEvent++;
							if (isInEar == false) {
								mTotalInEarFalse++;
							}
						}
					}

				} else {

					// Workout-data broadcast: distance, calories, speed and pace are always
					// stored, but drawn only while not on the result screen. Heart-rate values
					// come from the broadcast itself only for earphone-only workouts; otherwise
					// the last values from the heart-rate broadcast are reused.
					if (intent.getAction().equals(
							"android.intent.action.ACTION_COM_WORKOUT_DATA")) {
						LLog.i(TAG, "onReceive");

						int avgBpm = 0;
						int maxBpm = 0;
						int bpmZone = 0;
						double distance;
						double speed;
						double pace;
						int zoneTimeCount = 0;

						double cal = intent.getDoubleExtra("cal", 0);
						distance = intent.getDoubleExtra("dist", 0);
						speed = intent.getDoubleExtra("speed", 0);
						pace = intent.getDoubleExtra("pace", 0);

						mWorkoutGetData.setCal(cal);
						mWorkoutGetData.setDistance(distance);
						mWorkoutGetData.setSpeed(speed);
						mWorkoutGetData.setPace(pace);

						if (!sStopDisplay) {
							setAmData(distance, cal, speed, pace);
						}

						if (MinervaUtils.isConnect(mContext,
								BleSdkUtils.DEV_DEVICE_MERCURY)
								|| MinervaUtils.isConnect(mContext,
										BleSdkUtils.DEV_DEVICE_POLAR)
								|| MinervaUtils.isConnect(mContext,
										BleSdkUtils.DEV_DEVICE_ZEPHYR)) {

							if (mEarphoneOnly) {
								avgBpm = intent.getIntExtra("avgbpm", 0);
								maxBpm = intent.getIntExtra("maxbpm", 0);

								mWorkoutGetData.setAvgBpm(avgBpm);
								mWorkoutGetData.setMaxBpm(maxBpm);

								bpmZone = WorkoutUtil.getHRZone(mContext,
										avgBpm);
								mWorkoutGetData.setBpmZone(bpmZone);

								zoneTimeCount = intent
										.getIntExtra("zone_count", 0);
								mWorkoutGetData.setZoneTime(zoneTimeCount);

							} else {
								intent.getIntExtra("avgbpm", 0);
								avgBpm = mWorkoutGetData.getAvgBpm();
								maxBpm = mWorkoutGetData.getMaxBpm();
								bpmZone = mWorkoutGetData.getBpmZone();
								if(!MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
									zoneTimeCount = intent
											.getIntExtra("zone_count", 0);
									mWorkoutGetData.setZoneTime(zoneTimeCount);
								}
							}
							mWorkoutGetData.doSyncHRTab();

							if (!sStopDisplay) {
								setBpm(avgBpm, maxBpm, bpmZone);
							}

						}
						if(!sStopDisplay) {
							setMapInfo(distance, speed);
						}
						
						// In-ear reports from this broadcast are counted only without a band,
						// since with a band the heart-rate broadcast already counts them.
						if (MinervaUtils.isConnect(mContext,
								BleSdkUtils.DEV_DEVICE_MERCURY) && !MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_BAND)) {
							isInEar = intent.getExtras().getBoolean("inEar");
							Log.e("InEar" ,"ACTION_COM_WORKOUT_DATA isInEar : "+ isInEar);
							if(mEarphoneOutPopup == null) {
								mTotalInEarEvent ++ ;
								if(isInEar == false) {
									mTotalInEarFalse ++ ;
								}
							}
						}
					} else if (intent.getAction().equals(
							"android.intent.action.BAND_AUTO_SYNC_COMPLETE")) {
						if (WorkoutUtil.getWorkoutStatus(mContext) == 3) {
							workoutCommand(CMD_STOP);
							mWorkoutTimer.stopTimerTask();
							stopDisplay();
							initDisplay();
							initMap();
							if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
								mHeartrateMaxZone.setVisibility(View.GONE);
								mHeartrateZone.setVisibility(View.VISIBLE);
								mHeartrateResultZone.setVisibility(View.GONE);
							} else if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_POLAR) || MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
								mHeartrateMaxZone.setVisibility(View.INVISIBLE);
							}
							
							if (mEarphoneOnly) {
								mSettingTop.setVisibility(View.VISIBLE);
								mGoalSettingBody.setVisibility(View.VISIBLE);

							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Re-arms the once-per-workout battery warning and the battery tick counter, moves the slide
	 * bar to the end and starts the 3-2-1 countdown.
	 */
	private void startWorkout() {
		needLowBatteryPopup = true;
		batteryCheckCount = 0;
		mSlideBar.setProgress(100);
		mProgress = 100;
		mGoalSettingBody.setVisibility(View.GONE);
		mCountdownBody.setVisibility(View.VISIBLE);
		mTotalTime.setText("00:00:00");
		mHandler.sendEmptyMessage(WorkoutHandler.WORKOUT_COUNT_SET);
	}

	/**
	 * Releasing the slide bar decides the action from mProgress. When idle, a release at 50 or
	 * more starts the workout. While active, below 33 stops, 33 to 65 snaps back to the middle and
	 * 66 or more toggles pause/resume. For example, a release at 45 snaps to 50 and one at 80
	 * pauses.
	 */
	class SlideBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mProgress = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!sWorkoutState) {
				if (mProgress < 50) {
					mSlideBar.setProgress(0);
					mProgress = 0;
				} else {
					int connectState = Util.getConnectState(mContext);
					// Connect state 4 or more blocks the start and shows the connection-failed
					// notice with that state.
					if(connectState >= 4) {
						showErrorMsg(8, connectState);
						mSlideBar.setProgress(0);
						mProgress = 0;
					} else {
						// When checkBattery returns false, the start proceeds without waiting for
						// a reply. Otherwise callbackBattery starts or blocks it.
						if(!DevDriverMercury.checkBattery(getMinervaActivity(), callbackBattery)) {
							startWorkout();
						}
					}
				}
			} else {
				if (mProgress < 33) {
					ToastDialog toastDialog = new ToastDialog(getActivity());
					toastDialog.setMessage(getString(R.string.workout_save));
					toastDialog.show();
					workoutStop();
				} else {
					if (mProgress >= 33 && mProgress < 66) {
						mSlideBar.setProgress(50);
						mProgress = 50;
					} else {
						mSlideBar.setProgress(100);
						if (sPause) {
							// Resuming with a band greys out and disables the slide bar for one
							// second, until WORKOUT_BAND_CONNECTED restores it, so a second drag
							// cannot reach the band while it is resuming.
							if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_BAND)) {
								mSlideBody.setBackgroundResource(R.drawable.bg_slide_d);
								mSlideBar.setThumb(Util.writeOnDrawable(mContext, R.drawable.btn_slide_02_d, getString(R.string.workout_restarting)));
								mSlideBarLeftText.setTextColor(getResources().getColor(R.color.color_626262));
								mSlideBarRightText.setTextColor(getResources().getColor(R.color.color_626262));
								mSlideBody.setEnabled(false);
								mSlideBar.setEnabled(false);
								mHandler.sendEmptyMessageDelayed(WorkoutHandler.WORKOUT_BAND_CONNECTED, 1000);
							}
							mTotalTime.clearAnimation();
							workoutCommand(CMD_RESUME);
						} else {
							blinkText();
							workoutCommand(CMD_PAUSE);
						}
						// Flipped after the command so workoutCommand and blinkText act on the
						// state before the toggle; WORKOUT_COUNT 100 ms later sets the label from
						// the new value.
						sPause = !sPause;
						mHandler.sendEmptyMessageDelayed(WorkoutHandler.WORKOUT_COUNT, 100);
					}
				}
			}
		}
	}

	/**
	 * Each countdown step beeps and posts the next one a second later: 3, then 2, then 1. At 1 the
	 * count time is reset and CMD_START is sent, one second later when a band is connected.
	 * WORKOUT_COUNT then shows the live panel and WORKOUT_TIME starts the timer.
	 */
	class WorkoutHandler extends Handler {

		protected static final int WORKOUT_COUNT = 0x14;
		protected static final int WORKOUT_TIME_TICK = 0x15;
		protected static final int WORKOUT_TIME = 0x16;
		protected static final int WORKOUT_COUNT_MINUS_1 = 0x17;
		protected static final int WORKOUT_COUNT_MINUS_2 = 0x18;
		protected static final int WORKOUT_COUNT_SET = 0x19;
		protected static final int WORKOUT_BAND_CONNECTED = 0x1A;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WORKOUT_COUNT_SET:
				mCountdownNumber.setText("3");
				playBeep();
				mHandler.sendEmptyMessageDelayed(WORKOUT_COUNT_MINUS_2, 1000);
				break;
			case WORKOUT_COUNT_MINUS_2:
				mCountdownNumber.setText("2");
				playBeep();
				mHandler.sendEmptyMessageDelayed(WORKOUT_COUNT_MINUS_1, 1000);
				break;
			case WORKOUT_COUNT_MINUS_1:
				mCountdownNumber.setText("1");
				playBeep();
				mWorkoutTimer.initCountTime();
				mHandler.sendEmptyMessageDelayed(WORKOUT_COUNT, 1000);

				if (mBandConnected) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							workoutCommand(CMD_START);
						}
					}, 1000);
				} else {
					workoutCommand(CMD_START);
				}

				break;
			// Shown after a countdown and after each pause or resume; it resets the countdown text
			// to 3 for the next start and sets the label from sPause.
			case WORKOUT_COUNT:
				sWorkoutState = true;
				mCountdownBody.setVisibility(View.GONE);
				if(mEarphoneOnly) {
					if(WorkoutUtil.getGoalType(mContext) > 0) {
						mWarmupBody.setVisibility(View.VISIBLE);
					}
				}
				mCountdownNumber.setText("3");
				mHandler.sendEmptyMessage(WORKOUT_TIME);
				mSlideBar.setProgress(50);
				mProgress = 50;
				if (sPause) {
					mSlideBarRightText
							.setText(mContext.getString(R.string.workout_restart));
				} else {
					mSlideBarRightText
							.setText(mContext.getString(R.string.workout_pause));
				}
				if (MapViewFragment.sMap != null) {
					MapViewFragment.setUpMap();
				}
				break;
			case WORKOUT_TIME:
				// The timer is only started while a workout is active and not paused; it also
				// marks the view as initialised.
				if (sWorkoutState && !sPause) {
					sInit = true;
					mWorkoutTimer.startTimerTask();
					mWorkoutTimer.setHandler(timeHandler);
				}
				break;
			case WORKOUT_BAND_CONNECTED:
				mSlideBody.setBackgroundResource(R.drawable.bg_slide);
				mSlideBar.setThumb(mContext.getResources().getDrawable(R.drawable.btn_slide_02_n));
				mSlideBarLeftText.setTextColor(mContext.getResources().getColor(R.color.color_ffc6d6));
				mSlideBarRightText.setTextColor(mContext.getResources().getColor(R.color.color_ffc6d6));
				mSlideBody.setEnabled(true);
				mSlideBar.setEnabled(true);
				break;
			// Removes any further tick messages; stopDisplay also removes them when a workout
			// stops.
			case WORKOUT_TIME_TICK:
				mHandler.removeMessages(WORKOUT_TIME_TICK);
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * When the GPS tab is disabled, the workout body is replaced by a new WorkoutBodyFragment.
	 * commitAllowingStateLoss lets the replace go through even after the activity has saved its
	 * state.
	 */
	private void moveToGpsTab() {
		if (!WorkoutUtil.getWorkoutGpsTabEnabled(mContext)) {
			WorkoutBodyFragment workoutBodyFragment = (WorkoutBodyFragment) getFragmentManager()
					.findFragmentById(R.id.workout_body);
			if (workoutBodyFragment != null) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				WorkoutBodyFragment workoutBodyFragment1 = new WorkoutBodyFragment();
				fragmentTransaction.replace(R.id.workout_body, workoutBodyFragment1)
						.commitAllowingStateLoss();
			}
		}
	}
	
	private void showGoalTopSetting() {
		mSettingTop.setVisibility(View.VISIBLE);
		mGoalSettingBody.setVisibility(View.VISIBLE);
	}
	
	private void disableGoalTopSetting() {
		mSettingTop.setVisibility(View.GONE);
		mGoalSettingBody.setVisibility(View.GONE);
	}
	
	/**
	 * The order matters: the request and stop state go out first, then stopDisplay snapshots the
	 * data into Workout, then the timer stops and the result layout appears.
	 */
	private void workoutStop() {
		setMapLock(false);
		mTotalTime.clearAnimation();
		workoutCommand(CMD_STOP);
		stopDisplay();
		mWorkoutTimer.stopTimerTask();
		setStopVisibility();
	}
	
	/**
	 * Like workoutStop but sends the goal-stop request and leaves the map lock alone.
	 */
	private void workoutGoalStop() {
		mTotalTime.clearAnimation();
		workoutCommand(CMD_GOAL_STOP);
		stopDisplay();
		mWorkoutTimer.stopTimerTask();
		setStopVisibility();
	}

	private boolean isWorkoutStopPopup() {
		return (mWorkoutStopPopup == 34
				|| mWorkoutStopPopup == 35 || mWorkoutStopPopup == 36) ? true
				: false;
	}
	
	/**
	 * When the GPS tab is enabled, the lock is applied if the map is locked or a lock is pending.
	 * Because && binds tighter than ||, the test reads sLock || (mIsLock && b). Locking turns off
	 * map gestures and shows the lock panel; unlocking turns them on again and passes the map view
	 * to the scroll container. When the tab is disabled, a locked map records the request in
	 * mIsLock for later.
	 */
	private void setMapLock(boolean b) {
		if (WorkoutUtil.getWorkoutGpsTabEnabled(mContext)) {
			if (MapViewFragment.sLock || mIsLock && b) {
				if (mIsLock && b) {
					MapViewFragment.sLock = b;
					mIsLock = false;
				}

				ScrollViewWithMap mScroll = (ScrollViewWithMap) getActivity().findViewById(R.id.scroll);
				if (mLockButton == null) {
					mLockButton = (ImageView) getActivity().findViewById(R.id.map_lock);
				}
				SeekBar mLockBody = (SeekBar) getActivity().findViewById(R.id.map_lock_body);

				if (b) {
					if (MapViewFragment.sMap != null) {
						UiSettings setting = MapViewFragment.sMap.getUiSettings();
						setting.setScrollGesturesEnabled(false);
						setting.setZoomGesturesEnabled(false);
					}
					mScroll.setMapView(mScroll, null);
					mLockButton.setBackgroundResource(R.drawable.icon_lock);
					mLockBody.setVisibility(View.VISIBLE);
				} else {
					if (MapViewFragment.sMap != null) {
						UiSettings setting = MapViewFragment.sMap.getUiSettings();
						setting.setScrollGesturesEnabled(true);
						setting.setZoomGesturesEnabled(true);
					}
					MapFragment mMap = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map);
					View mView = mMap.getView();
					mScroll.setMapView(mScroll, mView);
					mLockButton.setBackgroundResource(R.drawable.icon_unlock);
					mLockBody.setVisibility(View.GONE);
				}

			}
		} else {
			if (MapViewFragment.sLock) {
				MapViewFragment.sLock = b;
				mIsLock = true;
			}
		}
	}
}
