/*
 * Builds the workout screen: the view is inflated, three containers in it are filled with fresh
 * child fragments through the child fragment manager, and a dialog appears when the GPS provider
 * is off. The dialog's OK button dismisses it and opens the system location settings, while
 * cancelling dismisses it and clears mCustomDialog; both listeners reach the same field. The
 * inflated root is cached so onDestroyView can detach it from its parent.
 */
package com.lge.fitness.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.fitness.R;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.main.workout.WorkoutBodyFragment;
import com.lge.fitness.main.workout.WorkoutDataFragment;
import com.lge.fitness.main.workout.WorkoutTopSettingFragment;
import com.lge.fitness.util.LLog;

public class WorkoutFragment extends Fragment {
    private static final String TAG = WorkoutFragment.class.getSimpleName();

    private View currentView;
    private LocationManager mLocationManager;
    private CustomDialog mCustomDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.d(TAG, "onCreateView !!!");
        // Inflated with a null root, so the root's layout attributes are not resolved against the
        // container here; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.main_workout_fragment, null);
        // Kept so onDestroyView can remove this exact view from whatever parent it ends up in.
        currentView = view;
        // Create the three child fragments
        onWorkoutTopSettingFragment();
        onWorkoutBodyFragment();
        onWorkoutDataFragment();
        // Ask the user to enable GPS when it is off
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network location being on does not stop the prompt.
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mCustomDialog = new CustomDialog(getActivity());
            mCustomDialog.setTitle(R.string.gps_request_set_title);
            mCustomDialog.setContent(R.string.gps_request_set);
            mCustomDialog.setCloseBtnDisplay();
            mCustomDialog.setCenterButton(R.string.select_ok);
            // The centre button runs mGpsRequestSetOkclickListenr, which also sends the user to
            // the location settings screen.
            mCustomDialog.setCenterListener(mGpsRequestSetOkclickListenr);
            mCustomDialog.show();
            // Registered after show(). A cancel, such as a back press, dismisses the dialog and
            // nulls the field, and the null check turns a repeated cancel into a no-op.
            mCustomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mCustomDialog != null) {
                        mCustomDialog.dismiss();
                        mCustomDialog = null;
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LLog.d(TAG, "onDestoryView");

        // currentView is null only if onCreateView never ran, and a view with no parent is left as
        // it is.
        if (currentView != null) {
            LLog.d(TAG, "currentView != null");
            ViewGroup parentViewGroup = (ViewGroup) currentView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(currentView);
            }
        }
    }

    private void onWorkoutTopSettingFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        WorkoutTopSettingFragment frg = new WorkoutTopSettingFragment();
        // replace removes any fragment already in the container first, so a second run does not
        // stack copies. commitAllowingStateLoss lets the commit go through even after state has
        // been saved, but the change may then not be restored.
        fragmentTransaction.replace(R.id.workout_top_setting, frg).commitAllowingStateLoss();
    }

    private void onWorkoutDataFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        WorkoutDataFragment frg = new WorkoutDataFragment();
        fragmentTransaction.replace(R.id.workout_data, frg).commitAllowingStateLoss();
    }

    private void onWorkoutBodyFragment() {

        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        WorkoutBodyFragment frg = new WorkoutBodyFragment();

        fragmentTransaction.replace(R.id.workout_body, frg).commitAllowingStateLoss();

    }

    private View.OnClickListener mGpsRequestSetOkclickListenr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses only; unlike the cancel path, mCustomDialog keeps its reference here.
            mCustomDialog.dismiss();
            Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(gpsOptionsIntent);
        }
    };

}
