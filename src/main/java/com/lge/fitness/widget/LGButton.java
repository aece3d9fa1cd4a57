/*
 * A Button whose three constructors match the standard View ones used by code and layout
 * inflation, and each one passes the new view and its context to FontUtil.setLGFont after the
 * superclass runs.
 */
package com.lge.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lge.fitness.util.FontUtil;

public class LGButton extends Button {

    public LGButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontUtil.setLGFont(this, context);
    }

    public LGButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.setLGFont(this, context);
    }

    public LGButton(Context context) {
        super(context);
        FontUtil.setLGFont(this, context);
    }

}
