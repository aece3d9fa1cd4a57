/*
 * Dialog fragment that shows without a title in the Dialog style and inflates
 * R.layout.workout_detail_activity as its content. When a child fragment is held in mLastFrg,
 * creating the view detaches it through the child fragment manager, in a transaction that is
 * committed right away.
 */
package com.lge.fitness.main.home;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.fitness.R;
import com.lge.fitness.util.LLog;

public class HomeMusicFragment extends DialogFragment {
    private final static String TAG = HomeMusicFragment.class.getSimpleName();
    private  Fragment mLastFrg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called in onCreate, before the dialog is built, so the style and theme apply
        // to it.
        int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.Dialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LLog.d(TAG, "onCreate !!!");
        View view = inflater
                .inflate(R.layout.workout_detail_activity, container, false);

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (mLastFrg != null) {
            transaction.detach(mLastFrg);
            transaction.commit();
        }

        return view;
    }

}
