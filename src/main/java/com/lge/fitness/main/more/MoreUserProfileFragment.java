/*
 * Runs the user profile panel of the More screen: the login ID, birthday with age and gender, unit
 * choice, height, weight, BMI and BMR, the daily calorie goal, and the logout and withdraw
 * actions. Values come from the first PersonalInfo provider row and sit in paired metric and
 * imperial fields, with four change flags choosing which side is the source on each reload. Dialog
 * dismiss callbacks reload the affected values, store a Weight row through BMIRefresh, and send
 * DEV_BAND_SET_PROFILE to the band. The body sits in a ViewStub, and initView must bind its views
 * before any load method writes to them.
 */
package com.lge.fitness.main.more;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.DialogLoading;
import com.lge.fitness.dialog.DialogOk;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.login.DummyActivity;
import com.lge.fitness.login.LoginUtil;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.main.MoreFragment;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaFragment;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.FitnessConnection;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class MoreUserProfileFragment extends MinervaFragment {

    private static final String TAG = MoreUserProfileFragment.class.getSimpleName();
    private Context mContext;
    private MoreFragment mParent;

    //Interface
    private LinearLayout mProfileBody = null;
    private LinearLayout mGoalBody = null;
    private View root = null;
    private Button btnUserProfileTitle;
    private Drawable stats = null;
    /**
     * Gender code from the provider. 1 selects the reg_age_men label and a false mBooleanGender;
     * any other value selects reg_age_woman and true.
     */
    private int mProfileGender = 1;
    private int mProfileAge = 0;
    /**
     * Gender flag passed to Util.getBMR. Only loadBirthdayData sets it, so it must run before any
     * BMR is computed.
     */
    private boolean mBooleanGender = false;
    private Calendar mBirthDate;
    private Button mLogoutBtn, mChangePassword, mChangeBirthday;
    private TextView emailID = null;
    private TextView textviewBirthday;
    private RadioButton radioBtnUnitMeter = null;
    private RadioButton radioBtnUnitPound = null;
    private RadioGroup mRadioGroupUnit = null;
    /**
     * Unit code: 1 shows centimetres and kilograms, any other value feet, inches and pounds. Every
     * height, weight or unit reload overwrites it from the provider's unit column.
     */
    private int mProfileUnit = 1;
    /**
     * Provider height as text. It is parsed back to a float when the metric height flag is set,
     * and it is "170" when the query returns no cursor.
     */
    private String mProfileHeight;
    private String mProfileWeight = null;
    private TextView textviewProfileHeight = null;
    private TextView textviewProfileWeight = null;
    private TextView textviewProfileHeightUnit = null;
    private TextView textviewProfileWeightUnit = null;
    private TextView textviewProfileHeightFit = null;
    private TextView textviewProfileHeightInch = null;
    private TextView textviewProfileHeightFitUnit = null;
    private TextView textviewProfileHeightInchUnit = null;
    /**
     * Pound weight, paired with the kilogram value in mUserMeterWeightFloat. Which of the two is
     * derived from the other depends on the weight change flags.
     */
    private float mUserPoundWeightFloat = 0.0f;
    private float mUserMeterHeightFloat;
    //value
    private int mUserPoundHeightFeetInt;
    /**
     * Height split into whole feet and leftover inches. It is derived from the metric height or
     * set directly by the height dialog.
     */
    private float mUserPoundHeightInchFloat;
    /**
     * On each reload these four flags choose the source. A metric flag rereads the provider value
     * and derives the imperial one. A pound flag derives the metric value from the imperial
     * fields. The unit radio clears all four, so a unit switch only redisplays the numbers already
     * held.
     */
    private boolean mIsMeterHeightChange = true;
    private boolean mIsPoundHeightChange = false;
    private boolean mIsMeterWeightChange = true;
    private boolean mIsPoundWeightChange = false;
    private float mUserMeterWeightFloat;
    private double temp = 0;
    /**
     * Feet plus inches, expressed in feet. It is the intermediate step between the two height
     * forms.
     */
    private float mUserPoundHeightTotalFeet;
    private String mProfileBMI;
    private TextView textviewProfileBMI = null;
    private LinearLayout mBmiResultLL = null;
    private ImageView mProfileBMIPoint;
    private String mProfileBMR;
    private float mFloatBMI = 0;
    private int mIntBMR = 0;
    private TextView textviewProfileBMR = null;
    private TextView textviewProfileDailyGoal = null;
    private TextView textviewDailyGoalWalkingDayTime = null;
    private TextView textviewDailyGoalWalkingWeekTime = null;
    private int mWalkingDayTime;
    private double mWalkingWeekKg;
    private int mProfileUserDailyCal = 0;
    private float mProfileUserDailyWeight = 0;
    private String mMemberID = null;
    private ToastDialog mToastDialog;
    /**
     * Formats the date stored in each Weight row that BMIRefresh inserts.
     */
    private SimpleDateFormat sdf = Util.getServerDateTimeFormatter(false);
    private DialogMoreDailyAim mDialogMoreDailyAim = null;
    private Button mWithdraw;
    // double click
    private static final long DOUBLE_PRESS_INTERVAL = 250; // 0.25second
    /**
     * Time of the last warningPopup call that showed a dialog. Double presses do not update it.
     */
    private long mLastPressTime;
    private boolean mHasDoubleClicked = false;
    /*
     * onClickWithdraw
     */
    private View.OnClickListener mWithdrawListener = new View.OnClickListener() {

        // Opens the withdrawal dialog, which cannot be dismissed by touching outside. While a
        // workout is running, only the workout popup appears.
        @Override
        public void onClick(View v) {
            if (isWorkoutIng()) {
                Util.bandWorkingInfoPopup(mContext);
            } else {
                DialogMoreWithdraw startDialog = new DialogMoreWithdraw(mContext);
                startDialog.setCanceledOnTouchOutside(false);
                startDialog.show();
            }
        }

    };
    /*
     * onClickLogout
     */
    private View.OnClickListener mLogoutListener = new View.OnClickListener() {

        // Chooses between two logout paths using debug flags. The server path runs when
        // DEV_CES_CONECT_SERVER is off and DEV_CONECT_SERVER is on; otherwise the local path runs.
        @Override
        public void onClick(View v) {
            if (isWorkoutIng()) {
                Util.bandWorkingInfoPopup(mContext);
            } else {
                if (!FsDebug.DEV_CES_CONECT_SERVER.isEnabled() && FsDebug.DEV_CONECT_SERVER.isEnabled()) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The loading dialog cannot be cancelled and stays up until one of the
                            // logout listeners below dismisses it.
                            mDialogLoading = new DialogLoading(getActivity());
                            mDialogLoading.setCancelable(false);
                            mDialogLoading.show();
                            // The server result goes to mFitnessLogoutListener, which either
                            // finishes the logout or goes on to the EPM logout.
                            FitnessConnection.getInstance().logout(getActivity(), null, mFitnessLogoutListener);

                        }
                    });
                } else {
                    // The local path only clears the boolean preferences keyed 41 and 42 and
                    // restarts through DummyActivity with extra_go 2002. Unlike the server path,
                    // it calls neither clearLoginSession nor unRegisterSyncObserver.
                    UserSharedPref.setBoolean(getActivity(), 41, false);
                    UserSharedPref.setBoolean(getActivity(), 42, false);

                    Intent intent = new Intent(getActivity(), DummyActivity.class);
                    intent.putExtra("extra_go", 2002);
                    startActivity(intent);
                    ((MainMenuActivity) getActivity()).mServiceKill = true;
                    getActivity().finish();
                }
            }
        }

    };

    private DialogLoading mDialogLoading;
    /**
     * Handles the fitness server logout result. A JSON body with an "error" key ends the logout
     * right here. A body without that key, a null body, or an error result all go on to the EPM
     * logout.
     */
    private ResponseListener mFitnessLogoutListener = new ResponseListener() {
        @Override
        public void onResultOK(ResultData data) {

            JSONObject json = data.getJsonObj();
            if (json != null && json.has("error")) {
                if (mDialogLoading != null) {
                    mDialogLoading.dismiss();
                }
                // This finishing sequence matches the one in mEPMLogoutListener's success branch:
                // dismiss the loader, clear the session, unregister the sync observer, reset the
                // two preferences and hand over to DummyActivity.
                LoginUtil mLoginUtil = new LoginUtil(mContext);
                mLoginUtil.clearLoginSession();

                ((MainMenuActivity) getActivity()).unRegisterSyncObserver();
                UserSharedPref.setBoolean(getActivity(), 41, false);
                UserSharedPref.setBoolean(getActivity(), 42, false);

                Intent intent = new Intent(getActivity(), DummyActivity.class);
                intent.putExtra("extra_go", 2002);
                startActivity(intent);
                ((MainMenuActivity) getActivity()).mServiceKill = true;
                getActivity().finish();
            } else {
                logoutFromEMP();
            }
        }

        @Override
        public void onResultError(ResultData data) {
            logoutFromEMP();
        }

        // Sends the EPM LOGOUT command from a newly started thread. It uses the session string
        // stored under preference key 45 and a 5000 ms socket timeout, and reports the outcome to
        // mEPMLogoutListener.
        public void logoutFromEMP() {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    EPMConnector conn = EPMConnector.getInstance(getActivity());
                    conn.setLoginSession(UserSharedPref.getStringValue(getActivity(), 45));

                    Command cmd = new Command(EPMServerCommand.LOGOUT, null, mEPMLogoutListener);
                    conn.setSocketTimeout(5000); // 5sec
                    conn.request(cmd);
                    super.run();
                }
            };
            thread.start();
        }
    };

    /**
     * Both EPM outcomes end the logout the same way: dismiss the loader, clear the login session
     * and the preferences keyed 41 and 42, start DummyActivity and finish. Only the success branch
     * also calls unRegisterSyncObserver.
     */
    private ResponseListener mEPMLogoutListener = new ResponseListener() {
        @Override
        public void onResultOK(ResultData data) {
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
            }
            LoginUtil mLoginUtil = new LoginUtil(mContext);
            mLoginUtil.clearLoginSession();

            ((MainMenuActivity) getActivity()).unRegisterSyncObserver();
            UserSharedPref.setBoolean(getActivity(), 41, false);
            UserSharedPref.setBoolean(getActivity(), 42, false);

            Intent intent = new Intent(getActivity(), DummyActivity.class);
            intent.putExtra("extra_go", 2002);
            startActivity(intent);
            ((MainMenuActivity) getActivity()).mServiceKill = true;
            getActivity().finish();
        }

        @Override
        public void onResultError(ResultData data) {
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
            }
            LoginUtil mLoginUtil = new LoginUtil(mContext);
            mLoginUtil.clearLoginSession();
            UserSharedPref.setBoolean(getActivity(), 41, false);
            UserSharedPref.setBoolean(getActivity(), 42, false);

            Intent intent = new Intent(getActivity(), DummyActivity.class);
            intent.putExtra("extra_go", 2002);
            startActivity(intent);
            ((MainMenuActivity) getActivity()).mServiceKill = true;
            getActivity().finish();
        }
    };

    /*
     * onClickChangePassword
     */
    private View.OnClickListener mChangePasswordListener = new View.OnClickListener() {

        // The workout check comes first, then the login-type check, then the dialog.
        @Override
        public void onClick(View v) {

            if (isWorkoutIng()) {

                Util.bandWorkingInfoPopup(mContext);

            } else if (UserSharedPref.getBoolean(mContext, 42)) {
                // When the boolean preference keyed 42 is set, the change is refused with an OK
                // dialog showing the change_password_facebooklogin_error text, and the change
                // dialog never opens.
                DialogOk dialog = new DialogOk(mContext);
                dialog.show();
                dialog.setMessage(R.string.change_password_facebooklogin_error);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOkButton();
            } else {
                showAddDialogChangePassword();
            }
        }

    };

    /*
     * onClickChangeBirthday
     */

    private View.OnClickListener mChangeBirthdayListener = new View.OnClickListener() {

        // The birthday dialog opens only when MinervaUtils.isSetable allows it; otherwise the
        // activity's band disconnect dialog appears.
        @Override
        public void onClick(View v) {
            if (isWorkoutIng()) {

                Util.bandWorkingInfoPopup(mContext);

            } else {

                if (MinervaUtils.isSetable(getActivity())) {
                    showAddDialogChangeBirthday();
                } else {
                    ((MinervaActivity) getActivity()).showBandDisconnectDialog();
                }
            }
        }

    };
    /**
     * Reacts to each unit radio change. It reverts the choice during a workout, warns and reverts
     * when the band cannot take settings, and otherwise saves the unit, redisplays every value,
     * refreshes the BMI panel and sends the profile to the band.
     */
    private RadioGroup.OnCheckedChangeListener mRadioChangeListener
            = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // All four flags are cleared first. The loads below then neither reread the provider
            // numbers nor reconvert, and only change which unit is shown.
            mIsMeterHeightChange = false;
            mIsPoundHeightChange = false;
            mIsMeterWeightChange = false;
            mIsPoundWeightChange = false;

            if (checkedId == R.id.unit_meter) {

                if (isWorkoutIng()) {

                    if (!Util.workingPopupShown()) {  //means that warning isn't being shown.

                        Util.bandWorkingInfoPopup(mContext);
                        // Restoring the checks can fire this listener again for the other button.
                        // The workingPopupShown check keeps that call from opening a second popup.
                        radioBtnUnitMeter.setChecked(false);
                        radioBtnUnitPound.setChecked(true);
                    }

                } else {
                    if (MinervaUtils.isSetable(getActivity())) {
                        // The unit is saved before the loads. Each load rereads the unit column
                        // into mProfileUnit, and loadDailyGoalData reads it through
                        // Util.getProfileUnit, so they pick up the new choice.
                        saveUnitSetting(1);
                        loadDailyGoalData();
                        loadHeightData();
                        loadWeightData();
                        unitChangeDisplay(1);
                        // Passes the current imperial height and weight to the BMI fragment at
                        // R.id.bmi and redraws it with refreshUI(0, 0).
                        MoreBMIFragment moreBMIFragment = (MoreBMIFragment) getFragmentManager().findFragmentById(R.id.bmi);
                        moreBMIFragment.setUserHeightPoundFloat(mUserPoundHeightFeetInt, mUserPoundHeightInchFloat);
                        moreBMIFragment.setUserWeightPoundFloat(mUserPoundWeightFloat);
                        moreBMIFragment.refreshUI(0, 0);
                        // The "sent to band" toast appears only when requestDevCommand returns 0
                        // or more.
                        int ret = getMinervaService().requestDevCommand(MoreUserProfileFragment.this, ReqType.DEV_BAND_SET_PROFILE);
                        if (ret > -1) {
                            showToastMessage();
                        }
                    } else {
                        // warningPopup(false) moves the check back to the pound button, because
                        // the metric choice was refused.
                        warningPopup(false);
                    }
                }
            } else if (checkedId == R.id.unit_pound) {

                if (isWorkoutIng()) {

                    if (!Util.workingPopupShown()) {  //means that warning isn't being shown.

                        Util.bandWorkingInfoPopup(mContext);
                        radioBtnUnitMeter.setChecked(true);
                        radioBtnUnitPound.setChecked(false);
                    }
                } else {
                    if (MinervaUtils.isSetable(getActivity())) {
                        saveUnitSetting(2);
                        loadDailyGoalData();
                        loadHeightData();
                        loadWeightData();
                        unitChangeDisplay(2);
                        MoreBMIFragment moreBMIFragment = (MoreBMIFragment) getFragmentManager().findFragmentById(R.id.bmi);
                        // Only the switch to pounds calls setInitBmi(true) before the BMI panel is
                        // refreshed.
                        moreBMIFragment.setInitBmi(true);
                        moreBMIFragment.setUserHeightPoundFloat(mUserPoundHeightFeetInt, mUserPoundHeightInchFloat);
                        moreBMIFragment.setUserWeightPoundFloat(mUserPoundWeightFloat);
                        moreBMIFragment.refreshUI(0, 0);
                        int ret = getMinervaService().requestDevCommand(MoreUserProfileFragment.this, ReqType.DEV_BAND_SET_PROFILE);
                        if (ret > -1) {
                            showToastMessage();
                        }
                    } else {
                        // warningPopup(true) moves the check back to the metric button.
                        warningPopup(true);
                    }
                }
            }
        }

    };

    /*
     * onClickProfileHeight
     */
    private View.OnClickListener mProfileHeightListener = new View.OnClickListener() {

        // Shared by the centimetre field and the feet field. The inch field has its own listener,
        // which opens the same dialog.
        @Override
        public void onClick(View view) {
            if (isWorkoutIng()) {

                Util.bandWorkingInfoPopup(mContext);

            } else if (!MinervaUtils.isSetable(getActivity())) {
                ((MinervaActivity) getActivity()).showBandDisconnectDialog();
            } else {
                showDialogChangeHeight();
            }
        }

    };
    /*
     * onClickProfileHeightInch
     */
    private View.OnClickListener mProfileHeightInchListener = new View.OnClickListener() {

        // Same checks as the height listener; on success it opens the height dialog through
        // showDialogChangeHeightInch.
        @Override
        public void onClick(View view) {
            if (isWorkoutIng()) {

                Util.bandWorkingInfoPopup(mContext);

            } else if (!MinervaUtils.isSetable(getActivity())) {
                ((MinervaActivity) getActivity()).showBandDisconnectDialog();
            } else {
                showDialogChangeHeightInch();
            }
        }

    };
    private View.OnClickListener mProfileWeightListener = new View.OnClickListener() {

        // Opens the weight dialog only when no workout is running and the band can take settings.
        @Override
        public void onClick(View view) {
            if (isWorkoutIng()) {
                Util.bandWorkingInfoPopup(mContext);

            } else if (!MinervaUtils.isSetable(getActivity())) {
                ((MinervaActivity) getActivity()).showBandDisconnectDialog();
            } else {
                showDialogChangeWeight();
            }
        }

    };
    private View.OnClickListener mProfileDailyGoalListener = new View.OnClickListener() {

        // Opens the daily goal dialog under the same workout and band checks as the height and
        // weight fields.
        @Override
        public void onClick(View view) {
            if (isWorkoutIng()) {
                Util.bandWorkingInfoPopup(mContext);
            } else if (!MinervaUtils.isSetable(getActivity())) {
                ((MinervaActivity) getActivity()).showBandDisconnectDialog();
            } else {
                showDialogDailyAim();
            }
        }

    };

    private View.OnClickListener mTitleClickListener = new View.OnClickListener() {

        // Toggles the profile body open or closed. The body is inflated on the first call if it
        // does not exist yet.
        @Override
        public void onClick(View view) {

            int visibility = View.VISIBLE;

            // The profile body sits in a ViewStub and is inflated on the first title click, unless
            // initMenuOpen inflated it. mProfileBody stays null until then, which is why
            // initMenuOpen and refreshBodyInfo check it.
            if (mProfileBody == null) {
                // Inflates from the parent fragment's view, while initMenuOpen inflates from this
                // fragment's own view.
                View importView = ((ViewStub) getParentFragment().getView().findViewById(R.id.stub_profile_body)).inflate();

                initView(importView);
                initListener();
            }

            // Height and weight are reloaded on every toggle, so opening the panel shows the
            // current provider values.
            loadHeightData();
            loadWeightData();

            // If the body is currently visible, this click closes it; any other state opens it.
            if (mProfileBody.getVisibility() == View.VISIBLE) {

                visibility = View.GONE;

                // The open or closed state is saved under preference key 27. initMenuOpen restores
                // it in mode 3.
                UserSharedPref.setInt(mContext, 27, View.GONE);

                stats = mContext.getResources().getDrawable(R.drawable.more_toggle_down);
                stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight());
                btnUserProfileTitle.setCompoundDrawables(null, null, stats, null);

            } else {
                UserSharedPref.setInt(mContext, 27, View.VISIBLE);

				stats = mContext.getResources().getDrawable(R.drawable.more_toggle_up);
				stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight());
	            btnUserProfileTitle.setCompoundDrawables(null, null, stats, null);
	        }

			// openMoreSetting applies the new visibility to R.id.profile_body. When opening, the
			// scroll to R.id.user_profile is posted 100 ms later.
			mParent.openMoreSetting(mParent.getView(), R.id.profile_body, visibility);
			if (visibility == View.VISIBLE) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mParent.setScrollTop(mParent.getView(), R.id.user_profile);
					}
				}, 100);
			}
		}
	};
	/* callback listener */

	private final DialogBase.OnDialogBaseDismissListener mResultChangeBirthOnDisMissListener = new DialogBase.OnDialogBaseDismissListener() {

		// Only the OK dismiss acts. Rereading the birthday row also recomputes age and gender, and
		// then the profile is sent to the band if it is connected.
		@Override
		public void onDismiss(Dialog di) {
		}

		@Override
		public void onDismissOk(Dialog di, Object param1) {
			loadBirthdayData();
			if (((MinervaActivity) getActivity()).isBandConnect()) {
				int ret = getMinervaService().requestDevCommand(
						MoreUserProfileFragment.this,
						ReqType.DEV_BAND_SET_PROFILE);
				if (ret > -1) {
					showToastMessage();
				}
			}
		}

		@Override
		public void onDismissCancel(Dialog di) {
		}
	};

	private final DialogBase.OnDialogBaseDismissListener mResultChangeHeightOnDisMissListener = new DialogBase.OnDialogBaseDismissListener() {
		@Override
		public void onDismiss(Dialog di) {
		}

		@Override
		public void onDismissOk(Dialog di, Object param1) {
			// param1 holds feet and inches as Integer objects, read only in imperial mode. In
			// metric mode, the metric flag makes loadHeightData take the new height from the
			// provider.
			Object[] poundHeight = (Object[]) param1;

			if (mProfileUnit == 1) {
				mIsMeterHeightChange = true;
				mIsPoundHeightChange = false;
			} else {
				mIsMeterHeightChange = false;
				mIsPoundHeightChange = true;
				mUserPoundHeightFeetInt = (Integer) poundHeight[0];
				mUserPoundHeightInchFloat = (Integer) poundHeight[1];
			}
			// loadHeightData must come before BMIRefresh. BMIRefresh writes the recomputed metric
			// height into the new Weight row and the BMI panel.
			loadHeightData();
			BMIRefresh();
			if (((MinervaActivity) getActivity()).isBandConnect()) {
				int ret = getMinervaService().requestDevCommand(
						MoreUserProfileFragment.this,
						ReqType.DEV_BAND_SET_PROFILE);
				if (ret > -1) {
					showToastMessage();
				}
			}
		}

		@Override
		public void onDismissCancel(Dialog di) {
		}
	};

	/**
	 * Same handling as mResultChangeHeightOnDisMissListener; it is attached to dialogs opened from
	 * the inch field.
	 */
	private final DialogBase.OnDialogBaseDismissListener mResultChangeHeightInchOnDisMissListener = new DialogBase.OnDialogBaseDismissListener() {
		@Override
		public void onDismiss(Dialog di) {
		}

		@Override
		public void onDismissOk(Dialog di, Object param1) {
			Object[] poundHeight = (Object[]) param1;
			if (mProfileUnit == 1) {
				mIsMeterHeightChange = true;
				mIsPoundHeightChange = false;
			} else {
				mIsMeterHeightChange = false;
				mIsPoundHeightChange = true;
				mUserPoundHeightFeetInt = (Integer) poundHeight[0];
				mUserPoundHeightInchFloat = (Integer) poundHeight[1];
			}
			loadHeightData();
			BMIRefresh();

			if (((MinervaActivity) getActivity()).isBandConnect()) {
				int ret = getMinervaService().requestDevCommand(
						MoreUserProfileFragment.this,
						ReqType.DEV_BAND_SET_PROFILE);
				if (ret > -1) {
					showToastMessage();
				}
			}
		}

		@Override
		public void onDismissCancel(Dialog di) {
		}
	};

	private final DialogBase.OnDialogBaseDismissListener mResultChangeWeightOnDisMissListener = new DialogBase.OnDialogBaseDismissListener() {
		@Override
		public void onDismiss(Dialog di) {
		}

		@Override
		public void onDismissOk(Dialog di, Object param1) {
			// param1 is parsed as an integer, so a weight is a whole number in the current unit.
			// Text that is not an integer throws NumberFormatException.
			int weight = Integer.valueOf(param1.toString());
			if (mProfileUnit == 1) {
				mIsMeterWeightChange = true;
				mIsPoundWeightChange = false;
				// In metric mode the metric flag makes loadWeightData overwrite this value with
				// the provider weight.
				mUserMeterWeightFloat = weight;
			} else {
				mIsMeterWeightChange = false;
				mIsPoundWeightChange = true;
				mUserPoundWeightFloat = weight;
			}
			// Weight is reloaded before BMIRefresh so the new metric weight is stored. The daily
			// goal texts are rebuilt because they use the stored weight.
			loadWeightData();
			loadDailyGoalData();
			BMIRefresh();
			if (((MinervaActivity) getActivity()).isBandConnect()) {
				int ret = getMinervaService().requestDevCommand(
						MoreUserProfileFragment.this,
						ReqType.DEV_BAND_SET_PROFILE);
				if (ret > -1) {
					showToastMessage();
				}
			}
		}

		@Override
		public void onDismissCancel(Dialog di) {
		}
	};

	private final DialogBase.OnDialogBaseDismissListener mResultDailyAimOnDisMissListener = new DialogBase.OnDialogBaseDismissListener() {
		@Override
		public void onDismiss(Dialog di) {
			// Clearing the reference lets showDialogDailyAim open a new dialog. Until then,
			// further clicks do nothing.
			mDialogMoreDailyAim = null;
		}

		@Override
		public void onDismissOk(Dialog di, Object param1) {
			loadDailyGoalData();

			// Unlike the other dismiss listeners, this one sends the profile without checking
			// isBandConnect.
			int ret = getMinervaService().requestDevCommand(
					MoreUserProfileFragment.this,
					ReqType.DEV_BAND_SET_PROFILE);
			if (ret > -1) {
				showToastMessage();
			}
		}

		@Override
		public void onDismissCancel(Dialog di) {
		}
	};

	public static MoreUserProfileFragment newInstance() {
	    MoreUserProfileFragment fragment = new MoreUserProfileFragment();
	    return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The host activity serves as the context for every provider query, preference call and
        // resource lookup below.
        mContext = getActivity();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LLog.d(TAG, "onCreateView !!!");

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.more_user_profile, null);
		// Reset because a new layout was just inflated. Its stub is inflated later by initMenuOpen
		// or by the first title click.
		mProfileBody = null;
		mParent = (MoreFragment) getParentFragment();
		btnUserProfileTitle = (Button) view.findViewById(R.id.btn_user_profile);
		btnUserProfileTitle.setOnClickListener(mTitleClickListener);

		// Runs after mParent is set, because mode 1 posts a scroll through mParent.
		initMenuOpen(view);
		mToastDialog = new ToastDialog(getActivity());
		return view;
	}

	private void showToastMessage() {
		mToastDialog.setMessage(getString(R.string.more_sendmsg_toBand));
		mToastDialog.show();
	}

	/**
	 * Modes 1 and 3 inflate the body from the stub in this fragment's own view. Mode 1 opens the
	 * body, scrolls to it and resets the mode to 0, so it opens this way only once. Mode 3 restores
	 * the state saved by the title click. Any other mode keeps the body closed.
	 */
	private void initMenuOpen(View view) {
		// Util.getMoreDefault decides whether the body is inflated now. Modes other than 1 and 3
		// leave it null until the title is clicked.
		if (mProfileBody == null && (Util.getMoreDefault(mContext) == 1 || Util.getMoreDefault(mContext) == 3)) {
			initView(((ViewStub) view.findViewById(R.id.stub_profile_body)).inflate());
			initListener();
		}
		if (mProfileBody != null) {
			if (Util.getMoreDefault(mContext) == 1) {
				mProfileBody.setVisibility(View.VISIBLE);
				// The scroll waits 100 ms, and the mode is reset to 0 inside the same runnable. So
				// the reset happens only after the scroll is posted and run.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mParent.setScrollTop(mParent.getView(),
								R.id.user_profile);
						Util.setMoreDefault(mContext, 0);
					}
				}, 100);
			} else if (Util.getMoreDefault(mContext) == 3) {
				// Reads the state saved by mTitleClickListener. Any value other than View.VISIBLE
				// closes the body.
				int profileOpenClose = UserSharedPref.getInt(mContext, 27);
				if (profileOpenClose == View.VISIBLE) {
					mProfileBody.setVisibility(View.VISIBLE);
				} else {
					mProfileBody.setVisibility(View.GONE);
				}

			} else {
				mProfileBody.setVisibility(View.GONE);
			}
		}
	}

	private void initView(View view) {
		// Binds the body views and then fills them. This must run before initListener, so the
		// setChecked calls in loadUnitData do not reach mRadioChangeListener.
		mProfileBody = (LinearLayout) view.findViewById(R.id.profile_body);
		mLogoutBtn = (Button) view.findViewById(R.id.logout);
		emailID = (TextView) view.findViewById(R.id.email_id);
		mChangePassword = (Button) view.findViewById(R.id.password_change);
		mChangeBirthday = (Button) view.findViewById(R.id.birthday_change);
		textviewBirthday = (TextView) view.findViewById(R.id.birthday_value);
		radioBtnUnitMeter = (RadioButton) view.findViewById(R.id.unit_meter);
		radioBtnUnitPound = (RadioButton) view.findViewById(R.id.unit_pound);
		mRadioGroupUnit = (RadioGroup) view.findViewById(R.id.group_radio_unit);

		textviewProfileHeight = (TextView) view
				.findViewById(R.id.profile_height);
		textviewProfileWeight = (TextView) view
				.findViewById(R.id.profile_weight);
		textviewProfileHeightUnit = (TextView) view
				.findViewById(R.id.profile_height_unit);
		textviewProfileWeightUnit = (TextView) view
				.findViewById(R.id.profile_weight_unit);
		textviewProfileHeightFit = (TextView) view
				.findViewById(R.id.profile_height_fit);
		textviewProfileHeightInch = (TextView) view
				.findViewById(R.id.profile_height_inch);
		textviewProfileHeightFitUnit = (TextView) view
				.findViewById(R.id.profile_height_fit_unit);
		textviewProfileHeightInchUnit = (TextView) view
				.findViewById(R.id.profile_height_inch_unit);
		textviewProfileBMI = (TextView) view.findViewById(R.id.profile_bmi);
		textviewProfileBMR = (TextView) view.findViewById(R.id.profile_bmr);
		mBmiResultLL = (LinearLayout) view.findViewById(R.id.bmi_result_ll);
		mGoalBody = (LinearLayout) view.findViewById(R.id.goal_layout);
		textviewProfileDailyGoal = (TextView) view
				.findViewById(R.id.profile_daily_goal);
		textviewDailyGoalWalkingDayTime = (TextView) view
				.findViewById(R.id.profile_daily_goal_help_1_data);
		textviewDailyGoalWalkingWeekTime = (TextView) view
				.findViewById(R.id.profile_daily_goal_help_2_data);
		mWithdraw = (Button) view.findViewById(R.id.id_withdraw);

		if (getActivity() instanceof MinervaActivity) {
			// The goal section is hidden only when a Mercury device is registered and no band is.
			// Any other combination shows it, and it is left unchanged when the host is not a
			// MinervaActivity.
			if (MinervaUtils.haveRegisterDev(getActivity(), BleSdkUtils.DEV_DEVICE_BAND)
					|| !MinervaUtils.haveRegisterDev(getActivity(), BleSdkUtils.DEV_DEVICE_MERCURY)) {
				mGoalBody.setVisibility(View.VISIBLE);
			} else {
				mGoalBody.setVisibility(View.GONE);
			}
		}
		// Birthday loads first. It sets mProfileAge, mBooleanGender and mMemberID, which the later
		// loads and saveUnitSetting rely on.
		loadBirthdayData();
		loadUnitData();
		loadHeightData();
		loadWeightData();
		loadDailyGoalData();
		// Recomputes BMI and BMR straight from the provider's metric height and weight strings. It
		// replaces both metric floats, then lays out the height fields for the stored unit and
		// places the BMI marker.
		if (!"0".equals(mProfileHeight) || !"0".equals(mProfileWeight)
				|| mProfileAge != 0) {
			mUserMeterHeightFloat = Float.parseFloat(mProfileHeight);
			mUserMeterWeightFloat = Float.parseFloat(mProfileWeight);
			mFloatBMI = Util.getBMI(mUserMeterWeightFloat, mUserMeterHeightFloat);
			mProfileBMI = Float.toString(mFloatBMI);
			mIntBMR = Util.getBMR(mBooleanGender, mUserMeterWeightFloat,
					mUserMeterHeightFloat, mProfileAge);
			mProfileBMR = Integer.toString(mIntBMR);
			textviewProfileBMI.setText(mProfileBMI);
			textviewProfileBMR.setText(mProfileBMR);

			if (mProfileUnit == 1) {
				unitChangeDisplay(1);

			} else {
				unitChangeDisplay(2);
			}
			showBMIPoint();
		}
	}

	/**
	 * Rereads height, weight and the daily goal for callers outside this class. It does nothing
	 * while the body has not been inflated.
	 */
	public void refreshBodyInfo() {
		if (mProfileBody != null) {
			loadHeightData();
			loadWeightData();
			loadDailyGoalData();
		}
	}

	/**
	 * The centimetre and feet fields share one listener; each other view gets its own.
	 */
	private void initListener() {
		mLogoutBtn.setOnClickListener(mLogoutListener);
		mChangePassword.setOnClickListener(mChangePasswordListener);
		mChangeBirthday.setOnClickListener(mChangeBirthdayListener);
		mRadioGroupUnit.setOnCheckedChangeListener(mRadioChangeListener);
		textviewProfileHeight.setOnClickListener(mProfileHeightListener);
		textviewProfileHeightFit.setOnClickListener(mProfileHeightListener);
		textviewProfileHeightInch.setOnClickListener(mProfileHeightInchListener);
		textviewProfileWeight.setOnClickListener(mProfileWeightListener);
		textviewProfileDailyGoal.setOnClickListener(mProfileDailyGoalListener);
		mWithdraw.setOnClickListener(mWithdrawListener);
	}

	/**
	 * Each public setter marks its own side as the source for the next reload. The opposite flag
	 * keeps its value, so if both are set, the metric branch in the load runs last and wins.
	 */
	public void setUserMeterHeightFloat(float height) {
		mIsMeterHeightChange = true;
		mUserMeterHeightFloat = height;
	}

	public void setUserPoundHeightFloat(float ftHeight, float inchHeight) {
		mIsPoundHeightChange = true;
		mUserPoundHeightFeetInt = (int) ftHeight;
		mUserPoundHeightInchFloat = inchHeight;
	}

	public void setUserMeterWeightFloat(float weight) {
		mIsMeterWeightChange = true;
		mUserMeterWeightFloat = weight;
	}

	public void setUserPoundWeightFloat(float weight) {
		mIsPoundWeightChange = true;
		mUserPoundWeightFloat = weight;
	}

	/**
	 * The password dialog gets no dismiss listener, so nothing on this panel reloads afterwards.
	 */
	private void showAddDialogChangePassword() {
		final DialogMoreChangePassword startDialog = new DialogMoreChangePassword(
				this.getActivity());
		startDialog.setCanceledOnTouchOutside(false);
		startDialog.show();
		startDialog.setLater(false);

	}

	private void showAddDialogChangeBirthday() {
		final DialogMoreChangeBirthday startDialog = new DialogMoreChangeBirthday(
				this.getActivity());
		startDialog.setCanceledOnTouchOutside(false);
		startDialog
				.setDialogBaseOnDismissListener(mResultChangeBirthOnDisMissListener);
		startDialog.show();
	}

	private void showDialogChangeHeight() {
		final DialogMoreChangeHeight startDialog = new DialogMoreChangeHeight(
				this.getActivity());
		// The height dialog opens with the current feet and inch values.
		startDialog.setUserHeightPoundFloat(mUserPoundHeightFeetInt,
				mUserPoundHeightInchFloat);
		startDialog.setCanceledOnTouchOutside(false);
		startDialog
				.setDialogBaseOnDismissListener(mResultChangeHeightOnDisMissListener);
		startDialog.show();
	}

	private void showDialogChangeHeightInch() {
		// Differs from showDialogChangeHeight only in the dismiss listener it attaches.
		final DialogMoreChangeHeight startDialog = new DialogMoreChangeHeight(
				this.getActivity());
		startDialog.setUserHeightPoundFloat(mUserPoundHeightFeetInt,
				mUserPoundHeightInchFloat);

		startDialog.setCanceledOnTouchOutside(false);
		startDialog
				.setDialogBaseOnDismissListener(mResultChangeHeightInchOnDisMissListener);
		startDialog.show();
	}

	private void showDialogChangeWeight() {
		final DialogMoreChangeWeight startDialog = new DialogMoreChangeWeight(
				this.getActivity());
		// The weight dialog opens with the current pound weight.
		startDialog.setUserWeightPoundFloat(mUserPoundWeightFloat);
		startDialog.setCanceledOnTouchOutside(false);
		startDialog
				.setDialogBaseOnDismissListener(mResultChangeWeightOnDisMissListener);
		startDialog.show();
	}

	private void showDialogDailyAim() {
		// Shows at most one daily goal dialog at a time. The listener's onDismiss clears the
		// reference.
		if (mDialogMoreDailyAim == null) {
			mDialogMoreDailyAim = new DialogMoreDailyAim(getActivity());
			mDialogMoreDailyAim.setCanceledOnTouchOutside(false);
			mDialogMoreDailyAim
					.setDialogBaseOnDismissListener(mResultDailyAimOnDisMissListener);
			mDialogMoreDailyAim.show();
		}
	}

	private void loadBirthdayData() {
		String birthDate = null;

		// Reads birthdate, member_Id and gender from the first PersonalInfo row. When there is no
		// cursor or no row, the earlier member ID and gender stay in place.
		Cursor c = mContext.getContentResolver().query(
				FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				birthDate = c.getString(c.getColumnIndex("birthdate"));
				mMemberID = c.getString(c.getColumnIndex("member_Id"));
				mProfileGender = c.getInt(c.getColumnIndex("gender"));
				emailID.setText(mMemberID);
			}
			c.close();
		}
		LLog.d(TAG, "initView mProfileGender = " + mProfileGender);
		LLog.d(TAG, "initView mBirthDate = " + birthDate);

		// Make Birthday Date
		mBirthDate = Util
				.getServerStringToCalendar(birthDate + "000000");
		// mBirthDate is the stored birthdate with six zeros appended, parsed by the server
		// date-time parser.
		int year = mBirthDate.get(Calendar.YEAR);
		int month = mBirthDate.get(Calendar.MONTH) + 1; // January is 0.
														// Increase from 0 to 1.
		int day = mBirthDate.get(Calendar.DAY_OF_MONTH);
		// Make Age
		Calendar now = Calendar.getInstance();
		// Age is the year difference, minus one when this year's birthday has not yet come. That
		// is the case when the birth month is later than the current month, or the same month with
		// a later day.
		mProfileAge = now.get(Calendar.YEAR) - year;
		if (mBirthDate.get(Calendar.MONTH) > now.get(Calendar.MONTH)
				|| (mBirthDate.get(Calendar.MONTH) == now.get(Calendar.MONTH) && mBirthDate
						.get(Calendar.DATE) > now.get(Calendar.DATE)))
			mProfileAge--;

		// Make Gender
		String strGender;
		if (mProfileGender == 1) {
			strGender = mContext.getString(R.string.reg_age_men);
			mBooleanGender = false;
		} else {
			strGender = mContext.getString(R.string.reg_age_woman);
			mBooleanGender = true;
		}

		// Make Birth Format
		Locale systemLocale = getResources().getConfiguration().locale;
		// For Korean, the date is built as year, zero-padded month and zero-padded day, each
		// followed by a period; month 3 and day 7 become "03" and "07". Other languages use "MMM
		// d, yyyy" in the system locale.
		if (systemLocale.getLanguage().equals("ko")) {

			birthDate = year + ". " + String.format("%02d", month) + ". "
					+ String.format("%02d", day) + ".";
		} else {
			final SimpleDateFormat sdfDate = new SimpleDateFormat("MMM d, yyyy",
					systemLocale);
			birthDate = sdfDate.format(mBirthDate.getTime());
		}

		// Make Others
		birthDate = birthDate + " (" + Integer.toString(mProfileAge)
				+ mContext.getString(R.string.more_profile_birthday_age) + ", "
				+ strGender + ")";
		// The final text is the date followed, in parentheses, by the age with the
		// more_profile_birthday_age suffix and the gender label.
		textviewBirthday.setText(birthDate);
	}

	private void loadUnitData() {
		// Reads the unit column, checks the matching radio button and lays out the height and
		// weight fields. Any value other than 1 counts as imperial.
		Cursor c = mContext.getContentResolver().query(
				FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {

				mProfileUnit = c.getInt(c.getColumnIndex("unit"));
			}
			c.close();
		}
		LLog.d(TAG, "LoadUnitData mProfileUnit = " + mProfileUnit);

		if (mProfileUnit == 1) {
			radioBtnUnitMeter.setChecked(true);
			radioBtnUnitPound.setChecked(false);
			unitChangeDisplay(1);
			showBMIPoint();
		} else {
			radioBtnUnitMeter.setChecked(false);
			radioBtnUnitPound.setChecked(true);
			unitChangeDisplay(2);
			showBMIPoint();
		}
	}

	private void saveUnitSetting(int saveUnit) {
		// Updates the row whose member_Id equals mMemberID, setting the unit and a sync value of
		// 1. mMemberID must already have been set by loadBirthdayData.
		ContentValues vals = new ContentValues();
		vals.put("unit", saveUnit);
		vals.put("sync", 1); 
		mContext.getContentResolver().update(
				FitnessDb.PersonalInfo.CONTENT_URI, vals, "member_Id=?",
				new String[] { mMemberID });
		LLog.d(TAG, "SaveUnitSetting mProfileUnit = " + saveUnit);
	}

	public void loadHeightData() {

		// Reads height and unit from the first PersonalInfo row. With no cursor, "170" and unit 1
		// are used. With an empty cursor, the earlier values stay.
		Cursor c = mContext.getContentResolver().query(
				FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				float height = c.getFloat(c.getColumnIndex("height"));
				mProfileUnit = c.getInt(c.getColumnIndex("unit"));
				mProfileHeight = Float.toString(height);
			}
			c.close();
		} else {
			mProfileHeight = "170";
			mProfileUnit = 1;
		}

		LLog.d(TAG, "LoadUnitData LoadHeightData = " + mProfileHeight);

		// Imperial source: the inches are converted to feet and added to the whole feet, and the
		// total is converted to centimetres. For example, 5 feet and 6 inches become 5 plus the
		// converted 6 inches before the centimetre conversion.
		if (mIsPoundHeightChange) {
			mUserPoundHeightTotalFeet = (float) mUserPoundHeightFeetInt
					+ (float) Util.convertMeterWithPound(
							Util.WMType.LENGTH_INCH, Util.WMType.LENGTH_FEET,
							mUserPoundHeightInchFloat,
							6);

			mUserMeterHeightFloat = (float) Util.convertMeterWithPound(
					Util.WMType.LENGTH_FEET, Util.WMType.LENGTH_CM,
					mUserPoundHeightTotalFeet, 6);
		}
		// This sets the centimetre field from the current metric value. In metric mode it is set
		// again below, after the metric branch.
		textviewProfileHeight.setText(Integer.toString(Math
				.round(mUserMeterHeightFloat)));

		// Metric source: the provider height is converted to feet, the whole part becomes the feet
		// value, and the remainder is converted to inches. If the conversion gives 5.58 feet, feet
		// becomes 5 and 0.58 feet goes to the inch conversion.
		if (mIsMeterHeightChange) {

			mUserMeterHeightFloat = Float.parseFloat(mProfileHeight);
			mUserPoundHeightTotalFeet = (float) Util.convertMeterWithPound(
					Util.WMType.LENGTH_CM, Util.WMType.LENGTH_FEET,
					mUserMeterHeightFloat, 6);
			mUserPoundHeightFeetInt = (int) mUserPoundHeightTotalFeet;
			mUserPoundHeightInchFloat = (float) Util.convertMeterWithPound(
					Util.WMType.LENGTH_FEET, Util.WMType.LENGTH_INCH,
					mUserPoundHeightTotalFeet - mUserPoundHeightFeetInt,
					6);
		}

		// BMI and BMR use the current metric weight, which may still be the value from the
		// previous weight load.
		mFloatBMI = Util.getBMI(mUserMeterWeightFloat, mUserMeterHeightFloat);
		mProfileBMI = Float.toString(mFloatBMI);
		mIntBMR = Util.getBMR(mBooleanGender, mUserMeterWeightFloat,
				mUserMeterHeightFloat, mProfileAge);
		mProfileBMR = Integer.toString(mIntBMR);

		if (mProfileUnit == 1) {
			textviewProfileHeight.setText(Integer.toString(Math
					.round(mUserMeterHeightFloat)));
		} else {

			// Imperial display shows whole feet and inches rounded with Math.round, so 6.5 inches
			// shows as 7.
			textviewProfileHeightFit.setText(Integer
					.toString(mUserPoundHeightFeetInt));
			textviewProfileHeightInch.setText(Integer.toString(Math
					.round(mUserPoundHeightInchFloat)));
		}
		textviewProfileBMI.setText(mProfileBMI);
		textviewProfileBMR.setText(mProfileBMR);
		showBMIPoint();
	}

	public void loadWeightData() {

		// Reads weight and unit. Weight stays 0.0 when there is no cursor or no row.
		Cursor c = mContext.getContentResolver().query(
				FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
		float weight = 0.0f;
		if (c != null) {
			if (c.moveToFirst()) {
				weight = c.getFloat(c.getColumnIndex("weight"));
				mProfileUnit = c.getInt(c.getColumnIndex("unit"));
			}
			c.close();
		}
		mProfileWeight = Float.toString(weight);

		LLog.d(TAG, "LoadUnitData LoadWeightData = " + mProfileWeight);

		// Imperial source: the pound value from the dialog or setter is converted to kilograms.
		if (mIsPoundWeightChange) {
			mUserMeterWeightFloat = (float) Util.convertMeterWithPound(
					Util.WMType.WEIGHT_LB, Util.WMType.WEIGHT_KGRAM,
					mUserPoundWeightFloat, 6);
		}

		// Metric source: the provider weight replaces the kilogram value, and the pound value is
		// derived from it. This runs after the pound branch, so it wins when both flags are set.
		if (mIsMeterWeightChange) {
			mUserMeterWeightFloat = Float.parseFloat(mProfileWeight);
			mUserPoundWeightFloat = (float) Util.convertMeterWithPound(
					Util.WMType.WEIGHT_KGRAM, Util.WMType.WEIGHT_LB,
					mUserMeterWeightFloat, 6);
		}

		mFloatBMI = Util.getBMI(mUserMeterWeightFloat, mUserMeterHeightFloat);
		mProfileBMI = Float.toString(mFloatBMI);
		mIntBMR = Util.getBMR(mBooleanGender, mUserMeterWeightFloat,
				mUserMeterHeightFloat, mProfileAge);
		mProfileBMR = Integer.toString(mIntBMR);

		// Each unit shows its own weight rounded to a whole number.
		if (mProfileUnit == 1) {
			textviewProfileWeight.setText(Integer.toString(Math
					.round(mUserMeterWeightFloat)));

		} else {

			textviewProfileWeight.setText(Integer.toString(Math
					.round(mUserPoundWeightFloat)));
		}

		textviewProfileBMI.setText(mProfileBMI);
		textviewProfileBMR.setText(mProfileBMR);

		showBMIPoint();
	}

	private void loadDailyGoalData() {

        String weight = null;
        // Weight is read as a string here and goes through Util.nullCheck before being parsed.
        Cursor c = mContext.getContentResolver().query(
                FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                weight = c.getString(c.getColumnIndex("weight"));
            }
            c.close();
        }

        // The calorie goal comes from Util.getDailyGoal, not from this class's getDailyGoal
        // method.
        mProfileUserDailyCal = Util.getDailyGoal(mContext);
        mProfileUserDailyWeight = Float.parseFloat(Util.nullCheck(weight));

        LLog.d(TAG, "LoadDailyGoalData LoadDailyGoalData = " + mProfileUserDailyCal);
        textviewProfileDailyGoal.setText(Integer.toString(mProfileUserDailyCal));

        mWalkingDayTime = Util.getWalkingDayCalorie(mProfileUserDailyWeight, mProfileUserDailyCal);
        CharSequence walkingDayTime;
        // In Korea, Html.fromHtml formats the resource with the walking value. Elsewhere the
        // calorie number is put in front of the formatted text and Html.fromHtml is not applied.
        if (Locale.getDefault().getCountry().equals("KR")) {
            walkingDayTime = Html.fromHtml(getString(R.string.goal_achievable, mWalkingDayTime));
        } else {
            walkingDayTime = mProfileUserDailyCal + String.format(getString(R.string.goal_achievable), mWalkingDayTime);
        }
        textviewDailyGoalWalkingDayTime.setText(walkingDayTime);

        mWalkingWeekKg = Util.getWalkingWeekKg(mProfileUserDailyCal);
        CharSequence walkingWeekTime;

        // The unit comes from Util.getProfileUnit rather than mProfileUnit. The weekly figure is
        // shown in kilograms or pounds to two decimals.
        if (Util.getProfileUnit(mContext) == 1) {

            String burningWeight = Util.convertDoubleTwoPoint(mWalkingWeekKg);

            if (Locale.getDefault().getCountry().equals("KR")) {
                walkingWeekTime = Html.fromHtml(getString(R.string.lose_weight, burningWeight));
            } else {
                walkingWeekTime = mProfileUserDailyCal + String.format(getString(R.string.lose_weight), burningWeight);
            }
        } else {
            // Converts the weekly kilograms to pounds for imperial display; the local temp is
            // separate from the field of that name.
            double temp = Util.convertMeterWithPound(Util.WMType.WEIGHT_KGRAM, Util.WMType.WEIGHT_LB, mWalkingWeekKg, 6);
            String burningWeight = Util.convertDoubleTwoPoint(temp);

            if (Locale.getDefault().getCountry().equals("KR")) {
                walkingWeekTime = Html.fromHtml(getString(R.string.lose_weight_pound, burningWeight));
            } else {
                walkingWeekTime = mProfileUserDailyCal + String.format(getString(R.string.lose_weight_pound), burningWeight);
            }
        }
        textviewDailyGoalWalkingWeekTime.setText(walkingWeekTime);
    }

	private int getDailyGoal() {

		// Returns dailyGoal from the newest DailyGoal row whose date starts with today's string or
		// sorts before it, so the latest goal up to today wins. It returns 0 when no row matches.
		String today = Util.getOneDayCurGMTDate();
		int dailyGoal = 0;

		Cursor c = mContext.getContentResolver().query(
				FitnessDb.DailyGoal.CONTENT_URI, null,
				"date like '" + today + "%' or date < " + today, null,
				"date desc");

		if (c != null) {
			if (c.moveToFirst()) {
				dailyGoal = c.getInt(c.getColumnIndex("dailyGoal"));
			}
			c.close();
		}
		return dailyGoal;
	}

	private void unitChangeDisplay(int changeUnit) {

		// Unit 1 shows the single centimetre field and the kilogram label. Any other value shows
		// the feet and inch fields and the pound label, with each number rounded.
		if (changeUnit == 1) {
			textviewProfileHeight.setVisibility(View.VISIBLE);
			textviewProfileHeightUnit.setVisibility(View.VISIBLE);
			textviewProfileHeightFit.setVisibility(View.GONE);
			textviewProfileHeightInch.setVisibility(View.GONE);
			textviewProfileHeightFitUnit.setVisibility(View.GONE);
			textviewProfileHeightInchUnit.setVisibility(View.GONE);

			textviewProfileWeight.setText(Integer.toString(Math
					.round(mUserMeterWeightFloat)));

			textviewProfileHeight.setText(Integer.toString(Math
					.round(mUserMeterHeightFloat)));
			textviewProfileWeightUnit.setText(R.string.reg_physical_kg);
			showBMIPoint();
		} else {
			textviewProfileHeight.setVisibility(View.GONE);
			textviewProfileHeightUnit.setVisibility(View.GONE);
			textviewProfileHeightFit.setVisibility(View.VISIBLE);
			textviewProfileHeightInch.setVisibility(View.VISIBLE);
			textviewProfileHeightFitUnit.setVisibility(View.VISIBLE);
			textviewProfileHeightInchUnit.setVisibility(View.VISIBLE);

			textviewProfileHeightFit.setText(Integer
					.toString(mUserPoundHeightFeetInt));

			textviewProfileHeightInch.setText(Integer.toString(Math
					.round(mUserPoundHeightInchFloat)));

			textviewProfileWeight.setText(Integer.toString(Math
					.round(mUserPoundWeightFloat)));

			textviewProfileWeightUnit.setText(R.string.reg_physical_lbs);
			showBMIPoint();
		}

	}

	public void changePoundToMeter() {

		// Recomputes both metric values from the imperial fields. It changes no flag and no view.
		mUserMeterWeightFloat = (float) Util.convertMeterWithPound(
				Util.WMType.WEIGHT_LB, Util.WMType.WEIGHT_KGRAM,
				mUserPoundWeightFloat, 6);
		mUserPoundHeightTotalFeet = (float) mUserPoundHeightFeetInt
				+ (float) Util.convertMeterWithPound(Util.WMType.LENGTH_INCH,
						Util.WMType.LENGTH_FEET, mUserPoundHeightInchFloat,
						6);

		mUserMeterHeightFloat = (float) Util.convertMeterWithPound(
				Util.WMType.LENGTH_FEET, Util.WMType.LENGTH_CM,
				mUserPoundHeightTotalFeet, 6);

	}

	private void showBMIPoint() {
		// The country comes from preference key 1, with "KR" used when it is missing or empty. It
		// picks one of two BMI scales.
		String country = UserSharedPref.getStringValue(mContext, 1);

		if (country == null || country.isEmpty()) {
			country = "KR";

		}
		double percentage = 0;
		// Bar width in pixels. The marker's left margin is a percentage of this width.
		int sPercentValue = (int) mContext.getResources().getDimension(R.dimen.more_bmi_percent_value);

		// The marker moves unless both weight and height are zero. When both are zero, the margin
		// keeps its last value.
		if (mUserMeterWeightFloat != 0 || mUserMeterHeightFloat != 0) {

			float mUserBmi = Util.getBMI(mUserMeterWeightFloat,
					mUserMeterHeightFloat);

			// The Korean scale maps BMI ranges 0–18.5, 18.5–23, 23–25 and 25 and above to
			// percentages starting at 0, 25, 50 and 75. BMI 21 gives 25 × 2.5 / 4.5 + 25, about
			// 38.9. At or below 18.5, the first branch gives at most 24.
			if (country.equals("KR")) {

				if (mUserBmi <= 18.5) {
					percentage = (24.0f * mUserBmi) / 18.5;

				} else if (mUserBmi >= 18.5
						&& mUserBmi < 23.0) {
					double BmiOverStat =  (mUserBmi - 18.5);
					percentage =  ((25.00 * BmiOverStat) / 4.5) + 25.00;

				} else if (mUserBmi >= 23.0
						&& mUserBmi < 25.0) {

					double BmiOverStat =  (mUserBmi - 23.0);
					percentage =  ((25.00 * BmiOverStat) / 2.0) + 50.00;


				} else if (mUserBmi >= 25.0) {

					double BmiOverStat =  (mUserBmi - 25.0);
					percentage =  ((25.00 * BmiOverStat) / 5.0) + 75.00;
				}

			}else{
				// The other scale uses boundaries 18.5, 25 and 30. BMI 21 gives 25 × 2.5 / 6.5 +
				// 25, about 34.6. BMI 40 gives 25 × 10 / 5 + 75 = 125.
				if (mUserBmi <= 18.5) {
					percentage = (25.0f * mUserBmi) / 18.5;


				} else if (mUserBmi >= 18.5
						&& mUserBmi < 25.0) {
					double BmiOverStat =  (mUserBmi - 18.5);
					percentage =  ((25.00 * BmiOverStat) / 6.5) + 25.00;


				} else if (mUserBmi >= 25.0
						&& mUserBmi < 30.0) {
					double BmiOverStat =  (mUserBmi - 25.0);
					percentage =  ((25.00 * BmiOverStat) / 5.0) + 50.00;


				} else if (mUserBmi >= 30.0) {
					double BmiOverStat =  (mUserBmi - 30.0);
					percentage =  ((25.00 * BmiOverStat) / 5.0) + 75.00;


				}
			}

			// Math.rint rounds to the nearest whole percent, so 38.9 becomes 39. With integer
			// division and a bar of 300 pixels, the margin is 300 × 39 / 100 = 117.
			int percent = (int) Math.rint(percentage);

			int mMargin = ((sPercentValue * percent) / 100);

			// A margin past the bar, such as 125 percent, is clamped to the full bar width.
			if (mMargin <= sPercentValue) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBmiResultLL
						.getLayoutParams();
				params.leftMargin = mMargin;
				mBmiResultLL.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBmiResultLL
						.getLayoutParams();
				params.leftMargin = sPercentValue;
				mBmiResultLL.setLayoutParams(params);
			}

		}
	}

    private void BMIRefresh() {

        float bmi = Util.getBMI(mUserMeterWeightFloat, mUserMeterHeightFloat);

        // The BMI list size maps to the first refreshUI argument: 2 or more becomes 3, 1 becomes
        // 0, and 0 becomes -1. The size is taken before the new row is inserted.
        int bmilist = Util.getBMIList(mContext).size();
        if (bmilist >= 2) {
            bmilist = 3;
        } else {
            bmilist = bmilist - 1;
        }

        // Inserts a Weight row with BMI, metric height and weight, and the current time passed
        // through setCalendarToGMTZero and formatted by sdf.
        android.content.ContentValues vals = new android.content.ContentValues();
        vals.put("bmi", bmi);
        vals.put("height", mUserMeterHeightFloat);
        Calendar date = Calendar.getInstance();
        Util.setCalendarToGMTZero(date);
        vals.put("date", sdf.format(date.getTime()));
        vals.put("weight", mUserMeterWeightFloat);
        mContext.getContentResolver().insert(FitnessDb.Weight.CONTENT_URI, vals);

        // After the insert, the BMI panel gets the imperial values and redraws with the adjusted
        // list index.
        MoreBMIFragment moreBMIFragment = (MoreBMIFragment) getFragmentManager().findFragmentById(R.id.bmi);
        moreBMIFragment.setInitBmi(true);
        moreBMIFragment.setUserHeightPoundFloat(mUserPoundHeightFeetInt, mUserPoundHeightInchFloat);
        moreBMIFragment.setUserWeightPoundFloat(mUserPoundWeightFloat);
        moreBMIFragment.refreshUI(bmilist, 0);
    }

    private boolean isWorkoutIng() {
        // Every action handler on this panel checks this first.
        return WorkoutUtil.isWorkoutIng(mContext);
    }

    private void warningPopup (boolean isUnitMeter) {

        // The warning is shown and the radio is reverted only on a press outside the 250 ms
        // window. Reverting the checks fires the radio listener again, and that nested call lands
        // inside the window, so it shows no second dialog.
        long pressTime = System.currentTimeMillis();
        if ((pressTime - mLastPressTime) <= DOUBLE_PRESS_INTERVAL) {
            mHasDoubleClicked = true;
            LLog.d(TAG, "Double Click Event");

        } else { // not double click
            mHasDoubleClicked = false;
            // This handler only logs a single click after the interval; it changes no state.
            Handler measureHandler = new Handler() {
                @Override
                public void handleMessage(Message m) {
                    if (!mHasDoubleClicked) {
                        LLog.d(TAG, "Single Click Event");
                    }
                }
            };
            Message m = new Message();
            measureHandler.sendMessageDelayed(m, DOUBLE_PRESS_INTERVAL);
            mLastPressTime = pressTime;

            CustomDialog sWarningDalog = new CustomDialog(getActivity());
            sWarningDalog.show();
            sWarningDalog.setTitle(R.string.more_band_disconnect_popup_title);
            sWarningDalog.setContent(R.string.more_band_disconnect_popup_body);
            sWarningDalog.setCloseBtnDisplay();
            // isUnitMeter picks which button is checked again, so true puts the check back on the
            // metric button and false on the pound button.
            radioBtnUnitMeter.setChecked(isUnitMeter);
            radioBtnUnitPound.setChecked(!isUnitMeter);
        }

    }
}
