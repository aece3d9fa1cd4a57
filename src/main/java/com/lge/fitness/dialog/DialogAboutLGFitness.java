/*
 * Shows the about_fitness introduction as a DialogBase that changes only its content view.
 * onCreate installs that layout and then hands over to DialogBase for the rest of the setup.
 */
package com.lge.fitness.dialog;

import android.content.Context;
import android.os.Bundle;

import com.lge.fitness.R;

/**
 * The introduction shown once at first start (layout about_fitness: a welcome title over the
 * pages about Home, Activity, Heart rate, Workout and the compatible devices). Back closes it.
 */
public class DialogAboutLGFitness extends DialogBase {

    public DialogAboutLGFitness(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, as DialogBase looks its buttons up there.
        setContentView(R.layout.about_fitness);

        super.onCreate(savedInstanceState);
    }
}
