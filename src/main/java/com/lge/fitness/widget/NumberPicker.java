/*
 * Holds one whole number and keeps the text field in step with it. Every change by button or by
 * typed text passes through changeCurrent, which wraps a value past either end and then tells the
 * listener. setRange and setCurrent only store and show a value. Typed text counts only once it is
 * validated: when the field loses focus, on the keyboard's Done, before each button step, and in
 * getCurrent.
 */
package com.lge.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.fitness.R;

/**
 * Picks a whole number in [start, end] with + and - buttons (wrapping at either end) or by typing
 * it (layout number_picker). The listener hears changes made by the user, not by setCurrent.
 */
public class NumberPicker extends LinearLayout {

    public interface OnChangedListener {
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    private Button mIncrementButton;
    private Button mDecrementButton;
    private EditText mText;

    /**
     * Until setRange is called the range is 0 to 200, and mCurrent starts at 0.
     */
    private int mStart = 0;
    private int mEnd = 200;
    private int mCurrent;
    private OnChangedListener mListener;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

        mIncrementButton = (Button) findViewById(R.id.increment);
        mDecrementButton = (Button) findViewById(R.id.decrement);
        mText = (EditText) findViewById(R.id.number_input);

        mIncrementButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validating first makes a typed but unconfirmed number the base of the step. With
                // 10 shown and 50 typed, a tap on + gives 50 and then 51, and the listener is
                // called twice.
                validateInput();
                changeCurrent(mCurrent + 1);
            }
        });
        mDecrementButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
                changeCurrent(mCurrent - 1);
            }
        });
        mText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateInput();
                }
            }
        });
        mText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateInput();
                }
                // Returning false leaves the keyboard's own handling of the action in place.
                return false;
            }
        });
        updateView();
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    public void setRange(int start, int end) {
        // The current value becomes start, and no listener is called.
        setRange(start, end, start);
    }

    public void setRange(int start, int end, int current) {
        mStart = start;
        mEnd = end;
        mCurrent = current;
        updateView();
    }

    public void setCurrent(int current) {
        // The value is stored as given, with no wrapping or range check, and the listener is not
        // called.
        mCurrent = current;
        updateView();
    }

    /**
     * The shown value, taking in a value typed but not yet confirmed.
     */
    public int getCurrent() {
        // This can call the listener, when the typed text differs from the value and lies in
        // range.
        validateInput();
        return mCurrent;
    }

    /**
     * The narrow variant: smaller buttons and text.
     */
    public void setSmall(boolean small) {
        // The width is 48 dip when small and 64 otherwise, converted to pixels for this display.
        // The layout params are changed in place, so requestLayout is needed for them to take
        // effect.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, small ? 48 : 64,
                getResources().getDisplayMetrics());
        mIncrementButton.getLayoutParams().width = width;
        mDecrementButton.getLayoutParams().width = width;
        mText.getLayoutParams().width = width;
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, small ? 14 : 18);
        requestLayout();
    }

    private void changeCurrent(int current) {
        // The value wraps rather than clamps: with a range of 0 to 200, + on 200 gives 0 and - on
        // 0 gives 200.
        if (current > mEnd) {
            current = mStart;
        } else if (current < mStart) {
            current = mEnd;
        }
        int old = mCurrent;
        mCurrent = current;
        updateView();
        // A step that lands on the same value, as in a range of a single number, calls no one.
        if (old != current && mListener != null) {
            mListener.onChanged(this, old, current);
        }
    }

    /**
     * A typed number within the range becomes the current value; anything else is put back.
     */
    private void validateInput() {
        String str = mText.getText().toString();
        // The text already shows the value, so nothing changes and no listener is called.
        if (str.equals(String.valueOf(mCurrent))) {
            return;
        }
        try {
            // Text that is empty or not a whole number throws here and falls through to restoring
            // the shown value.
            int value = Integer.parseInt(str);
            if (value >= mStart && value <= mEnd) {
                changeCurrent(value);
                return;
            }
        } catch (NumberFormatException e) {
        }
        // Text that is out of range or unreadable is replaced by the current value.
        updateView();
    }

    private void updateView() {
        mText.setText(String.valueOf(mCurrent));
        // Puts the cursor after the last digit, so typing goes on from the end.
        mText.setSelection(mText.getText().length());
    }
}
