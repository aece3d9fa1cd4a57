/*
 * Shows a collapsible panel of band settings inside a parent MoreFragment, keeps each control in
 * step with integer and string values in UserSharedPref, and asks the band service to resend the
 * profile when a value really changes. The panel body is a ViewStub that is inflated on the first
 * title tap, or at creation when Util.getMoreDefault returns 5; initView and then initListener
 * must run before initSetting copies the stored values into the controls. onClick refuses changes
 * while the band is disconnected or a toast is showing, and in that case restores the controls
 * from preferences. Otherwise it picks a setter by view; the setter writes only a changed value
 * and returns whether it wrote. A true result leads to requestDevCommand with DEV_BAND_SET_PROFILE
 * and, on a non-negative status, to a toast, while a seek bar dragged to its end starts band
 * initialization.
 */
package com.lge.fitness.main.more;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.BandInitDialogFragment;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.main.MoreFragment;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaFragment;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

public class MoreBandSettingFragment extends MinervaFragment implements
      OnClickListener {

   /**
    * Set from getActivity in onCreate, before super.onCreate; every preference read and write and
    * the resource lookups go through it.
    */
   private Context mContext;
   private MoreFragment mParent;
   /**
    * Stays null until the ViewStub is inflated, so it doubles as the flag that initView and
    * initListener have already run.
    */
   private LinearLayout mBandSettingBody = null;
   private Button btnBandSettingTitle;
   /**
    * Holds the last arrow drawable; its bounds must be set by hand because setCompoundDrawables
    * draws nothing for a drawable without bounds.
    */
   private Drawable stats = null;

   /**
    * Index i stands for the stored values 3, 5, 7 and 10, in that order; onClick and
    * getDisplayOffTime both rely on this order.
    */
   private RadioButton[] mDisplayOffTime = new RadioButton[4];
   /**
    * Indexed directly by the value in preference slot 16, so initSetting needs that value to be 0
    * or 1.
    */
   private RadioButton[] mTimeFormat = new RadioButton[2];
   /**
    * Indexed directly by the value in preference slot 22, so initSetting needs that value to be 0
    * or 1.
    */
   private RadioButton[] mDisplayOnSetting = new RadioButton[2];
   private CheckBox mAlarmCall;
   private CheckBox mAlarmMessage;
   private CheckBox mAlarmSpeed;
   private CheckBox mAlarmPace;
   private CheckBox mAlarmHeartrate;
   private CheckBox mAlarmCheer;

   private CheckBox mVibrateOffSetting;
   private CheckBox mGestureUseSetting;
   private TextView mVibrateOffTimeStart;
   private TextView mVibrateOffTimeEnd;

   private Button mBtnShowMotion;
   private SeekBar mSeekbarInitialize;
   /**
    * 36dp converted to pixels in initView and used as the seek bar's left and right padding.
    */
   private int mSeekbarDimen = 0;

   private CheckBox mMusicControlOffSetting;

   /**
    * Created in onCreateView; while it is showing, onClick rejects further changes.
    */
   private ToastDialog mToastDialog;

   /**
    * Four-character strings from slots 24 and 25, cached by loadVibrateOffTime and passed to
    * DialogMoreInputTime as its starting value.
    */
   private String strVibrateOffTimeStart;
   private String strVibrateOffTimeEnd;

   /**
    * Opens or closes the panel; the stub is looked up in the parent fragment's view, not in this
    * fragment's own view.
    */
   private OnClickListener mTitleClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
         int visible = View.GONE;
         // The settings body is a ViewStub and is inflated on the first click, unless initMenuOpen
         // inflated it. initView must run before initListener, because initListener uses
         // the views that initView looks up.
         if (mBandSettingBody == null) {
            View importPanel = ((ViewStub) getParentFragment().getView()
                  .findViewById(R.id.stub_band_setting_body)).inflate();
            initView(importPanel);
            initListener();
         }

         // Closing only swaps the arrow, while opening first reloads every control from
         // preferences, so the panel shows values that may have changed while it was hidden.
         if (mBandSettingBody.getVisibility() == View.VISIBLE) {
            visible = View.GONE;
            stats = mContext.getResources().getDrawable(
                  R.drawable.more_toggle_down);
            stats.setBounds(0, 0, stats.getIntrinsicWidth(),
                  stats.getIntrinsicHeight());
            btnBandSettingTitle.setCompoundDrawables(null, null, stats, null);
         } else {
            initSetting();
            visible = View.VISIBLE;
            stats = mContext.getResources().getDrawable(
                  R.drawable.more_toggle_up);
            stats.setBounds(0, 0, stats.getIntrinsicWidth(),
                  stats.getIntrinsicHeight());
            btnBandSettingTitle.setCompoundDrawables(null, null, stats, null);
         }
         // The parent applies the visibility to band_setting_body; this listener never sets the
         // body's visibility itself.
         mParent.openMoreSetting(mParent.getView(), R.id.band_setting_body,
               visible);
         if (visible == View.VISIBLE) {
            // The scroll is posted 100 ms later so that it runs after this click is handled and
            // the newly shown body has had a chance to lay out.
            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  mParent.setScrollTop(mParent.getView(), R.id.band_setting);
               }
            }, 100);
         }
      }
   };

   /**
    * Takes no arguments, because all state comes from preferences.
    */
   public static MoreBandSettingFragment newInstance() {
      MoreBandSettingFragment f = new MoreBandSettingFragment();
      return f;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      mContext = getActivity();
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.more_band_setting, null);
      // Reset so that a body from an earlier view is never reused; initMenuOpen and the title
      // listener both test this for null before inflating.
      mBandSettingBody = null;
      // The parent must be a MoreFragment, or this cast throws ClassCastException.
      mParent = (MoreFragment) this.getParentFragment();
      btnBandSettingTitle = (Button) view.findViewById(R.id.btn_band_setting);
      btnBandSettingTitle.setOnClickListener(mTitleClickListener);

      initMenuOpen(view);

      mToastDialog = new ToastDialog(getActivity());

      return view;
   }

   private void initMenuOpen(View view) {
      // With a default of 5 the panel is inflated, shown and filled straight away, and after the
      // 100 ms scroll the default is reset to 0 so that later creations start collapsed.
      if (mBandSettingBody == null && Util.getMoreDefault(mContext) == 5) {
         initView(((ViewStub) view.findViewById(R.id.stub_band_setting_body)).inflate());
         initListener();
      }
      if (mBandSettingBody != null) {
         // 5: the band setting group is requested to open by default
         if (Util.getMoreDefault(mContext) == 5) {
            mBandSettingBody.setVisibility(View.VISIBLE);
            initSetting();
            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  mParent.setScrollTop(mParent.getView(), R.id.band_setting);
                  // Cleared only after the scroll, so the open request is used up once it has been
                  // served.
                  Util.setMoreDefault(mContext, 0);
               }
            }, 100);
         } else
            mBandSettingBody.setVisibility(View.GONE);
      }
   }

   private void initView(View view) {
      // Every field looked up here is later used without a null check by initListener, initSetting
      // and onClick, so this must run right after the stub is inflated.
      mBandSettingBody = (LinearLayout) view.findViewById(R.id.band_setting_body);

      mDisplayOffTime[0] = (RadioButton) view.findViewById(R.id.off_time_three);
      mDisplayOffTime[1] = (RadioButton) view.findViewById(R.id.off_time_five);
      mDisplayOffTime[2] = (RadioButton) view.findViewById(R.id.off_time_seven);
      mDisplayOffTime[3] = (RadioButton) view.findViewById(R.id.off_time_ten);

      mTimeFormat[0] = (RadioButton) view.findViewById(R.id.time_format_12);
      mTimeFormat[1] = (RadioButton) view.findViewById(R.id.time_format_24);

      mAlarmCall = (CheckBox) view.findViewById(R.id.check_call);
      mAlarmMessage = (CheckBox) view.findViewById(R.id.check_message);
      mAlarmSpeed = (CheckBox) view.findViewById(R.id.check_speed);
      mAlarmPace = (CheckBox) view.findViewById(R.id.check_pace);
      mAlarmHeartrate = (CheckBox) view.findViewById(R.id.check_heartrate);

      mDisplayOnSetting[0] = (RadioButton) view
            .findViewById(R.id.on_display_previous);
      mDisplayOnSetting[1] = (RadioButton) view
            .findViewById(R.id.on_display_watch);

      mVibrateOffSetting = (CheckBox) view
            .findViewById(R.id.vibrate_off_setting);
      mVibrateOffTimeStart = (TextView) view
            .findViewById(R.id.vibrate_time_start);
      mVibrateOffTimeEnd = (TextView) view.findViewById(R.id.vibrate_time_end);

      mGestureUseSetting = (CheckBox) view.findViewById(R.id.check_gesture);

      mBtnShowMotion = (Button) view.findViewById(R.id.btn_show_motion);

      mSeekbarInitialize = (SeekBar) view.findViewById(R.id.slide_initialize);

      mAlarmCheer = (CheckBox) view.findViewById(R.id.check_cheer_msg);

      mMusicControlOffSetting = (CheckBox) view
            .findViewById(R.id.music_control_off_setting);

      // Slide bar initialize
      mSeekbarDimen = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 36, getResources()
                  .getDisplayMetrics());
      // Max 100 matters, because SlideBarChangeListener treats a progress of exactly 100 as the
      // trigger for initialization.
      mSeekbarInitialize.setPadding(mSeekbarDimen, 0, mSeekbarDimen, 0);
      mSeekbarInitialize.setMax(100);
      mSeekbarInitialize.setThumb(getActivity().getResources().getDrawable(
            R.drawable.btn_slide_m));
   }

   private void initListener() {
      // Every control shares this fragment's onClick; only the seek bar gets its own listener.
      for (int i = 0; i < mDisplayOffTime.length; i++) {
         mDisplayOffTime[i].setOnClickListener(this);
      }
      mTimeFormat[0].setOnClickListener(this);
      mTimeFormat[1].setOnClickListener(this);
      mAlarmCall.setOnClickListener(this);
      mAlarmMessage.setOnClickListener(this);
      mAlarmSpeed.setOnClickListener(this);
      mAlarmPace.setOnClickListener(this);
      mAlarmHeartrate.setOnClickListener(this);
      mDisplayOnSetting[0].setOnClickListener(this);
      mDisplayOnSetting[1].setOnClickListener(this);
      mVibrateOffSetting.setOnClickListener(this);
      mVibrateOffTimeStart.setOnClickListener(this);
      mVibrateOffTimeEnd.setOnClickListener(this);
      mGestureUseSetting.setOnClickListener(this);
      mBtnShowMotion.setOnClickListener(this);
      mAlarmCheer.setOnClickListener(this);
      mMusicControlOffSetting.setOnClickListener(this);

      mSeekbarInitialize.setOnSeekBarChangeListener(new SlideBarChangeListener());
   }

   @Override
   public void onClick(View v) {
      // The motion dialog opens without the connection and toast checks that every other control
      // goes through.
      if (v == mBtnShowMotion) {
         DialogMoreAutoDisplay dialog = new DialogMoreAutoDisplay(mContext);
         dialog.show();
      } else {
         // The CheckBox or RadioButton has already changed state by the time onClick runs, so
         // initSetting puts it back to the stored value before the disconnect dialog is shown.
         if (!((MinervaActivity) getActivity()).isBandConnect()) {
            initSetting();
            ((MinervaActivity) getActivity()).showBandDisconnectDialog();
         }
         // Already message mToastDialog is running and band is connected.
         else if (mToastDialog != null && mToastDialog.isShowing()) {
            // Already showing toast
            initSetting();
         }
         else {
            // The groups are tried in turn. A false result means either that the view is not in
            // the group or that its value did not change, and in both cases the next group is
            // tried. For example, tapping the already selected 5 s button makes
            // setDisplayOffTime(5) return false, no later group matches, and nothing is sent.
            int checkServiceStatus = 0;
            boolean result = false;
            if (v == mDisplayOffTime[0]) {
               result = setDisplayOffTime(3);
            } else if (v == mDisplayOffTime[1]) {
               result = setDisplayOffTime(5);
            } else if (v == mDisplayOffTime[2]) {
               result = setDisplayOffTime(7);
            } else if (v == mDisplayOffTime[3]) {
               result = setDisplayOffTime(10);
            }

            if (result) {
               // A negative status shows no toast, but the preference has already been written by
               // then.
               checkServiceStatus = getMinervaService().requestDevCommand(this,
                     ReqType.DEV_BAND_SET_PROFILE);
               if (checkServiceStatus > -1) {
                  showMessage();
               }
            } else {
               if (v == mTimeFormat[0]) {
                  result = setTimeFormat(0);
               } else if (v == mTimeFormat[1]) {
                  result = setTimeFormat(1);
               }

               if (result) {
                  checkServiceStatus = getMinervaService().requestDevCommand(
                        this, ReqType.DEV_BAND_SET_PROFILE);
                  if (checkServiceStatus > -1) {
                     showMessage();
                  }
               } else {
                  // isChecked already holds the new state, because a CheckBox toggles itself
                  // before its click listener runs.
                  if (v == mAlarmCall) {
                     setReceiveAlarmCall(mAlarmCall.isChecked());
                  } else if (v == mAlarmMessage) {
                     setReceiveAlarmMessage(mAlarmMessage.isChecked());
                  } else if (v == mAlarmSpeed) {
                     result = setReceiveAlarmSpeed(mAlarmSpeed.isChecked());
                  } else if (v == mAlarmPace) {
                     result = setReceiveAlarmPace(mAlarmPace.isChecked());
                  } else if (v == mAlarmHeartrate) {
                     result = setReceiveAlarmHeartrate(mAlarmHeartrate
                           .isChecked());
                  } else if (v == mAlarmCheer) {
                     result = setReceiveAlarmCheer(mAlarmCheer.isChecked());
                  }

                  if (result) {
                     checkServiceStatus = getMinervaService().requestDevCommand(
                           this, ReqType.DEV_BAND_SET_PROFILE);
                     if (checkServiceStatus > -1) {
                        showMessage();
                     }
                  } else {
                     if (v == mDisplayOnSetting[0]) {
                        result = setDisplayOnSetting(0);
                     } else if (v == mDisplayOnSetting[1]) {
                        result = setDisplayOnSetting(1);
                     }

                     if (result) {
                        checkServiceStatus = getMinervaService()
                              .requestDevCommand(this, ReqType.DEV_BAND_SET_PROFILE);
                        if (checkServiceStatus > -1) {
                           showMessage();
                        }
                     } else {
                        // The last three toggles send the request inside their own branch, so a
                        // false result from them ends the chain.
                        if (v == mVibrateOffSetting) {
                           if (setVibrateOffSetting(mVibrateOffSetting
                                 .isChecked())) {
                              checkServiceStatus = getMinervaService()
                                    .requestDevCommand(this, ReqType.DEV_BAND_SET_PROFILE);
                              if (checkServiceStatus > -1) {
                                 showMessage();
                              }
                           }
                        } else if (v == mMusicControlOffSetting) {
                           if (setMusicControlOffSetting(mMusicControlOffSetting
                                 .isChecked())) {
                              checkServiceStatus = getMinervaService()
                                    .requestDevCommand(this, ReqType.DEV_BAND_SET_PROFILE);
                              if (checkServiceStatus > -1) {
                                 showMessage();
                              }
                           }
                        } else if (v == mGestureUseSetting) {
                           if (setGestureUseSetting(mGestureUseSetting
                                 .isChecked())) {
                              checkServiceStatus = getMinervaService()
                                    .requestDevCommand(this, ReqType.DEV_BAND_SET_PROFILE);
                              if (checkServiceStatus > -1) {
                                 showMessage();
                              }
                           }
                        } else if (v == mVibrateOffTimeStart) {
                           // The flag is true for the start time and false for the end time; the
                           // dismiss listener is attached after show, and the same listener serves
                           // both dialogs.
                           DialogMoreInputTime d = new DialogMoreInputTime(
                                 mContext, strVibrateOffTimeStart, true);
                           d.show();
                           d
                                 .setDialogBaseOnDismissListener(mInputTimeOkListener);
                        } else if (v == mVibrateOffTimeEnd) {
                           DialogMoreInputTime d = new DialogMoreInputTime(
                                 mContext, strVibrateOffTimeEnd, false);
                           d.show();
                           d
                                 .setDialogBaseOnDismissListener(mInputTimeOkListener);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   private DialogBase.OnDialogBaseDismissListener mInputTimeOkListener = new DialogBase.OnDialogBaseDismissListener() {
      public void onDismiss(Dialog dialog) {
      }

      // The Object value is ignored: the times and checkbox are reloaded from preferences, and the
      // profile request is sent without checking whether anything changed.
      public void onDismissOk(Dialog dialog, Object value) {
         loadVibrateOffTime();

         int checkServiceStatus = getMinervaService().requestDevCommand(
               MoreBandSettingFragment.this, ReqType.DEV_BAND_SET_PROFILE);
         if (checkServiceStatus > -1) {
            showMessage();
         }
      }

      public void onDismissCancel(Dialog dialog) {
      }
   };

   /**
    * originalProgress is the last position that was accepted; moves further than 24 steps from it
    * are snapped back.
    */
   private class SlideBarChangeListener implements OnSeekBarChangeListener {
      int originalProgress;

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
         if (fromUser) {
            // Reject jumps larger than 24 steps so the slider must be dragged
            if ((progress > originalProgress + 24 || progress < originalProgress - 24)) {
               seekBar.setProgress(originalProgress);
            } else {
               originalProgress = progress;
               // Only the maximum of 100 set in initView does anything; every lower position just
               // logs.
               if (originalProgress < 100) {
                  LLog.d("", "Nothing here");

               } else {
                  int nTempStatus = WorkoutUtil
                        .getWorkoutStatus(getActivity());
                  // Only workout statuses 0, 2 and 11 let initialization go ahead; any other
                  // status shows Util.bandWorkingInfoPopup instead.
                  if (nTempStatus == 0
                        || nTempStatus == 2
                        || nTempStatus == 11) {
                     if (!((MinervaActivity) getActivity()).isBandConnect()) {
                        ((MinervaActivity) getActivity())
                              .showBandDisconnectDialog();
                     } else {
                        showBandInitializeDialog();
                     }
                  } else {
                     Util.bandWorkingInfoPopup(mContext);
                  }
               }
            }
         }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
         // Tracking starts from wherever the thumb is, which onStopTrackingTouch has left at 0.
         originalProgress = seekBar.getProgress();

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
         // On release the thumb goes back to 0, so reaching 100 has to happen within a single
         // drag.
         mSeekbarInitialize.setProgress(0);
         originalProgress = 0;
      }
   }

   private void showBandInitializeDialog() {
      // Any earlier dialog tagged init_dialog is removed in the same transaction that shows the
      // new one, so at most one stays attached under that tag.
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      Fragment prev = getFragmentManager().findFragmentByTag("init_dialog");
      if (prev != null) {
         ft.remove(prev);
      }

      BandInitDialogFragment frag = new BandInitDialogFragment(false);
      frag.show(ft, "init_dialog");
   }

   private void initSetting() {
      // getDisplayOffTime may write the default of 5 as a side effect. The other two radio arrays
      // are indexed with raw stored values, so those values must be 0 or 1.
      mDisplayOffTime[getDisplayOffTime()].setChecked(true);
      mTimeFormat[getTimeFormat()].setChecked(true);

      mAlarmCall.setChecked(getReceiveAlarmCall());
      mAlarmMessage.setChecked(getReceiveAlarmMessage());
      mDisplayOnSetting[getDisplayOnSetting()].setChecked(true);
      mAlarmCheer.setChecked(getReceiveAlarmCheer());
      mMusicControlOffSetting.setChecked(getMusicControlOffSetting());

      loadVibrateOffTime();
      mGestureUseSetting.setChecked(getGestureUseSetting());
      mAlarmSpeed.setChecked(getReceiveAlarmSpeed());
      mAlarmPace.setChecked(getReceiveAlarmPace());
      mAlarmHeartrate.setChecked(getReceiveAlarmHeartrate());
   }

   /**
    * Also called after the time dialog closes, so the cached strings that the next dialog starts
    * from always match what is stored.
    */
   private void loadVibrateOffTime() {
      strVibrateOffTimeStart = getVibrateOffTimeStart();
      strVibrateOffTimeEnd = getVibrateOffTimeEnd();
      mVibrateOffSetting.setChecked(getVibrateOffSetting());

      mVibrateOffTimeStart.setText(Util.getTimeFormat3(mContext,
            strVibrateOffTimeStart));
      mVibrateOffTimeEnd.setText(Util.getTimeFormat3(mContext,
            strVibrateOffTimeEnd));
   }

   /**
    * Writes only when the value differs and reports whether it wrote. For example, with 5 stored,
    * value 7 writes and returns true, and value 5 returns false, which sends onClick on to the
    * next group.
    */
   private boolean setDisplayOffTime(int value) {
      boolean result = true;
      if (value != UserSharedPref.getInt(mContext, 15))
         UserSharedPref.setInt(mContext, 15, value);
      else
         result = false;
      return result;
   }

   // Maps the stored off time in seconds to the radio button index
   private int getDisplayOffTime() {
      int value = UserSharedPref.getInt(mContext.getApplicationContext(), 15);

      if (value == 3) {
         value = 0;
      } else if (value == 5) {
         value = 1;
      } else if (value == 7) {
         value = 2;
      } else if (value == 10) {
         value = 3;
      } else {
         // Any other stored value, such as 0 in an empty store, is replaced by 5 and index 1 is
         // selected, so initSetting never indexes past the array.
         setDisplayOffTime(5);
         value = 1;
      }

      return value;
   }

   private boolean setDisplayOnSetting(int value) {
      boolean result = true;
      if (value != UserSharedPref.getInt(mContext, 22))
         UserSharedPref.setInt(mContext, 22, value);
      else
         result = false;
      return result;
   }

   private int getDisplayOnSetting() {
      return UserSharedPref.getInt(mContext, 22);
   }

   private boolean setTimeFormat(int value) {
      boolean result = true;
      if (value != UserSharedPref.getInt(mContext, 16))
         UserSharedPref.setInt(mContext, 16, value);
      else
         result = false;
      return result;
   }

   private int getTimeFormat() {
      return UserSharedPref
            .getInt(mContext, 16);
   }

   /**
    * The boolean is stored as 1 or 0 in slot 17; the result tells whether the stored value
    * changed.
    */
   private boolean setReceiveAlarmCall(boolean value) {
      boolean result = true;
      int recevie;
      if (value)
         recevie = 1;
      else
         recevie = 0;

      if (recevie != UserSharedPref.getInt(mContext, 17))
         UserSharedPref.setInt(mContext, 17, recevie);
      else
         result = false;
      return result;
   }

   /**
    * Any nonzero value counts as true, so a stored 2 would also show as checked.
    */
   private boolean getReceiveAlarmCall() {
      if (UserSharedPref
            .getInt(mContext, 17) == 0) {
         return false;
      } else {
         return true;
      }
   }
   
   /**
    * Slot 32 works like the others: 0 is false and any other value is true.
    */
   private boolean getReceiveAlarmCheer() {
      if (UserSharedPref.getInt(mContext, 32) == 0) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * The boolean is stored as 1 or 0 in slot 18 and is written only on change.
    */
   private boolean setReceiveAlarmMessage(boolean value) {
      boolean result = true;
      int recevie;
      if (value)
         recevie = 1;
      else
         recevie = 0;

      if (recevie != UserSharedPref.getInt(mContext, 18))
         UserSharedPref.setInt(mContext, 18, recevie);
      else
         result = false;
      return result;
   }
   
   /**
    * The boolean is stored as 1 or 0 in slot 32 and is written only on change.
    */
   private boolean setReceiveAlarmCheer(boolean value) {
      boolean result = true;
      int recevie;
      if (value)
         recevie = 1;
      else
         recevie = 0;

      if (recevie != UserSharedPref.getInt(mContext, 32))
         UserSharedPref.setInt(mContext, 32, recevie);
      else
         result = false;
      return result;
   }

   private boolean getReceiveAlarmMessage() {
      if (UserSharedPref
            .getInt(mContext, 18) == 0) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * The boolean is stored as 1 or 0 in slot 19; a true result makes onClick send the profile.
    */
   private boolean setReceiveAlarmSpeed(boolean value) {
      boolean result = true;
      int recevie;
      if (value)
         recevie = 1;
      else
         recevie = 0;

      if (recevie != UserSharedPref.getInt(mContext, 19))
         UserSharedPref.setInt(mContext, 19, recevie);
      else
         result = false;
      return result;
   }

   private boolean getReceiveAlarmSpeed() {
      if (UserSharedPref.getInt(mContext, 19) == 0) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * The boolean is stored as 1 or 0 in slot 20; a true result makes onClick send the profile.
    */
   private boolean setReceiveAlarmPace(boolean value) {
      boolean result = true;
      int recevie;
      if (value)
         recevie = 1;
      else
         recevie = 0;

      if (recevie != UserSharedPref.getInt(mContext, 20))
         UserSharedPref.setInt(mContext, 20, recevie);
      else
         result = false;
      return result;
   }

   private boolean getReceiveAlarmPace() {
      if (UserSharedPref.getInt(mContext, 20) == 0) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * The boolean is stored as 1 or 0 in slot 21; a true result makes onClick send the profile.
    */
   private boolean setReceiveAlarmHeartrate(boolean value) {
      boolean result = true;
      int recevie;
      if (value)
         recevie = 1;
      else
         recevie = 0;

      if (recevie != UserSharedPref.getInt(mContext, 21))
         UserSharedPref.setInt(mContext, 21, recevie);
      else
         result = false;
      return result;
   }

   private boolean getReceiveAlarmHeartrate() {
      if (UserSharedPref.getInt(mContext, 21) == 0) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * The boolean is stored as 1 or 0 in slot 23; onClick sends the profile only when this returns
    * true.
    */
   private boolean setVibrateOffSetting(boolean value) {
      boolean result = true;
      int onoff;
      if (value)
         onoff = 1;
      else
         onoff = 0;

      if (onoff != UserSharedPref.getInt(mContext, 23))
         UserSharedPref.setInt(mContext, 23, onoff);
      else
         result = false;
      return result;
   }
   
   /**
    * The boolean is stored as 1 or 0 in slot 33; onClick sends the profile only when this returns
    * true.
    */
   private boolean setMusicControlOffSetting(boolean value) {
      boolean result = true;
      int onoff;
      if (value)
         onoff = 1;
      else
         onoff = 0;

      if (onoff != UserSharedPref.getInt(mContext, 33))
         UserSharedPref.setInt(mContext, 33, onoff);
      else
         result = false;
      return result;
   }

   private boolean getVibrateOffSetting() {
      if (UserSharedPref.getInt(mContext, 23) == 0) {
         return false;
      } else {
         return true;
      }
   }
   
   private boolean getMusicControlOffSetting() {
      if (UserSharedPref.getInt(mContext, 33) == 0) {
         return false;
      } else {
         return true;
      }
   }

   private void setVibrateOffTimeStart(String value) {
      UserSharedPref.setStringValue(mContext, 24, value);
   }

   /**
    * A stored value that is null, empty or not exactly four characters long is replaced by "0000"
    * and saved back, so later reads get the same default.
    */
   private String getVibrateOffTimeStart() {
      String defaultStart = null;
      defaultStart = UserSharedPref.getStringValue(mContext, 24);
      if (defaultStart == null || defaultStart.equals("")
            || defaultStart.length() != 4) {
         // default value
         defaultStart = "0000";
         setVibrateOffTimeStart(defaultStart);
      }
      return defaultStart;
   }

   private void setVibrateOffTimeEnd(String value) {
      UserSharedPref.setStringValue(mContext, 25, value);
   }

   /**
    * Works like the start getter but uses slot 25, and its default is "0500".
    */
   private String getVibrateOffTimeEnd() {
      String defaultEnd = null;
      defaultEnd = UserSharedPref.getStringValue(mContext, 25);

      if (defaultEnd == null || defaultEnd.equals("")
            || defaultEnd.length() != 4) {
         // default value
         defaultEnd = "0500";
         setVibrateOffTimeEnd(defaultEnd);
      }
      return defaultEnd;
   }

   /**
    * The boolean is stored as 1 or 0 in slot 26 and is written only on change.
    */
   private boolean setGestureUseSetting(boolean value) {
      boolean result = true;
      int use;
      if (value)
         use = 1;
      else
         use = 0;

      if (use != UserSharedPref.getInt(mContext, 26))
         UserSharedPref.setInt(mContext, 26, use);
      else
         result = false;
      return result;
   }

   private boolean getGestureUseSetting() {
      if (UserSharedPref.getInt(mContext, 26) == 0) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Until this toast closes, its isShowing makes onClick undo and ignore any further setting
    * changes.
    */
   private void showMessage() {
      mToastDialog.setMessage(getString(R.string.more_sendmsg_toBand));
      mToastDialog.show();
   }

}
