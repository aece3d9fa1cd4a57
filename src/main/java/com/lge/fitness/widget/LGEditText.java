/*
 * An EditText, built only through the two-argument layout constructor, that shows its cursor when
 * touched and hides it when the IME reports Done or the back key is released. When tagged SET_AIM,
 * it also corrects the entry on those two events, and a zero value or text that does not parse
 * becomes 1.
 */
package com.lge.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.fitness.util.FontUtil;

public class LGEditText extends EditText {

    /**
     * Zero by default, which means no correction is made, and it is changed through setTag(int).
     */
    private int mTag = 0;
    public static final int SET_AIM = 1;

    public LGEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.setLGFont(this, context);

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setCursorVisible(true);
                // Returning false lets the EditText still handle the touch normally.
                return false;
            }
        });

        this.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setCursorVisible(false);
                    if (mTag == SET_AIM) {
                        try {
                            // For example, "0" or "00" becomes 1, while "007" or "-3" is kept
                            // unchanged.
                            if (Integer.valueOf(getText().toString()).intValue() == 0) {
                                setText("1");
                            }
                        } catch (NumberFormatException e) {
                            // empty or non-numeric aim falls back to the minimum
                            setText("1");
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Takes an int, so it overloads View.setTag(Object) rather than replacing it, and an Integer
     * argument reaches the Object version instead.
     */
    public void setTag(int tag) {
        mTag = tag;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // This runs before the IME can use the back key to hide itself, and matching only
        // ACTION_UP makes it run once per press.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                setCursorVisible(false);
                if (mTag == SET_AIM) {
                    try {
                        if (Integer.valueOf(getText().toString()).intValue() == 0) {
                            setText("1");
                        }
                    } catch (NumberFormatException e) {
                        // empty or non-numeric aim falls back to the minimum
                        setText("1");
                    }
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

}
