/*
 * Shows the workout detail screen as an untitled dialog by hosting a WorkoutDetailFragment in its
 * contents container. onCreate applies the no-title style with the app's dialog theme.
 * onCreateView inflates the container and adds the child once, handing it this dialog so the
 * child's buttons can dismiss it. A listener set through setOnDismissListener is fired from
 * onDestroy, not from a dialog dismiss callback.
 */
package com.lge.fitness.main.activity;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.fitness.R;
import com.lge.fitness.util.LLog;

public class WorkoutDetailDialogFragment extends DialogFragment {
	private static final String TAG = WorkoutDetailDialogFragment.class.getSimpleName();
	/**
	 * Holds the child created on the first onCreateView; once it is set, later calls detach it
	 * instead of creating another.
	 */
	private Fragment mLastFrg;
	private DialogInterface.OnDismissListener	mOnDismissListener = null;
	
	public interface OnDismissListener { 
		void onDismiss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = R.style.Dialog;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LLog.d(TAG, "onCreate !!!");
		View view = inflater.inflate(R.layout.workout_detail_activity, container, false);
		
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		if (mLastFrg != null) {
			tr.detach(mLastFrg);
			tr.commit();
		} else {
			WorkoutDetailFragment newFrg = new WorkoutDetailFragment();
			newFrg.setDialogFragment(this);
			tr.replace(R.id.contents, newFrg);
			mLastFrg = newFrg;
			tr.commit();
		}
		return view;
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mOnDismissListener = listener;
	}
	
	@Override
	public void onDestroy() {
		if (mOnDismissListener != null) {
			// The listener receives null instead of a DialogInterface, so it must not use its
			// argument.
			mOnDismissListener.onDismiss(null);
		}
		super.onDestroy();
	}
}
