/*
 * Simple message dialog whose layout is applied only in onCreate. Its text and OK button can
 * therefore be set only after the dialog has been created, for example after show().
 */
package com.lge.fitness.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.fitness.R;

public class DialogOk extends DialogBase {

    public DialogOk(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayout();
        super.onCreate(savedInstanceState);
    }

    protected void setLayout() {
        this.setContentView(R.layout.dialog_ok);

    }

    /**
     * Looks the view up on every call. Before onCreate has set the layout the lookup finds
     * nothing, so this must not run earlier.
     */
    public void setMessage(int resId) {
        TextView tv = (TextView) findViewById(R.id.dialog_text);
        tv.setText(resId);
    }

    public void setMessage(CharSequence msg) {
        TextView tv = (TextView) findViewById(R.id.dialog_text);
        tv.setText(msg);
        
    }

    /**
     * The OK button has no action until this is called; afterwards a tap only dismisses the
     * dialog.
     */
    public void setOkButton() {
        Button bt = (Button) findViewById(R.id.button_ok);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
