/*
 * Shows a message in a toast-styled dialog that closes itself two seconds after setMessage, using
 * a Timer created in the constructor.
 */
package com.lge.fitness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lge.fitness.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastDialog extends Dialog {

    private static final long TIMEOUT_MILLI = 2000;

    private Timer mTimeout = null;

    TextView message;

    public ToastDialog(Context context) {

        super(context, R.style.DialogLoading);

        setContentView(R.layout.custom_toast);
        setCanceledOnTouchOutside(false);

        message = (TextView) findViewById(R.id.toastmsg);
        mTimeout = new Timer();
    }

    /**
     * Back presses are ignored and outside touches do not cancel, so the scheduled timer task is
     * what closes the dialog here.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    public void setMessage(String msg) {

        message.setText(msg);
        // Each call schedules another dismissal on the same Timer, and the task runs on the
        // Timer's own thread.
        mTimeout.schedule(new DismissToastDialogTask(), TIMEOUT_MILLI);
    }

    class DismissToastDialogTask extends TimerTask {

        @Override
        public void run() {
            dismiss();
        }
    }

}
