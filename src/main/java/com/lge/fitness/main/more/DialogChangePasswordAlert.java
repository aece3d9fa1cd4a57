/*
 * Shows a password alert whose close and retry controls just dismiss it, and whose find control
 * opens a confirmation dialog offering to email the password. Confirming sets the setPassword
 * flag. When the server debug flag is on, it also sends a password request from a new thread,
 * whose result reaches mSendPasswordListener and shows a toast or an error dialog. Closing the
 * confirmation dialog also closes this alert through its dismiss listener. setOkButton and
 * setMessage look up views in the layout set by onCreate, so they only work once the dialog has
 * been created.
 */
package com.lge.fitness.main.more;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.Util;

public class DialogChangePasswordAlert extends DialogBase {

    /**
     * Turns true once the user confirms sending, whether or not a request is made or succeeds, and
     * is never reset; callers read it through setPasswordEnabled.
     */
    boolean setPassword = false;

    /**
     * The server callback casts this to Activity to reach the UI thread, so the dialog must be
     * built with an Activity context.
     */
    Context mContext = null;

    public DialogChangePasswordAlert(Context context) {
        super(context);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The protected setLayout hook runs before the base onCreate, so a subclass can swap the
        // content layout without overriding onCreate.
        setLayout();
        super.onCreate(savedInstanceState);
    }

    protected void setLayout() {
        setContentView(R.layout.dialog_password_alert);
    }

    public void setMessage(int resId) {
        TextView tv = (TextView) findViewById(R.id.dialog_text);
        tv.setText(resId);
    }

    public void setMessage(CharSequence msg) {
        TextView tv = (TextView) findViewById(R.id.dialog_text);
        tv.setText(msg);
    }

    public boolean setPasswordEnabled() {
        return setPassword;

    }

    /**
     * Despite the name, this wires all three controls: close and retry both just dismiss, and only
     * find starts the password flow.
     */
    public void setOkButton() {
        ImageView mClose = (ImageView) findViewById(R.id.close_button);
        mClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button btnRetry = (Button) findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        Button btnFind = (Button) findViewById(R.id.btn_find);
        btnFind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new confirmation dialog is built on each tap of find.
                final CustomDialog tDialog = new CustomDialog(mContext);
                tDialog.setTitle(R.string.connect_login_send_password);
                tDialog.setContent(R.string.connect_login_send_body_email);
                tDialog.setPositiveButton(R.string.select_ok);
                tDialog.setNegativeButton(R.string.select_cancel);
                tDialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setPassword = true;
                        // Without this flag no request is sent, but the flag is still set and both
                        // dialogs still close.
                        if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
                            // The request runs on its own thread so the UI thread never waits on
                            // it; results come back through mSendPasswordListener.
                            Thread thread = new Thread() {

                                @Override
                                public void run() {
                                    EPMConnector conn = EPMConnector.getInstance(
                                            mContext);
                                    Bundle bundle = new Bundle();
                                    // 37 is the shared preference key of the stored user id
                                    bundle.putString(
                                            "user_id",
                                            UserSharedPref.getStringValue(
                                                    mContext,
                                                    37));
                                    Command cmd = new Command(
                                            EPMServerCommand.PASSWORD,
                                            bundle,
                                            mSendPasswordListener);
                                    conn.request(cmd);
                                    // The anonymous Thread has no Runnable target, so this call
                                    // does nothing further.
                                    super.run();
                                }
                            };
                            thread.start();
                        }
                        // Dismissing the confirmation fires its dismiss listener, which closes
                        // this alert too, while the request thread keeps running.
                        tDialog.dismiss();

                    }
                });
                tDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismiss();

                    }
                });

                tDialog.show();

            }
        });

    }

    /**
     * onResultOK posts its toast with runOnUiThread, so it works whichever thread calls it;
     * onResultError passes mContext straight to Util.showErrorDialog.
     */
    private ResponseListener mSendPasswordListener = new ResponseListener() {

        @Override
        public void onResultOK(ResultData data) {

            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastDialog toastDialog = new ToastDialog(mContext);
                    toastDialog.setMessage(mContext
                            .getString(R.string.connect_login_send_done));
                    toastDialog.show();

                }
            });

        }

        @Override
        public void onResultError(ResultData data) {
            Util.showErrorDialog(mContext, R.string.select_ok,
                    R.string.more_connecting_server_error);

        }
    };

}
