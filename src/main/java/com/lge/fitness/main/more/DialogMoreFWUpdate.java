/*
 * Shows a band notice in a fragment dialog: the title goes in a text view and the message is
 * rendered as HTML in a WebView. Building the dialog marks the notice as read through DevDbHelper.
 * OK opens a FirmUpdateDialogFragment, and close notifies the inherited dismiss listener before
 * dismissing. The notice fields go into the saved state and are rebuilt in onCreateDialog, because
 * the framework recreates the fragment through the no-argument constructor.
 */
package com.lge.fitness.main.more;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.bluetooth.DialogBaseFragment;
import com.lge.fitness.main.more.noti.FirmUpdateDialogFragment;
import com.lge.fitness.minerva.data.BandNotisData;
import com.lge.fitness.minerva.service.devframework.DevDbHelper;

public class DialogMoreFWUpdate extends DialogBaseFragment {

    private Context mContext;

    private TextView mTitle;
    private WebView mBody;
    private Button mOkBtn;
    private ImageView mClose;

    private BandNotisData mNotisDataInfo;

    public DialogMoreFWUpdate(Context context, BandNotisData notisInfo) {
        super();
        this.mContext = context;
        this.mNotisDataInfo = notisInfo;
    }

    /**
     * Used on recreation. The context and notice stay null until onCreateDialog restores them from
     * the saved state.
     */
    public DialogMoreFWUpdate() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mNotisDataInfo must be set here, either by the two-argument constructor or by the
        // restore in onCreateDialog.
        outState.putString("notis_seq", mNotisDataInfo.NotisSeq);
        outState.putString("notis_title", mNotisDataInfo.NotisTitle);
        outState.putString("notis_message", mNotisDataInfo.NotisMessage);
    }

    private Dialog mDialog;
    private View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            // An earlier dialog under the same tag is removed in the same transaction that shows
            // the new one, so only one stays attached.
            final Fragment prev = getFragmentManager().findFragmentByTag("download_fw_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            final FirmUpdateDialogFragment dialog = new FirmUpdateDialogFragment("test");
            dialog.show(ft, "download_fw_dialog");

        }
    };
    private View.OnClickListener mCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(mDialog);
            }
            DialogMoreFWUpdate.this.dismiss();

        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation, the context becomes the host activity and the notice is rebuilt from
        // the three saved strings.
        if (savedInstanceState != null) {
            mContext = getActivity();
            mNotisDataInfo = new BandNotisData();
            mNotisDataInfo.NotisSeq = savedInstanceState.getString("notis_seq");
            mNotisDataInfo.NotisTitle = savedInstanceState.getString("notis_title");
            mNotisDataInfo.NotisMessage = savedInstanceState.getString("notis_message");
        }

        View contentView = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_more_fwupdate, null);

        // The views must be found before listeners are set and content is filled.
        initView(contentView);
        initListener();
        setDateDisplay();
        mDialog = new Dialog(getActivity(), R.style.Dialog);
        mDialog.setContentView(contentView);
        return mDialog;
    }

    public void initView(View v) {

        mClose = (ImageView) v.findViewById(R.id.close_button);
        mTitle = (TextView) v.findViewById(R.id.title);
        mBody = (WebView) v.findViewById(R.id.show_notice_fw_content_webview);
        mOkBtn = (Button) v.findViewById(R.id.dialog_more_fwupdate_btn);

        mBody.getSettings().setDefaultTextEncodingName("UTF-8");

    }

    private void initListener() {
        mClose.setOnClickListener(mCloseListener);
        mOkBtn.setOnClickListener(mOkListener);
    }

    private void setDateDisplay() {

        // The notice is marked read each time the dialog is built, including after recreation.
        DevDbHelper.getInstance(mContext).updateNotisRead(mNotisDataInfo.NotisSeq, mNotisDataInfo);

        mTitle.setText(mNotisDataInfo.NotisTitle);

        // The style block declares a font face loaded from an app asset and applies it to the
        // body.
        StringBuffer cssBuffer = new StringBuffer();
        cssBuffer.append("<head><style>");
        cssBuffer.append("@font-face {");
        cssBuffer.append("font-family: 'SmartGothic';");
        cssBuffer.append("src: url('file:///android_asset/font/LG SmartGothic Medium.mp3');}");
        cssBuffer.append("body {font-family: 'SmartGothic';}");
        cssBuffer.append("</style></head>");

        StringBuffer sb = new StringBuffer();
        sb.append("<html>");
        sb.append(cssBuffer.toString());
        sb.append("<body style=\"font-family: SmartGothic\">");
        sb.append(mNotisDataInfo.NotisMessage);
        sb.append("</body></html>");

        // The notice message goes into the body as raw HTML and is loaded with UTF-8 encoding.
        mBody.loadDataWithBaseURL("a", sb.toString(), "text/html", "UTF-8", null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener receives the stored Dialog rather than the interface passed in, and is
        // called before the base class handles the dismissal.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(mDialog);
        }
        super.onDismiss(dialog);
    }
}
