/*
 * Shows one of ten help layouts, chosen by an index passed at construction, and closes when its
 * close button is tapped. For index 7 it also fills a formula text view from an HTML string
 * resource.
 */
package com.lge.fitness.main.more;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.util.LLog;

public class DialogMoreHelpPopup extends DialogBase {
    public static final String TAG = "DialogMoreHelpPopup";

    /**
     * Indices 0 through 9 map to the ten layouts. Any other index throws
     * ArrayIndexOutOfBoundsException in onCreate.
     */
    private int[] mPopupLayout = { R.layout.more_dialog_help_popup_01, R.layout.more_dialog_help_popup_02,
            R.layout.more_dialog_help_popup_03, R.layout.more_dialog_help_popup_04, R.layout.more_dialog_help_popup_05,
            R.layout.more_dialog_help_popup_06, R.layout.more_dialog_help_popup_07, R.layout.more_dialog_help_popup_08,
            R.layout.more_dialog_help_popup_09, R.layout.more_dialog_help_popup_10 };

    private Context mContext;

    private ImageView mClose;
    private TextView tv;

    private int mPopupIndex;

    private View.OnClickListener mCloseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Leaves the index at 0, so this dialog shows the first layout.
     */
    public DialogMoreHelpPopup(Context context) {
        super(context);
        this.mContext = context;
    }

    public DialogMoreHelpPopup(Context context, int popupIndex) {
        super(context);
        this.mContext = context;
        this.mPopupIndex = popupIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mPopupLayout[mPopupIndex]);
        initView();
        LLog.i(TAG, "mPopupIndex : " + mPopupIndex);
        if (mPopupIndex == 7) {
            // tv is null when the chosen layout has no hrmax_fom view.
            if (tv != null) {
                tv.setText(Html.fromHtml(getContext().getString(R.string.heart_rate_maxhr_desc3)));
            }
        }
    }

    public void initView() {
        // Every layout must contain close_button, or setting its listener throws
        // NullPointerException. hrmax_fom may be missing from a layout.
        mClose = (ImageView) findViewById(R.id.close_button);
        tv = (TextView) findViewById(R.id.hrmax_fom);
        mClose.setOnClickListener(mCloseListener);
    }
}
