/*
 * Shows the fixed target-zone chart layout in a dialog that closes on its close_button.
 */
package com.lge.fitness.main.heartrate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;

public class DialogTargetZoneChart extends DialogBase {
    private View.OnClickListener mCloseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public DialogTargetZoneChart(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout goes in before the base onCreate; close_button is looked up without a null
        // check, so the layout must contain it.
        setContentView(R.layout.heartrate_dialog_target_zone_chart);

        super.onCreate(savedInstanceState);

        findViewById(R.id.close_button).setOnClickListener(mCloseOnClickListener);
    }
}
