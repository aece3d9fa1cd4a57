package com.lge.fitness.main.heartrate;

import android.content.Context;

/**
 * The explanation of the maximum heart rate (layout heartrate_dialog_about_max_hr), closed by its
 * close_button.
 */
public class DialogAboutHRMax extends DialogAbout {

    public DialogAboutHRMax(Context context, int layoutResId) {
        super(context, layoutResId);
    }
}
