/*
 * Asks whether to resend a confirmation email. OK sends the EMAIL command for the id from
 * setResendEmailId on a background thread while a loading dialog shows, then closes this dialog
 * right away. The response listener hides the loading dialog, shows a toast with the result and
 * calls dismiss again. The layout is set in the constructor, so setMessageBox works before show().
 */
package com.lge.fitness.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.util.Util;

public class DialogConfirmationEmail extends DialogBase
{

    private Context mContext;
    private TextView mMessageBox;
    /**
     * Sent as "user_id"; it must be set before OK is pressed.
     */
    private String reSendEmailId;
    private DialogLoading mDialogLoading;

    public DialogConfirmationEmail(Context context)
    {
        super(context);
        this.mContext = context;
        setLayout();
        setCanceledOnTouchOutside(false);
    }

    public void setResendEmailId(String email)
    {
        reSendEmailId = email;
    }

    protected void setLayout()
    {
        setContentView(R.layout.dialog_confirmation_email);
        mMessageBox = (TextView) findViewById(R.id.message_box);
    }

    public void setMessageBox(CharSequence text)
    {
        mMessageBox.setText(text);
    }

    @Override
    protected void onClickOk(Object tag)
    {
        // With no network only a toast is shown, and the dialog stays open because super.onClickOk
        // isn't called.
        if (!Util.checkNetworkConnected(mContext))
        {
            ToastDialog toastDialog = new ToastDialog(mContext);
            toastDialog.setMessage(mContext.getString(R.string.more_connecting_no_network));
            toastDialog.show();
        }
        else
        {
            mDialogLoading = new DialogLoading(mContext);
            mDialogLoading.setCancelable(false);
            mDialogLoading.show();
            Thread resendEmailThread = new Thread() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", reSendEmailId);

                    EPMConnector conn = EPMConnector.getInstance(mContext);
                    Command cmd = new Command(EPMServerCommand.EMAIL, bundle, mEPMResendEmailListener);
                    conn.request(cmd);

                    super.run();
                }
            };
            resendEmailThread.start();
            // Closes this dialog and fires onDismissOk and onDismiss before the server replies;
            // the loading dialog stays up until the listener runs.
            super.onClickOk(tag);
        }

    }

    /*
     * EPM server response
     */
    private ResponseListener mEPMResendEmailListener = new ResponseListener()
    {
        public void onResultOK(final ResultData result)
        {
            ((Activity) mContext).runOnUiThread(new Runnable()
            {
                public void run()
                {

                    if (mDialogLoading != null)
                    {
                        mDialogLoading.dismiss();
                    }
                    
                    // An "error" key gives the send-failure toast and any other JSON the resent
                    // toast; a null JSON object shows no toast, but the dialog still closes.
                    if (result.getJsonObj() != null)
                    {
                        if (result.getJsonObj().has("error"))
                        {
                            ToastDialog toastDialog = new ToastDialog(mContext);
                            toastDialog.setMessage(mContext.getString(R.string.popup_send_fail));
                            toastDialog.show();
                        }
                        else
                        {
                            ToastDialog toastDialog = new ToastDialog(mContext);
                            toastDialog.setMessage(mContext
                                    .getString(R.string.popup_content_verification_email_resent));
                            toastDialog.show();
                        }
                    }
                    dismiss();
                }

            });
        }

        @Override
        public void onResultError(ResultData result)
        {
            // Same cleanup as a failed reply: hide the loading dialog, show the send-failure toast
            // and dismiss.
            if (mDialogLoading != null)
            {
                mDialogLoading.dismiss();
            }

            // ERROR
            ToastDialog toastDialog = new ToastDialog(mContext);
            toastDialog.setMessage(mContext.getString(R.string.popup_send_fail));
            toastDialog.show();
            dismiss();
        }
    };

}
