/*
 * A TextView whose three constructors match the standard View ones used by code and layout
 * inflation, and each one hands the new view and its context to FontUtil.setLGFont after the
 * superclass runs.
 */
package com.lge.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lge.fitness.util.FontUtil;

public class LGTextView extends TextView {

    public LGTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontUtil.setLGFont(this, context);
    }

    public LGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.setLGFont(this, context);
    }

    public LGTextView(Context context) {
        super(context);
        FontUtil.setLGFont(this, context);
    }

}
