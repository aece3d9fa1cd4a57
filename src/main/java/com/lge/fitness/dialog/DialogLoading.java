/*
 * Builds the loading dialog from loading_dialog in the DialogLoading style and ignores taps
 * outside it. dismiss checks the calling thread and, off the main thread, posts the actual
 * dismissal to a main-looper Handler.
 */
package com.lge.fitness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lge.fitness.R;

/**
 * A progress indicator shown while a server request runs. dismiss may be called from any
 * thread: it is carried out on the UI thread.
 */
public class DialogLoading extends Dialog {

    /**
     * Bound to the main looper explicitly, so posts from any thread run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DialogLoading(Context context) {
        super(context, R.style.DialogLoading);
        setContentView(R.layout.loading_dialog);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.dismiss();
        } else {
            // The dismissal runs later, so the dialog is still showing when dismiss returns on a
            // background thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The qualified super call reaches Dialog.dismiss; a plain dismiss() would
                    // come back into this override.
                    DialogLoading.super.dismiss();
                }
            });
        }
    }
}
