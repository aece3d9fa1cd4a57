/*
 * A dialog with no title bar that wires optional OK and cancel views by id and reports clicks and
 * closing to a single OnDialogBaseDismissListener. OK passes the OK view's tag to onDismissOk, and
 * cancel calls onDismissCancel. Both then go through dismiss(), which calls onDismiss before
 * closing, so a listener gets two callbacks per button press. Subclasses must set their content
 * view before calling super.onCreate, because the button ids are looked up there.
 */
package com.lge.fitness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lge.fitness.R;

public class DialogBase extends Dialog
{

    public interface OnDialogBaseDismissListener
    {
        public void onDismissOk(Dialog whichDialog, Object reason);

        public void onDismissCancel(Dialog whichDialog);

        public void onDismiss(Dialog whichDialog);
    }

    /**
     * Only one listener is held; setting a new one replaces the old, and null turns off the
     * callbacks.
     */
    private OnDialogBaseDismissListener mOnDismissListener = null;

    public DialogBase(Context context)
    {
        this(context, R.style.Dialog);
    }

    public DialogBase(Context context, int theme)
    {
        super(context, theme);

        // A window feature must be requested before content is added, which is why this runs in
        // the constructor.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    }

    public OnDialogBaseDismissListener getDialogBaseOnDismissListener()
    {
        return mOnDismissListener;
    }

    public void setDialogBaseOnDismissListener(OnDialogBaseDismissListener l)
    {
        mOnDismissListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        View view = null;

        // Either button may be missing from a layout; a missing id is simply left unwired.
        view = findViewById(R.id.button_ok);
        if (view != null)
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The tag is whatever setOkButtonTag stored, and null if it was never set.
                    onClickOk(view.getTag());
                }
            });
        }

        view = findViewById(R.id.button_cancel);
        if (view != null)
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onClickCancel();
                }
            });
        }

        super.onCreate(savedInstanceState);

    }

    @Override
    public void dismiss()
    {
        if (mOnDismissListener != null)
        {
            mOnDismissListener.onDismiss(this);
        }

        // onDismiss is called first, while the dialog is still showing, and is also called when
        // dismiss() is invoked directly.
        super.dismiss();
    }

    public void setOkButtonTag(Object tag)
    {
        // Does nothing when there is no button_ok, for example before a content view is set.
        View view = findViewById(R.id.button_ok);

        if (view != null)
        {
            view.setTag(tag);
        }
    }

    protected void onClickOk(Object tag)
    {
        if (mOnDismissListener != null)
        {
            mOnDismissListener.onDismissOk(this, tag);
        }

        dismiss();
    }

    protected void onClickCancel()
    {
        if (mOnDismissListener != null)
        {
            mOnDismissListener.onDismissCancel(this);
        }

        dismiss();
    }

    /**
     * "Left" means the button_ok view and "right" means button_cancel; each setter is skipped if
     * its view is missing.
     */
    public void setLeftButtonText(int id)
    {
        Button btnOk = (Button) findViewById(R.id.button_ok);
        if(btnOk != null){
            btnOk.setText(id);
        }
    }
    
    public void setLeftButtonText(String text)
    {
        Button btnOk = (Button) findViewById(R.id.button_ok);
        if(btnOk != null) {
            btnOk.setText(text);
        }
    }

    public void setRightButtonText(int id)
    {
        Button btnOk = (Button) findViewById(R.id.button_cancel);
        if(btnOk != null){
            btnOk.setText(id);
        }
    }    
    
    public void setRightButtonText(String text)
    {
        Button btnOk = (Button) findViewById(R.id.button_cancel);
        if(btnOk != null){
            btnOk.setText(text);
        }
    }

}
