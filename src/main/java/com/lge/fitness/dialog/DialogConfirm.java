/*
 * A DialogBase that shows a message with buttons from the dialog_confirm layout; setLayout runs
 * before super.onCreate so that DialogBase finds the OK and cancel views, and subclasses may
 * override it. setMessage only works once onCreate has set the content view, because the text view
 * is looked up on each call.
 */
package com.lge.fitness.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lge.fitness.R;

public class DialogConfirm extends DialogBase
{

    public DialogConfirm(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setLayout();
        super.onCreate(savedInstanceState);
    }

    protected void setLayout()
    {
        setContentView(R.layout.dialog_confirm);
    }
    
    public void setMessage(int msgId)
    {
        TextView textView = (TextView) findViewById(R.id.dialog_text);
        textView.setText(msgId);
    }
    
    public void setMessage(CharSequence msg)
    {
        TextView textView = (TextView) findViewById(R.id.dialog_text);
        textView.setText(msg);
    }

}
