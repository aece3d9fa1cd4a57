/*
 * Fills the map and summary part of the workout detail from the workout row whose id is kept in
 * shared preferences. onCreateView inflates a layout held in a static field shared by every
 * instance. It writes time, distance, calories, speed, pace and heart-rate fields in the profile's
 * unit, and parses the semicolon-separated GPS columns into an InsertMapData list.
 * onActivityCreated then draws that route on the map fragment registered as detail_map in the
 * activity's fragment manager, adds start and arrival markers, and fits the camera to the route
 * once. With fewer than two points the map area is hidden instead.
 */
package com.lge.fitness.main.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lge.fitness.main.map.InsertMapData;
import com.lge.fitness.main.map.MapData;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

public class WorkoutDetailMapFragment extends Fragment {
	private static final String TAG = WorkoutDetailMapFragment.class.getSimpleName();
	
	/**
	 * Captured in onCreate and used in onCreateView for preferences, the query and unit lookups.
	 */
	private Context mContext;
	/**
	 * Static, so it outlives this instance and is reused by the next one; it must be removed from
	 * its old parent before it is returned again.
	 */
	private static View sView;
	private GoogleMap mMap;
	private InsertMapData mInsertMapData;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LLog.d(TAG, "onCreateView !!!");
		
		// Detaching first lets the view be attached to a new container; if inflation below fails,
		// this detached old view is what gets returned.
		if (sView != null) {
			ViewGroup parent = (ViewGroup) sView.getParent();
			if (parent != null)
				parent.removeView(sView);
		}
		
		try
		{
			sView = inflater.inflate(R.layout.activity_workout_map, null);
		}
		catch (InflateException ex) 
		{
			// On failure the exception is only logged and sView keeps its previous value. On the
			// very first creation that value is null, so no data is loaded and onActivityCreated
			// does nothing.
			LLog.e("InflateException", ex.toString());
		}
		
		if (sView != null) {
			mInsertMapData = new InsertMapData();
			
			String mWorkoutId = UserSharedPref.getStringValue(mContext, 35);
			Cursor dc = mContext.getContentResolver().query(FitnessDb.Workout.CONTENT_URI, null, "workoutId = ?", new String[] {String.valueOf(mWorkoutId)}, null);
			if (dc != null) {
				if (dc.moveToFirst()) {
					int iDeviceType = dc.getInt(dc.getColumnIndex("deviceType"));
					int iTotalTime = dc.getInt(dc.getColumnIndex("duration"));
					double dDistance = dc.getDouble(dc.getColumnIndex("distance"));
					double dCalories = dc.getDouble(dc.getColumnIndex("calories"));
					double dAvgSpeed = dc.getDouble(dc.getColumnIndex("avgSpeed"));
					double dAvgPace = dc.getDouble(dc.getColumnIndex("avgPace"));
					int iAvgBpm = dc.getInt(dc.getColumnIndex("avgHeartRate"));
					int iMaxBpm = dc.getInt(dc.getColumnIndex("maxHeartRate"));
					int iAvgHeartRateZone = dc.getInt(dc.getColumnIndex("avgHeartRateZone"));
					
					// Profile unit 2 converts the stored metric values to miles; the same check
					// below picks the mile labels.
					if (Util.getProfileUnit(mContext) == 2) {
						// Kilometer to Mile
						dDistance = Util.convertMeterWithPound(Util.WMType.LENGTH_KM, Util.WMType.LENGTH_MILE, dDistance, 6);
						// km/hr to mile/hr
						dAvgSpeed = Util.convertMeterWithPound(Util.WMType.SPEED_KM_PER_H, Util.WMType.SPEED_MILE_PER_H, dAvgSpeed, 1);
						// min/km to min/mile
						dAvgPace = Util.convertMeterWithPound(Util.WMType.TIME_MIN_PER_KM, Util.WMType.TIME_MIN_PER_MILE, dAvgPace, 1);
					}
					
					TextView mTotalTime = (TextView)sView.findViewById(R.id.total_time);
					TextView mDistance = (TextView)sView.findViewById(R.id.textview_distance);
					TextView mDistanceUnit = (TextView)sView.findViewById(R.id.textview_distance_unit);
					TextView mCalories = (TextView)sView.findViewById(R.id.textview_calories);
					TextView mSpeed = (TextView)sView.findViewById(R.id.textview_speed);
					TextView mSpeedUnit = (TextView)sView.findViewById(R.id.textview_speed_unit);
					TextView mPace = (TextView)sView.findViewById(R.id.textview_pace);
					TextView mPaceUnit = (TextView)sView.findViewById(R.id.textview_pace_unit);
					TextView mAvgBpm = (TextView)sView.findViewById(R.id.textview_avg_heartrate);
					TextView mMaxBpm = (TextView)sView.findViewById(R.id.textview_max_heartrate);
					
					mTotalTime.setText(Util.getTimeforSec(iTotalTime));
					mDistance.setText(Util.convertDoubleTwoPoint(dDistance));
					mCalories.setText(Util.convertDoubleString(dCalories));
					
					// Values under 1000 get one decimal and larger ones none, e.g. 12.34 shows as
					// 12.3 and 1500.2 as 1500; pace below follows the same rule.
					if (dAvgSpeed < 1000) {
					    mSpeed.setText(String.format("%.1f", dAvgSpeed));
					} else {
					    mSpeed.setText(String.format("%.0f", dAvgSpeed));
					}
					
					if (dAvgPace < 1000) {
                        mPace.setText(String.format("%.1f", dAvgPace));
					} else {
                        mPace.setText(String.format("%.0f", dAvgPace));
					}
					
					if (Util.getProfileUnit(mContext) == 2) {
						mDistanceUnit.setText(getString(R.string.workout_mile));
						mSpeedUnit.setText(getString(R.string.workout_mph));
						mPaceUnit.setText(getString(R.string.workout_min_mile));
					} else {
						mDistanceUnit.setText(getString(R.string.workout_km));
						mSpeedUnit.setText(getString(R.string.workout_km_h));
						mPaceUnit.setText(getString(R.string.workout_min_km));
					}
					
					// Both heart-rate fields start with the zone-0 text and are overwritten only
					// by positive readings.
					mAvgBpm.setText(getString(R.string.workout_hr_zone0));
					mMaxBpm.setText(getString(R.string.workout_hr_zone0));
					
					// Device types 0 and 1 hide the heart-rate row. Any other type shows it, with
					// the zone text computed from the average bpm and the stored zone.
					if (iDeviceType == 0 || iDeviceType == 1) {
						sView.findViewById(R.id.heartreat_zone_table_row).setVisibility(View.GONE);
					} else {
						sView.findViewById(R.id.heartreat_zone_table_row).setVisibility(View.VISIBLE);
						if (iAvgBpm > 0) mAvgBpm.setText(String.valueOf(iAvgBpm));
						if (iMaxBpm > 0) mMaxBpm.setText(String.valueOf(iMaxBpm));
						
						TextView mHeartreatZone = (TextView)sView.findViewById(R.id.textview_heartreat_zone);
						String strHeartreatZone = getString(WorkoutUtil.getBpmZone(iAvgBpm, iAvgHeartRateZone));
						mHeartreatZone.setText(strHeartreatZone);
					}
					// Map
					String strLatitude = dc.getString(dc.getColumnIndex("gpsLatitude"));
					String strLongitude = dc.getString(dc.getColumnIndex("gpsLongitude"));
					String strColorIndex = dc.getString(dc.getColumnIndex("gpsColorIndex"));
					// The three GPS columns are parallel lists split on semicolons; longitude is
					// read at the same index as latitude, so it needs at least as many parts.
					String[] aryLatitude = strLatitude.split(";");
					String[] aryLongitude = strLongitude.split(";");
					String[] aryColorIndex = strColorIndex.split(";");
					for (int i = 0; i < aryLatitude.length; i++) {
						// Empty latitude entries are skipped, e.g. "37.5;;37.6" yields points from
						// indexes 0 and 2 only.
						if (!aryLatitude[i].equals("")) {
							MapData item = new MapData();
							item.setLatitude(Double.valueOf(aryLatitude[i]));
							item.setLongitude(Double.valueOf(aryLongitude[i]));
							// The colour comes from the colour list when it has a non-empty entry
							// at this index. Otherwise device type 2 gets 10, other non-zero types
							// get 1, and type 0 keeps the MapData default.
							if (i < aryColorIndex.length && !aryColorIndex[i].equals("")) {
								item.setColor(Integer.valueOf(aryColorIndex[i]));
							} else if (iDeviceType == 2){
								item.setColor(10);
							} else if (iDeviceType != 0){
								item.setColor(1);
							}
							mInsertMapData.addAryWorkoutMapData(item);
						}
					}
				}
				dc.close();
			}
		}
		return sView;
	}
	
	@Override 		
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// mInsertMapData is null only when no view was inflated; in that case the map is left
		// untouched.
		if (mInsertMapData != null) {
			// A route needs at least two points; otherwise both map views are hidden and mMap is
			// cleared.
			if (mInsertMapData.getAryWorkoutMapDataSize() > 1) {
				final LatLngBounds.Builder builder = new LatLngBounds.Builder();
				
				sView.findViewById(R.id.map_above_line).setVisibility(View.VISIBLE);
				sView.findViewById(R.id.map_layout).setVisibility(View.VISIBLE);
				mMap = ((MapFragment)getActivity().getFragmentManager().findFragmentById(R.id.detail_map)).getMap();
				// Removes markers and shapes drawn earlier, since the same map fragment is looked
				// up by id on each call.
				mMap.clear();
				
				UiSettings mapSetting = mMap.getUiSettings();
				
				mapSetting.setMyLocationButtonEnabled(true);
				mapSetting.setCompassEnabled(false);
				mapSetting.setZoomControlsEnabled(false);
				
				LatLng options = new LatLng(mInsertMapData.getAryWorkoutMapData(0).getLatitude(), mInsertMapData.getAryWorkoutMapData(0).getLongitude());
				mMap.addMarker(new MarkerOptions()
				.position(options)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start)));
				
				// Every point, the first included, goes into the bounds builder, so the camera can
				// frame the whole route.
				for (int i = 0; i < mInsertMapData.getAryWorkoutMapDataSize(); i++) {
					// line
					if (i > 0) {
						// Each segment is drawn twice: a black 15-pixel stroke underneath and a
						// 13-pixel stroke in the end point's colour on top, leaving a 1-pixel
						// black edge on each side.
						PolygonOptions po = new PolygonOptions();
						po.strokeColor(Color.BLACK);
						po.strokeWidth(15);
						
						PolygonOptions pl = new PolygonOptions();
						pl.strokeColor(WorkoutUtil.getMapColor(mInsertMapData.getAryWorkoutMapData(i).getColor()));
						pl.strokeWidth(13);
						
						LatLng posOld = new LatLng(mInsertMapData.getAryWorkoutMapData(i-1).getLatitude(), mInsertMapData.getAryWorkoutMapData(i-1).getLongitude());
						LatLng pos = new LatLng(mInsertMapData.getAryWorkoutMapData(i).getLatitude(), mInsertMapData.getAryWorkoutMapData(i).getLongitude());
						po.add(posOld, pos);
						pl.add(posOld, pos);
						mMap.addPolygon(po);
						mMap.addPolygon(pl);
						
						// The arrival marker is placed at the last point; it is reached only
						// inside the i > 0 branch, which the size check above guarantees.
						if (i == mInsertMapData.getAryWorkoutMapDataSize() - 1) {
							mMap.addMarker(new MarkerOptions()
							.position(pos)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_arrive)));
						}
					}
					// end of line
					
					builder.include(new LatLng(mInsertMapData.getAryWorkoutMapData(i).getLatitude(), mInsertMapData.getAryWorkoutMapData(i).getLongitude()));
				}
				
				// Fits the camera to the route on the first camera change, then unregisters itself
				// so later camera moves are not overridden. If build() throws
				// IllegalStateException, the error is only logged.
				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition position) {
						if (mInsertMapData.getAryWorkoutMapDataSize() - 1 > 0) {
							try {
								LatLngBounds bounds = builder.build();
								// Padding for newLatLngBounds, obtained from Util.pxToDp with
								// 16.66 and truncated to int.
								int padding = (int)Util.pxToDp(getActivity(), 16.66f);
								CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

								mMap.animateCamera(cu);
								mMap.setOnCameraChangeListener(null);
							} catch (java.lang.IllegalStateException e) {
								LLog.e(TAG, "Map bounds build error");
							}
						}
					}
				});
				if (mInsertMapData.getAryWorkoutMapDataSize() - 1 > 0) {
					// Nudging the camera by 5 by 5 pixels produces a camera change, which triggers
					// the listener above to frame the route.
					CameraUpdate cu = CameraUpdateFactory.scrollBy(5, 5);
					mMap.animateCamera(cu);
				}
				
			} else {
				sView.findViewById(R.id.map_above_line).setVisibility(View.GONE);
				sView.findViewById(R.id.map_layout).setVisibility(View.GONE);
				mMap = null;
			}
		}
	}
}
