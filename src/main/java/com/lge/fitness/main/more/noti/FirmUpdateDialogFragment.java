/*
 * Runs a band firmware update as a modal dialog that ignores the Back key and walks through
 * download, send and update steps. onCreateDialog takes a partial wake lock, starts a
 * worker-thread download from mUrl into firmware.bin in the app files directory, and starts a
 * DevFirmwareEventListener. When the download succeeds, doSendtoBand asks the Minerva service for
 * a firmware upgrade. Results then come in through onRequestHandled, onReceiveDevEventData and
 * onDeviceConnectStatus; each moves the shared mUiStatus through setUiStatus, which redraws the
 * step views and arms or cancels a 3-minute update timeout. Dismissing the dialog releases the
 * wake lock and cancels the timeout.
 */
package com.lge.fitness.main.more.noti;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.minerva.MinervaAlertDialog;
import com.lge.fitness.minerva.MinervaDialogFragment;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.RequestParcel;
import com.lge.fitness.minerva.service.drivers.band.BandType;
import com.lge.fitness.minerva.service.monitor.DevFirmwareEventListener;
import com.lge.fitness.minerva.service.monitor.OnDevEventListener;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;
import com.lge.fitness.server.FWConnector;
import com.lge.fitness.util.LLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Acts as its own callback for service request results, device events and the Bluetooth-off alert,
 * so every path that changes the update state lands in this class. Several handlers cast the host
 * activity to MainMenuActivity for force-sync or ack-sync calls, so the dialog has to be hosted by
 * that activity.
 */
public class FirmUpdateDialogFragment extends MinervaDialogFragment implements OnRequestCallback, OnDevEventListener,
                                                                              MinervaAlertDialog.OnMinervaDialogDismissListener {
    private Button               mBtnClose;

    /**
     * Steps of the update flow; mUiStatus holds the current one, and the OK button, the close
     * button and the timeout each branch on it.
     */
    public enum UiStatus {
        Download, DownloadFail, UpdateCheck, UpdateCheckFail, Sending, SendingFail, Update, UpdateFail, Complete
    }

    /**
     * Starts as Download because onCreateDialog begins downloading at once; callbacks read it to
     * decide whether an event applies, e.g. a band connection counts only during Update.
     */
    UiStatus           mUiStatus        = UiStatus.Download;
    private ImageView  mImgDownload, mImgSending, mImgUpdate;
    private ProgressBar mProDownload, mProUpdateCheck, mProSending, mProUpdate, mProCopy;
    private TextView    mTxtNumDownload, mTxtNumUpdateCheck, mTxtNumSending, mTxtNumUpdate;
    private TextView    mTxtDownload, mTxtUpdateCheck, mTxtSending, mTxtUpdate;
    private LinearLayout   mLayDoingFail, mLayDownFail, mLaySendLay, mLaySendingFail, mLayButton, mLaySending_process_lay;
    private TextView    mTxtDoingError;
    /**
     * Created once in onCreateDialog and stopped in onDestroy; it reports device events back to
     * this fragment through OnDevEventListener.
     */
    private DevFirmwareEventListener mFirmwareEventListener = null;
    private static final String TAG = "FirmUpdateDialogFragment";
    Button okBtn;
    /**
     * Partial wake lock that keeps the CPU running from dialog creation until onDismiss, covering
     * the download and the transfer even with the screen off.
     */
    PowerManager.WakeLock mWakeLock = null;
    /**
     * Created on the UI thread in onCreateDialog, so the timeout runs there and may touch views.
     */
    private Handler      mHandler;
    /**
     * A single shared instance, so removeCallbacks in setUiStatus and onDismiss can cancel
     * whatever postDelayed queued.
     */
    private TimeoutRunable mTimeoutRunable = new TimeoutRunable();
    /**
     * 180 * 1000 = 180000 ms allowed between entering Update and the band reconnecting before
     * TimeoutRunable switches to UpdateFail.
     */
    private static final long UPDATE_WAIT_TIME = 180 * 1000; //3 min

    /**
     * Firmware download address passed to FWConnector.downloadFirmware; it is saved across
     * recreation because the framework rebuilds the fragment through the no-arg constructor.
     */
    private String mUrl;
    
    public FirmUpdateDialogFragment(String url) {
        super();

        mUrl = url;
    }

    /**
     * Used when the framework recreates the fragment; mUrl is then filled from the saved state in
     * onCreateDialog.
     */
    public FirmUpdateDialogFragment() {
    }

    /**
     * The "url" key must match the one read back in onCreateDialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", mUrl);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation mUrl is null until it is restored here, and it must be set before
        // doFirmDownload below reads it on the worker thread.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString("url");
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.dialog_fwupdate_deiail, null);

        initView(v);

        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // Acquired without a timeout, so the lock stays held until onDismiss releases it.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());

        if (mWakeLock != null)
            mWakeLock.acquire();

        // Starts the download before mHandler exists; the Download state and the worker thread
        // never use the handler, and the Sending branch checks for a null handler.
        doFirmDownload();
        mHandler = new Handler();

        mDialog = new Dialog(getActivity(),R.style.Dialog);
        mDialog.setContentView(v);
        mDialog.setOnKeyListener(mOnKeyListener);
        
        // The null check keeps one listener per fragment if onCreateDialog runs again; onDestroy
        // stops it and clears the field.
        if (mFirmwareEventListener == null) {
            mFirmwareEventListener = new DevFirmwareEventListener(getActivity(), this);
            mFirmwareEventListener.startListener();

        }
        
        return mDialog;
    }
    
    // Consumes the back key so the update cannot be interrupted
    private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
        
        @Override 
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
            
            // Both the press and the release of Back have repeat count 0 and are consumed;
            // auto-repeat events while the key is held return false.
            if ( (keyCode == KeyEvent.KEYCODE_BACK) &&   event.getRepeatCount() == 0)  { 
            
                return true;            
            } else { 
                return  false;
            } 
        } 
    }; 
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancels a pending update timeout so TimeoutRunable cannot act on a dismissed dialog.
        mHandler.removeCallbacks(mTimeoutRunable);
        
        if (mWakeLock != null)
            mWakeLock.release();

        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        // Stops the listener so it delivers no more device events once the fragment is destroyed.
        if (mFirmwareEventListener != null) {
            mFirmwareEventListener.stopListener();
            mFirmwareEventListener = null;
        }

        super.onDestroy();
    }

    @SuppressLint("SdCardPath") private void doFirmDownload() {
        setUiStatus(UiStatus.Download);

        // Runs on a worker thread because the download blocks. The result is handed back to the UI
        // thread because setUiStatus changes views; a fragment detached meanwhile drops it.
        final Activity activity = getActivity();
        new Thread() {
            public void run() {
                // Blocks until the download ends; the file path uses the activity captured before
                // the thread started, because getActivity() may return null by then.
                final boolean ret = FWConnector.downloadFirmware(mUrl,
                        new File(activity.getFilesDir(), "firmware.bin"));
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        // On success goes straight to sending; on failure stops the forced sync on
                        // the host, deletes any partial firmware.bin and shows the retry state.
                        if (ret) {
                            doSendtoBand();
                        } else {
                            ((MainMenuActivity)getActivity()).requestForceSyncStop();

                            File desFile = new File(getActivity().getFilesDir(), "firmware.bin");
                            if (desFile != null && desFile.exists()) {
                                LLog.d(TAG, "file is existed ~~");
                                desFile.delete();
                            }
                            
                            setUiStatus(UiStatus.DownloadFail);
                        }
                    }
                });
                super.run();
            }

        }.start();
    }

    private void update() {
        setUiStatus(UiStatus.Update);

    }

    /**
     * Sends the upgrade request with no parameters; the answer arrives in onRequestHandled with
     * reqType DEV_BAND_DEV_FIRMWARE_UPGRADE, and success there moves to Update.
     */
    private void doSendtoBand() {
        setUiStatus(UiStatus.Sending);

        getMinervaService().requestDevCommandParcel(this, ReqType.DEV_BAND_DEV_FIRMWARE_UPGRADE,
                null);
    }

    /**
     * Does not resend the firmware itself: it sends a DEV_BAND_SYNC request with sync_type 3, and
     * onRequestHandled chooses the next step from the failure status, e.g. RES_DEV_NEED_FIRMWARE
     * calls doSendtoBand and RES_BAND_NEED_DOWNLOAD calls doFirmDownload.
     */
    private void doRetrySendtoBand() {
        setUiStatus(UiStatus.Sending);

        RequestParcel param = new RequestParcel();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putInt("sync_type", 3);
        intent.putExtras(bundle);
        param.intent = intent;
        getMinervaService().requestDevCommandParcel(this, ReqType.DEV_BAND_SYNC,
                param);
    }

    /**
     * Sends the same DEV_BAND_SYNC request as doRetrySendtoBand and differs only in the state
     * shown; the service response decides whether a new download starts, and a plain failure while
     * in Download maps back to DownloadFail.
     */
    private void doRetrydownload() {
        setUiStatus(UiStatus.Download);

        RequestParcel param = new RequestParcel();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putInt("sync_type", 3);
        intent.putExtras(bundle);
        param.intent = intent;
        getMinervaService().requestDevCommandParcel(this, ReqType.DEV_BAND_SYNC,
                param);
    }

    /**
     * Binds every view that setUiStatus touches, so it has to run before any setUiStatus call;
     * onCreateDialog calls it before doFirmDownload for that reason.
     */
    @SuppressLint("CutPasteId") protected void initView(View v) {
        mImgDownload = (ImageView) v.findViewById(R.id.download_img);
        mImgSending = (ImageView) v.findViewById(R.id.sending_img);
        mImgUpdate = (ImageView) v.findViewById(R.id.update_img);

        mProDownload = (ProgressBar) v.findViewById(R.id.download_progress);
        mProUpdateCheck = (ProgressBar) v.findViewById(R.id.update_check_progress);
        mProSending = (ProgressBar) v.findViewById(R.id.sending_progress);
        mProUpdate = (ProgressBar) v.findViewById(R.id.update_progress);
        mProCopy = (ProgressBar) v.findViewById(R.id.copy_process);

        mTxtNumDownload = (TextView) v.findViewById(R.id.download_num);
        mTxtNumUpdateCheck = (TextView) v.findViewById(R.id.update_check_num);
        mTxtNumSending = (TextView) v.findViewById(R.id.sending_num);
        mTxtNumUpdate = (TextView) v.findViewById(R.id.update_num);

        mTxtDownload = (TextView) v.findViewById(R.id.download_txt);
        mTxtUpdateCheck = (TextView) v .findViewById(R.id.update_check_txt);
        mTxtSending = (TextView) v.findViewById(R.id.sending_txt);
        mTxtUpdate = (TextView) v.findViewById(R.id.update_txt);

        mLayDoingFail = (LinearLayout) v.findViewById(R.id.layout_doing_fail);
        mLayDownFail = (LinearLayout) v.findViewById(R.id.download_lay_fail);
        mLaySendingFail = (LinearLayout) v.findViewById(R.id.sending_lay_fail);
        mTxtDoingError = (TextView) v.findViewById(R.id.text_doing_fail);
        mLaySendLay = (LinearLayout) v.findViewById(R.id.sending_process_stop_lay);
        
        mLayButton    = (LinearLayout) v.findViewById(R.id.button_lay);
        okBtn = (Button) v.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button means retry in the two retryable failure states and close in all
                // others, including Complete and UpdateFail, where it also stops the forced sync.
                if (mUiStatus == UiStatus.DownloadFail) {
                    doRetrydownload();
                } else if (mUiStatus == UiStatus.SendingFail) {
                    // When Bluetooth is off, the BT-off alert is shown with this fragment as
                    // listener and the state stays SendingFail, so the same button retries once
                    // Bluetooth is on.
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        getMinervaActivity().showDialog(ReqType.DEV_BAND_SYNC,
                                ResStatus.RES_DEV_BT_OFF,
                                FirmUpdateDialogFragment.this);
                    } else {
                        doRetrySendtoBand();
                    }
                } else {
                    if (mUiStatus == UiStatus.UpdateFail) {
                        ((MainMenuActivity)getActivity()).requestForceSyncStop();
                    }
                    dismiss();
                }
            }
        });

        mBtnClose = (Button) v.findViewById(R.id.close_btn);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the transfer and update failure states Close stops the forced sync before
                // dismissing; in any other state it only dismisses.
                if (mUiStatus == UiStatus.SendingFail ||
                           mUiStatus == UiStatus.UpdateFail) {
                    ((MainMenuActivity)getActivity()).requestForceSyncStop();
                }
                
                dismiss();
            }
        });

        // Hidden at first; only the DownloadFail and SendingFail branches of setUiStatus make it
        // visible.
        mBtnClose.setVisibility(View.GONE);
        mLaySending_process_lay = (LinearLayout)v.findViewById(R.id.sending_process_lay);
    }

    /**
     * Redraws the whole step display for one state: a common reset comes first, then the case for
     * that state.
     */
    private void setUiStatus(UiStatus status) {
        mUiStatus = status;

        // Resets each step icon and progress bar to INVISIBLE and shows mLaySendLay. Views outside
        // this list, such as the number labels, fail layouts and buttons, keep what an earlier
        // state set, so a case that needs them changed sets them itself.
        mImgDownload.setVisibility(View.INVISIBLE);
        mImgSending.setVisibility(View.INVISIBLE);
        mImgUpdate.setVisibility(View.INVISIBLE);
        mProDownload.setVisibility(View.INVISIBLE);
        mProUpdateCheck.setVisibility(View.INVISIBLE);
        mProSending.setVisibility(View.INVISIBLE);
        mProUpdate.setVisibility(View.INVISIBLE);
        mLaySendLay.setVisibility(View.VISIBLE);

        // Every step label goes back to color_404040, and the case for the current state then
        // colors its own step with color_f22f66.
        mTxtDownload.setTextColor(getResources().getColor(R.color.color_404040));
        mTxtUpdateCheck.setTextColor(getResources().getColor(R.color.color_404040));
        mTxtSending.setTextColor(getResources().getColor(R.color.color_404040));
        mTxtUpdate.setTextColor(getResources().getColor(R.color.color_404040));

        switch (status) {
        case Download:
            mTxtNumDownload.setVisibility(View.GONE);
            mImgDownload.setVisibility(View.GONE);
            mProDownload.setVisibility(View.VISIBLE);
            mTxtDownload.setTextColor(getResources().getColor(R.color.color_f22f66));
            mLayButton.setVisibility(View.GONE);
            mLayDownFail.setVisibility(View.GONE);
            mBtnClose.setVisibility(View.GONE);
            break;
        case DownloadFail:
            mProDownload.setVisibility(View.GONE);
            mImgDownload.setVisibility(View.VISIBLE);
            mImgDownload.setBackgroundResource(R.drawable.icon_error);
            mTxtDownload.setTextColor(getResources().getColor(R.color.color_f22f66));
            mLayButton.setVisibility(View.VISIBLE);
            mLayDownFail.setVisibility(View.VISIBLE);
            okBtn.setText(R.string.msg_button_retry);
            mBtnClose.setVisibility(View.VISIBLE);
            break;
        case UpdateCheck:
            mTxtNumUpdateCheck.setVisibility(View.GONE);
            mImgDownload.setVisibility(View.VISIBLE);
            mImgDownload.setBackgroundResource(R.drawable.icon_ok);
            mTxtUpdateCheck.setTextColor(getResources().getColor(R.color.color_f22f66));
            mProUpdateCheck.setVisibility(View.VISIBLE);
            break;
        case Sending:
            mImgDownload.setVisibility(View.VISIBLE);
            mImgDownload.setBackgroundResource(R.drawable.icon_ok_n);
            mImgSending.setVisibility(View.INVISIBLE);
            mTxtNumSending.setVisibility(View.INVISIBLE);
            mProSending.setVisibility(View.VISIBLE);
            mTxtSending.setTextColor(getResources().getColor(R.color.color_f22f66));
            mLaySending_process_lay.setVisibility(View.VISIBLE);
            mLaySendLay.setVisibility(View.GONE);
            mLaySendingFail.setVisibility(View.GONE);
            mLayDoingFail.setVisibility(View.GONE);
            mLayButton.setVisibility(View.GONE);
            mBtnClose.setVisibility(View.GONE);
            
            // Cancels any timeout left from an earlier Update, so a resend starts with no
            // UpdateFail pending; the null check covers calls made before onCreateDialog creates
            // mHandler.
            if (mHandler != null && mTimeoutRunable != null) {
                mHandler.removeCallbacks(mTimeoutRunable);
            }

            break;
        case SendingFail:
            mImgDownload.setVisibility(View.VISIBLE);
            mImgSending.setVisibility(View.VISIBLE);
            mImgSending.setBackgroundResource(R.drawable.icon_error);
            mProSending.setVisibility(View.GONE);
            mLaySending_process_lay.setVisibility(View.GONE);
            mTxtSending.setTextColor(getResources().getColor(R.color.color_f22f66));
            mLaySendLay.setVisibility(View.GONE);
            mLaySendingFail.setVisibility(View.VISIBLE);
            mLayButton.setVisibility(View.VISIBLE);
            okBtn.setText(R.string.msg_button_retry);
            mBtnClose.setVisibility(View.VISIBLE);
            break;
        case Update:
            mImgDownload.setVisibility(View.VISIBLE);
            mImgSending.setVisibility(View.VISIBLE);
            mLaySending_process_lay.setVisibility(View.GONE);
            mProSending.setVisibility(View.INVISIBLE);
            mImgSending.setBackgroundResource(R.drawable.icon_ok_n);
            mTxtNumUpdate.setVisibility(View.INVISIBLE);
            mImgUpdate.setVisibility(View.INVISIBLE);
            mTxtUpdate.setTextColor(getResources().getColor(R.color.color_f22f66));
            mProUpdate.setVisibility(View.VISIBLE);
            // Arms the 180000 ms timeout. Complete, a return to Sending, or dismissal cancels it;
            // otherwise TimeoutRunable switches to UpdateFail.
            mHandler.postDelayed(mTimeoutRunable, UPDATE_WAIT_TIME);

            break;
        case UpdateFail:
            mImgDownload.setVisibility(View.VISIBLE);
            mImgSending.setVisibility(View.VISIBLE);
            mProUpdate.setVisibility(View.GONE);
            mImgUpdate.setVisibility(View.VISIBLE);
            mTxtUpdate.setTextColor(getResources().getColor(R.color.color_f22f66));
            mImgUpdate.setBackgroundResource(R.drawable.icon_error);
            mLayDoingFail.setVisibility(View.VISIBLE);
            mLayButton.setVisibility(View.VISIBLE);
            // In UpdateFail the OK button reads close, and its click handler stops the forced sync
            // before dismissing.
            okBtn.setText(R.string.workout_close);
            break;
        case Complete:
            // After a successful update the downloaded firmware.bin is no longer needed and is
            // deleted.
            File desFile = new File(getActivity().getFilesDir(), "firmware.bin");
            if (desFile != null && desFile.exists()) {
                desFile.delete();
            }
            
            // Cancels the update timeout so it cannot turn a finished update into UpdateFail.
            mHandler.removeCallbacks(mTimeoutRunable);

            mImgDownload.setVisibility(View.VISIBLE);
            mImgSending.setVisibility(View.VISIBLE);
            mProUpdate.setVisibility(View.GONE);
            mImgUpdate.setVisibility(View.VISIBLE);
            mTxtUpdate.setTextColor(getResources().getColor(R.color.color_f22f66));
            mTxtUpdate.setText(R.string.update_success);
            mImgUpdate.setBackgroundResource(R.drawable.icon_ok);
            mLayButton.setVisibility(View.VISIBLE);
            okBtn.setText(R.string.workout_close);

            break;
        default:
            break;
        }
    }

    /**
     * Moves a firmware image from BandType.TEMP_FIRMSAVEPATH into firmware.bin in the app files
     * directory; returns false when the source is missing or the copy throws, true otherwise.
     */
    private boolean copyTempToApp() {
        File srcFile = new File(BandType.TEMP_FIRMSAVEPATH, "FitnessBand_FW.bin");
        File desFile = new File(getActivity().getFilesDir(), "firmware.bin");

        if (srcFile != null && srcFile.exists()) {
            try {
                InputStream in = new FileInputStream(srcFile);

                // Any existing firmware.bin is deleted before the output stream opens it.
                if (desFile != null && desFile.exists()) {
                    desFile.delete();
                }
                
                OutputStream out = new FileOutputStream(desFile);

                // Copies in 1024-byte chunks until read returns -1 at end of file.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Once the source exists it is deleted in every case, including after a failed
                // copy.
                srcFile.delete();
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void onRequestHandled(int appID, int reqType, CallbackParcel parcel) {
        // For the upgrade request, success moves to Update, which arms the timeout.
        if (parcel.reqType == ReqType.DEV_BAND_DEV_FIRMWARE_UPGRADE) {
            if (parcel.success) {
                setUiStatus(UiStatus.Update);
            } else {
                // A failure carrying RES_BAND_SUCCESS_START_BT leaves the state unchanged. Any
                // other failure shows SendingFail, and a status of 1005 also sets mTxtDoingError
                // to the is_last_version text.
                if (parcel.statusCode != ResStatus.RES_BAND_SUCCESS_START_BT) {
                    setUiStatus(UiStatus.SendingFail);
                    if (parcel.statusCode == 1005) {
                        mTxtDoingError.setText(R.string.is_last_version);
                    } 
                }
            }
        } else if (parcel.reqType == ReqType.DEV_BAND_SYNC) {
            // Only failed sync results matter, and the status chooses the next step: a new
            // download, a resend, the Bluetooth-off alert, or else the failure state that matches
            // the current step. Successful sync results, and plain failures that arrive in other
            // states, are ignored.
            if (!parcel.success) {
                if (parcel.statusCode == ResStatus.RES_BAND_NEED_DOWNLOAD) {
                    doFirmDownload();
                } else if (parcel.statusCode == ResStatus.RES_DEV_NEED_FIRMWARE) {
                    doSendtoBand();
                } else if (parcel.statusCode == ResStatus.RES_DEV_BT_OFF) {
                    setUiStatus(UiStatus.SendingFail);
                    getMinervaActivity().showDialog(ReqType.DEV_BAND_SYNC,
                            ResStatus.RES_DEV_BT_OFF, this);
                } else if (mUiStatus == UiStatus.Sending) {
                    setUiStatus(UiStatus.SendingFail);
                } else if (mUiStatus == UiStatus.Download){
                    setUiStatus(UiStatus.DownloadFail);
                }
            }
        }
    }

    @Override
    public void onDeviceConnectStatus(boolean isBand, boolean isEarphone, boolean isHeartRate) {
        // The band reconnecting while in Update is what completes the flow; reports in any other
        // state, or for earphone or heart-rate devices alone, are ignored.
        if (mUiStatus == UiStatus.Update && isBand) {
            setUiStatus(UiStatus.Complete);
        }
    }
    
    /**
     * Runs on the UI thread through mHandler. In DownloadFail it requests an ack sync from the
     * host and closes the dialog; in Update it shows UpdateFail; any other state is left as is.
     */
    public class TimeoutRunable implements Runnable {
        @Override
        public void run() {
            if (mUiStatus == UiStatus.DownloadFail) {
                ((MainMenuActivity)getActivity()).requestAckSync();
                dismiss();
            } else if (mUiStatus == UiStatus.Update) {
                setUiStatus(UiStatus.UpdateFail);
            }
        }
    }

    @Override
    public void onReceiveDevEventData(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            
            if ("android.intent.action.ACTION_BAND_FIRMWARE".equals(action)) {
                // Maps the firmware_status extra: 1 to Sending, 2 to Update and 3 to SendingFail;
                // a missing extra reads as 0 and, like any other value, is ignored. Because
                // Sending cancels the timeout and Update arms it, these events also drive the
                // timer.
                int status = intent.getIntExtra("firmware_status", 0);
                if (status == 1) {
                    setUiStatus(UiStatus.Sending);
                } else if (status == 2) {
                    setUiStatus(UiStatus.Update);
                } else if (status == 3) {
                    setUiStatus(UiStatus.SendingFail);
                }
            }
        }
    }

    @Override
    public void onMinervaAlertDismiss(Dialog dialog) {
        
    }

    @Override
    public void onMinervaAlertDismissOk(Dialog dialog, Object data) {
        MinervaAlertDialog MinervaAlert = (MinervaAlertDialog) dialog;
        int resStatus = MinervaAlert.getResStatus();
        Intent intent = null;
        
        // Only the Bluetooth-off alert needs action: its OK opens the system request to enable
        // Bluetooth, and other statuses fall through with no effect.
        switch (resStatus) {
            case ResStatus.RES_DEV_BT_OFF:
                intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(intent);
                break;
        }
        
    }

    @Override
    public void onMinervaAlertDismissCancel(Dialog dialog) {
        
    }

}
