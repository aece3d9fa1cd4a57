/*
 * Builds a share dialog for one stored workout. onCreateView reads the workout row whose id comes
 * from user preferences and fills the summary views in metric or imperial units. It composes a
 * share sentence from the calories and the local end time, and when the row holds two or more GPS
 * points it draws the route on a Google Map fragment with start and arrive markers. Share is
 * enabled only while the Twitter button is selected; pressing it shows a loading dialog and posts
 * the share text through TwitterConnection, whose callback closes the loader and re-arms the
 * button. Dismissal and hand-off events go to an optional OnDialogBaseDismissListener.
 */
package com.lge.fitness.main.workout;

import android.app.DialogFragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogLoading;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.main.map.InsertMapData;
import com.lge.fitness.main.map.MapData;
import com.lge.fitness.main.map.MapMakeImage;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.sns.BasicInfo;
import com.lge.fitness.sns.FacebookConnection;
import com.lge.fitness.sns.TwitterConnection;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WorkoutShareDialogFragment extends DialogFragment {

    public static final String TAG = "WorkoutShareDialogFragment";

    /**
     * Listener of WorkoutShareDialogFragment
     */
    public interface OnDialogBaseDismissListener {
        /**
         * Called from onDestroy each time this fragment is destroyed, including after a Facebook
         * or Twitter hand-off.
         */
        public void onDismiss();

        /**
         * Called before dismissal when the Facebook path is taken while Facebook is not connected.
         */
        public void onDismissFacebook(WorkoutShareDialogFragment dialog);

        /**
         * Called before dismissal when the Twitter button is tapped while Twitter is not
         * connected.
         */
        public void onDismissTwitter(WorkoutShareDialogFragment dialog);
    }

    private Context mContext;

    /**
     * Static, so the inflated root outlives one instance; onCreateView detaches it from its
     * previous parent before replacing it.
     */
    private static View sView;

    private TextView mTotalTime;
    private TextView mDistance;
    private TextView mCalories;
    private TextView mSpeed;
    private TextView mPace;
    private TextView mAvgBpm;
    private TextView mMaxBpm;
    private TextView mDistanceView;
    private TextView mSpeedView;
    private TextView mPaceView;
    private TextView mShareData;
    private RelativeLayout mDataBody;
    private ImageView mMapView;
    private Button mShare;
    private ImageView mClose;
    private Button mTwitter;

    private DialogLoading mDialogLoading;

    /**
     * Optional; every call site checks for null before notifying.
     */
    private OnDialogBaseDismissListener mOnDismissListener = null;

    private GoogleMap mMap;

    /**
     * Route points parsed from the workout row, in recorded order; both the map drawing and the
     * camera listener read them.
     */
    private InsertMapData mInsertMapData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // setStyle only takes effect before the dialog is built, which is why it runs in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent. If the inflate below throws InflateException, the old,
        // now detached view is reused.
        if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null)
                parent.removeView(sView);
        }
        try {
            sView = inflater.inflate(R.layout.dialog_workout_share, container, false);
        } catch (InflateException e) {
        }

        // Defaults used when no row matches: device 1 hides the heart-rate section and every
        // figure shows zero.
        int device = 1;
        int mDuration = 0;
        double distance = 0;
        double calories = 0;
        double mAvgSpeed = 0;
        double mAvgPace = 0;
        int mAvgBPM = 0;
        int mMaxBPM = 0;
        String strEndTime = null;

        mInsertMapData = new InsertMapData();
        String id = UserSharedPref.getStringValue(mContext, 35);
        Cursor cursor = mContext.getContentResolver().query(FitnessDb.Workout.CONTENT_URI, null,
                "workoutId = ?", new String[] { String.valueOf(id) }, null);
        // Only the first matching row is read; the cursor is closed whether or not a row was
        // found.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                device = cursor.getInt(cursor.getColumnIndex("deviceType"));
                mDuration = cursor.getInt(cursor.getColumnIndex("duration"));
                distance = cursor.getDouble(cursor.getColumnIndex("distance"));
                calories = cursor.getDouble(cursor.getColumnIndex("calories"));
                mAvgSpeed = cursor.getDouble(cursor.getColumnIndex("avgSpeed"));
                mAvgPace = cursor.getDouble(cursor.getColumnIndex("avgPace"));
                mAvgBPM = cursor.getInt(cursor.getColumnIndex("avgHeartRate"));
                mMaxBPM = cursor.getInt(cursor.getColumnIndex("maxHeartRate"));
                strEndTime = cursor.getString(cursor.getColumnIndex("endTime"));
                String strGPSLat = cursor
                        .getString(cursor.getColumnIndex("gpsLatitude"));
                String strGPSLon = cursor
                        .getString(cursor.getColumnIndex("gpsLongitude"));
                String strGPSColorIdx = cursor
                        .getString(cursor.getColumnIndex("gpsColorIndex"));
                // The GPS columns are parallel semicolon-separated lists indexed by the same i.
                // For example, "37.5;37.6;" splits to ["37.5","37.6"] because String.split drops
                // trailing empty strings. Empty latitude entries are skipped.
                String[] aryLat = strGPSLat.split(";");
                String[] aryLon = strGPSLon.split(";");
                String[] aryColor = strGPSColorIdx.split(";");
                for (int i = 0; i < aryLat.length; i++) {
                    if (!aryLat[i].equals("")) {
                        MapData tmpData = new MapData();
                        tmpData.setLatitude(Double.valueOf(aryLat[i]));
                        tmpData.setLongitude(Double.valueOf(aryLon[i]));
                        // The colour list may be shorter than the latitude list. A missing colour
                        // falls back to 10 for device 2 and to 1 for any other non-zero device.
                        // Device 0 keeps MapData's own default.
                        if (aryColor.length > i && !aryColor[i].equals(""))
                            tmpData.setColor(Integer.valueOf(aryColor[i]));
                        else {
                            if (device == 2)
                                tmpData.setColor(10);
                            else if (device != 0) {
                                tmpData.setColor(1);
                            }
                        }
                        mInsertMapData.addAryWorkoutMapData(tmpData);
                    }
                }
            }
            cursor.close();
        }
        initView(sView);
        initListener();

        // Profile unit 2 switches the labels to mile units and converts distance, speed and pace
        // before they are shown. Any other value keeps the kilometre values as stored.
        if (Util.getProfileUnit(mContext) == 2) {
            mDistanceView.setText(getString(R.string.workout_mile));
            mSpeedView.setText(getString(R.string.workout_mph));
            mPaceView.setText(getString(R.string.workout_min_mile));

            distance = Util.convertMeterWithPound(Util.WMType.LENGTH_KM, Util.WMType.LENGTH_MILE, distance, 6);
            mAvgSpeed = Util.convertMeterWithPound(Util.WMType.SPEED_KM_PER_H, Util.WMType.SPEED_MILE_PER_H, mAvgSpeed, 1);
            mAvgPace = Util.convertMeterWithPound(Util.WMType.TIME_MIN_PER_KM, Util.WMType.TIME_MIN_PER_MILE, mAvgPace, 1);
        } else {
            mDistanceView.setText(getString(R.string.workout_km));
            mSpeedView.setText(getString(R.string.workout_km_h));
            mPaceView.setText(getString(R.string.workout_min_km));
        }

        mTotalTime.setText(Util.getTimeforSec(mDuration));
        mDistance.setText(Util.convertDoubleTwoPoint(distance));
        mCalories.setText(Util.convertDoubleString(calories));
        // Values under 1000 keep one decimal and larger ones are rounded to whole numbers. For
        // example, 12.34 shows "12.3" and 1234.5 shows "1235" (Formatter rounds half up). The
        // default locale decides the decimal separator.
        if (mAvgSpeed < 1000) {
            mSpeed.setText(String.format("%.1f", mAvgSpeed));
        } else {
            mSpeed.setText(String.format("%.0f", mAvgSpeed));
        }
        if (mAvgPace < 1000) {
            mPace.setText(String.format( "%.1f", mAvgPace));
        } else {
            mPace.setText(String.format( "%.0f", mAvgPace));     
        }
        // Placeholder text stays unless the device is not 1 and the stored value is above zero.
        mAvgBpm.setText(getString(R.string.workout_hr_zone0));
        mMaxBpm.setText(getString(R.string.workout_hr_zone0));
        if (device == 1) {
            sView.findViewById(R.id.heartbeat_zone_body).setVisibility(View.GONE);

        } else {
            sView.findViewById(R.id.heartbeat_zone_body).setVisibility(View.VISIBLE);

            if (mAvgBPM > 0)
                mAvgBpm.setText(String.valueOf(mAvgBPM));
            if (mMaxBPM > 0)
                mMaxBpm.setText(String.valueOf(mMaxBPM));

            TextView mBpmZone = (TextView) sView.findViewById(R.id.textview_heartreat_zone);
            // The zone label is derived from the average BPM even when that value is 0.
            mBpmZone.setText(WorkoutUtil.getBpmZoneStr(mContext, WorkoutUtil.getHRZone(mContext, mAvgBPM)));
        }

        SimpleDateFormat dateFormatter = null;
        Locale loc = mContext.getResources().getConfiguration().locale;
        String language = loc.getLanguage();
        // A Korean locale builds the pattern from localized year/day/hour/minute strings; every
        // other language uses one fixed pattern with a quoted 'at'.
        if (language.equals("ko")) {
            String mYear = mContext.getString(R.string.year);
            String mDay = mContext.getString(R.string.day);
            String mHour = mContext.getString(R.string.hour);
            String mMin = mContext.getString(R.string.min);
            dateFormatter = new SimpleDateFormat(" @ yyyy" + mYear + " MMMM d" + mDay + " a h" + mHour
                    + " m" + mMin, loc);
        } else {
            dateFormatter = new SimpleDateFormat(" MMMM. d, yyyy 'at' h:m a.", loc);
        }

        // The stored end time is parsed in server format (nullCheck guards a null column) and
        // shifted to the local zone. It is then formatted back to server text and converted to
        // dateFormatter's pattern, to follow the share_data text.
        Calendar mReferenceCal = Util.getServerStringToCalendar(Util.nullCheck(strEndTime));
        Util.setCalendarToLocal(mReferenceCal);

        mShareData
                .setText(mContext.getString(R.string.share_data, Util.convertDoubleString(calories))
                        + Util.changeDateFormat(Util.getServerDateTimeFormatter(true).format(
                                mReferenceCal.getTime()),
                                dateFormatter));

        // The drawing cache lets uploadFacebook capture mDataBody as a bitmap.
        mDataBody.setDrawingCacheEnabled(true);

        // Connection flags are copied into BasicInfo's static fields, which the click listeners
        // consult later.
        BasicInfo.sIsFacebookConnected = UserSharedPref.getBoolean(mContext, 11);
        BasicInfo.sIsFacebookConnected = BasicInfo.sIsFacebookConnected;

        BasicInfo.sIsTwitterConnected = UserSharedPref.getBoolean(mContext, 7);
        // The Twitter icon variant shows whether Twitter is connected.
        if (BasicInfo.sIsTwitterConnected) {
            mTwitter.setBackgroundResource(R.drawable.icon_share_twitter_l);
        } else {
            mTwitter.setBackgroundResource(R.drawable.icon_share_twitter_l_d);
        }
        
        // A freshly inflated Twitter button is not selected, so Share starts disabled. The Boolean
        // tag false means no upload is in progress.
        setEnableShare();
        mShare.setTag(false);

        if (mInsertMapData != null) {
            // A route needs at least two points. Otherwise both map views are hidden and mMap is
            // left null.
            if (mInsertMapData.getAryWorkoutMapDataSize() > 1) {
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                sView.findViewById(R.id.mapview).setVisibility(View.VISIBLE);
                sView.findViewById(R.id.post_map).setVisibility(View.VISIBLE);
                // The MapFragment is found through the activity's fragment manager. clear()
                // removes markers and lines left from an earlier showing.
                mMap = ((MapFragment) getActivity().getFragmentManager()
                        .findFragmentById(R.id.post_map)).getMap();
                mMap.clear(); // refresh

                UiSettings uiSettings = mMap.getUiSettings();
                uiSettings.setMyLocationButtonEnabled(true);
                uiSettings.setCompassEnabled(false);
                uiSettings.setZoomControlsEnabled(false);

                LatLng latLng = new LatLng(mInsertMapData.getAryWorkoutMapData(0).getLatitude(),
                        mInsertMapData.getAryWorkoutMapData(0).getLongitude());
                mMap.addMarker(new MarkerOptions().position(latLng).icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start)));
                // Each segment from point i-1 to i is drawn twice: a 15-wide black line first,
                // then a 13-wide line in the point's colour on top, leaving a black outline. Every
                // point, including the first, is added to the bounds.
                for (int i = 0; i < mInsertMapData.getAryWorkoutMapDataSize(); i++) {
                    if (i > 0) {
                        PolygonOptions rectOptions = new PolygonOptions();
                        rectOptions.strokeColor(0xFF000000);
                        rectOptions.strokeWidth(15);

                        PolygonOptions userDefined = new PolygonOptions();
                        userDefined.strokeColor(WorkoutUtil.getMapColor(mInsertMapData
                                .getAryWorkoutMapData(i).getColor()));
                        userDefined.strokeWidth(13);

                        LatLng posOld = new LatLng(mInsertMapData.getAryWorkoutMapData(i - 1)
                                .getLatitude(), mInsertMapData.getAryWorkoutMapData(i - 1)
                                .getLongitude());
                        LatLng pos = new LatLng(mInsertMapData.getAryWorkoutMapData(i)
                                .getLatitude(), mInsertMapData.getAryWorkoutMapData(i)
                                .getLongitude());
                        rectOptions.add(posOld, pos);
                        userDefined.add(posOld, pos);
                        mMap.addPolygon(rectOptions);
                        mMap.addPolygon(userDefined);
                        if (i == mInsertMapData.getAryWorkoutMapDataSize() - 1) {
                            mMap.addMarker(new MarkerOptions().position(pos).icon(
                                    BitmapDescriptorFactory
                                            .fromResource(R.drawable.icon_map_arrive)));
                        }
                    }
                    builder.include(new LatLng(mInsertMapData.getAryWorkoutMapData(i).getLatitude(),
                            mInsertMapData.getAryWorkoutMapData(i).getLongitude()));
                }

                // newLatLngBounds needs a laid-out map, so fitting waits for the first camera
                // change. The listener removes itself after one fit. IllegalStateException from
                // building or applying the bounds is only logged.
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                    @Override
                    public void onCameraChange(CameraPosition position) {
                        if (mInsertMapData.getAryWorkoutMapDataSize() - 1 > 0) {
                            try {
                                LatLngBounds bound = builder.build();
                                int padding = (int) Util.pxToDp(getActivity(), 16.66f);
                                CameraUpdate cu = CameraUpdateFactory
                                        .newLatLngBounds(bound, padding);
                                mMap.animateCamera(cu);
                                mMap.setOnCameraChangeListener(null);
                            } catch (IllegalStateException e) {
                                LLog.e(TAG, "Map bounds build error");
                            }
                        }
                    }
                });

                // Nudge the camera so the listener above fits the route bounds
                if (mInsertMapData.getAryWorkoutMapDataSize() - 1 > 0) {
                    // With two or more points this condition always holds in this branch, so the
                    // scroll always runs.
                    CameraUpdate cu = CameraUpdateFactory.scrollBy(5, 5);
                    mMap.animateCamera(cu);
                }
            } else {
                sView.findViewById(R.id.mapview).setVisibility(View.GONE);
                sView.findViewById(R.id.post_map).setVisibility(View.GONE);
                mMap = null;
            }
        }

        return sView;
    }

    /**
     * Must run after sView is assigned. view and sView are the same object here, so the mixed
     * lookups resolve alike.
     */
    private void initView(View view) {
        mTotalTime = (TextView) view.findViewById(R.id.total_time);
        mDistance = (TextView) view.findViewById(R.id.textview_distance);
        mCalories = (TextView) view.findViewById(R.id.textview_calories);
        mSpeed = (TextView) view.findViewById(R.id.textview_speed);
        mPace = (TextView) view.findViewById(R.id.textview_pace);
        mAvgBpm = (TextView) sView.findViewById(R.id.textview_avg_heartrate);
        mMaxBpm = (TextView) sView.findViewById(R.id.textview_max_heartrate);
        mDistanceView = (TextView) view.findViewById(R.id.textview_km);
        mSpeedView = (TextView) view.findViewById(R.id.textview_km_h);
        mPaceView = (TextView) view.findViewById(R.id.textview_pace_km);
        mShareData = (TextView) view.findViewById(R.id.share_data);
        mDataBody = (RelativeLayout) view.findViewById(R.id.data_body);
        mMapView = (ImageView) view.findViewById(R.id.mapview);
        mShare = (Button) view.findViewById(R.id.share);
        mClose = (ImageView) view.findViewById(R.id.close_button);
        mTwitter = (Button) sView.findViewById(R.id.twitter);
    }

    private void initListener() {
        mClose.setOnClickListener(mCloseListener);
        mShare.setOnClickListener(mShareListener);

        mTwitter.setOnClickListener(mTwitterListener);
    }

    private View.OnClickListener mCloseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * The Boolean tag acts as a busy flag: taps are ignored until a Facebook or Twitter callback
     * sets it back to false. The loading dialog cannot be cancelled by the user.
     */
    private View.OnClickListener mShareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!(Boolean) mShare.getTag()) {
                mShare.setTag(true);
                mDialogLoading = new DialogLoading(getActivity());
                mDialogLoading.setCancelable(false);
                mDialogLoading.show();

                if (mTwitter.isSelected()){
                    uploadTwitter();
                }
            }
        }
    };
    
    private View.OnClickListener mFacebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (BasicInfo.sIsFacebookConnected) {
                setEnableShare();

                if (BasicInfo.sIsTwitterConnected) {
                    mTwitter.setSelected(false);
                }
            } else {
                onClickFacebook(v.getTag());
            }
        }
    };

    /**
     * When Twitter is connected, each tap toggles the selection and updates Share. When it is not
     * connected, control passes to the listener and the dialog closes.
     */
    private View.OnClickListener mTwitterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (BasicInfo.sIsTwitterConnected) {
                mTwitter.setSelected(!mTwitter.isSelected());

                setEnableShare();

                if (BasicInfo.sIsFacebookConnected) {
                    mTwitter.isSelected();
                }
            } else {
                onClickTwitter(v.getTag());
            }
            
        }
    };
    
    public OnDialogBaseDismissListener getDialogBaseOnDismissListener() {
        return mOnDismissListener;
    }

    public void setDialogBaseOnDismissListener(OnDialogBaseDismissListener listener) {
        this.mOnDismissListener = listener;
    }

    /**
     * Closes the loader, clears the busy flag and shows the message whose string resource id is
     * result.
     */
    private FacebookConnection.OnFacebookListener mOnFacebookListener = new FacebookConnection.OnFacebookListener() {
        @Override
        public void onReceive(int result) {
            if (mDialogLoading != null)
                mDialogLoading.dismiss();
            mShare.setTag(false);

            ToastDialog mToastDialog = new ToastDialog(mContext);
            mToastDialog.setMessage(getString(result));
            mToastDialog.show();

        };
    };

    /**
     * Same handling as the Facebook callback: the loader is closed, the busy tag is cleared and
     * the result string is shown.
     */
    private TwitterConnection.OnTwitterListener mOnTwitterListener = new TwitterConnection.OnTwitterListener() {
        @Override
        public void onReceive(int result) {
            if (mDialogLoading != null)
                mDialogLoading.dismiss();
            mShare.setTag(false);

            ToastDialog mToastDialog = new ToastDialog(mContext);
            mToastDialog.setMessage(getString(result));
            mToastDialog.show();
        };
    };

    /**
     * Captures mDataBody's drawing cache, saves it through MapMakeImage.saveMapImage and uploads a
     * photo with the share text. The result arrives in mOnFacebookListener.
     */
    private void uploadFacebook() {
        MapMakeImage makeimg = new MapMakeImage();
        File file = null;
        if (makeimg != null) {
            Bitmap bitmap = null;
            if (mDataBody != null) {
                mDataBody.setDrawingCacheEnabled(true);
                bitmap = mDataBody.getDrawingCache();
            }

            file = makeimg.saveMapImage(bitmap, "1");
        }
        LLog.d(TAG, "########### URI ###########" + Uri.fromFile(file));
        FacebookConnection mFacebook = new FacebookConnection(mContext);
        mFacebook.setFacebookListener(mOnFacebookListener);
        mFacebook.uploadPhoto(BitmapFactory.decodeFile("/storage/emulated/0/Capture1.jpg"),
                mShareData.getText().toString());
    }

    private void uploadTwitter() {
        // This local shadows the mTwitter button field. The result is reported to
        // mOnTwitterListener.
        TwitterConnection mTwitter = new TwitterConnection(getActivity());
        mTwitter.setTwitterListener(mOnTwitterListener);
        mTwitter.writeTwitter(mShareData.getText().toString());
    }

    /**
     * Keeps Share enabled exactly while the Twitter button is selected.
     */
    private void setEnableShare() {
        if (!mTwitter.isSelected()) {
            mShare.setEnabled(false);
        } else {
            mShare.setEnabled(true);
        }
    }

    /**
     * The listener is notified before dismiss(). Removing the fragment then leads to onDestroy,
     * which also reports onDismiss.
     */
    protected void onClickFacebook(Object tag) {
        if (mOnDismissListener != null)
            mOnDismissListener.onDismissFacebook(this);
        dismiss();
    }

    protected void onClickTwitter(Object tag) {
        if (mOnDismissListener != null)
            mOnDismissListener.onDismissTwitter(this);
        dismiss();
    }

    /**
     * The listener hears onDismiss before the superclass tears down the fragment.
     */
    @Override
    public void onDestroy() {
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss();
        
        super.onDestroy();
    }
}
