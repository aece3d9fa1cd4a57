/*
 * Shows a single home-screen row with one button per registered device kind (band, earphone, heart
 * rate monitor), plus add-device, music and my-best buttons. newView inflates the row, stores the
 * buttons in fields, syncs them with the current connection state, and registers a connect
 * listener on a MinervaActivity host and a device event listener; finalize unregisters both.
 * Tapping a connected band or earphone sends a battery request, and mOnRequestCallBack opens a
 * status dialog from the reply. The heart rate button opens its dialog at once, and a later
 * battery event rewrites its message. All status dialogs share the mDeviceStatusDialog field,
 * which a connection change dismisses and a battery event updates.
 */
package com.lge.fitness.main.adapter;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.DialogOneBtnLarge;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.main.data.DailyGoalGraphData;
import com.lge.fitness.main.home.DialogMyBest;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.monitor.DevPolarEventListener;
import com.lge.fitness.minerva.service.monitor.OnDevEventListener;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.util.Util;

/**
 * Adapter class for Device Status in Main Screen of Wellness application
 *
 */
public class DeviceAdapter extends ChildAdapter<DailyGoalGraphData> implements OnDevEventListener {

    /**
     * Assigned in newView and null until then, which is why the connect listener checks them
     * before use.
     */
    private ImageButton mDeviceBand;
    private ImageButton mDeviceEar;
    private ImageButton mDeviceHRM;
    private ImageButton mBtnConnectAdd;
    private ImageButton mBtnMusic;
    private Button mBtnMyBest;

    /**
     * mIsMyBestShowing stops a second tap from opening another dialog until mDismissListener
     * clears it.
     */
    private DialogMyBest mDialogMyBest = null;
    private boolean mIsMyBestShowing = false;

    /**
     * Created on the first newView with this adapter as its OnDevEventListener, and stopped in
     * finalize.
     */
    private DevPolarEventListener polarEventListener = null;

    /**
    * Updates the device buttons when the connection status changes
    */
    private MinervaActivity.OnDeviceConnectListener mOnDeviceConnectListener = new MinervaActivity.OnDeviceConnectListener() {

        @Override
        public void onDeviceConnectStatus(
                boolean nowBand, boolean nowEarphone, boolean nowHrm) {

            // An open status dialog is closed first so a stale connected or not-connected message
            // does not stay on screen after the state changes.
            dismissNotConnectDeivceDialog();

            // Visibility follows whether a band is registered, while the selected state marks it
            // as connected; the click handlers read isSelected to choose between a battery request
            // and the not-connected dialog.
            if (mDeviceBand != null) {
                if(MinervaUtils.haveRegisterDev(getContext(), BleSdkUtils.DEV_DEVICE_BAND)) {
                    mDeviceBand.setVisibility(View.VISIBLE);
                } else {
                    mDeviceBand.setVisibility(View.GONE);
                }
                mDeviceBand.setSelected(nowBand);
            }

            // Earphone button is hidden if no earphone device is registered
            if (mDeviceEar != null) {
                if (MinervaUtils.haveRegisterDev(getContext(), BleSdkUtils.DEV_DEVICE_MERCURY)) {
                    mDeviceEar.setVisibility(View.VISIBLE);
                } else {
                    mDeviceEar.setVisibility(View.GONE);
                }
                mDeviceEar.setSelected(nowEarphone);
            }

            if(mDeviceHRM != null) {
                // The heart rate button stands for two registered device kinds and is shown if
                // either one is registered.
                if (MinervaUtils.haveRegisterDev(getContext(), BleSdkUtils.DEV_DEVICE_POLAR) ||
                    MinervaUtils.haveRegisterDev(getContext(), BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
                    mDeviceHRM.setVisibility(View.VISIBLE);
                } else {
                    mDeviceHRM.setVisibility(View.GONE);
                }
                mDeviceHRM.setSelected(nowHrm);
            }
        }

    };


    public DeviceAdapter(Context context, Integer[] viewTypes) {
        super(context, viewTypes);
    }

    @Override
    public int getCount() {
        // The row is always a single item, so position never selects data.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the first configured view type.
        return mViewTypes[0];
    }

    @Override
    public View newView(Context context, LayoutInflater inflater, int position, ViewGroup parent) {

        // Each call inflates a new row and overwrites the button fields, so the fields always
        // point at the latest row.
        View view = inflater.inflate(R.layout.home_device, null);

        mDeviceBand = (ImageButton)view.findViewById(R.id.device_band);
        mDeviceEar = (ImageButton)view.findViewById(R.id.device_ear);
        mDeviceHRM = (ImageButton)view.findViewById(R.id.device_hrm);
        mBtnConnectAdd = (ImageButton)view.findViewById(R.id.btn_connect_add);
        mBtnMusic = (ImageButton)view.findViewById(R.id.btn_music);
        mBtnMyBest = (Button) view.findViewById(R.id.btn_my_best);
        // isNewMyBest also sets this button's padding, so it must run after the button has been
        // found.
        mBtnMyBest.setSelected(isNewMyBest());

        if(getContext() instanceof MinervaActivity) {
            MinervaActivity activity = (MinervaActivity)getContext();
            // The listener is called once directly so the buttons match the current state before
            // any change event, then it is registered for later changes.
            mOnDeviceConnectListener.onDeviceConnectStatus(
                    activity.isBandConnect(),
                    activity.isEarphoneConnect(),
                    activity.isHrmConnect());
            activity.addOnConnectListener(mOnDeviceConnectListener);
        }

        // The null check starts the event listener only on the first newView, even if the row is
        // inflated again.
        if(polarEventListener == null){
            polarEventListener = new DevPolarEventListener(getContext(), this);
            polarEventListener.startListener();
        }

        mDeviceBand.setOnClickListener(mConnectDeviceBand);
        mDeviceEar.setOnClickListener(mConnectDeviceEar);
        mDeviceHRM.setOnClickListener(mConnectDeviceHrm);
        mBtnConnectAdd.setOnClickListener(mConnectAdd);
        mBtnMusic.setOnClickListener(mMusic);
        mBtnMyBest.setOnClickListener(mMyBest);

        // Device buttons are shown only on today's tab
        int yearMonthDayTab = Integer.valueOf(Util.getTabDateString(context));
        // Both date strings are parsed with Integer.valueOf, which throws NumberFormatException on
        // non-numeric text, and compared as numbers.
        int today = Integer.valueOf(Util.getTodayString(context));
        // On any other day the device and add buttons are hidden, overriding the visibility the
        // connect listener set just above; music and my-best stay visible.
        if (yearMonthDayTab != today) {
            mDeviceBand.setVisibility(View.GONE);
            mDeviceEar.setVisibility(View.GONE);
            mDeviceHRM.setVisibility(View.GONE);
            mBtnConnectAdd.setVisibility(View.GONE);
        } else {
            mBtnConnectAdd.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Any MyBestRecord row with bestRecordUpdate = 1 means there is a new record; a null cursor
     * counts as none. When there is one, the button's left padding is set to a dimension,
     * otherwise it is reset to 0.
     */
    private boolean isNewMyBest() {
        boolean isNewMyBest = false;
        ContentResolver contentResolver = getContext().getContentResolver();
        String select = "bestRecordUpdate = 1";
        Cursor cursor = contentResolver.query(FitnessDb.MyBestRecord.CONTENT_URI, null, select, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isNewMyBest = true;
            }
            cursor.close();
        }

        int padding = 0;
        if (isNewMyBest == true) {
            padding = (int)(getContext().getResources().getDimension(R.dimen.home_device_btn_my_best_paddingLeft));
        }
        mBtnMyBest.setPadding(padding, 0, 0, 0);

        return isNewMyBest;
    }

    /**
     * Nothing is bound here; newView and the listeners set all the row's state.
     */
    @Override
    public void bindView(Context context, int position, View view) {
    }

    /**
     * Undoes the two registrations made in newView when the adapter is collected: the connect
     * listener is removed from a MinervaActivity host and the event listener is stopped.
     */
    @Override
    protected void finalize() throws Throwable {

        MinervaActivity activity = null;
        if(getContext() instanceof MinervaActivity) {
            activity = (MinervaActivity)getContext();
            activity.removeOnConnectListener(mOnDeviceConnectListener);
        }

        if(polarEventListener != null){
            polarEventListener.stopListener();
            polarEventListener = null;
        }

        super.finalize();
    }

    private View.OnClickListener mConnectDeviceBand = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Selected means connected, as set by the connect listener; the battery reply is shown
            // by mOnRequestCallBack.
            if(v.isSelected()) {
               if(getContext() instanceof MinervaActivity) {
                   MinervaActivity activity = (MinervaActivity) getContext();
                   activity.getMinervaService().requestDevCommand(mOnRequestCallBack, ReqType.DEV_BAND_BATTERY);
               }
            } else {
                showNotConnectDeviceDialog(v);
            }
        }
    };

    // for heart rate monitors (Polar or Zephyr)
    private View.OnClickListener mConnectDeviceHrm = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The level text starts as "---"; onReceiveDevEventData replaces the message once a
            // battery event arrives.
            String batt = "---";
            if (v.isSelected()) {

                // Unlike the band and earphone, this dialog opens right away instead of from the
                // request callback.
                mDeviceStatusDialog = new DialogOneBtnLarge(getContext());

                if (MinervaUtils.isConnect(getContext(), BleSdkUtils.DEV_DEVICE_POLAR)) {
                    mDeviceStatusDialog.setTitle(R.string.more_connecting_device_polar);
                } else {
                    mDeviceStatusDialog.setTitle(R.string.more_connecting_device_zephyr);
                }

                if(getContext() instanceof MinervaActivity) {

                    MinervaActivity activity = (MinervaActivity)getContext();

                    // Only one of the two device kinds gets a battery line in the message, but a
                    // battery command is sent for either kind.
                    if (MinervaUtils.isConnect(getContext(), BleSdkUtils.DEV_DEVICE_POLAR)) {
                        mDeviceStatusDialog.setMessage(getContext().getString(R.string.connected) + "\n" +
                            String.format(getContext().getString(R.string.battery_level), batt));
                        activity.getMinervaService().requestDevCommand(mOnRequestCallBack, ReqType.DEV_POLAR_BATTERY);

                    } else {
                        mDeviceStatusDialog.setMessage(getContext().getString(R.string.connected));
                        activity.getMinervaService().requestDevCommand(mOnRequestCallBack, ReqType.DEV_ZEPHYR_BATTERY);
                    }
                }

                mDeviceStatusDialog.setButton(R.string.how_to_use_a_device);
                mDeviceStatusDialog.show();
                // The dismiss listener is attached after show, and its OK action calls
                // tabToMore(7).
                mDeviceStatusDialog.setDialogBaseOnDismissListener(mDismiss);

            } else {
                showNotConnectDeviceDialog(v);
            }
         }
    };

    private View.OnClickListener mConnectDeviceEar = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same pattern as the band button, with the earphone battery request.
            if(v.isSelected()) {
               if(getContext() instanceof MinervaActivity) {
                   MinervaActivity activity = (MinervaActivity) getContext();
                   activity.getMinervaService().requestDevCommand(mOnRequestCallBack, ReqType.DEV_MERCURY_BATTERY);
               }
            } else {
                showNotConnectDeviceDialog(v);
            }
        }
    };

    private View.OnClickListener mMyBest = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The flag blocks a second dialog while one is open; mDismissListener clears it.
            if (!mIsMyBestShowing) {
                mIsMyBestShowing = true;
                mDialogMyBest = new DialogMyBest(getContext());
                mDialogMyBest.setDialogBaseOnDismissListener(mDismissListener);
                mDialogMyBest.show();
            }
        }
    };

    private DialogBase.OnDialogBaseDismissListener mDismissListener = new DialogBase.OnDialogBaseDismissListener() {

        @Override
        public void onDismissOk(Dialog view, Object data) {

        }

        @Override
        public void onDismissCancel(Dialog view) {

        }

        @Override
        public void onDismiss(Dialog view) {
            // Clears the flag, then, if mRefreshListener is set, asks it to refresh the row so the
            // my-best state is read again.
            mIsMyBestShowing = false;
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        }
    };

    /**
     * Shared by every device status dialog; only OK does anything, calling tabToMore(7) when the
     * host is a MainMenuActivity.
     */
    private DialogBase.OnDialogBaseDismissListener mDismiss = new DialogBase.OnDialogBaseDismissListener() {

        @Override
        public void onDismiss(Dialog dialog) {
        }

        @Override
        public void onDismissOk(Dialog view, Object data) {
           if(getContext() instanceof MainMenuActivity) {
              MainMenuActivity activity = (MainMenuActivity) getContext();
              activity.tabToMore(7);
           }
        }

        @Override
        public void onDismissCancel(Dialog view) {

        }
    };

    /**
     * Holds the most recent status dialog. Each new dialog overwrites it, so only the latest one
     * is dismissed by dismissNotConnectDeivceDialog or updated by onReceiveDevEventData.
     */
    DialogOneBtnLarge mDeviceStatusDialog;

    private View.OnClickListener mConnectAdd = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Calls tabToMore(4) when the host is a MainMenuActivity; other hosts ignore the tap.
            if (getContext() instanceof MainMenuActivity) {
                MainMenuActivity activity = (MainMenuActivity) getContext();
                activity.tabToMore(4);
            }
        }
    };
    private View.OnClickListener mMusic = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Starts the music player in a new, cleared task; startActivity throws
            // ActivityNotFoundException if nothing handles the action.
            Intent i = new Intent("android.intent.action.MUSIC_PLAYER");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(i);

            // With a MainMenuActivity host, also sends DEV_BAND_OPEN_MUSIC to the service.
            if(getContext() instanceof MainMenuActivity) {
                MainMenuActivity activity = (MainMenuActivity) getContext();
                activity.getMinervaService().requestDevCommand(mOnRequestCallBack, ReqType.DEV_BAND_OPEN_MUSIC);
            }
        }
    };

    /**
     * Receives service replies to the requests above. Only band and earphone battery replies open
     * a dialog, and a failed reply shows nothing.
     */
    private OnRequestCallback mOnRequestCallBack = new OnRequestCallback() {

        @Override
        public void onRequestHandled(int appId, int reqId, CallbackParcel cbParcel) {

            switch(ReqType.getReqType(cbParcel.reqType)) {
                case ReqType.DEV_BAND_BATTERY:
                   if(cbParcel.success) {
                       mDeviceStatusDialog = new DialogOneBtnLarge(getContext());
                       mDeviceStatusDialog.setTitle(R.string.more_connecting_device_band);
                       // The "battery" extra falls back to 0 when it is missing.
                       int battery = cbParcel.intent.getIntExtra("battery", 0);
                       // values from 128 up mean the band is charging
                       if(battery >= 128) {
                           // For example, a raw 178 marks charging and shows a level of 178 - 128
                           // = 50, while the raw value goes to setVisibleBatteryCharge unchanged.
                           mDeviceStatusDialog.setMessage(getContext().getString(R.string.connected));
                           mDeviceStatusDialog.setVisibleBatteryCharge(battery);
                           mDeviceStatusDialog.setBattery(battery-128);
                       } else {
                           mDeviceStatusDialog.setInvisibleBatteryCharge();
                           mDeviceStatusDialog.setMessage(getContext().getString(R.string.connected));
                           mDeviceStatusDialog.setBattery(battery);
                       }
                       String time = "";
                       // The cast requires the host to be a MainMenuActivity; the band's last sync
                       // time comes from its service.
                       time = ((MainMenuActivity)getContext()).getMinervaService().getBandSyncTime();
                       mDeviceStatusDialog.setLastSyncTime("(" + getContext().getString(R.string.last_sync_time)+ " " + time + ")");

                       mDeviceStatusDialog.setButton(R.string.how_to_use_a_device);
                       mDeviceStatusDialog.show();
                       mDeviceStatusDialog.setDialogBaseOnDismissListener(mDismiss);
                   }
                break;

                case ReqType.DEV_MERCURY_BATTERY:
                    if(cbParcel.success) {
                        mDeviceStatusDialog = new DialogOneBtnLarge(getContext());
                        mDeviceStatusDialog.setTitle(R.string.more_connecting_device_earphone);
                        int battery = cbParcel.intent.getIntExtra("battery", 0);
                        // Earphone levels above 100 are capped, so 120 shows 100; the earphone
                        // never shows the charge indicator.
                        if(battery > 100) {
                            mDeviceStatusDialog.setInvisibleBatteryCharge();
                            mDeviceStatusDialog.setMessage(getContext().getString(R.string.connected));
                            mDeviceStatusDialog.setBattery(100);
                        } else {
                            mDeviceStatusDialog.setInvisibleBatteryCharge();
                            mDeviceStatusDialog.setMessage(getContext().getString(R.string.connected));
                            mDeviceStatusDialog.setBattery(battery);
                        }

                        mDeviceStatusDialog.setButton(R.string.how_to_use_a_device);
                        mDeviceStatusDialog.show();
                        mDeviceStatusDialog.setDialogBaseOnDismissListener(mDismiss);
                    }
                break;
            }
        }
   };

   /**
    * Title and message depend on which button was tapped, compared by identity with the stored
    * fields; any other view, in practice the heart rate button, gets the generic texts. Phone
    * Bluetooth being off takes priority over the per-device message.
    */
   private void showNotConnectDeviceDialog(View v) {

       final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
       mDeviceStatusDialog = new DialogOneBtnLarge(getContext());

       if(v == mDeviceBand) {
           mDeviceStatusDialog.setTitle(R.string.more_connecting_device_band);
       } else if(v == mDeviceEar) {
           mDeviceStatusDialog.setTitle(R.string.more_connecting_device_earphone);
       } else {
           mDeviceStatusDialog.setTitle(R.string.device_connection_status);
       }

       if(!btAdapter.isEnabled()) {
           mDeviceStatusDialog.setMessage(R.string.not_connected_phone_bt_off);
       } else {
           if(v == mDeviceBand) {
               mDeviceStatusDialog.setMessage(R.string.not_connected_band_bt_off);
           } else if(v == mDeviceEar) {
               mDeviceStatusDialog.setMessage(R.string.not_connected_earphone_power_off);
           } else {
               mDeviceStatusDialog.setMessage(R.string.more_connecting_sns_not_connect);
           }
       }

       mDeviceStatusDialog.setButton(R.string.how_to_use_a_device);
       mDeviceStatusDialog.show();
       mDeviceStatusDialog.setDialogBaseOnDismissListener(mDismiss);
   }

   /**
    * Called on every connection change; it dismisses whatever dialog the field currently holds.
    */
   private void dismissNotConnectDeivceDialog(){
       if(mDeviceStatusDialog != null){
           mDeviceStatusDialog.dismiss();
       }
   }

   // updates the open status dialog with the Polar battery level
   @Override
   public void onReceiveDevEventData(Intent intent) {

      if (intent != null) {

         String action = intent.getAction();

         // Only the battery action is handled. A level of 0 shows as "---" and any other value as
         // a number, for example 85 shows "85". The message is rewritten on whichever dialog
         // mDeviceStatusDialog holds at that moment.
         if (action.equals("android.intent.action.ACTION_POLAR_BATTERY")) {
            if (mDeviceStatusDialog != null) {
               int battery = intent.getIntExtra("battery", 0);
               mDeviceStatusDialog.setMessage(getContext().getString(R.string.connected) + "\n" +
                  String.format(getContext().getString(R.string.battery_level), (battery == 0)?"---":String.valueOf(battery)));
            }
         }

      }

   }

}
