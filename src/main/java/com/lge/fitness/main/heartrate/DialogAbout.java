/*
 * A closable dialog whose content comes from a layout resource the caller chooses; tapping the
 * layout's close_button, if it has one, dismisses the dialog.
 */
package com.lge.fitness.main.heartrate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;

public class DialogAbout extends DialogBase {

    private int mDialogLayoutResId = -1;

    private View.OnClickListener mCloseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public DialogAbout(Context context, int layoutResId) {
        super(context);

        mDialogLayoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The caller's layout is installed before the base onCreate runs, so both the base class
        // and the close_button lookup below work on it.
        setContentView(mDialogLayoutResId);

        super.onCreate(savedInstanceState);

        View closeView = findViewById(R.id.close_button);
        if (closeView != null) {
            closeView.setOnClickListener(mCloseOnClickListener);
        }

    }

}
