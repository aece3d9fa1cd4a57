/*
 * Builds the body of the workout detail dialog for the workout whose id is kept in shared
 * preferences. onCreateView wires the share, delete and close buttons, reads the workout row to
 * decide whether a heart-rate graph is shown, and adds the type, map and speed/pace child
 * fragments. The graph adapter starts with a placeholder and is filled asynchronously:
 * onRefreshAll restarts the local heart-rate loader, and onLoadFinished passes the loaded list to
 * the adapter. The dialog reference must be set through setDialogFragment before any button is
 * clicked, because the close, delete and share paths dismiss it.
 */
package com.lge.fitness.main.activity;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.MapFragment;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.CommonFragment;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.main.adapter.HeartRateGraphAdapter;
import com.lge.fitness.main.adapter.MultiAdapter;
import com.lge.fitness.main.data.HeartRateGraphData;
import com.lge.fitness.main.data.HeartRateGraphLoaderResult;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.main.loader.LocalHeartRateGraphLoader;
import com.lge.fitness.main.workout.WorkoutShareDialogFragment;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.ScrollViewWithMap;

import java.util.ArrayList;

public class WorkoutDetailFragment extends CommonFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {
	private final static String TAG = WorkoutDetailFragment.class.getSimpleName();
	
	/**
	 * Loader id shared by restartLoader and onCreateLoader; any other id yields no loader.
	 */
	private final static int LOCAL_HEARTRATE_GRAPH = 100;
	
	private MultiAdapter mAdapter;
	private Button mBtnPopupClose;
	private Button mBtnPopupDelete;
	private LinearLayout mBtnPopupShare;
	/**
	 * True while a share dialog is open, so repeated taps do not stack share dialogs; only that
	 * dialog's onDismiss callback clears it.
	 */
	private boolean mIsShareShowing = false;
	
	private View.OnClickListener mCloseListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			mDialogFragment.dismiss();
		}
	};
	
	private View.OnClickListener mDeleteListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the delete runs, and the id is read again at click
			// time from the same preference key used in onCreateView.
			mDialogFragment.dismiss();
			String mWorkoutId = UserSharedPref.getStringValue(getActivity(), 35);
			WorkoutUtil.workoutDelete(getActivity(), mWorkoutId);
		}
	};
	
	private DialogFragment mDialogFragment;
	private ListView mListView;
	private HeartRateGraphAdapter mHeartRateGraphAdapter;
	
	private ScrollViewWithMap mScroll;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// This runs on every resume, so the scroll view is re-linked to the map view each time.
		// The map fragment is looked up in the activity's fragment manager, not in this fragment's
		// child manager, and it must be found there or getView is called on null.
		mScroll = (ScrollViewWithMap)getView().findViewById(R.id.detail_scroll);
		View mView = ((MapFragment)getActivity().getFragmentManager().findFragmentById(R.id.detail_map)).getView();
		mScroll.setMapView(mScroll, mView);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LLog.d(TAG, "onCreateView !!!");
		View view = inflater.inflate(R.layout.activity_workout_detail, null);
		mBtnPopupShare = (LinearLayout)view.findViewById(R.id.btn_popup_share);
		mBtnPopupShare.setOnClickListener(mShareListener);
		mBtnPopupDelete = (Button) view.findViewById(R.id.btn_popup_delete);
		mBtnPopupDelete.setOnClickListener(mDeleteListener);
		mBtnPopupClose = (Button) view.findViewById(R.id.btn_popup_close);
		mBtnPopupClose.setOnClickListener(mCloseListener);		
		
		mListView = (ListView)view.findViewById(R.id.heartrate);
		mAdapter = new MultiAdapter(getActivity());
		
		// If the query returns no cursor or no row, no graph adapter is added and the list stays
		// empty.
		String mWorkoutId = UserSharedPref.getStringValue(getActivity(), 35);
		Cursor dc = getActivity().getContentResolver().query(FitnessDb.Workout.CONTENT_URI, null, "workoutId = ?", new String[] {String.valueOf(mWorkoutId)}, null);
		if (dc != null) {
			if (dc.moveToFirst()) {
				String strGpsHr = dc.getString(dc.getColumnIndex("heartRate"));
				// The heart-rate column holds semicolon-separated values, and a graph is added
				// only when there are two or more parts: "80;82" gives 2 and adds it, "80" gives 1
				// and does not.
				String[] aryGpsHr = strGpsHr.split(";");
				if (aryGpsHr.length > 1) {
					// One-element placeholder so the adapter can be built now; the real points
					// arrive later through onLoadFinished.
					Integer[] aryHeartRate = new Integer[] {0};
					
					mHeartRateGraphAdapter = new HeartRateGraphAdapter(getActivity(), aryHeartRate);
					mAdapter.addChildAdapter(mHeartRateGraphAdapter);
					// The loader starts only after the adapter exists, because
					// onLoadLocalHeartRateGoalGraph writes into it.
					onRefreshAll();
				}
			}
			dc.close();
		}
		
		mListView.setAdapter(mAdapter);
		
		setTypeFragment();
		setMapFragment();
		setSpeedPaceGraphFragment();
		
		return view;
	}
	
	public void setDialogFragment(DialogFragment dialogFragment) {
		mDialogFragment = dialogFragment;
	}
	
	private View.OnClickListener mShareListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if ( mIsShareShowing == false) {
				mIsShareShowing = true;
								
				FragmentManager fm = getFragmentManager();
				final WorkoutShareDialogFragment shareDialog = new WorkoutShareDialogFragment();
				shareDialog.show(fm, "WorkoutDetail");
				
				// The share dialog is shown first and the listener is attached afterwards, on the
				// same instance.
				shareDialog.setDialogBaseOnDismissListener(new WorkoutShareDialogFragment.OnDialogBaseDismissListener() {
					// Shared by both network callbacks: closes the share dialog and, only when the
					// host is MainMenuActivity, calls tabToMore(4) on it.
					public void setShare(){
						shareDialog.dismiss();
						if(getActivity() instanceof MainMenuActivity){
							MainMenuActivity activity = (MainMenuActivity)getActivity();
							activity.tabToMore(4);
						}
					}
					
					@Override
					public void onDismissFacebook(WorkoutShareDialogFragment dialogFragment) {
						setShare();
						// After sharing, the detail dialog is closed as well.
						mDialogFragment.dismiss();
					}
					
					@Override
					public void onDismissTwitter(WorkoutShareDialogFragment dialogFragment) {
						setShare();
						mDialogFragment.dismiss();
					}
					
					@Override
					public void onDismiss() {
						mIsShareShowing = false;
					}
				});
			}
		}
	};
		
	private void setTypeFragment() {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		
		WorkoutDetailTypeFragment frg = new WorkoutDetailTypeFragment();
		// commitAllowingStateLoss does not throw if the state was already saved, but the change
		// may then be lost on restore; the two methods below place their children the same way.
		tr.replace(R.id.workout_type, frg).commitAllowingStateLoss();
	}
	private void setMapFragment() {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		
		WorkoutDetailMapFragment frg = new WorkoutDetailMapFragment();
		tr.replace(R.id.map, frg).commitAllowingStateLoss();
	}
	private void setSpeedPaceGraphFragment() {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		
		SpeedPaceGraphfragment frg = new SpeedPaceGraphfragment();
		tr.replace(R.id.speedpace, frg).commitAllowingStateLoss();
	}
	
	private void setHartrateFragment() {
		// restartLoader discards any earlier load for this id, so each refresh starts a new load
		// with null arguments.
		getLoaderManager().restartLoader(LOCAL_HEARTRATE_GRAPH, null, this);
	}
	
	@Override
	public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
		if (id == LOCAL_HEARTRATE_GRAPH) {
			return new LocalHeartRateGraphLoader(getActivity(), args);
		} else {
			return null;
		}
	}
	
	@Override
	public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
		// Results of any other type are ignored.
		if (data instanceof HeartRateGraphLoaderResult) {
			onLoadLocalHeartRateGoalGraph((HeartRateGraphLoaderResult)data);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<LoaderResult> arg0) {
	}
	
	private void onLoadLocalHeartRateGoalGraph(HeartRateGraphLoaderResult data) {
		ArrayList<HeartRateGraphData> list = data.getList();
		mHeartRateGraphAdapter.setDataArray(list);
	}
	
	@Override
	public void onRefreshAll() {
		setHartrateFragment();
	}
	
	@Override
	public void onDateChanged() {
		// A date change repeats the full refresh, which reloads the heart-rate graph.
		onRefreshAll();
	}
}
