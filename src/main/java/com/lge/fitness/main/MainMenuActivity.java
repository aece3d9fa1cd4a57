/*
 * Runs the main tabbed screen. It builds a row of tabs whose fragments are created on first
 * selection, and keeps a day offset that the date arrows move and each tab reads back through
 * Util. It turns device-service callbacks, workout broadcasts and server responses into dialogs,
 * timer updates and GPS route points. onCreate wires things up in order: workout listeners, the
 * date header, the tabs, one-time dialogs, the daily alarm, content observers that hand local
 * table changes to the sync manager, and a notice search. Workout state lives in WorkoutUtil and
 * the WorkoutTimer singleton, which other screens share. onDestroy takes down the listeners,
 * observers, alarm, GPS updates and static map state that the rest of the class sets up.
 */
package com.lge.fitness.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.Session;
import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.bluetooth.OnDialogDimissListener;
import com.lge.fitness.contents.ContentsFragmentFactory;
import com.lge.fitness.data.PersonalInfo;
import com.lge.fitness.data.Workout;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.BandInitDialogFragment;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.dialog.DialogAboutLGFitness;
import com.lge.fitness.dialog.DialogAdditionalTermsPrivacyCheck;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.DialogLoading;
import com.lge.fitness.dialog.DialogNotisOneBtnLarge;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.login.DummyActivity;
import com.lge.fitness.login.RegDeviceDialogActivity;
import com.lge.fitness.main.home.DialogMyBest;
import com.lge.fitness.main.map.InsertMapData;
import com.lge.fitness.main.map.MapData;
import com.lge.fitness.main.map.MapViewFragment;
import com.lge.fitness.main.more.DialogMoreChangePassword;
import com.lge.fitness.main.more.DialogMoreNotis;
import com.lge.fitness.main.more.MoreConnectingFragment;
import com.lge.fitness.main.more.noti.FirmUpdateDialogFragment;
import com.lge.fitness.main.workout.WorkoutDataFragment;
import com.lge.fitness.main.workout.WorkoutGetData;
import com.lge.fitness.main.workout.WorkoutTimer;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaAlertDialog;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.data.BandNotisData;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.MinervaServiceMgr;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.RequestParcel;
import com.lge.fitness.minerva.service.devframework.DevDbHelper;
import com.lge.fitness.minerva.service.drivers.band.FirmwareVerMgr;
import com.lge.fitness.minerva.service.monitor.DevHeartRateEventListener;
import com.lge.fitness.minerva.service.monitor.DevLocationEventListener;
import com.lge.fitness.minerva.service.monitor.DevWorkoutEventListener;
import com.lge.fitness.minerva.service.monitor.OnDevEventListener;
import com.lge.fitness.minerva.service.type.DevCmd;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.FitnessConnection;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.server.sync.SyncManager;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.HttpUtils;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.SharedPreference;
import com.lge.fitness.util.TabUtils;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.EdgeHorizontalScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MinervaActivity, which supplies getMinervaService, showDialog, cancelDialog,
 * mServiceKill and the sync callbacks overridden below. The four interfaces receive service
 * request results, device event broadcasts, the notice search response and dismissals of the
 * firmware notice dialog.
 */
public class MainMenuActivity extends MinervaActivity implements OnRequestCallback, OnDevEventListener, ResponseListener, OnDialogDimissListener {

    private static final String TAG = MainMenuActivity.class.getSimpleName();

    /**
     * Preference keys for the one-time help overlays. Each is read with a default of true, so an
     * overlay shows until the user taps it; the help click listener then stores false, and
     * removeHelpFlag sets all four back to true.
     */
    private static final String HELP_HOME = "help.home";
    private static final String HELP_ACTIVITY = "help.activity";
    private static final String HELP_HEART = "help.heartrate";
    private static final String HELP_WORKOUT = "help.workout";

    /**
     * JSON names read from the notice search response in onResultOK: the array under
     * noticeListRoot, then the six fields copied into each BandNotisData.
     */
    private static final String TAG_NOTICE_LIST = "noticeList";

    private static final String TAG_NOTICE_SEQ = "noticeSeq";
    private static final String TAG_NOTICE_TYPE = "noticeType";
    private static final String TAG_NOTICE_TITLE = "noticeTitle";
    private static final String TAG_NOTICE_START_DATE = "noticeStartDate";
    private static final String TAG_NOTICE_END_DATE = "noticeEndDate";
    private static final String TAG_NOTICE_MSG = "noticeMessage";

    /**
     * Request code for the device registration screen opened from onCreate; onActivityResult
     * rebuilds the tabs and connects devices only when that screen returns RESULT_OK.
     */
    public static final int REQUEST_REG_DEVICE = 1001;

    /**
     * Route points collected by the GPS listener during a band workout. It is created lazily on
     * the first usable fix and kept in a static field, so it outlives this activity unless cleared
     * elsewhere.
     */
    public static InsertMapData sInsertMapData;

    /**
     * Set at the start of onCreate and reset to null near the end of onDestroy, so it is null
     * whenever no instance is alive.
     */
    public static MainMenuActivity instance = null;

    /**
     * Progress dialog shown while logging out after a password change; the logout listeners and
     * onDestroy dismiss it when it exists.
     */
    private DialogLoading mDialogLoading;

    /**
     * Receives workout broadcasts and forwards them to onReceiveDevEventData; it is started in
     * initWorkout and stopped in onDestroy.
     */
    private DevWorkoutEventListener mWorkoutEventListener = null;

    /**
     * Heart-rate event listener. It is created on a band workout start, or when band and earphone
     * connect during a workout, and stopped and nulled on a band stop; the null checks keep at
     * most one running at a time.
     */
    private DevHeartRateEventListener mHrmEventListener = null;

    /**
     * True only between showing the single-notice popup (message 0) and its OK click, which then
     * opens the full notice dialog and clears the flag.
     */
    private boolean mIsNotisDialog = false;

    /**
     * Non-null only while bandStartWorkout has GPS updates requested; gpsRemoveUpdates clears it,
     * so later removal calls do nothing.
     */
    private LocationManager mLocationManager;
    private WorkoutTimer mWorkoutTimer;

    /**
     * Set by connListener when a band or earphone first reports connected, and reset to false by
     * updateTabMenu after the tabs are rebuilt.
     */
    private boolean bandIsEnabled = false;
    private boolean earphoneIsEnabled = false;

    /**
     * Records whether the last workout broadcast handled outside tab 4 was a band start;
     * connListener checks it before stopping a workout started on the earphone.
     */
    private boolean mIsBandWorkoutStart = false;
    /**
     * Set when the user cancels the wrong-ID dialog. The next sync-finished message then skips the
     * best-workout alarm once and clears the flag.
     */
    private boolean mIsCancelInitialize = false;

    /**
     * Whether the latest GPS point was recorded in earphone-only mode, with heart-rate zone
     * colouring; recomputed on every location update.
     */
    private boolean mEarphoneOnly;

    /**
     * Last notice parsed in onResultOK, which the notice popup and the full notice dialog read.
     * With several notices it holds the last entry of the list.
     */
    private BandNotisData notisDate;

    /**
     * The popup currently built by NotisHandler, kept so the OK click can dismiss it.
     */
    private DialogNotisOneBtnLarge notisPopup;

    /**
     * Shows notice popups 100 ms after the search result: what 0 for a single notice, 1 for
     * several. onDestroy removes any still pending.
     */
    private Handler mNotisHandler;
    /**
     * Device location listener started once in initWorkout and stopped and cleared in onDestroy.
     */
    private DevLocationEventListener mLocationEventListener = null;

    /**
     * Handles the reply to the terms request sent by checkTerms. The reply's account object holds
     * a termsList whose entries fill an agreement dialog that cannot be cancelled.
     */
    private ResponseListener mTermsPrivacyListener = new ResponseListener() {

        @Override
        public void onResultOK(ResultData data) {

            // Terms pages are fetched here, off the UI thread; each such entry then carries its
            // text as "detail".
            JSONObject account = data.getJsonObj().optJSONObject("account");
            // optJSONArray and the null checks let a reply without account or termsList skip the
            // loop instead of throwing. Entries that have no url are left as they are.
            JSONArray terms = account == null ? null : account.optJSONArray("termsList");
            for (int i = 0; terms != null && i < terms.length(); i++) {
                JSONObject term = terms.optJSONObject(i);
                if (term != null && term.has("url")) {
                    try {
                        // The fetched page replaces the url, so the dialog receives the text
                        // itself. On a JSONException the entry keeps its url and the loop moves on
                        // to the next one.
                        term.put("detail", HttpUtils.getContents(term.getString("url")));
                        term.remove("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The dialog is created and shown in a Runnable posted to the UI thread, because this
            // callback has just made network fetches.
            MainMenuActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    JSONObject json = data.getJsonObj();

                    try {
                        // Unlike the loop above, getJSONArray here throws when termsList is
                        // missing, and the exception is only printed. A reply with an error object
                        // and no account shows the server-error dialog instead.
                        if (json.has("account")) {

                            JSONArray termList = json.getJSONObject("account").getJSONArray("termsList");

                            // An empty list shows nothing and only logs its length.
                            if (termList.length() > 0) {
                                DialogAdditionalTermsPrivacyCheck checkDialog = new DialogAdditionalTermsPrivacyCheck(MainMenuActivity.this);
                                checkDialog.setCancelable(false);
                                checkDialog.show();
                                checkDialog.setTermList(termList);

                                if (UserSharedPref.getBoolean(MainMenuActivity.this.getApplicationContext(), 53)) {
                                    checkDialog.setApiMP500(true);
                                } else {
                                    checkDialog.setApiMP500(false);
                                }

                            } else {
                                LLog.d(TAG, "termList.length() = " + termList.length());
                            }
                        } else if (json.has("error")) {
                            Util.showErrorDialog(MainMenuActivity.this, R.string.select_ok, R.string.more_connecting_server_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        // A failed terms request shows the server-error dialog. checkTerms has already cleared
        // flag 52, so the terms are not requested again automatically.
        @Override
        public void onResultError(ResultData data) {
            LLog.v("devlog", "onResultError");

            Util.showErrorDialog(MainMenuActivity.this, R.string.select_ok, R.string.more_connecting_server_error);
        }

    };

    /**
     * First logout step after a password change. Whether the fitness server answers with success
     * or error, logout goes on to the EPM connector, whose listener finishes the activity.
     */
    private ResponseListener mFitnessLogoutListener = new ResponseListener() {

        @Override
        public void onResultOK(ResultData data) {
            logoutFromEMP();
        }

        @Override
        public void onResultError(ResultData data) {
            JSONObject json = data.getJsonObj();
            LLog.d(TAG, json.toString());
            logoutFromEMP();

            // On error the loading dialog closes before the EPM step; on success it stays up until
            // mEPMLogoutListener dismisses it.
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
            }
        }

        // Sends the EPM logout from a new thread, using the session string stored under key 45;
        // the reply goes to mEPMLogoutListener.
        public void logoutFromEMP() {
            Thread thread = new Thread() {

                @Override
                public void run() {
                    EPMConnector conn = EPMConnector.getInstance(getApplicationContext());
                    conn.setLoginSession(UserSharedPref.getStringValue(getApplicationContext(), 45));

                    Command cmd = new Command(EPMServerCommand.LOGOUT, null, mEPMLogoutListener);
                    conn.request(cmd);
                    super.run();
                }
            };
            thread.start();
        }
    };

    /**
     * Last logout step: success and error are handled the same way. The loading dialog closes,
     * DummyActivity starts with extra_go 2002, and the activity finishes with mServiceKill set.
     */
    private ResponseListener mEPMLogoutListener = new ResponseListener() {

        @Override
        public void onResultOK(ResultData data) {
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
            }

            Intent intent = new Intent(getApplicationContext(), DummyActivity.class);
            intent.putExtra("extra_go", 2002);
            startActivity(intent);

            // mServiceKill is set before finish(), so onPause skips the polling-stop command and
            // onSyncMsg stops showing the sync dialog.
            mServiceKill = true;
            finish();
        }

        @Override
        public void onResultError(ResultData data) {
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
            }

            Intent intent = new Intent(getApplicationContext(), DummyActivity.class);
            intent.putExtra("extra_go", 2002);
            startActivity(intent);

            mServiceKill = true;
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LLog.d(TAG, "onCreate !!!");
        instance = this;

        // Key 31 is written as 0 here and in onResume, and as 1 in onDestroy.
        UserSharedPref.setInt(getApplicationContext(), 31, 0);

        // Density is set before super.onCreate and setContentView, so it is in place before the
        // layout is inflated.
        Util.setDensity(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_activity);

        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // A launch with regDevice true, and with neither a band nor a mercury device registered,
        // opens the registration screen first. The personal info extra is passed through, and the
        // result arrives in onActivityResult under REQUEST_REG_DEVICE.
        if (getIntent().getExtras() != null) {
            LLog.d(TAG, "regDevice = " + getIntent().getExtras().getBoolean("regDevice"));
            if (getIntent().getExtras().getBoolean("regDevice") && !MinervaUtils.isRegisterDev(BleSdkUtils.DEV_DEVICE_BAND, this)
                    && !MinervaUtils.isRegisterDev(BleSdkUtils.DEV_DEVICE_MERCURY, this)) {
                Intent intent = new Intent(this.getApplicationContext(), RegDeviceDialogActivity.class);
                intent.putExtra("key.personal.info", (PersonalInfo) getIntent().getSerializableExtra("key.personal.info"));

                startActivityForResult(intent, REQUEST_REG_DEVICE);
            }
        }

        // Order matters. initWorkout creates the timer that device events use. initDate finds the
        // arrow buttons that getDate changes, and getDate is called from the tab-change listener
        // while initTab selects the home tab.
        initWorkout();
        initDate();
        initTab();
        // The about dialog on first launch, a password-change prompt when the profile row asks for
        // one, and the terms request when flag 52 is set.
        showAboutLG();
        showPasswordChange();
        checkTerms();

        // CookieSyncManager must have an instance before onResume and onPause call getInstance().
        CookieSyncManager.createInstance(this);

        // Created before the notice search below, because its reply in onResultOK posts messages
        // to this handler.
        mNotisHandler = new NotisHandler();

        // Schedules the midnight date-change alarm; onDestroy cancels it.
        regAlarm();

        if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
            // Each observer syncs its table once when it is built and again on every change;
            // unRegisterSyncObserver removes them under the same flag.
            registerSyncObserver(FitnessDb.Weight.CONTENT_URI);
            registerSyncObserver(FitnessDb.DevInfoTable.CONTENT_URI);
            registerSyncObserver(FitnessDb.DailyGoal.CONTENT_URI);
            registerSyncObserver(FitnessDb.AMData.CONTENT_URI);
            registerSyncObserver(FitnessDb.Workout.CONTENT_URI);
            registerSyncObserver(FitnessDb.MyBestRecord.CONTENT_URI);
            registerSyncObserver(FitnessDb.HeartRate.CONTENT_URI);
            registerSyncObserver(FitnessDb.VO2Max.CONTENT_URI);
            registerSyncObserver(FitnessDb.PersonalInfo.CONTENT_URI);

        }

        // Notice Search API Call
        if (!FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {
            // The search starts one past the highest stored notice sequence, so notices already
            // saved are not fetched again; an empty table sends "0".
            Bundle bundle = new Bundle();
            bundle.putString("searchStartNoticeSeq", getNoticLastSeq());
            FitnessConnection.getInstance().searchNotice(MainMenuActivity.this, bundle, this);
        }

        // Connection changes of band and earphone go to connListener, which can extend or stop a
        // running workout.
        addOnConnectListener(connListener);

        // apply the saved TTS language once the service is available
        Handler handler = new Handler();
        // If getMinervaService() is still null after 500 ms, the saved TTS language is skipped,
        // and nothing here tries again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String lang = UserSharedPref.getStringValue(MainMenuActivity.this.getApplicationContext(), 3);
                MinervaServiceMgr tempMgr = MainMenuActivity.this.getMinervaService();

                if (tempMgr != null) {
                    tempMgr.setTtsLang(lang);
                }
            }
        }, 500);

    }

    /**
     * <b>checkTerms</b> requests the additional terms list from the server once and shows them for agreement
     */
    private void checkTerms() {
        // Flag 52 is cleared after this block whether or not a request was sent, so one setting of
        // the flag leads to at most one terms request.
        if (UserSharedPref.getBoolean(getApplicationContext(), 52)) {

            if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {

                Thread thread = new Thread() {

                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("req_cond", "003");

                        EPMConnector conn = EPMConnector.getInstance(getApplicationContext());
                        conn.setLoginSession(UserSharedPref.getStringValue(getApplicationContext(), 45));

                        // Without a valid session no request is sent, and the server-error dialog
                        // is shown instead.
                        if (!conn.hasValidSession()) {
                            Util.showErrorDialog(MainMenuActivity.this, R.string.select_ok, R.string.more_connecting_server_error);
                        } else {
                            // req_cond "003" is sent as is; the reply goes to
                            // mTermsPrivacyListener.
                            Command cmd = new Command(EPMServerCommand.GET_TERMS, bundle, mTermsPrivacyListener);
                            conn.request(cmd);
                            super.run();

                        }

                    }
                };
                thread.start();
            }

            UserSharedPref.setBoolean(getApplicationContext(), 52, false);
        }
    }

    /**
     * The override stores nothing and does not call super, so outState stays empty.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Reads the first personal-info row. When its change_password column is 1, a password dialog
     * opens that cannot be cancelled and offers a later option. A successful change shows a
     * notice, then logs out, through the servers when the debug flags allow it, otherwise straight
     * to DummyActivity.
     */
    private void showPasswordChange() {
        Cursor c = getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
            // Only the first row is used; an empty table shows no prompt because getCount() is 0.
            if (c != null && c.getCount() > 0) {
                int isChanged = c.getInt(c.getColumnIndex("change_password"));

                if (isChanged == 1) {
                    DialogMoreChangePassword startDialog = new DialogMoreChangePassword(this);
                    startDialog.show();
                    startDialog.setCanceledOnTouchOutside(false);
                    startDialog.setCancelable(false);
                    startDialog.setLater(true);
                    // Only onDismiss acts. isPasswordChanged decides whether the re-login notice
                    // follows, so closing the dialog without a change leaves the session as it
                    // was.
                    startDialog.setDialogBaseOnDismissListener(new DialogBase.OnDialogBaseDismissListener() {

                        @Override
                        public void onDismiss(Dialog dialog) {
                            if (((DialogMoreChangePassword) dialog).isPasswordChanged()) {
                                final CustomDialog oKdialog = new CustomDialog(MainMenuActivity.this);
                                oKdialog.setTitle(R.string.password_result_success_login_again_title);
                                oKdialog.setContent(R.string.password_result_success_login_again);
                                oKdialog.setCloseBtnDisplay();
                                oKdialog.setCenterButton(R.string.select_ok);
                                oKdialog.show();
                                oKdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface arg0) {
                                        // The server logout runs only when the CES flag is off and
                                        // the server flag is on. Every other combination goes to
                                        // DummyActivity without contacting a server.
                                        if (!FsDebug.DEV_CES_CONECT_SERVER.isEnabled() && FsDebug.DEV_CONECT_SERVER.isEnabled()) {
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // logout and start dummy activity
                                                    mDialogLoading = new DialogLoading(MainMenuActivity.this);
                                                    mDialogLoading.setCancelable(false);
                                                    mDialogLoading.show();
                                                    // The loading dialog stays up until one of the
                                                    // logout listeners dismisses it.
                                                    FitnessConnection.getInstance().logout(getApplicationContext(), null, mFitnessLogoutListener);
                                                }
                                            });

                                        } else {
                                            Intent intent = new Intent(getApplicationContext(), DummyActivity.class);
                                            intent.putExtra("extra_go", 2002);

                                            startActivity(intent);

                                            mServiceKill = true;
                                            finish();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDismissOk(final Dialog dialog, Object data) {

                        }

                        @Override
                        public void onDismissCancel(Dialog dialog) {

                        }
                    });
                }
            }

            c.close();
        }
    }

    private void showAboutLG() {

        // Flag 34 defaults to true, so the about dialog appears on the first launch. The flag is
        // cleared before the dialog is shown, so it does not appear again even if it is closed
        // early.
        boolean firstPopup = UserSharedPref.getBooleanDefaultTrue(this, 34);

        if (firstPopup) {
            UserSharedPref.setBoolean(this, 34, false);

            DialogAboutLGFitness mAboutLG = new DialogAboutLGFitness(this);
            mAboutLG.show();
            mAboutLG.setCanceledOnTouchOutside(false);
        }

    }

    /**
     * A re-delivered intent switches to home tab 1 and opens the best-record dialog when
     * is_my_best is true. setIntent is not called, so onResume keeps reading the extras of the
     * original launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setCurrentTabById(1);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            boolean isMyBest = extras.getBoolean("is_my_best", false);
            if (isMyBest) {
                DialogMyBest dialog = new DialogMyBest(this);
                dialog.show();
            }
        }
        super.onNewIntent(intent);
    }

    /**
     * Observers are kept in mObserverList so that unRegisterSyncObserver can remove them.
     * notifyForDescendants true also reports changes made on child URIs of the table.
     */
    private void registerSyncObserver(Uri uri) {
        SyncObserver observer = new SyncObserver(mHandler, uri);
        mObserverList.add(observer);
        getContentResolver().registerContentObserver(uri, true, observer);
    }

    /**
     * Guarded by the same server flag as the registrations in onCreate, so it only runs when
     * observers were added.
     */
    public void unRegisterSyncObserver() {
        if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
            ContentResolver resolver = getContentResolver();

            for (SyncObserver observer : mObserverList) {
                resolver.unregisterContentObserver(observer);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Key 31 goes to 1, the counterpart of the 0 written in onCreate and onResume.
        UserSharedPref.setInt(getApplication(), 31, 1);

        if (mDialogLoading != null) {
            mDialogLoading.dismiss();
        }

        if (mNotisHandler != null) {
            mNotisHandler.removeMessages(0);
            mNotisHandler.removeMessages(1);
        }

        unRegisterSyncObserver();
        mWorkoutEventListener.stopListener();

        // These static MapViewFragment fields would otherwise keep the route, map and last offsets
        // after this activity is gone.
        MapViewFragment.sInsertMapData = null;
        MapViewFragment.sMap = null;
        MapViewFragment.sOldX = 0;
        MapViewFragment.sOldY = 0;

        // stopWorkout sets the shared workout status and start device to 0 and stops the timer
        // task, so a later launch does not find a running workout.
        stopWorkout();

        gpsRemoveUpdates();

        // All ten goal values are reset to 0.
        WorkoutUtil.setGoalData(this, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

        if (mLocationEventListener != null) {
            mLocationEventListener.stopListener();
            mLocationEventListener = null;
        }
        
        cancelAlarm();

        instance = null;

        Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());

        System.gc();
    }

    /**
     * Schedules a repeating broadcast to AlarmService with alarm_type date_change, first at the
     * next local midnight and then every 24 hours. For a call at 21:30, the calendar moves to the
     * next day and zeroes hour, minute and second, giving 00:00:00 of that day. Milliseconds are
     * not zeroed, so the first trigger can fall up to a second after midnight.
     */
    private void regAlarm() {
        Intent intent = new Intent(this, AlarmService.class);
        intent.putExtra("alarm_type", "date_change");

        // The PendingIntent is identified by request code 1 and the target class; cancelAlarm
        // rebuilds a matching one to cancel it.
        PendingIntent alarm = PendingIntent.getBroadcast(this, 1, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. RTC_WAKEUP wakes the device at each
        // trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60 * 60 * 24, alarm);
    }

    private void cancelAlarm() {
        Intent intent = new Intent(this, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // The cancel intent has no alarm_type extra. PendingIntent matching ignores extras, so it
        // still matches the alarm from regAlarm while the class and request code 1 are the same.
        alarmManager.cancel(PendingIntent.getBroadcast(this, 1, intent, 0));
    }

    @Override
    protected void onResume() {
        // The locale is applied before super.onResume, and key 31 is written back to 0 as in
        // onCreate.
        Util.setLocaleByLanguage(this);

        UserSharedPref.setInt(getApplicationContext(), 31, 0);

        super.onResume();

        CookieSyncManager.getInstance().startSync();

        // Polling is only requested while a workout is running; requestPollingCmd sorts out the
        // device combinations.
        requestPollingCmd(true);

        // show my best dialog if the launching intent asks for it
        Bundle extras = getIntent().getExtras();
        // This reads getIntent(), the launch intent. A launch with is_my_best true therefore shows
        // the dialog on each resume, not only the first.
        if (extras != null) {
            boolean isMyBest = extras.getBoolean("is_my_best", false);
            if (isMyBest) {
                setCurrentTabById(1);
                DialogMyBest dialog = new DialogMyBest(this);
                dialog.show();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        CookieSyncManager.getInstance().stopSync();

        // During the logout paths mServiceKill is set, and no polling-stop command is sent.
        if (!mServiceKill) {
            requestPollingCmd(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LLog.i(TAG, "onActivityResult resultCode : " + resultCode);

        // Results for request code 64206 are handed to the active Session from the imported
        // com.facebook package.
        if (requestCode == 64206) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }

        // After a successful registration, updateTabMenu adds any missing device tab, and the new
        // device is connected at once.
        if (requestCode == REQUEST_REG_DEVICE && resultCode == RESULT_OK) {

            updateTabMenu();

            connectDevice();

        }
        // Results for request code 10 belong to MoreConnectingFragment. If none is in
        // R.id.connecting, one is created and committed with commitAllowingStateLoss, which does
        // not throw when state was already saved, and then the result is passed on to it.
        if (resultCode == RESULT_OK && requestCode == 10) {
             MoreConnectingFragment connectingFragment = (MoreConnectingFragment) getFragmentManager().findFragmentById(R.id.connecting);
            
            if (connectingFragment == null) {
                final FragmentManager fragmentManager = getFragmentManager();
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                
                connectingFragment = MoreConnectingFragment.newInstance();
                fragmentTransaction.replace(R.id.connecting, connectingFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
            
            connectingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Stores openMenu through Util.setMoreDefault, then selects tab 5. setCurrentTabById ignores
     * ids that are not in the tab list.
     */
    public void tabToMore(int openMenu) {
        Util.setMoreDefault(this, openMenu);
        setCurrentTabById(5);
        
    }

    @Override
    public void onBackPressed() {

        // Back starts the home screen instead of finishing, so this activity, its listeners and
        // its workout state stay alive.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Returns the notice sequence to search from: the highest stored sequence plus one, or "0" when none is stored.
     */
    private String getNoticLastSeq() {
        String ret = "0";
        int lastSeq = 0;

        Cursor c = getContentResolver().query(FitnessDb.Notis.CONTENT_URI, null, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                // The loop has no real stop condition of its own; it ends when moveToNext fails
                // after the last row. For stored sequences 3, 7 and 5, lastSeq ends at 7 and the
                // result is "8".
                for (int i = 0; i < c.getCount(); i++) {
                    int seq = c.getInt(c.getColumnIndex("notisseq"));

                    // lastSeq starts at 0, so negative sequences never win, and a table holding
                    // only sequence 0 gives "1".
                    if (seq >= lastSeq) {
                        lastSeq = seq;
                    }

                    if (i < c.getCount() && c.moveToNext())
                        continue;
                    else
                        break;
                }

                ret = String.valueOf(lastSeq + 1);
            }

            c.close();
        }

        return ret;
    }

    @Override
    public void onRequestHandled(int appID, int reqID, CallbackParcel parcel) {

        // Only band-sync results are handled. Each one first closes the sync dialog, and a failure
        // picks its follow-up by status code.
        switch (parcel.reqType) {

            case ReqType.DEV_BAND_SYNC: {
                cancelDialog();

                if (!parcel.success) {
                    if (parcel.statusCode == ResStatus.RES_DEV_DISCOVERING || parcel.statusCode == ResStatus.RES_DEV_BT_OFF) {
                        // nothing to report for these codes
                    } else if (parcel.statusCode == ResStatus.RES_DEV_NEED_FIRMWARE) {

                        // The firmware dialog gets the server URL and the two versions with a "v."
                        // prefix: band "1.2" and server "1.3" become "v.1.2" and "v.1.3". Without
                        // an intent nothing is shown.
                        if (parcel.intent != null) {
                            String url = FirmwareVerMgr.getInstance().getServerUrl();
                            String serverVer = parcel.intent.getStringExtra("server_version");
                            String bandVer = parcel.intent.getStringExtra("band_version");
                            showFirmwareNotiDialog(url, "v." + bandVer, "v." + serverVer);
                        }

                    } else if (parcel.statusCode == 103) {
                        // Status 103 disconnects the band and, when band sync is enabled, shows
                        // the status dialog. Its OK is answered in onMinervaAlertDismissOk with a
                        // forced sync.
                        getMinervaService().requestDevCommand(this, ReqType.DEV_BAND_DISCONNECT);
                        if (MinervaUtils.isSync(this, BleSdkUtils.DEV_DEVICE_BAND)) {
                            showDialog(parcel.reqType, parcel.statusCode, this);
                        }
                    } else if (parcel.statusCode == ResStatus.RES_BAND_BT_TIMEOUT) {
                        // A Bluetooth timeout sends the sync again with sync_type 0, the same
                        // request connectDevice sends, without showing any dialog.
                        RequestParcel parcel2 = new RequestParcel();
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putInt("sync_type", 0);
                        intent.putExtras(b);
                        parcel2.intent = intent;
                        getMinervaService().requestDevCommandParcel(this, ReqType.DEV_BAND_SYNC, parcel2);
                    } else {
                        // Any other failure shows a status dialog only when band sync is enabled.
                        if (MinervaUtils.isSync(this, BleSdkUtils.DEV_DEVICE_BAND)) {
                            showDialog(parcel.reqType, parcel.statusCode, this);
                        }
                    }
                }
            }
                break;
            default:
                break;
        }

    }

    /**
     * OK on a status dialog: 103 or no-device-found retries with a forced sync, Bluetooth off
     * opens the system enable prompt, and a wrong ID asks the service to update it and opens the
     * band setup dialog. Other statuses do nothing.
     */
    @Override
    public void onMinervaAlertDismissOk(Dialog dialog, Object data) {

        MinervaAlertDialog minervaDialog = (MinervaAlertDialog) dialog;
        switch (minervaDialog.getResStatus()) {
            case 103:
            case ResStatus.RES_DEV_NO_SEARCH:
                this.requestForceSync();
                break;

            case ResStatus.RES_DEV_BT_OFF:
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
                break;

            case ResStatus.RES_DEV_WRONG_ID:
                getMinervaService().requestDevCommand(this, ReqType.DEV_BAND_DEV_WRONG_ID_UPDATE);
                showBandInitializeDialog(true);
                break;

            default:
                break;
        }

    }

    /**
     * The dialog tagged init_dialog, if any, is removed in the same transaction that shows the new
     * one, so only one is on screen.
     */
    private void showBandInitializeDialog(boolean isWrongId) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Remove old prev if exists
        Fragment prev = getFragmentManager().findFragmentByTag("init_dialog");

        if (prev != null) {
            ft.remove(prev);
        }

        BandInitDialogFragment newFragment = new BandInitDialogFragment(isWrongId);
        newFragment.show(ft, "init_dialog");
    }

    @Override
    public void onMinervaAlertDismissCancel(Dialog dialog) {
        super.onMinervaAlertDismissCancel(dialog);
        MinervaAlertDialog minervaDialog = (MinervaAlertDialog) dialog;

        switch (minervaDialog.getResStatus()) {

            case ResStatus.RES_DEV_WRONG_ID:
                // Cancelling the wrong-ID dialog disconnects the band and sets
                // mIsCancelInitialize, so the next sync-finished message skips the best-workout
                // alarm.
                mIsCancelInitialize = true;
                getMinervaService().requestDevCommand(this, ReqType.DEV_BAND_DEV_WRONG_ID_DISCONNECT);

                break;
            default:
                break;
        }
    }

    /**
     * Sends the parcel-test request with one extra, test = "test good".
     */
    public void testCommandPracel() {
        RequestParcel parcel = new RequestParcel();
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("test", "test good");
        intent.putExtras(b);
        parcel.intent = intent;
        getMinervaService().requestDevCommandParcel(this, ReqType.DEV_BAND_PARCEL_TEST, parcel);
    }

    @Override
    public void onServiceConnected() {

        // Devices are only connected when a Bluetooth adapter exists and is on; otherwise nothing
        // is requested here.
        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            connectDevice();
        }

        super.onServiceConnected();
    }

    /**
     * For each row that is registered but not connected and is a band or mercury device, a request
     * is posted 50 ms later. A band gets a sync with sync_type 0; a mercury device gets the
     * connect request for its type.
     */
    private void connectDevice() {

        Cursor c = getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // There is no loop condition; the loop ends when moveToNext fails after the last
                // row.
                for (int i = 0;; i++) {
                    final int devType = c.getInt(c.getColumnIndex("dev_type"));
                    int isRegister = c.getInt(c.getColumnIndex("is_register"));
                    int isConnect = c.getInt(c.getColumnIndex("is_connect"));

                    if (isRegister == 1 && isConnect == 0 && (devType == BleSdkUtils.DEV_DEVICE_BAND || devType == BleSdkUtils.DEV_DEVICE_MERCURY)) {

                        // Each matching row gets its own Handler and post. devType is final, so
                        // each Runnable keeps the type of its own row.
                        final Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (devType == BleSdkUtils.DEV_DEVICE_BAND) {
                                    RequestParcel parcel = new RequestParcel();
                                    Intent intent = new Intent();
                                    Bundle b = new Bundle();
                                    b.putInt("sync_type", 0);
                                    intent.putExtras(b);

                                    parcel.intent = intent;

                                    getMinervaService().requestDevCommandParcel(MainMenuActivity.this,
                                            ReqType.DEV_BAND_SYNC, parcel);
                                } else {
                                    getMinervaService().requestDevCommand(MainMenuActivity.this, ReqType.getReqConnect(devType));
                                }
                            }
                        }, 50);
                    }

                    if (i < c.getCount() && c.moveToNext())
                        continue;
                    else
                        break;
                }

            }
            c.close();
        }

        // Sent even when nothing was requested. With the server flag on, this also fires the
        // DevInfoTable SyncObserver, which syncs that table.
        getContentResolver().notifyChange(FitnessDb.DevInfoTable.CONTENT_URI, null);

    }

    /**
     * Compares the address returned by getRemoteDevice with each bonded device and returns false
     * when nothing is bonded. getRemoteDevice throws IllegalArgumentException when the string is
     * not a valid Bluetooth address.
     */
    public boolean isDevicePaired(String device) {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice btdevice = null;
        BluetoothDevice device1 = mBluetoothAdapter.getRemoteDevice(device);

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        boolean paired = false;

        if (pairedDevices.size() > 0) {
            for (Iterator<BluetoothDevice> iter = pairedDevices.iterator(); iter.hasNext();) {

                btdevice = iter.next();
                if (device1.getAddress().equals(btdevice.getAddress())) {
                    paired = true;
                    break;
                }
            }
        }
        return paired;
    }

    /**
     * Handles workout broadcasts. The timer's count is first resynchronised from the band's report
     * type. Then, unless tab 4 is showing, the action updates devices, the timer, GPS and the
     * shared status: 10 on start, 11 on stop, 12 on pause, 13 on resume.
     */
    @Override
    public void onReceiveDevEventData(Intent intent) {
        int reportStatusType = 0;
        String bandWorkoutTimeStr = "";
        String curWorkoutTimeStr = "";
        long bandWorkoutTimeSec = 0;
        long curWorkoutTimeSec = 0;
        int syncCountTime = 0;
        // HR_SYNC_TIME is subtracted in the type 1 calculation below.
        final int HR_SYNC_TIME = 2;

        Bundle bundle = null;

        if (intent != null) {
            bundle = intent.getExtras();

            if (bundle != null) {
                reportStatusType = bundle.getInt("reportStatusType");
                bandWorkoutTimeStr = bundle.getString("workoutTime");
            }

            curWorkoutTimeStr = Util.getGMT0Date();
            LLog.i(TAG, new StringBuilder("reportStatusType : ").append(reportStatusType).toString());
            LLog.i(TAG, new StringBuilder("bandWorkoutTime : ").append(bandWorkoutTimeStr).toString());
            LLog.i(TAG, new StringBuilder("curWorkoutTime : ").append(curWorkoutTimeStr).toString());

            // Type 1: the count becomes now minus the band's workoutTime minus 2, floored at 0.
            // With workoutTime 10:00:00 and now 10:05:03 that is 303 - 2 = 301. A workoutTime
            // later than now gives 0.
            if (reportStatusType == 1) {
                bandWorkoutTimeSec = Util.getLongSecforTimeString(bandWorkoutTimeStr);
                curWorkoutTimeSec = Util.getLongSecforTimeString(curWorkoutTimeStr);
                syncCountTime = (int) (curWorkoutTimeSec - bandWorkoutTimeSec - HR_SYNC_TIME);
                if (syncCountTime < 0) {
                    syncCountTime = 0;
                }
                mWorkoutTimer.setCountTime(syncCountTime);
            } else if (reportStatusType == 2) {
                // Type 2 uses workoutTime as the count itself; Integer.valueOf throws
                // NumberFormatException unless it is a plain integer.
                mWorkoutTimer.setCountTime(Integer.valueOf(bandWorkoutTimeStr));
            }

            LLog.i("", "onReceiveDevEventData-> intent : " + intent.getAction());

            // While tab 4 is current the actions below are skipped; only the location-removal
            // action after this block still applies.
            if (getCurrentTabId() != 4) {
                if (intent.getAction().equals("android.intent.action.BAND_WORKOUT_START")) {
                    mIsBandWorkoutStart = true;
                } else {
                    mIsBandWorkoutStart = false;
                }

                if (intent.getAction().equals("android.intent.action.BAND_WORKOUT_START")) {

                    // Start device 5 is stored when band and mercury are both connected, and 1 for
                    // the band alone. When the band is not connected, the stored value is left
                    // unchanged.
                    if (MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_BAND) && MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
                        WorkoutUtil.setWorkoutStartDevice(this, 5);
                    } else if (MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_BAND) && !MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
                        WorkoutUtil.setWorkoutStartDevice(this, 1);
                    }

                    if (WorkoutUtil.isWorkoutIng(this)) {
                        ToastDialog toastDialog = new ToastDialog(this);
                        toastDialog.setMessage(getString(R.string.workout_connected_for_working));
                        toastDialog.show();
                    }

                    // The listener is created only when none is running, so repeated start
                    // broadcasts do not stack listeners.
                    if (mHrmEventListener == null) {
                        mHrmEventListener = new DevHeartRateEventListener(this, this);
                        mHrmEventListener.startListener();
                    }

                    // Heart-rate streaming starts on the mercury device when it is connected,
                    // otherwise on a connected zephyr device, otherwise not at all.
                    if (MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
                        getMinervaService().requestDevCommand(this, ReqType.DEV_MERCURY_WORKOUT_HRM_START);
                    } else if (MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
                        getMinervaService().requestDevCommand(this, ReqType.DEV_ZEPHYR_HRM_START);
                    }

                    // The band's start time goes into timer slot 1, status 10 is stored, and GPS
                    // tracking starts.
                    String startTime = bundle.getString("workoutTime");
                    mWorkoutTimer.setWorkoutTime(1, startTime);

                    WorkoutUtil.setWorkoutStatus(this, 10);

                    bandStartWorkout();
                } else if (intent.getAction().equals("android.intent.action.BAND_WORKOUT_STOP")) {
                    // Stop sets the start device to 0, has the home fragment reload its devices
                    // when it is the current one, and stops heart-rate streaming on mercury or
                    // zephyr.
                    WorkoutUtil.setWorkoutStartDevice(this, 0);

                    // band workout ended: reload the device state on the home tab
                    if (mLastTab.fragment instanceof HomeFragment) {
                        ((HomeFragment) mLastTab.fragment).startLoadDevice();
                    }

                    if (MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
                        getMinervaService().requestDevCommand(this, ReqType.DEV_MERCURY_WORKOUT_HRM_STOP);
                    } else if (MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
                        getMinervaService().requestDevCommand(this, ReqType.DEV_ZEPHYR_HRM_STOP);
                    }

                    // On stop, workoutTime is used both as timer slot 2 and, parsed as an integer,
                    // as the saved duration, so here it must be a whole number.
                    String stopTime = bundle.getString("workoutTime");
                    mWorkoutTimer.setWorkoutTime(2, stopTime);
                    String workoutId = bundle.getString("workoutId");

                    WorkoutUtil.setWorkoutStatus(this, 11);

                    Workout.setDuration(Integer.valueOf(stopTime));

                    // The stored workout id is used when the broadcast has none; the detail id is
                    // written only when some id exists.
                    if (workoutId == null) {
                        workoutId = WorkoutUtil.getWorkoutId(this);
                    }

                    if (workoutId != null) {
                        WorkoutUtil.setDetailWorkoutId(this, workoutId);
                    }

                    // The heart-rate listener and the GPS updates are both released on stop.
                    if (mHrmEventListener != null) {
                        mHrmEventListener.stopListener();
                        mHrmEventListener = null;
                    }

                    gpsRemoveUpdates();

                } else if (intent.getAction().equals("android.intent.action.BAND_WORKOUT_PAUSE")) {

                    if (MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
                        getMinervaService().requestDevCommand(this, ReqType.DEV_MERCURY_WORKOUT_HRM_PAUSE);
                    }

                    // Pause: workoutTime goes into slot 3 and is also parsed as the count, then
                    // status 12 is stored.
                    String pauseTime = bundle.getString("workoutTime");
                    mWorkoutTimer.setWorkoutTime(3, pauseTime);
                    mWorkoutTimer.setCountTime(Integer.valueOf(pauseTime));

                    WorkoutUtil.setWorkoutStatus(this, 12);
                } else if (intent.getAction().equals("android.intent.action.BAND_WORKOUT_RESUME")) {

                    if (MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
                        getMinervaService().requestDevCommand(this, ReqType.DEV_MERCURY_WORKOUT_HRM_RESUME);
                    }
                    int time;
                    String curTime = Util.getGMT0Date();
                    String resumeTime = bundle.getString("workoutTime");

                    long curTimeSec = Util.getLongSecforTimeString(curTime);
                    long resumeTimeSec = Util.getLongSecforTimeString(resumeTime);

                    // Resume: the count becomes now minus the resume time. Resumed at 10:20:00 and
                    // handled at 10:20:02, the count is 2.
                    time = (int) (curTimeSec - resumeTimeSec);

                    mWorkoutTimer.setWorkoutTime(4, resumeTime);
                    mWorkoutTimer.setCountTime(time);

                    // Without a recorded start time, one is derived by subtracting the timer's
                    // count from now: a count of 2 at 10:20:02 gives 10:20:00.
                    if (mWorkoutTimer.getWorkoutTime(1) == null) {
                        String currentTime = Util.getGMT0Date();
                        int countTime = mWorkoutTimer.getCountTime();
                        String startTime = Util.getDateCalcBeforeSec(currentTime, countTime);
                        mWorkoutTimer.setWorkoutTime(1, startTime);
                        LLog.d(TAG, "Workout startTime set");
                    }

                    WorkoutUtil.setWorkoutStatus(this, 13);
                } else if (intent.getAction().equals("android.intent.action.ACTION_COM_WORKOUT_DATA")) {
                    // Totals from the device are copied into the WorkoutGetData singleton; a
                    // missing extra becomes 0.
                    WorkoutGetData.getInstance().setCal(intent.getDoubleExtra("cal", 0));
                    WorkoutGetData.getInstance().setDistance(intent.getDoubleExtra("dist", 0));
                    WorkoutGetData.getInstance().setSpeed(intent.getDoubleExtra("speed", 0));
                    WorkoutGetData.getInstance().setPace(intent.getDoubleExtra("pace", 0));
                    WorkoutGetData.getInstance().setAvgBpm(intent.getIntExtra("avgbpm", 0));
                    WorkoutGetData.getInstance().setMaxBpm(intent.getIntExtra("maxbpm", 0));
                }
            }

            // This action is handled on every tab, tab 4 included.
            if (intent.getAction().equals("android.intent.action.main.remove.location.updates")) {
                gpsRemoveUpdates();
            }

        }

    }

    public void bandStartWorkout() {
        LLog.d(TAG, "gps requestLocationUpdates");
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Fixes are delivered at most every 1000 ms and 10 m; gpsRemoveUpdates undoes the request.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, mLocationListener);
    }

    /**
     * Only onLocationChanged does any work; the provider and status callbacks are empty.
     */
    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            // Fixes are ignored once the status is 11, the value stored on a band stop.
            if (WorkoutUtil.getWorkoutStatus(MainMenuActivity.this) != 11) {
                // getMyLocation only checks that some last-known position exists; the point itself
                // is built from the delivered location.
                double[] mStartPosition = MainMenuActivity.getMyLocation(MainMenuActivity.this);
                if (mStartPosition != null) {
                    if (sInsertMapData == null) {
                        sInsertMapData = new InsertMapData();
                    }
                    MapData mapData = null;

                    int hrmEarphoneColorIdx = 0;

                    // Earphone-only mode (mercury connected, band not) colours the point by the
                    // heart-rate zone of the current average bpm; in any other case the colour
                    // index stays 0.
                    if (!MinervaUtils.isConnect(MainMenuActivity.this, BleSdkUtils.DEV_DEVICE_BAND)
                            && MinervaUtils.isConnect(MainMenuActivity.this, BleSdkUtils.DEV_DEVICE_MERCURY)) {

                        mEarphoneOnly = true;

                        int avgHeartRate = WorkoutGetData.getInstance().getAvgBpm();
                        int avgHeartRateZone = WorkoutUtil.getHRZonePercentage(MainMenuActivity.this, avgHeartRate);

                        hrmEarphoneColorIdx = WorkoutUtil.getColorIndexHRM(avgHeartRateZone);
                    } else {
                        mEarphoneOnly = false;
                    }
                    mapData = WorkoutUtil.getMapdata(sInsertMapData, location, mEarphoneOnly, hrmEarphoneColorIdx);
                    // Each point is added to the shared route and also stored through
                    // WorkoutUtil.setGPSData.
                    sInsertMapData.addAryWorkoutMapData(mapData);
                    WorkoutUtil.setGPSData(MainMenuActivity.this, mapData);
                }
            }
        }
    };

    /**
     * Returns {latitude, longitude} of the last known fix, or null when that provider has no
     * cached fix. No new fix is requested.
     */
    public static double[] getMyLocation(Activity activity) {
        double[] result = null;

        Criteria mCriteria = new Criteria();
        mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        mCriteria.setAltitudeRequired(false);
        mCriteria.setBearingRequired(false);
        mCriteria.setSpeedRequired(false);

        LocationManager locationManager = (LocationManager) activity.getSystemService(LOCATION_SERVICE);
        // The best enabled provider for a coarse fix is used; when none qualifies, the network
        // provider is tried.
        String provider = locationManager.getBestProvider(mCriteria, true);
        if (provider == null) {
            provider = LocationManager.NETWORK_PROVIDER;
        }

        Location location = locationManager.getLastKnownLocation(provider);

        if (location != null) {
            result = new double[] {
                    location.getLatitude(), location.getLongitude()
            };
        }

        return result;
    }

    /**
     * Created when the activity is built, so the observers' onChange runs on the thread that built
     * it.
     */
    private Handler mHandler = new Handler();
    private ArrayList<SyncObserver> mObserverList = new ArrayList<SyncObserver>();

    /**
     * Syncs one table URI through SyncManager once in the constructor, so registering also starts
     * a sync, and again on each change notification for that URI or its children.
     */
    private class SyncObserver extends ContentObserver {
        private Uri mUri;

        public SyncObserver(Handler handler, Uri uri) {
            super(handler);
            mUri = uri;
            SyncManager.getInstance(getApplicationContext()).sync(mUri);
        }

        @Override
        public void onChange(boolean selfChange) {
            SyncManager.getInstance(getApplicationContext()).sync(mUri);
            super.onChange(selfChange);
        }

    }

    @Override
    protected void onSyncMsg(boolean isSync) {
        // Nothing happens while the firmware download dialog is showing. Sync start shows the sync
        // dialog unless a logout is under way. Sync end closes it, sets the best-workout alarm
        // unless a wrong-ID cancel just happened, and refreshes the current tab when it is a
        // CommonFragment.
        FirmUpdateDialogFragment firmDialog = (FirmUpdateDialogFragment) getFragmentManager().findFragmentByTag("download_fw_dialog");
        if (firmDialog == null) {
            if (isSync && !mServiceKill) {
                showDialog(ReqType.DEV_BAND_SYNC, -1, null);

            } else {
                cancelDialog();
                if (mIsCancelInitialize) {
                    mIsCancelInitialize = false;
                } else {
                    Util.regMyBestWorkoutAlarm(getApplicationContext(), false);
                }

                // mTabs is keyed by the tab tag, the tab id as text such as "1".
                TabInfo info = mTabs.get(mTabHost.getCurrentTabTag());
                if (info.fragment instanceof CommonFragment) {
                    ((CommonFragment) info.fragment).onRefreshAll();
                }
            }
        }
    }

    /**
     * Retry and Bluetooth-off both reuse the status dialog with this activity as listener; its OK
     * is handled in onMinervaAlertDismissOk.
     */
    @Override
    protected void onRetrySync() {
        showDialog(ReqType.DEV_BAND_SYNC, 103, this);
    }

    @Override
    protected void onBluetoothOff() {
        showDialog(ReqType.DEV_BAND_SYNC, ResStatus.RES_DEV_BT_OFF, this);
    }

    /**
     * Menu tabs
     */
    private TabHost mTabHost = null;
    /**
     * Tab ids in display order. The position of an id equals its TabHost index, which
     * setCurrentTabById and getCurrentTabId rely on. With no band registered and the activity flag
     * off, the list is [1, 3, 4, 5] or [1, 4, 5], so id 4 is at index 2 or 1.
     */
    private List<Integer> mTabLists = new ArrayList<Integer>();

    /**
     * Record kept in mTabs for each tab. fragment stays null until the tab is first selected, and
     * the same instance is then detached and attached again on later switches.
     */
    public static final class TabInfo {
        private final String mTag;
        private final Class<?> mClass;
        private final Bundle mArgs;
        public Fragment fragment;

        public TabInfo(String tag, Class<?> clss, Bundle args) {
            mTag = tag;
            mClass = clss;
            mArgs = args;
        }
    }

    /**
     * TabHost needs content for each tab. This returns an empty view of zero minimum size, since
     * the real fragment goes into R.id.realtabcontent.
     */
    public static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Tag-to-record map; cleared and refilled by reInitTab.
     */
    private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();

    /**
     * Tab width, height and line width are read from dimension resources in initTab; the width and
     * line width also size the dividers and place the selected-tab background.
     */
    private int mTabWidth;

    private int mTabHeight;

    private int mTabLineWidth;

    private EdgeHorizontalScrollView mEdgeHorizontalScrollView;

    /**
     * Each edge shadow is shown while the row can still scroll toward that side and hidden once it
     * reaches that edge.
     */
    private EdgeHorizontalScrollView.ScrollStateListener mScrollStateListener = new EdgeHorizontalScrollView.ScrollStateListener() {
        @Override
        public void onScrollMostRight() {
            findViewById(R.id.shadow_right).setVisibility(View.INVISIBLE);
        }

        @Override
        public void onScrollMostLeft() {
            findViewById(R.id.shadow_left).setVisibility(View.INVISIBLE);
        }

        @Override
        public void onScrollFromMostLeft() {
            findViewById(R.id.shadow_left).setVisibility(View.VISIBLE);
        }

        @Override
        public void onScrollFromMostRight() {
            findViewById(R.id.shadow_right).setVisibility(View.VISIBLE);
        }
    };

    /**
     * The tab whose fragment is attached; compared with the new tab to tell a real switch from a
     * reselect.
     */
    private TabInfo mLastTab;

    /**
     * On a real switch, the old fragment is detached and the new one is added on first use or
     * reattached, so fragment state survives switching. Reselecting the same tab, as the date
     * arrows do, refreshes it: a CommonFragment gets onDateChanged, any other fragment is
     * detached, reattached and replaced in place.
     */
    private TabHost.OnTabChangeListener mTabOnChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            TabInfo newTab = mTabs.get(tabId);

            if (mLastTab != newTab) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (mLastTab != null) {
                    if (mLastTab.fragment != null) {
                        mLastTab.fragment.setHasOptionsMenu(false);
                        ft.detach(mLastTab.fragment);
                    }
                }
                if (newTab != null) {
                    if (newTab.fragment == null) {
                        // The tag is the tab id as text, so Integer.valueOf turns "3" back into 3
                        // for the factory.
                        newTab.fragment = ContentsFragmentFactory.getNewInstance(Integer.valueOf(newTab.mTag), null);
                        ft.add(R.id.realtabcontent, newTab.fragment, newTab.mTag);
                    } else {
                        ft.attach(newTab.fragment);
                    }

                    // A command set through setHeartRateTabCommand is delivered once, to the first
                    // HeartRateFragment shown afterwards, and then cleared.
                    if (mHeartRateTabCommand != null) {
                        if (newTab.fragment instanceof HeartRateFragment) {
                            LLog.e(TAG, "bundle!!!");

                            ((HeartRateFragment) newTab.fragment).setCommand(mHeartRateTabCommand);
                            mHeartRateTabCommand = null;
                        }
                    }
                    newTab.fragment.setHasOptionsMenu(true);
                }
                mLastTab = newTab;
                ft.commit();

                // A real switch always resets the header to today and mMove to 0.
                getDate(0);
                // mTabLists can still be empty while tabs are being added, because addTabMenu
                // appends the id only after mTabHost.addTab.
                if (!mTabLists.isEmpty()) {
                    int listType = mTabLists.get(mTabHost.getCurrentTab());

                    // Tabs 4 and 5 hide the previous-day arrow, so their date stays at today.
                    if (listType == 4 || listType == 5) {
                        mDateArrowLeft.setVisibility(View.INVISIBLE);
                    } else {
                        mDateArrowLeft.setVisibility(View.VISIBLE);
                    }

                    drawTabMenuBg(listType);
                    showHelp(getCurrentTabId());
                }
            } else {
                if (mLastTab.fragment instanceof CommonFragment) {
                    ((CommonFragment) mLastTab.fragment).onDateChanged();
                } else {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.detach(mLastTab.fragment);
                    ft.attach(mLastTab.fragment);
                    ft.replace(R.id.realtabcontent, mLastTab.fragment);
                    ft.commit();

                }
            }

        }
    };

    private Integer mHeartRateTabCommand = null;

    /**
     * Tapping an overlay stores false for its help key, so it does not show again, and then hides
     * the tapped view.
     */
    private View.OnClickListener mHelpOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == findViewById(R.id.help_home_band) || v == findViewById(R.id.help_home_hrm)) {
                SharedPreference.putBoolean(getApplicationContext(), HELP_HOME, false);
            } else if (v == findViewById(R.id.help_activity)) {
                SharedPreference.putBoolean(getApplicationContext(), HELP_ACTIVITY, false);
            } else if (v == findViewById(R.id.help_workout_band) || v == findViewById(R.id.help_workout_both)
                    || v == findViewById(R.id.help_workout_hrm)) {
                SharedPreference.putBoolean(getApplicationContext(), HELP_WORKOUT, false);
            } else if (v == findViewById(R.id.help_heartrate)) {
                SharedPreference.putBoolean(getApplicationContext(), HELP_HEART, false);
            }

            v.setVisibility(View.GONE);
        }
    };

    private void initTab() {
        LLog.d(TAG, "initTab");
        mTabHost = (TabHost) findViewById(R.id.tabhost);
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(mTabOnChangeListener);

        Resources res = getResources();
        mTabWidth = (int) res.getDimension(R.dimen.tab_menu_width);
        mTabHeight = (int) res.getDimension(R.dimen.tab_menu_height);
        mTabLineWidth = (int) res.getDimension(R.dimen.tab_menu_line_width);

        mEdgeHorizontalScrollView = (EdgeHorizontalScrollView) findViewById(R.id.horizontal_scroll);
        mEdgeHorizontalScrollView.setScrollStateListener(mScrollStateListener);

        // Tabs 1, 4 and 5 are always present. Tab 2 needs a registered band or the activity-tab
        // debug flag, and tab 3 a registered mercury device or the heart-rate-tab debug flag,
        // giving three to five tabs.
        ArrayList<Integer> tabIdList = new ArrayList<Integer>();
        tabIdList.add(1);

        if (MinervaUtils.haveRegisterDev(this, BleSdkUtils.DEV_DEVICE_BAND) || FsDebug.DEV_ACTIVITY_TAB.isEnabled()) {
            tabIdList.add(2);
        }

        if (MinervaUtils.haveRegisterDev(this, BleSdkUtils.DEV_DEVICE_MERCURY) || FsDebug.DEV_HEART_RATE_TAB.isEnabled()) {
            tabIdList.add(3);
        }

        tabIdList.add(4);
        tabIdList.add(5);

        int size = tabIdList.size();
        for (int i = 0; i < size; i++) {
            int tabId = tabIdList.get(i);
            addTabMenu(tabId, null);
            // One divider goes in each gap, so n tabs get n - 1 dividers.
            if (i < size - 1) {
                setDividers(i);
            }
        }

        // tab focus default home
        setCurrentTabById(1);
        showHelp(getCurrentTabId());
        drawTabMenuBg(1);

        // With four tabs or fewer the row fits, so both edge shadows are hidden.
        if (mTabLists.size() <= 4) {
            findViewById(R.id.shadow_left).setVisibility(View.INVISIBLE);
            findViewById(R.id.shadow_right).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Clears tabs, records, ids and dividers and rebuilds them by the same rules as initTab. It
     * neither selects a tab nor hides the shadows; updateTabMenu does the selecting, and here only
     * the right shadow is shown, when there are more than four tabs.
     */
    public void reInitTab() {
        mTabHost.clearAllTabs();
        mTabs.clear();
        mTabLists.clear();
        ((LinearLayout) findViewById(R.id.menu_tab_line)).removeAllViews();

        ArrayList<Integer> tabIdList = new ArrayList<Integer>();
        tabIdList.add(1);

        if (MinervaUtils.haveRegisterDev(this, BleSdkUtils.DEV_DEVICE_BAND) || FsDebug.DEV_ACTIVITY_TAB.isEnabled()) {
            tabIdList.add(2);
        }

        if (MinervaUtils.haveRegisterDev(this, BleSdkUtils.DEV_DEVICE_MERCURY) || FsDebug.DEV_HEART_RATE_TAB.isEnabled()) {
            tabIdList.add(3);
        }

        tabIdList.add(4);
        tabIdList.add(5);

        int size = tabIdList.size();
        for (int i = 0; i < size; i++) {
            int tabId = tabIdList.get(i);
            addTabMenu(tabId, null);
            if (i < size - 1) {
                setDividers(i);
            }
        }

        if (mTabLists.size() > 4) {
            findViewById(R.id.shadow_right).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the indicator view for a tab id and registers the tab. The tab's content is an empty
     * view, and its fragment is tracked separately in mTabs.
     */
    private void addTabMenu(int listType, Bundle args) {
        View tab = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        
        TextView label = (TextView) tab.findViewById(R.id.tab_label);
        ImageView image = (ImageView) tab.findViewById(R.id.tab_image);
        
        label.setText(getString(TabUtils.getDefaultTabName(listType)));
        image.setBackgroundResource(TabUtils.getDefaultTabImage(listType));

        tab.setLayoutParams(new LinearLayout.LayoutParams(mTabWidth, mTabHeight));

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(Integer.toString(listType)).setIndicator(tab);
        tabSpec.setContent(new DummyTabFactory(this));

        // The tag is the tab id as text; it is both the key in mTabs and the fragment's tag.
        String tag = tabSpec.getTag();

        TabInfo info = new TabInfo(tag, ContentsFragmentFactory.class, args);

        FragmentManager fragMgr = getFragmentManager();
        // A fragment already held by the FragmentManager under this tag is reused. If it is
        // attached it is detached here, so only the selected tab's fragment ends up attached.
        info.fragment = fragMgr.findFragmentByTag(tag);
        if (info.fragment != null && !info.fragment.isDetached()) {
            FragmentTransaction ft = fragMgr.beginTransaction();
            ft.detach(info.fragment);
            ft.commit();
        }

        mTabs.put(tag, info);

        mTabHost.addTab(tabSpec);
        mTabLists.add(listType);
    }

    private void setDividers(int index) {
        int width = mTabWidth;
        // With a tab width of 120 px and a line width of 4 px, the first divider is 122 px wide
        // and the others 120 px.
        if (index == 0) {
            // the first divider gets an extra half line width
            width += (mTabLineWidth / 2);
        }

        View tabLine = LayoutInflater.from(this).inflate(R.layout.tab_line, null);
        tabLine.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        ((LinearLayout) findViewById(R.id.menu_tab_line)).addView(tabLine);
    }

    private void initWorkout() {

        mWorkoutEventListener = new DevWorkoutEventListener(this, this);
        mWorkoutEventListener.startListener();

        mWorkoutTimer = WorkoutTimer.getInstance(this);

        // A workout stored as running is reset to status 0 when this screen is created, so the
        // timer and listeners start from a stopped state.
        if (WorkoutUtil.isWorkoutIng(this)) {
            WorkoutUtil.setWorkoutStatus(this, 0);
        }

        if (mLocationEventListener == null) {
            mLocationEventListener = new DevLocationEventListener(this, this);
            mLocationEventListener.startListener();
        }
    }

    private void stopWorkout() {
        WorkoutUtil.setWorkoutStatus(this, 0);
        WorkoutDataFragment.sInit = false;
        WorkoutUtil.setWorkoutStartDevice(this, 0);
        mWorkoutTimer.stopTimerTask();
    }

    /**
     * Safe to call repeatedly: the null check and reset make every call after the first do
     * nothing.
     */
    private void gpsRemoveUpdates() {
        if (mLocationManager != null) {
            LLog.d(TAG, "gps removeUpdates");
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager = null;
        }
    }

    private void requestPollingCmd(boolean isPollingStart) {
        boolean isWorkouting = false;
        int workoutStatus = WorkoutUtil.getWorkoutStatus(this);

        // Statuses 1, 4, 10 and 13 count as running; when nothing is running, no command is sent.
        if (workoutStatus == 1 || workoutStatus == 4 || workoutStatus == 10
                || workoutStatus == 13) {
            isWorkouting = true;
        }

        if (MinervaUtils.isConnect(MainMenuActivity.this, BleSdkUtils.DEV_DEVICE_BAND) && !MinervaUtils.isConnect(MainMenuActivity.this, BleSdkUtils.DEV_DEVICE_MERCURY)) {

            if (isWorkouting) {
                if (isPollingStart) {
                    // getMinervaService() can be null while the service is not yet bound, so each
                    // request is guarded.
                    if (getMinervaService() != null) {
                        getMinervaService().requestDevCommand(this, ReqType.DEV_BAND_DEV_WORKOUT_POLLING_START);
                    }
                } else {
                    if (getMinervaService() != null) {
                        getMinervaService().requestDevCommand(this, ReqType.DEV_BAND_DEV_WORKOUT_POLLING_STOP);
                    }
                }
            }
        } else if (MinervaUtils.isConnect(MainMenuActivity.this, BleSdkUtils.DEV_DEVICE_BAND) && MinervaUtils.isConnect(MainMenuActivity.this, BleSdkUtils.DEV_DEVICE_MERCURY)) {

            // With band and mercury both connected, only the polling start is requested. With the
            // mercury device alone, or nothing connected, no polling command is sent.
            if (isWorkouting) {
                if (isPollingStart) {
                    if (getMinervaService() != null) {
                        getMinervaService().requestDevCommand(this, ReqType.DEV_BAND_DEV_WORKOUT_POLLING_START);
                    }
                }
            }
        }
    }

    /**
     * Resets the header to today and refreshes the current fragment when it is a CommonFragment.
     */
    public void setDateChange(boolean isDateChange) {

        getDate(0);
        if (mLastTab.fragment instanceof CommonFragment) {
            ((CommonFragment) mLastTab.fragment).onDateChanged();
        }

        // With false, the midnight alarm is cancelled and scheduled again from the current time.
        if (!isDateChange) {
            cancelAlarm();
            regAlarm();
        }

    }

    /**
     * Draws the selected-tab background as one image placed under the current tab.
     */
    private void drawTabMenuBg(int listType) {

        LinearLayout tabMenuBgLayout = (LinearLayout) findViewById(R.id.menu_tab_menu_s);
        ImageView tabMenu = new ImageView(this);

        tabMenu.setBackgroundResource(TabUtils.getDefaultTabBack(listType));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // With a width of 120 and a line width of 4, index 2 gets a left margin of 240 - 4 = 236
        // px; index 0 gets no margin.
        if (getCurrentTab() != 0) {
            lp.leftMargin = (mTabWidth * getCurrentTab()) - mTabLineWidth;
        }

        tabMenu.setLayoutParams(lp);
        tabMenuBgLayout.removeAllViews();
        tabMenuBgLayout.addView(tabMenu);
    }

    public void setHeartRateTabCommand(Integer command) {
        mHeartRateTabCommand = command;
    }

    public void setCurrentTab(int index) {
        mTabHost.setCurrentTab(index);
    }

    public int getCurrentTab() {
        return mTabHost.getCurrentTab();
    }

    /**
     * Ids missing from the current tab list are ignored; for example, 2 is absent when no band is
     * registered and its debug flag is off.
     */
    public void setCurrentTabById(int id) {
        int index = mTabLists.indexOf(id);

        if (index != -1) {
            setCurrentTab(index);
        }
    }

    /**
     * Maps the selected TabHost index back to its id through mTabLists.
     */
    public int getCurrentTabId() {
        return mTabLists.get(getCurrentTab());
    }

    /**
     * Picks the overlay variant from device state, with connection checked before registration.
     * Both connected gives 2; otherwise a connected band gives 0 and a connected mercury device 1.
     * With neither connected, a registered band gives 0, else a registered mercury device 1, and
     * nothing registered leaves 0.
     */
    private void showHelp(int tabId) {

        int mConnState = 0;
        LLog.d(TAG, "showHelp " + tabId);
        Context context = getApplicationContext();
        // 0: band help, 1: heart rate help, 2: both connected

        if (MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_BAND) && MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
            mConnState = 2;
        } else if (MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_BAND) && MinervaUtils.haveRegisterDev(this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
            mConnState = 0;
        } else if (MinervaUtils.haveRegisterDev(this, BleSdkUtils.DEV_DEVICE_BAND) && MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
            mConnState = 1;
        } else if (MinervaUtils.haveRegisterDev(this, BleSdkUtils.DEV_DEVICE_BAND) && MinervaUtils.haveRegisterDev(this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
            mConnState = 0;
        } else if (MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_BAND)) {
            mConnState = 0;
        } else if (MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
            mConnState = 1;
        } else if (MinervaUtils.haveRegisterDev(this, BleSdkUtils.DEV_DEVICE_BAND)) {
            mConnState = 0;
        } else if (MinervaUtils.haveRegisterDev(this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
            mConnState = 1;
        }

        // Only tabs 1 to 4 have overlays; tab 5 falls through without showing one.
        switch (tabId) {
            case 1:
                if (SharedPreference.getBooleanDefaultTrue(context, HELP_HOME)) {
                    showHelpHome(mConnState);
                }
                break;
            case 2:
                if (SharedPreference.getBooleanDefaultTrue(context, HELP_ACTIVITY)) {
                    showHelpActivity();
                }
                break;
            case 3:
                if (SharedPreference.getBooleanDefaultTrue(context, HELP_HEART)) {
                    showHelpHeartRate();
                }
                break;
            case 4:
                if (SharedPreference.getBooleanDefaultTrue(context, HELP_WORKOUT)) {
                    showHelpWorkout(mConnState);
                }
                break;
        }

    }

    /**
     * Logs the four help flags and then sets them all back to true, so each overlay shows again on
     * its tab's next visit.
     */
    private void removeHelpFlag() {
        Context context = getApplicationContext();
        LLog.d(TAG, "removeHelpFlag");
        LLog.d(TAG, "HELP_HOME " + SharedPreference.getBooleanDefaultTrue(context, HELP_HOME));
        LLog.d(TAG, "HELP_ACTIVITY " + SharedPreference.getBooleanDefaultTrue(context, HELP_ACTIVITY));
        LLog.d(TAG, "HELP_HEART " + SharedPreference.getBooleanDefaultTrue(context, HELP_HEART));
        LLog.d(TAG, "HELP_WORKOUT " + SharedPreference.getBooleanDefaultTrue(context, HELP_WORKOUT));
        SharedPreference.putBoolean(context, HELP_HOME, true);
        SharedPreference.putBoolean(context, HELP_ACTIVITY, true);
        SharedPreference.putBoolean(context, HELP_HEART, true);
        SharedPreference.putBoolean(context, HELP_WORKOUT, true);
    }

    /**
     * State 1 shows the heart-rate home overlay; 0 and 2 both show the band overlay.
     */
    private void showHelpHome(int mConnState) {

        if (mConnState == 1) {
            findViewById(R.id.help_home_hrm).setVisibility(View.VISIBLE);
            findViewById(R.id.help_home_hrm).setOnClickListener(mHelpOnClickListener);
        } else {
            findViewById(R.id.help_home_band).setVisibility(View.VISIBLE);
            findViewById(R.id.help_home_band).setOnClickListener(mHelpOnClickListener);
        }

    }

    private void showHelpActivity() {
        findViewById(R.id.help_activity).setVisibility(View.VISIBLE);
        findViewById(R.id.help_activity).setOnClickListener(mHelpOnClickListener);
    }

    private void showHelpHeartRate() {
        findViewById(R.id.help_heartrate).setVisibility(View.VISIBLE);
        findViewById(R.id.help_heartrate).setOnClickListener(mHelpOnClickListener);
    }

    /**
     * A mercury device that is registered but not connected forces the band overlay, overriding
     * state 1 or 2.
     */
    private void showHelpWorkout(int mConnState) {
        if (MinervaUtils.haveRegisterDev(this, BleSdkUtils.DEV_DEVICE_MERCURY) && !MinervaUtils.isConnect(this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
            mConnState = 0;
        }

        if (mConnState == 0) {
            findViewById(R.id.help_workout_band).setVisibility(View.VISIBLE);
            findViewById(R.id.help_workout_band).setOnClickListener(mHelpOnClickListener);
        } else if (mConnState == 1) {
            findViewById(R.id.help_workout_hrm).setVisibility(View.VISIBLE);
            findViewById(R.id.help_workout_hrm).setOnClickListener(mHelpOnClickListener);
        } else {
            findViewById(R.id.help_workout_both).setVisibility(View.VISIBLE);
            findViewById(R.id.help_workout_both).setOnClickListener(mHelpOnClickListener);
        }
    }

    private ImageButton mDateArrowLeft = null;
    private ImageButton mDateArrowRight = null;

    /**
     * Each arrow moves the day offset by one, then reruns the tab-change handler for the current
     * tab. That takes the reselect path, which refreshes the fragment without resetting the date.
     */
    private View.OnClickListener mDateArrowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == mDateArrowLeft) {
                mMove -= 1;
            } else {
                mMove += 1;
            }
            getDate(mMove);

            if (mTabOnChangeListener != null) {
                mTabOnChangeListener.onTabChanged(mTabHost.getCurrentTabTag());
            }

        }
    };

    /**
     * Day offset from today shown in the header: 0 is today, negative values are past days. The
     * right arrow is hidden at 0, so clicks never push the offset above 0.
     */
    private int mMove = 0;

    private void initDate() {
        mDateArrowLeft = (ImageButton) findViewById(R.id.arrow_day_l);
        mDateArrowRight = (ImageButton) findViewById(R.id.arrow_day_r);
        mDateArrowLeft.setOnClickListener(mDateArrowOnClickListener);
        mDateArrowRight.setOnClickListener(mDateArrowOnClickListener);

        getDate(0);
    }

    /**
     * Shows the date d days from today and stores it as the tab date.
     */
    private void getDate(int d) {
        // With d = -1 the date one day back is stored as the tab date in yyyyMMdd form, and the
        // right arrow shows. With d = 0 the arrow hides, and the same date is also stored as
        // today's string.
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DATE, d);

        // Locale.US keeps the stored yyyyMMdd string in ASCII digits whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

        if (d == 0) {
            mDateArrowRight.setVisibility(View.INVISIBLE);
            Util.setTodayString(getApplicationContext(), sdf.format(calendar.getTime()));
        } else {
            mDateArrowRight.setVisibility(View.VISIBLE);
        }

        mMove = d;

        Util.setTabDateString(getApplicationContext(), sdf.format(calendar.getTime()));

        TextView mDate1 = (TextView) findViewById(R.id.date1);
        TextView mDate2 = (TextView) findViewById(R.id.date2);

        Locale systemLocale = getResources().getConfiguration().locale;
        // For Korean the first view holds the full date with the year and day words from resources
        // and the second the weekday. Other languages put the short weekday first and the date,
        // starting with a comma, second. The two colours swap with them.
        if (systemLocale.getLanguage().equals("ko")) {
            String year = getString(R.string.year);
            String day = getString(R.string.day);
            SimpleDateFormat sdf_ko = new SimpleDateFormat("yyyy" + year + " MMMM d" + day + ", ", systemLocale);
            SimpleDateFormat sdf_week_ko = new SimpleDateFormat("EEEE", systemLocale);

            mDate1.setText(sdf_ko.format(calendar.getTime()));
            mDate2.setText(sdf_week_ko.format(calendar.getTime()));

            mDate1.setTextColor(getResources().getColor(R.color.color_ffffff));
            mDate2.setTextColor(getResources().getColor(R.color.color_ff86a0));
        } else {

            SimpleDateFormat sdf_ko = new SimpleDateFormat(", MMMM d, yyyy", systemLocale);
            SimpleDateFormat sdf_week_ko = new SimpleDateFormat("E", systemLocale);

            mDate1.setText(sdf_week_ko.format(calendar.getTime()));
            mDate2.setText(sdf_ko.format(calendar.getTime()));

            mDate1.setTextColor(getResources().getColor(R.color.color_ff86a0));
            mDate2.setTextColor(getResources().getColor(R.color.color_ffffff));

        }

    }

    /**
     * Shows notice popups posted by onResultOK; messages are removed in onDestroy.
     */
    private class NotisHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // Message 0 shows the single stored notice's title and web message, and marks
                    // that the full notice dialog should follow the OK click.
                    mIsNotisDialog = true;

                    notisPopup = new DialogNotisOneBtnLarge(MainMenuActivity.this);
                    notisPopup.setTitle(notisDate.NotisTitle);
                    notisPopup.setMessageWebView(notisDate.NotisMessage);
                    notisPopup.setButton(getResources().getString(R.string.notis_popup_detail_button));
                    notisPopup.setOkListener(mOkListener);
                    notisPopup.show();
                    break;

                // Message 1, for several notices, shows a generic popup built from string
                // resources only.
                case 1:
                    notisPopup = new DialogNotisOneBtnLarge(MainMenuActivity.this);
                    notisPopup.setTitle(getResources().getString(R.string.notis_popup_title));
                    notisPopup.setMessageTextView(getResources().getString(R.string.notis_popup_sub_title));
                    notisPopup.setButton(getResources().getString(R.string.notis_popup_button));
                    notisPopup.setOkListener(mOkListener);
                    notisPopup.show();
                    break;
            }
        }
    }

    /**
     * OK on either popup switches to tab 5 with menu 8 and hides whichever home help overlay is
     * visible. It closes the popup and, only after a single-notice popup, opens the full notice
     * dialog for notisDate.
     */
    private View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tabToMore(8);

            View text1 = findViewById(R.id.help_home_hrm);
            View text2 = findViewById(R.id.help_home_band);
            if (text1 != null && text1.getVisibility() == View.VISIBLE) {
                text1.setVisibility(View.GONE);
            } else if (text2 != null && text2.getVisibility() == View.VISIBLE) {
                text2.setVisibility(View.GONE);
            }
            notisPopup.dismiss();
            if (mIsNotisDialog) {
            	DialogMoreNotis startNotisDialog = new DialogMoreNotis(MainMenuActivity.this, notisDate);
                startNotisDialog.setCanceledOnTouchOutside(false);
                startNotisDialog.show();

                mIsNotisDialog = false;
            }
        }
    };

    /**
     * Parses the notice search reply and stores each notice through DevDbHelper. An empty list
     * stores and shows nothing. A JSONException stops at that entry; earlier entries are already
     * stored, and no popup is posted.
     */
    @Override
    public void onResultOK(ResultData data) {

        try {
            JSONArray noticeList = data.getJsonObj().getJSONObject("noticeListRoot").getJSONArray(TAG_NOTICE_LIST);

            LLog.d(TAG, "onResultOK noticeList.length() : " + noticeList.length());

            // With flag 49 set, every notice is stored as read and no popup is posted; the flag is
            // then cleared, so it affects only one search.
            boolean forceSetRead = UserSharedPref.getBoolean(getApplicationContext(), 49);

            // A single notice keeps its data in notisDate for the detailed popup; several notices
            // get the generic popup only.
            if (noticeList.length() == 1) {
                LLog.d(TAG, "onResultOK noticeList.getJSONObject(0): " + noticeList.getJSONObject(0));

                JSONObject c = noticeList.getJSONObject(0);

                notisDate = new BandNotisData();
                notisDate.NotisSeq = c.getString(TAG_NOTICE_SEQ);
                notisDate.NotisType = c.getString(TAG_NOTICE_TYPE);
                notisDate.NotisTitle = c.getString(TAG_NOTICE_TITLE);
                notisDate.NotisStartDate = c.getString(TAG_NOTICE_START_DATE);
                notisDate.NotisEndDate = c.getString(TAG_NOTICE_END_DATE);
                notisDate.NotisMessage = c.getString(TAG_NOTICE_MSG);

                if (forceSetRead) {
                    notisDate.NotisRead = "1";
                } else {
                    notisDate.NotisRead = "0";
                }

                DevDbHelper.getInstance(this).insertNotis(notisDate);

                if (!forceSetRead) {
                    mNotisHandler.sendEmptyMessageDelayed(0, 100L);
                }
            } else if (noticeList.length() > 1) {

                for (int i = 0; i < noticeList.length(); i++) {
                    LLog.d(TAG, "onResultOK i: " + i);
                    LLog.d(TAG, "onResultOK noticeList.getJSONObject(i): " + noticeList.getJSONObject(i));

                    JSONObject c = noticeList.getJSONObject(i);

                    notisDate = new BandNotisData();
                    notisDate.NotisSeq = c.getString(TAG_NOTICE_SEQ);
                    notisDate.NotisType = c.getString(TAG_NOTICE_TYPE);
                    notisDate.NotisTitle = c.getString(TAG_NOTICE_TITLE);
                    notisDate.NotisStartDate = c.getString(TAG_NOTICE_START_DATE);
                    notisDate.NotisEndDate = c.getString(TAG_NOTICE_END_DATE);
                    notisDate.NotisMessage = c.getString(TAG_NOTICE_MSG);

                    if (forceSetRead) {
                        notisDate.NotisRead = "1";
                    } else {
                        notisDate.NotisRead = "0";
                    }

                    DevDbHelper.getInstance(this).insertNotis(notisDate);
                }

                if (!forceSetRead) {
                    mNotisHandler.sendEmptyMessageDelayed(1, 100L);
                }
            }

            if (forceSetRead) {
                UserSharedPref.setBoolean(this.getApplicationContext(), 49, false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A failed notice search is ignored; the next search runs from onCreate.
     */
    @Override
    public void onResultError(ResultData data) {

    }

    /**
     * Acknowledging sync with sync_type 2. The sync dialog is shown only when the service returns
     * a non-negative result.
     */
    public void requestAckSync() {

        RequestParcel parcel = new RequestParcel();
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("sync_type", 2);
        intent.putExtras(b);
        parcel.intent = intent;

        int ret = getMinervaService().requestDevCommandParcel(this, ReqType.DEV_BAND_SYNC, parcel);
        if (ret > -1) {
            showDialog(ReqType.DEV_BAND_SYNC, -1, null);
        }
    }

    public void requestForceSyncStop() {
        getMinervaService().requestDevCommand(this, ReqType.DEV_BAND_DISCONNECT);
    }

    public void requestNotFirmware() {
        getMinervaService().requestDevCommand(this, ReqType.DEV_BAND_FIRMWARE_STOP);
    }

    /**
     * Forced sync with sync_type 1, used by the retry and no-device answers in
     * onMinervaAlertDismissOk. As in requestAckSync, a negative result shows no dialog.
     */
    public void requestForceSync() {

        RequestParcel parcel = new RequestParcel();
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("sync_type", 1);
        intent.putExtras(b);
        parcel.intent = intent;

        int ret = getMinervaService().requestDevCommandParcel(this, ReqType.DEV_BAND_SYNC, parcel);
        if (ret > -1) {
            showDialog(ReqType.DEV_BAND_SYNC, -1, null);
        }
    }

    /**
     * Replaces any dialog tagged fw_noti_dialog with a new one holding the URL and the band and
     * server versions.
     */
    private void showFirmwareNotiDialog(String url, String lastVer, String newVer) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Remove old prev if exists
        Fragment prev = getFragmentManager().findFragmentByTag("fw_noti_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        FirmNotiDialogFragment firmNotiDialog = new FirmNotiDialogFragment(url, lastVer, newVer);
        // This activity receives the dismiss events; cancelling leads to onDismissCancel, which
        // sends an acknowledging sync.
        firmNotiDialog.setDialogOnDismissListener(this);
        firmNotiDialog.show(ft, "fw_noti_dialog");
    }

    /**
     * onClick handler from the layout. The launch button with id button_polar_launch opens one
     * product page in a browser, and any other view opens a second page.
     */
    public void onClickLaunch(View view) {
        Intent intent;
        if (view.getId() == R.id.button_polar_launch) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.polar.com/en/products/accessories/H7_heart_rate_sensor"));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.zephyranywhere.com/products"));
        }
        startActivity(intent);
    }

    public void updateTabMenu() {

        // The tabs are rebuilt only when a registered device type still lacks its activity or
        // heart rate tab.
        if ((MinervaUtils.haveRegisterDev(this, BleSdkUtils.DEV_DEVICE_BAND) && !mTabLists.contains(2))
                || (MinervaUtils.haveRegisterDev(this, BleSdkUtils.DEV_DEVICE_MERCURY) && !mTabLists.contains(3))) {
            // After a rebuild the home tab is selected, its background drawn, and the row scrolled
            // to the start. Both connection flags are reset so that connListener treats the
            // devices as newly enabled.
            reInitTab();
            setCurrentTabById(1);
            drawTabMenuBg(1);
            mEdgeHorizontalScrollView.scrollTo(0, 0);

            bandIsEnabled = false;
            earphoneIsEnabled = false;
        }
    }

    @Override
    public void onDismiss(Dialog dialog) {

    }

    @Override
    public void onDismissOk(Dialog dialog, Object data) {

    }

    /**
     * The answers to the wrong-ID dialog are handled in onMinervaAlertDismissOk (update the id and
     * set the band up again) and onMinervaAlertDismissCancel (disconnect).
     */
    @Override
    protected void onSyncWrongId() {
        showDialog(BleSdkUtils.DEV_DEVICE_BAND, ResStatus.RES_DEV_WRONG_ID, this);
    }

    /**
     * Cancelling the firmware notice dialog, which reports to this activity, sends an
     * acknowledging sync.
     */
    @Override
    public void onDismissCancel(Dialog dialog) {
        requestAckSync();
    }

    /*
     * Reacts to band / earphone connection changes while a workout may be running
     */
    MinervaActivity.OnDeviceConnectListener connListener = new MinervaActivity.OnDeviceConnectListener() {
        // Does nothing while tab 4 is showing; for a connected band it also checks the voice-guide
        // alarm. During a workout not started on mercury, band plus earphone starts heart-rate
        // listening, mercury streaming and the band's count timer. A mercury-started workout that
        // no band start followed is stopped when both connect. An earphone alone, or nothing,
        // stops a running workout.
        @Override
        public void onDeviceConnectStatus(boolean isBand, boolean isEarphone, boolean isHeartRate) {

            // Only one flag changes per call. When both devices first report connected together,
            // the band is recorded now and the earphone on a later call.
            if (isBand && !bandIsEnabled) {
                bandIsEnabled = true;
            } else if (isEarphone && !earphoneIsEnabled) {
                earphoneIsEnabled = true;
            }

            if (getCurrentTabId() != 4) {
                int mercuryCmd = WorkoutUtil.getMercuryCmd(MainMenuActivity.this);

                // 밴드와 이어폰 모두 연결된 상태
                if (isBand && isEarphone) {
                    // Both mercury start commands are excluded, so a workout already started on
                    // the earphone is not started again here.
                    if (WorkoutUtil.isWorkoutIng(MainMenuActivity.this) && mercuryCmd != DevCmd.DEV_CMD_MERCURY_WORKOUT_START && mercuryCmd != DevCmd.DEV_CMD_MERCURY_WORKOUT_START_HRM) {

                        if (mHrmEventListener == null) {
                            mHrmEventListener = new DevHeartRateEventListener(MainMenuActivity.this, MainMenuActivity.this);
                            mHrmEventListener.startListener();
                        }

                        if (MinervaUtils.isConnect(MainMenuActivity.this, BleSdkUtils.DEV_DEVICE_MERCURY)) {
                            getMinervaService().requestDevCommand(MainMenuActivity.this, ReqType.DEV_MERCURY_WORKOUT_HRM_START);

                            RequestParcel parcel = new RequestParcel();
                            Intent intent = new Intent();
                            Bundle b = new Bundle();
                            // countTime carries the stored elapsed count, so the band's timer
                            // continues from the phone's value, and start device 5 is then
                            // recorded.
                            b.putInt("countTime", WorkoutUtil.getCountTime(MainMenuActivity.this));
                            intent.putExtras(b);
                            parcel.intent = intent;

                            getMinervaService().requestDevCommandParcel(MainMenuActivity.this, ReqType.DEV_BAND_COUNT_TIMER_START, parcel);

                            WorkoutUtil.setWorkoutStartDevice(MainMenuActivity.this, 5);
                        }
                    }
                    else if (!mIsBandWorkoutStart && WorkoutUtil.isWorkoutIng(MainMenuActivity.this) && mercuryCmd == DevCmd.DEV_CMD_MERCURY_WORKOUT_START) {
                        // The mercury workout is stopped only when no band start was seen, so a
                        // workout the band started is kept.
                        getMinervaService().requestDevCommand(MainMenuActivity.this, ReqType.DEV_MERCURY_WORKOUT_STOP);

                        stopWorkout();
                    }
                }
                // only the earphone is connected
                else if (!isBand && isEarphone) {
                    // Earphone alone: a running workout is stopped after the heart-rate stop is
                    // sent to the mercury device.
                    if (MinervaUtils.isConnect(MainMenuActivity.this, BleSdkUtils.DEV_DEVICE_MERCURY) && WorkoutUtil.isWorkoutIng(MainMenuActivity.this)) {
                        getMinervaService().requestDevCommand(MainMenuActivity.this, ReqType.DEV_MERCURY_WORKOUT_HRM_STOP);

                        stopWorkout();
                    }
                } else if (!isBand && !isEarphone) {
                    // With nothing connected, only the local workout state is reset; no device
                    // command is sent.
                    if (WorkoutUtil.isWorkoutIng(MainMenuActivity.this)) {
                        stopWorkout();
                    }
                }

                // Checked on every connection report that includes the band, outside tab 4,
                // whether or not a workout is running.
                if (isBand) {
                    WorkoutUtil.checkVoiceGuideAlarm(MainMenuActivity.this);
                }

            }
        }
    };

}
