/*
 * Drives a collapsible About section of a settings screen: it shows the installed and latest app
 * version, offers a button that either retries the version check or opens a market search, and
 * opens terms documents fetched from a server. The body comes from a view stub that is inflated
 * only when the section is first opened, either by a tap on the title or by a stored default value
 * that forces it open once. Opening the section queries the latest version, and a terms tap sends
 * a server request from a worker thread. The reply is parsed on another worker thread, and the
 * content is then shown on the UI thread. mTermsType and mIsTermsShowing carry state from the tap
 * to the reply, and both request paths share mDialogLoading.
 */
package com.lge.fitness.main.more;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.DialogLoading;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.main.MoreFragment;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.FitnessConnection;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.HttpUtils;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAboutFragment extends Fragment {

    private static final String TAG = MoreAboutFragment.class.getSimpleName();

    /**
     * Null until the stub is inflated by initView; the click handlers use null as the sign that
     * the body views do not exist yet.
     */
    private LinearLayout mAboutBody = null;
    private Context mContext;

    private View    root = null;
    /**
     * Holder for the arrow drawable last set on the title button; it is replaced on each toggle.
     */
    private Drawable stats = null;

    private Button btnAtoutTitle;
    private Button btnUpdate;
    private TextView txtNewVer;
    private TextView txtCurrentVer;

    private MoreFragment mParent;

    private DialogLoading mDialogLoading;

    /**
     * Installed version read in initView; it is compared by exact string equality with the version
     * the server reports.
     */
    String curVer;

    /**
     * Set when a terms request starts and cleared on a server error, when no content is found, or
     * when the terms dialog is dismissed, so repeated taps while a request or dialog is in
     * progress do nothing.
     */
    private boolean mIsTermsShowing = false;
    /**
     * Last terms text received; it is replaced only when a response contains an account object.
     */
    private String mTermsContent;

    /**
     * Type of the pending terms request; mTermsPrivacy reads it to pick the matching list entry.
     */
    private  String mTermsType;

    /**
     * Country code from user preferences; it selects between two terms types for the second and
     * fourth items.
     */
    private String mCountry;

    public static MoreAboutFragment newInstance() {
        MoreAboutFragment fragment = new MoreAboutFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate and later used for preferences, resources and dialogs, and
        // cast to Activity for runOnUiThread.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LLog.d(TAG, "onCreateView !!!");
        View view = inflater.inflate(R.layout.more_about, null);
        // Reset so that a recreated view never reuses body views from an earlier inflation;
        // initMenuOpen inflates again only when the section is forced open.
        mAboutBody = null;
        // The cast requires the parent to be a MoreFragment, which handles opening the section and
        // scrolling it into place.
        mParent = (MoreFragment)getParentFragment();
        btnAtoutTitle = (Button) view.findViewById(R.id.btn_about);
        btnAtoutTitle.setOnClickListener(mTitleClickListener);

        mCountry = UserSharedPref.getStringValue(getActivity(), 1);
        // A missing or empty stored value falls back to KR, so mCountry is never null when the
        // terms listeners compare it.
        if (mCountry == null || mCountry.isEmpty()) {
            mCountry = "KR";
        }

        initMenuOpen(view);
        return view;
    }

    private void initMenuOpen(View view) {
        // When the stored default is 10, the body is inflated from the stub in this fragment's own
        // view and shown, and the value is reset to 0 inside the delayed task, so the forced open
        // happens once.
        if (mAboutBody == null && Util.getMoreDefault(mContext) == 10) {
            // Inflating a ViewStub replaces it in the hierarchy, so this can succeed only once per
            // created view.
            initView(((ViewStub) view.findViewById(R.id.stub_about_body)).inflate());
            initListener();
        }
        if (mAboutBody != null) {
            if (Util.getMoreDefault(mContext) == 10) {
                mAboutBody.setVisibility(View.VISIBLE);
                // The Handler is created on the thread running this method, so the scroll and the
                // reset run there 100 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mParent.setScrollTop(mParent.getView(), R.id.about);
                        Util.setMoreDefault(mContext, 0);
                    }
                }, 100);
            } else {
                mAboutBody.setVisibility(View.GONE);
            }
        }
    }
    private void initView(View view) {

        mAboutBody = (LinearLayout)view.findViewById(R.id.about_body);
        // The body starts hidden; the title click and initMenuOpen decide when it is shown.
        mAboutBody.setVisibility(View.GONE);
        btnUpdate = (Button)view.findViewById(R.id.btn_add);
        txtNewVer = (TextView)view.findViewById(R.id.more_about_new_ver_txt);
        txtCurrentVer = (TextView)view.findViewById(R.id.more_about_current_ver_txt);

        curVer = Util.getAppVersion(getActivity());
        txtCurrentVer.setText(String.format(
                getString(R.string.more_fitness_about_version_current), curVer));
        // The latest version stays blank until requestVersion fills it in.
        txtNewVer.setText(String.format(
                getString(R.string.more_fitness_about_version_last), ""));
        
        TextView termsSubtitle1 = (TextView)view.findViewById(R.id.terms_subtitle1);
        termsSubtitle1.setText(R.string.terms_subtitle1);
        termsSubtitle1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTermsDialog("A_MEM");
            }          
        });

        TextView termsSubtitle2 = (TextView)view.findViewById(R.id.terms_subtitle2);
        termsSubtitle2.setText(R.string.terms_subtitle2);
        termsSubtitle2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // KR selects a different terms type than any other country code; the fourth item
                // below follows the same rule.
                if (mCountry.equals("KR")) {
                    showTermsDialog("A_FPC");
                } else {
                    showTermsDialog("A_PRV");
                }
            }
          });

        TextView termsSubtitle3 = (TextView)view.findViewById(R.id.terms_subtitle3);
        termsSubtitle3.setText(R.string.terms_subtitle3);
        termsSubtitle3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTermsDialog("A_FTN");
            }          
        });

        TextView termsSubtitle4 = (TextView)view.findViewById(R.id.terms_subtitle4);
        termsSubtitle4.setText(R.string.terms_subtitle4);
        termsSubtitle4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mCountry.equals("KR")) {
                    showTermsDialog("A_FPR");
                } else {
                    showTermsDialog("A_FPP");
                }
            }
        });
    }


    private void initListener() {

        btnUpdate.setOnClickListener(mUpdateClickListener);
    }

    /**
     * Toggles the About section. A tap while the body is visible closes it and shows the down
     * arrow. Any other tap opens it, shows the up arrow and refreshes the version with no error
     * dialog.
     */
    private View.OnClickListener mTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int open = View.VISIBLE;
            // The body is inflated lazily from a stub on first open
            if (mAboutBody == null){
                // Unlike initMenuOpen, this looks up the stub in the parent fragment's view.
                View importPanel = ((ViewStub) getParentFragment().getView().findViewById(R.id.stub_about_body)).inflate();

                initView(importPanel);
                initListener();
            }
            if (mAboutBody.getVisibility() ==  View.VISIBLE){
                open = View.GONE;
                stats = mContext.getResources().getDrawable(R.drawable.more_toggle_down);
                // setCompoundDrawables draws with the bounds already set on the drawable, so the
                // bounds are set to the intrinsic size first.
                stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight());
                btnAtoutTitle.setCompoundDrawables(null, null, stats, null);
            }else{
                stats = mContext.getResources().getDrawable(R.drawable.more_toggle_up);
                stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight());
                btnAtoutTitle.setCompoundDrawables(null, null, stats, null);

                // showError is false here, so a failed check only resets the button, with no
                // dialog.
                requestVersion(false);
            }

            // The parent receives the target visibility and the body id; this listener does not
            // set the body's visibility itself.
            mParent.openMoreSetting(mParent.getView(), R.id.about_body, open);

            // Only opening scrolls; the 100 ms delayed post runs on the thread that created the
            // Handler.
            if (open == View.VISIBLE) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mParent.setScrollTop(mParent.getView(), R.id.about);
                    }
                }, 100);
            }
        }
    };

    private View.OnClickListener mUpdateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Statuses other than 0, 2 and 11 show the band popup and stop here.
            int workoutId = WorkoutUtil.getWorkoutStatus(getActivity());

            if ((workoutId != 0) &&
                    (workoutId != 2) &&
                    (workoutId != 11)) {
                Util.bandWorkingInfoPopup(mContext);
                return;
            }
                
            // The button text acts as its state. After a failed or unparsable check it shows the
            // retry string, and a tap reruns requestVersion with errors shown. After a successful
            // check, a tap opens a market search through an ACTION_VIEW intent.
            if (btnUpdate.getText().equals(getResources().getString(R.string.more_fitness_about_do_update))) {
                requestVersion(true);
            } else {
                Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://market.android.com/search?q=com.lge.fitness"));
                getActivity().startActivity(marketLaunch);
            }
        }
    };

    /**
     * Starts a terms request for the given type. With no network it shows a toast. With server
     * access off in the debug flag it does nothing.
     */
    private void showTermsDialog(String type) {
        if (!Util.checkNetworkConnected(getActivity())) {
            ToastDialog toastDialog = new ToastDialog(getActivity());
            toastDialog.setMessage(getString(R.string.more_connecting_no_network));
            toastDialog.show();
        } else {
            if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
                // Ignores the tap while a request is pending or a terms dialog is open.
                if (!mIsTermsShowing) {
                    mIsTermsShowing = true;
                    // Not cancelable, so it stays up until a response handler dismisses it.
                    mDialogLoading = new DialogLoading(getActivity());
                    mDialogLoading.setCancelable(false);
                    mDialogLoading.show();

                    // Stored in a field because the shared listener mTermsPrivacy has no other way
                    // to know which type was asked for.
                    mTermsType = type;

                    // The request is sent off the UI thread; the reply arrives through
                    // mTermsPrivacy.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            Bundle param = new Bundle();
                            param.putString("req_cond", "003");
                            EPMConnector conn = EPMConnector.getInstance(mContext);
                            Command cmd = new Command(EPMServerCommand.GET_TERMS, param, mTermsPrivacy);
                            conn.request(cmd);
                            super.run();
                        }
                    };
                    thread.start();
                }
            }
        }
    }

    /**
     * Asks the server for the latest app version and updates the button and the latest-version
     * text. showError is true only for the retry from the update button.
     */
    private void requestVersion(final boolean showError) {
        LLog.i("devuser", "requestVersion");
        if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
            mDialogLoading = new DialogLoading(getActivity());
            mDialogLoading.setCancelable(false);
            mDialogLoading.show();

            FitnessConnection.getInstance().searchAppVersion(getActivity(), null, new ResponseListener() {

                        @Override
                        public void onResultOK(ResultData result) {
                            try {
                                // The version is read from appRoot.appVersion; if either key is
                                // missing, a JSONException sends control to the reset below.
                                final String lastVersion = result.getJsonObj().getJSONObject(
                                        "appRoot").getString("appVersion");

                                // UI updates are posted to the UI thread because the callback may
                                // arrive on another thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (mDialogLoading != null) {
                                            mDialogLoading.dismiss();
                                        }

                                        if (txtNewVer != null && curVer != null
                                                && lastVersion != null) {
                                            btnUpdate.setText(R.string.more_fitness_about_update);
                                            // Plain string equality: installed 1.0.2 and server
                                            // 1.0.3 enable the button and show 1.0.3, while
                                            // identical strings disable it and show the latest
                                            // text. No ordering is computed, so any difference
                                            // counts as an update.
                                            if (curVer.equals(lastVersion)) {
                                                btnUpdate.setEnabled(false);
                                                txtNewVer.setText(R.string.more_fitness_about_last);
                                            } else {
                                                btnUpdate.setEnabled(true);
                                                txtNewVer.setText(String.format(
                                                        getString(R.string.more_fitness_about_version_last),
                                                        lastVersion));
                                            }
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                // A reply without the expected keys puts the button in the retry
                                // state with a blank latest version.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mDialogLoading != null) {
                                            mDialogLoading.dismiss();
                                        }
                                        btnUpdate.setText(R.string.more_fitness_about_do_update);
                                        btnUpdate.setEnabled(true);
                                        txtNewVer.setText(String.format(
                                                getString(R.string.more_fitness_about_version_last), ""));
                                    }
                                });
                            }
                        }

                        @Override
                        public void onResultError(ResultData data) {

                            // Dismissing the loading dialog and the optional error dialog run on
                            // the callback's thread; only the widget reset is posted to the UI
                            // thread.
                            if (mDialogLoading != null) {
                                mDialogLoading.dismiss();
                            }
                            if (showError) {
                                Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btnUpdate.setText(R.string.more_fitness_about_do_update);
                                    btnUpdate.setEnabled(true);
                                    txtNewVer.setText(String.format(
                                            getString(R.string.more_fitness_about_version_last), ""));
                                }
                            });
                        }

                    });

        } else {
            // With server access off in the debug flag, no request is made; the button is disabled
            // and a fixed text replaces the version.
            btnUpdate.setText(R.string.more_fitness_about_update);
            btnUpdate.setEnabled(false);
            txtNewVer.setText(R.string.more_fitness_about_ces);
        }
    }

    /**
     * Handles the GET_TERMS reply for the type held in mTermsType. It parses the reply on a new
     * thread, then shows the content, or an error, on the UI thread.
     */
    private ResponseListener mTermsPrivacy = new ResponseListener() {

        @Override
        public void onResultOK(final ResultData data) {
            // The terms content may be fetched over the network, so it is read on a worker thread
            // and the result is then handled on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    final JSONObject resultTerms = data.getJsonObj();
                    String content = null;
                    Exception error = null;

                    try {
                        // Without an account object, content stays null and the UI step checks for
                        // an error object instead.
                        if (resultTerms.has("account")) {

                            JSONArray termsRoot = resultTerms.getJSONObject("account").getJSONArray("termsList");

                            for (int i = 0; i < termsRoot.length(); i++) {

                                String termsType = termsRoot.getJSONObject(i).getString("termsType");
                                String termsContents = null;

                                // Each entry's text comes from its url, fetched over HTTP, or else
                                // from its inline detail. The text is read before the type is
                                // compared, so every entry up to the match is read: a match at
                                // index 2 costs up to three fetches.
                                if (termsRoot.getJSONObject(i).has("url")) {

                                    String termsUrl =  termsRoot.getJSONObject(i).getString("url");
                                    termsContents = HttpUtils.getContents(termsUrl);

                                } else  if (termsRoot.getJSONObject(i).has("detail")) {

                                    String detail =  termsRoot.getJSONObject(i).getString("detail");
                                    termsContents = detail;
                                }

                                // The first entry with a matching type wins; with no match,
                                // content stays null and no dialog opens.
                                if (mTermsType.equals(termsType)) {
                                    content = termsContents;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, such as a failed fetch or a missing termsType, is kept and
                        // rethrown on the UI thread so that one catch handles it.
                        error = e;
                    }

                    // Final copies are needed so the Runnable can capture them.
                    final String fetchedContent = content;
                    final Exception fetchError = error;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (fetchError != null) {
                                    throw fetchError;
                                }
                                if (resultTerms.has("account")) {
                                    // Only an account reply replaces the stored content; otherwise
                                    // the earlier text is kept.
                                    mTermsContent = fetchedContent;

                            if (mTermsContent != null) {

                                DialogPrivate dlg = new DialogPrivate(getActivity(), mTermsType);
                                dlg.setDialogBaseOnDismissListener(new DialogBase.OnDialogBaseDismissListener() {

                                    @Override
                                    public void onDismissOk(Dialog dialog, Object obj) {
                                    }

                                    @Override
                                    public void onDismissCancel(Dialog dialog) {
                                    }

                                    @Override
                                    public void onDismiss(Dialog dialog) {
                                        // The guard is cleared only when the terms dialog closes,
                                        // so no new request can start while it is shown.
                                        mIsTermsShowing = false;
                                    }

                                });

                                dlg.setContent(mTermsContent);
                                dlg.show();

                            } else {
                                // No matching content clears the guard and only dismisses the
                                // loading dialog, with no message to the user.
                                mIsTermsShowing = false;
                            }

                            if (mDialogLoading != null) {
                                mDialogLoading.dismiss();
                            }

                        } else {
                            // A reply with an error object clears the guard and shows the server
                            // error dialog.
                            if (resultTerms.has("error")) {

                                mIsTermsShowing = false;

                                if (mDialogLoading != null) {
                                    mDialogLoading.dismiss();
                                }

                                resultTerms.getJSONObject("error");
                                Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
                            }
                        }

                    } catch (Exception e) {
                        // Any parse, fetch or content failure ends in the same cleanup and the
                        // same server error dialog.
                        mIsTermsShowing = false;

                        if (mDialogLoading != null) {
                            mDialogLoading.dismiss();
                        }
                        Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
                    }
                }
            });
                }
            }.start();
        }

        @Override
        public void onResultError(ResultData data) {
            // A failed request clears the guard, closes the loading dialog and shows the server
            // error dialog on the callback's thread.
            mIsTermsShowing = false;

            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
            }
            Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
        }
    };
}
