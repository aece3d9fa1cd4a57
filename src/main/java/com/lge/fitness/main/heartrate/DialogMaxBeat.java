/*
 * Lets the user pick a maximum heart rate with a NumberPicker seeded from the constructor value.
 * On OK it hands the picked number to the base class's OK path, so a dismiss listener receives it
 * as an Integer.
 */
package com.lge.fitness.main.heartrate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.widget.NumberPicker;

public class DialogMaxBeat extends DialogBase {
    private NumberPicker mPicker;
    private Integer      mMax;

    public DialogMaxBeat(Context context, int max) {
        super(context);

        mMax = max;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.heartrate_dialog_max_beat);
        super.onCreate(savedInstanceState);

        mPicker = (NumberPicker)findViewById(R.id.profile_dialog_height_numberpicker);
        mPicker.setRange(1, 192, mMax);

        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through the base cancel handling rather than a plain dismiss.
                DialogMaxBeat.this.onClickCancel();
            }
        });
    }

    @Override
    protected void onClickOk(Object data) {
        // The incoming data is ignored and replaced by the picker's current value.
        super.onClickOk(mPicker.getCurrent());
    }
}
