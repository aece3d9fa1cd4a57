/*
 * Shows a custom update dialog whose texts come from the constructor's three values, kept across
 * recreation through the instance state. Its buttons and a cancel each report one outcome to the
 * listener inherited from DialogBaseFragment; Update also swaps in a fresh download dialog before
 * closing this one.
 */
package com.lge.fitness.main;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.bluetooth.DialogBaseFragment;
import com.lge.fitness.main.more.noti.FirmUpdateDialogFragment;

/**
 * Tells that new band software is out (the band's version and the server's). Update opens the
 * firmware update dialog (FirmUpdateDialogFragment, tag "download_fw_dialog") with the download
 * address and tells the listener onDismissOk; cancel, or backing out, tells it onDismissCancel
 * (MainMenuActivity then acknowledges the sync).
 */
public class FirmNotiDialogFragment extends DialogBaseFragment {

    /**
     * These survive recreation only through onSaveInstanceState, since the platform rebuilds the
     * fragment with the empty constructor.
     */
    private String mUrl;
    private String mBandVer;
    private String mServerVer;

    /**
     * The dialog built in onCreateDialog, handed to the listener as the one that closed.
     */
    private Dialog mDialog;

    public FirmNotiDialogFragment(String url, String bandVer, String serverVer) {
        super();
        mUrl = url;
        mBandVer = bandVer;
        mServerVer = serverVer;
    }

    /**
     * Used when the platform recreates the fragment; the fields stay null until onCreateDialog
     * restores them.
     */
    public FirmNotiDialogFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", mUrl);
        outState.putString("band_ver", mBandVer);
        outState.putString("server_ver", mServerVer);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null on first creation, when the constructor's values are used as they are.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString("url");
            mBandVer = savedInstanceState.getString("band_ver");
            mServerVer = savedInstanceState.getString("server_ver");
        }
        View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.firm_noti_dialog, null);

        TextView body = (TextView) v.findViewById(R.id.dialog_text);
        // The band version fills the first format argument and the server version the second.
        body.setText(getString(R.string.firm_noti_dialog_body, mBandVer, mServerVer));
        ((Button) v.findViewById(R.id.button_ok)).setOnClickListener(mOkListener);
        ((Button) v.findViewById(R.id.button_cancel)).setOnClickListener(mCancelListener);

        mDialog = new Dialog(getActivity(), R.style.Dialog);
        mDialog.setContentView(v);
        return mDialog;
    }

    private View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Removing any update dialog already shown, in the same transaction, leaves only one
            // under the tag.
            final Fragment prev = getFragmentManager().findFragmentByTag("download_fw_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // show(ft, tag) commits the transaction itself.
            new FirmUpdateDialogFragment(mUrl).show(ft, "download_fw_dialog");

            if (mOnDismissListener != null) {
                mOnDismissListener.onDismissOk(mDialog, mUrl);
            }
            // dismiss() does not go through onCancel, so the listener hears a single outcome.
            dismiss();
        }
    };

    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismissCancel(mDialog);
            }
            dismiss();
        }
    };

    /**
     * Runs on back or an outside touch, not on the buttons' dismiss(), so cancel is reported once.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismissCancel(mDialog);
        }
        super.onCancel(dialog);
    }
}
