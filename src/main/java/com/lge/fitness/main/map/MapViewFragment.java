/*
 * Shows a workout route on a Google map, keeps a GPS location listener registered, and draws each
 * new stretch of the route as two polygons: a wide black outline under a narrower colored line.
 * Most state is static, including the map, views, previous point and collected route, so static
 * entry points such as stopWorkout and setUpMapIfNeeded act on whatever the last created fragment
 * stored. Route points move from MainMenuActivity.sInsertMapData into sInsertMapData when the map
 * is set up. Each qualifying GPS fix then appends a MapData to it, and also to MainMenuActivity's
 * copy while that copy still exists. A lock button turns map gestures on and off, and a slider
 * switches GPS updates, with broadcasts sent to other components.
 */
package com.lge.fitness.main.map;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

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
import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.main.workout.WorkoutDataFragment;
import com.lge.fitness.main.workout.WorkoutGetData;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.monitor.DevLocationEventListener;
import com.lge.fitness.minerva.service.monitor.OnDevEventListener;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.ScrollViewWithMap;
import com.lge.fitness.util.Util;

/**
 * Implements OnDevEventListener so that DevLocationEventListener can forward the request and
 * remove location-update intents to onReceiveDevEventData.
 */
public class MapViewFragment extends Fragment implements OnDevEventListener {
	/** tag for log */
	public static final String TAG = "MapViewFragment";
	/** google map */
	public static GoogleMap sMap = null;
	/** lock/unlock image */
	private static ImageView mLockButton = null;
	/**
	 * True means map scroll and zoom gestures are off. The lock button toggles it, and
	 * setUpMapIfNeeded forces it to false when no map can be obtained.
	 */
	public static boolean sLock = true;

	/**
	 * Latitude and longitude of the last recorded point. A zero sOldX means no start point is set
	 * yet, so each GPS fix calls setUpMap again until one is.
	 */
	public static double sOldX = 0;
	public static double sOldY = 0;
	/** GPS slider bar */
	private static SeekBar sSlideBar = null;
	private static RelativeLayout sGpsSlideBody = null;
	/**
	 * Last progress reported while dragging. It is read on release to snap the slider to 0 or 100.
	 */
	private int mSlideBarPosition = 0;
	/** gps state */
	private static boolean sGps = true;
	/** custom dialog */
	private CustomDialog mCustomDialog = null;
	/** new position */
	private double mNewX = 0;
	private double mNewY = 0;
	/**
	 * Points of the current workout route. It is taken over from MainMenuActivity or created when
	 * the first start point is recorded.
	 */
	public static InsertMapData sInsertMapData;
	/**
	 * Recomputed on every fix: true when DEV_DEVICE_MERCURY is connected and DEV_DEVICE_BAND is
	 * not. It is passed to WorkoutUtil.getMapdata.
	 */
	private boolean mEarphoneOnly = false;
	private SeekBar mLockBody;
	private ScrollViewWithMap mScroll;
	private static Activity sActivity;
	private static View sView;
	private static MapData mMapData;	
	private static LinearLayout sMapInfo;
	private static GPSLocationListener mLocationListener = null;
	/**
	 * A non-null manager is the flag that GPS updates are registered. gpsRequestLocationUpdates
	 * sets it and gpsRemoveUpdates clears it.
	 */
	private static LocationManager mLocationManager = null;
	private static LatLng sStartLocation = null;
	private DevLocationEventListener mLocationEventListener = null;
	
	
	public static InsertMapData getMapData() {
		return sInsertMapData;
	}
	
	@Override
	public void onResume() {				
		super.onResume();
		// setGPS runs first so the slider reflects the system GPS state, and possibly draws the
		// start point, before gestures are locked or unlocked.
		setGPS();
		setMapLock();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Dropping the listener lets initListener create and start a new one for the next view.
		if(mLocationEventListener != null){
			mLocationEventListener.stopListener();
			mLocationEventListener = null;
		}
		
		// During a workout the static location listener stays registered after the view is gone,
		// so route points keep being recorded.
		if(!WorkoutUtil.isWorkoutIng(sActivity)) {
			gpsRemoveUpdates();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = getActivity();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The root view is static and reused. It must be detached from its old parent first,
		// because Android refuses to add a view that already has a parent.
		if(sView != null) {
			ViewGroup parent = (ViewGroup) sView.getParent();
			if(parent != null) {
				parent.removeView(sView);
			}
		}
		
		try {
			sView =	inflater.inflate(R.layout.workout_map_view,
																container, false);
		} catch (InflateException e) {
			/* map is already there, just return view as it is */
		}
		
		initView(sView);
		initListener();

		// Registers GPS only if it is not already registered, and skips it when a workout is
		// running with the GPS switch off. After registering, it broadcasts the main remove
		// action.
		if (mLocationManager == null) {
			if (WorkoutUtil.isWorkoutIng(sActivity) && !sGps) {
				LLog.d(TAG, "gps off when workouting");
			} else {
				gpsRequestLocationUpdates();
				sActivity.sendBroadcast(new Intent("android.intent.action.main.remove.location.updates"));
			}
		}
		setUpMapIfNeeded(sActivity);
		
		return sView;
	}
	
	private void initView(View view) {
		sMapInfo = (LinearLayout) view.findViewById(R.id.map_info);
		sSlideBar = (SeekBar) view.findViewById(R.id.slide);
		sGpsSlideBody = (RelativeLayout) view.findViewById(R.id.gps_slide_body);
		
		// The scroll view belongs to the activity layout, not to this fragment's view.
		mScroll = (ScrollViewWithMap) getActivity().findViewById(R.id.scroll);
		mLockBody = (SeekBar) view.findViewById(R.id.map_lock_body);
		mLockButton = (ImageView) view.findViewById(R.id.map_lock);
		
	}

	private void initListener() {
		mLockButton.setOnClickListener(mLockButtonListener);
		sSlideBar.setOnSeekBarChangeListener(new SlideBarChangeListener());
		// Created once per view lifetime; onDestroyView stops it and clears it.
		if(mLocationEventListener == null){
			mLocationEventListener = new DevLocationEventListener(sActivity, this);
			mLocationEventListener.startListener();
		}		
	}	
	
	/**
	 * Puts an arrival marker on the last recorded point. With two or more points, it also moves
	 * the camera to fit every point. For example, one point gives lastIndex 0, so only the marker
	 * is added. It needs sMap to be set whenever route data exists.
	 */
	public static void stopWorkout() {		
		if(sInsertMapData != null) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			int mapDataSize = sInsertMapData.getAryWorkoutMapDataSize();
			if(mapDataSize > 0) {
				int lastIndex = mapDataSize - 1;
				double latitude = sInsertMapData.getAryWorkoutMapData(lastIndex).getLatitude();
				double longitude = sInsertMapData.getAryWorkoutMapData(lastIndex).getLongitude();
				
				LatLng end = new LatLng(latitude, longitude);
				sMap.addMarker(new MarkerOptions()
								.position(end)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_arrive)));
				
				if(lastIndex > 0) {									
					for(int i = 0; i < mapDataSize; i++) {									
						builder.include(new LatLng(sInsertMapData.getAryWorkoutMapData(i).getLatitude(), sInsertMapData.getAryWorkoutMapData(i).getLongitude()));
					}	
					// Building bounds or animating to them can throw IllegalStateException, for
					// example before the map has been laid out. The error is only logged, and the
					// camera does not move.
					try {
						LatLngBounds bounds = builder.build();
						int padding = (int) Util.pxToDp(sActivity, 50);
						CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
						sMap.animateCamera(cu);		
					} catch (IllegalStateException e) {
						LLog.e("MapViewFragment", "Map bounds build error");
					}						
				}
			}
		}
	}
	
	/**
	 * The map is fetched again whenever the map fragment holds a different one. The initial setup runs only for workout status 0. Without a
	 * map, the lock is released and the GPS slider is hidden.
	 */
	public static void setUpMapIfNeeded(Activity activity) {		
			MapFragment mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
			if (sMap == null || (mapFragment != null && mapFragment.getMap() != sMap)) {			
				sMap = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map))
								.getMap();
				if(WorkoutUtil.getWorkoutStatus(activity) == 0) {										
					if (sMap != null) {
						// Clearing removes markers and polygons left from an earlier session
						// before the route is redrawn.
						sMap.clear();
						sGpsSlideBody.setVisibility(View.VISIBLE);
						setUpMap();				
					} else {
						sLock = false;
						sGpsSlideBody.setVisibility(View.GONE);
					}
				}
		}
	}

	/**
	 * Either restores a route handed over in MainMenuActivity.sInsertMapData, or starts from the
	 * last known location. It does nothing while the workout result view is shown. It requires
	 * sMap to be non-null.
	 */
	public static void setUpMap() {		
			if(!WorkoutDataFragment.isWorkoutResultView()) {
				UiSettings setting = sMap.getUiSettings();
				setting.setMyLocationButtonEnabled(false);
				setting.setCompassEnabled(false);
				setting.setZoomControlsEnabled(false);
				int workoutStatus = WorkoutUtil.getWorkoutStatus(sActivity);
				if(MainMenuActivity.sInsertMapData != null) {
					// Assumes the handed-over route has at least one point at index 0, which
					// becomes the start point and the camera target at zoom 17.
					LatLng start = new LatLng(MainMenuActivity.sInsertMapData.getAryWorkoutMapData(0).getLatitude(),
										  MainMenuActivity.sInsertMapData.getAryWorkoutMapData(0).getLongitude());
					sOldX = MainMenuActivity.sInsertMapData.getAryWorkoutMapData(0).getLatitude();
					sOldY = MainMenuActivity.sInsertMapData.getAryWorkoutMapData(0).getLongitude();		
				
					CameraPosition mCameraPosition = new CameraPosition.Builder()
															.target(start)
															.zoom(17)
															.build();				
					sMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));	
					if(workoutStatus == 1 ||
						workoutStatus == 10) {
						sMap.addMarker(new MarkerOptions()
										.position(start)
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start)));
					}										
					
					// Each point from index 1 on is joined to the one before it. For example, 3
					// points give segments 0–1 and 1–2: four polygons, each colored from its later
					// point's stored color.
					if(MainMenuActivity.sInsertMapData.getAryWorkoutMapDataSize() > 0) {
						for(int i = 0; i < MainMenuActivity.sInsertMapData.getAryWorkoutMapDataSize(); i++) {		
							if(i > 0) {
								PolygonOptions po = new PolygonOptions();
								po.strokeColor(Color.BLACK);
								po.strokeWidth(15f);
								PolygonOptions pl = new PolygonOptions();
								pl.strokeColor(WorkoutUtil.getMapColor(MainMenuActivity.sInsertMapData.getAryWorkoutMapData(i).getColor()));
								pl.strokeWidth(13f);
								
								LatLng posOld = new LatLng(MainMenuActivity.sInsertMapData.getAryWorkoutMapData(i-1).getLatitude(), MainMenuActivity.sInsertMapData.getAryWorkoutMapData(i-1).getLongitude());
								LatLng pos = new LatLng(MainMenuActivity.sInsertMapData.getAryWorkoutMapData(i).getLatitude(), MainMenuActivity.sInsertMapData.getAryWorkoutMapData(i).getLongitude());
								po.add(posOld, pos);									
								pl.add(posOld, pos);	
								sMap.addPolygon(po);
								sMap.addPolygon(pl);
							}									
						}
					}
					// Ownership moves to this class. Clearing the source stops later calls from
					// restoring it again and stops onLocationChanged from mirroring points into
					// it.
					sInsertMapData = MainMenuActivity.sInsertMapData;
					MainMenuActivity.sInsertMapData = null;
					
				} else {
					// With no route to restore, the camera centres on the last known location. If
					// there is none, nothing is drawn.
					double[] mStartPosition = getMyLocation(sActivity);
					if(mStartPosition != null) {
						sStartLocation = new LatLng(mStartPosition[0], mStartPosition[1]);					
						CameraPosition mCameraPosition = new CameraPosition.Builder()
																.target(sStartLocation)
																.zoom(17)
																.build();	

						// For statuses 1, 3 and 4 this location becomes the route start. It is
						// stored in sOldX/sOldY, added as the first MapData with a
						// Util.getGMT0Date timestamp, and passed to WorkoutUtil.setGPSData.
						if(workoutStatus == 1 ||
							workoutStatus == 3 ||
							workoutStatus == 4) {	
							String timeStamp = Util.getGMT0Date();	
							
							if(mStartPosition != null) {
								sOldX = mStartPosition[0];
								sOldY = mStartPosition[1];
								if(sInsertMapData == null) {
									sInsertMapData = new InsertMapData();
								}
								
								
								mMapData = new MapData();
						  		mMapData.setLatitude(sOldX);
								mMapData.setLongitude(sOldY);
								mMapData.setTimeStamp(timeStamp);
								sInsertMapData.addAryWorkoutMapData(mMapData);	
								
								WorkoutUtil.setGPSData(sActivity, mMapData);
								
								if(workoutStatus == 1 ||
									workoutStatus == 10) {
									sMap.addMarker(new MarkerOptions()
													.position(sStartLocation)
													.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start)));
								}
							}
						}
						// The camera moves to the start location whatever the workout status.
						sMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));	
					}
				}
			}
	}
	
	/**
	 * Picks the best enabled provider for coarse accuracy, falling back to the network provider.
	 * It returns {latitude, longitude} from that provider's last known fix, or null if there is
	 * none. No new fix is requested.
	 */
	public static double[] getMyLocation(Activity activity) {
		LocationManager locationManager;
		double[] myPosition = null;
		Criteria mCriteria = new Criteria();
		mCriteria.setAccuracy(Criteria.ACCURACY_COARSE); 
		mCriteria.setAltitudeRequired(false);
		mCriteria.setBearingRequired(false);
		mCriteria.setSpeedRequired(false);
		
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		String provider = locationManager.getBestProvider(mCriteria, true);
		if(provider == null) {
			provider = LocationManager.NETWORK_PROVIDER;
		}

		Location location = locationManager.getLastKnownLocation(provider);

		if (location != null) {
		    myPosition = new double[] {location.getLatitude(), location.getLongitude()};
		}
		return myPosition;
	}
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	public static void setContext(Context context) {
		sActivity = (Activity)context;
	}
	
	public static Context getStaticContext() {
		return sActivity;
	}
	
	public static void setInfo(){
		// The info panel stays hidden for workout status 2. The null check covers calls made
		// before any view has been created.
		if(WorkoutUtil.getWorkoutStatus(sActivity) != 2){
			if(sMapInfo != null){
				sMapInfo.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public static void resetInfo(){
		if(sMapInfo != null){
			sMapInfo.setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener mLockButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sLock = !sLock;
			setMapLock();
		}
	};
	
	/**
	 * Locked: gestures are off, mScroll.setMapView receives null instead of the map view, and the
	 * lock body seek bar is shown. Unlocked: the reverse, and the map fragment with id map must
	 * exist.
	 */
	private void setMapLock(){
		if(sLock) {
			if (sMap != null) {
				UiSettings setting = sMap.getUiSettings();				
				setting.setScrollGesturesEnabled(false);
				setting.setZoomGesturesEnabled(false);
			}
			
			mScroll.setMapView(mScroll, null);
			mLockButton.setBackgroundResource(R.drawable.icon_lock);
			mLockBody.setVisibility(View.VISIBLE);
		} else {
			if (sMap != null) {
				UiSettings setting = sMap.getUiSettings();
				setting.setScrollGesturesEnabled(true);
				setting.setZoomGesturesEnabled(true);
			}
			View mView = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map)).getView();
			mScroll.setMapView(mScroll, mView);
			mLockButton.setBackgroundResource(R.drawable.icon_unlock);
			mLockBody.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Outside a workout, registers GPS updates and sets the slider and sGps from whether the GPS
	 * provider is enabled. If GPS is on and no start point is recorded yet, it draws one.
	 * mLocationManager is non-null here because the request call just ran.
	 */
	private void setGPS(){
		if(!WorkoutUtil.isWorkoutIng(sActivity)) {
			gpsRequestLocationUpdates();
			if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				sSlideBar.setProgress(100);
				sGps = true;
				if(sMap != null) {
					if(sOldX == 0) {
						setUpMap();
					}
				}			
			} else {
				sSlideBar.setProgress(0);
				sGps = false;
			}
		}		
	}
	
	/**
	 * Only changes the slider and the flag. It neither registers nor removes location updates.
	 */
	public static void setGpsSlide(boolean isSet) { 
		if(isSet) {
			sSlideBar.setProgress(100);
			sGps = true;
		} else {
			sSlideBar.setProgress(0);
			sGps = false;
		}
	}
	
	@Override
	public void onReceiveDevEventData(Intent intent) {
		if (intent != null) {
			// A request is honoured only while the GPS switch is on. A remove is always honoured.
			if (intent.getAction().equals("android.intent.action.request.location.updates")) {
				if(sGps) {
					gpsRequestLocationUpdates();
				}
			} else if (intent.getAction().equals("android.intent.action.remove.location.updates")) {
				gpsRemoveUpdates();
			} 
		}
	}
	
	/**
	 * Listens to the GPS provider for updates at least 1000 ms and 10 m apart. Repeat calls do
	 * nothing while registered. getActivity() must return an attached activity.
	 */
	private void gpsRequestLocationUpdates() {
		if(mLocationManager == null){
			LLog.d(TAG, "gps requestLocationUpdates");
			mLocationListener = new GPSLocationListener();
	        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
											1000L,
											10.0f,
											mLocationListener);
		}
	}
	
	private void gpsRemoveUpdates() {
		if(mLocationManager != null){
			LLog.d(TAG, "gps removeUpdates");
			// Clearing the manager afterwards lets the next request register again.
			mLocationManager.removeUpdates(mLocationListener);
			mLocationManager = null;
		}
	}
	
	class SlideBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			mSlideBarPosition = progress;			
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {}
			
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Release below 50 snaps to 0 and turns GPS off. For example, 49 gives 0 and the
			// remove broadcast, while 50 gives 100 and GPS on.
			if(mSlideBarPosition < 50) {
				sSlideBar.setProgress(0);
				mSlideBarPosition = 0;
				sGps = false;
				sActivity.sendBroadcast(new Intent("android.intent.action.remove.location.updates"));
			} else {
				sSlideBar.setProgress(100);
				mSlideBarPosition = 100;
				sGps = true;
				gpsRequestLocationUpdates();
				// If the system GPS provider is off, a dialog offers the location settings. The
				// null check keeps a second dialog from opening while one is shown.
				if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {	
					if(mCustomDialog == null) {
						mCustomDialog = new CustomDialog(getActivity());								
						mCustomDialog.setTitle(R.string.gps_request_set_title);
						mCustomDialog.setContent(R.string.gps_request_set);
						mCustomDialog.setCloseBtnDisplay();
						mCustomDialog.setCloseBtnListener(mGpsRequestSetCloseclickListenr);				
						mCustomDialog.setCenterButton(R.string.select_ok);
						mCustomDialog.setCenterListener(mGpsRequestSetOkclickListenr);				
						mCustomDialog.show();	
						mCustomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {									
								if(mCustomDialog != null){
									mCustomDialog.dismiss();
									mCustomDialog = null;
									// setGPS re-reads the provider state, so closing the dialog
									// without enabling GPS puts the slider back at 0.
									setGPS();
								}
							}
						});
					}
				} else {
					// GPS is already enabled, so the request action is broadcast instead of
					// showing the dialog.
					sActivity.sendBroadcast(new Intent("android.intent.action.request.location.updates"));
				} 
			}		
		}
	}

	
	/**
	 * Same handling as cancelling the dialog: dismiss it, then resync the slider with setGPS.
	 */
	private View.OnClickListener mGpsRequestSetCloseclickListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mCustomDialog != null){
				mCustomDialog.dismiss();
				mCustomDialog = null;
				setGPS();
			}
		}
	};
	
	private View.OnClickListener mGpsRequestSetOkclickListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mCustomDialog != null){
				mCustomDialog.dismiss();
				mCustomDialog = null;
			}
			// Opens the system location settings. onResume then calls setGPS to update the slider
			// when the user returns.
			Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(gpsOptionsIntent);
		}
	};

	private class GPSLocationListener implements LocationListener {
		private GPSLocationListener() {
		}

		/**
		 * Records a point only while GPS is switched on and the status is not 0, 2 or 3. Drawing
		 * is skipped in the result view, but the point is still stored.
		 */
		public void onLocationChanged(Location location) {
			int colorIndex = 0;
			int workoutStatus;	
			if(sMap != null) {
				if(sOldX == 0) {
					setUpMap();
				}
			}
			workoutStatus = WorkoutUtil.getWorkoutStatus(sActivity);
			if(sGps &&
				workoutStatus != 0 &&
				workoutStatus != 3 &&
				workoutStatus != 2) {	
				if(!WorkoutDataFragment.isWorkoutResultView()) {
					if(sMap != null) {
						sMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));			
					}
					PolygonOptions po = new PolygonOptions();
					po.strokeColor(Color.BLACK);
					po.strokeWidth(15f);		

					PolygonOptions pl = new PolygonOptions();	
					// Earphone-only: the line color comes from average bpm, then heart-rate zone,
					// then color index, and that index is stored with the point. Otherwise the
					// color comes from the average speed over the route plus this location, and
					// colorIndex stays 0.
					if(!MinervaUtils.isConnect(sActivity, BleSdkUtils.DEV_DEVICE_BAND) &&
						MinervaUtils.isConnect(sActivity, BleSdkUtils.DEV_DEVICE_MERCURY)) {
						mEarphoneOnly = true;
						int hr = WorkoutGetData.getInstance().getAvgBpm();
						int zone = WorkoutUtil.getHRZonePercentage(sActivity, hr);
						colorIndex = WorkoutUtil.getColorIndexHRM(zone);
						pl.strokeColor(WorkoutUtil.getMapColor(colorIndex));
					} else {
						mEarphoneOnly = false;
						if(sInsertMapData != null) {
							Double averagePace = WorkoutUtil.getAvgSpeed(sInsertMapData, location);
							int bandColorIndex = WorkoutUtil.getColorIndexBand(averagePace);
							pl.strokeColor(WorkoutUtil.getMapColor(bandColorIndex));
						}
					}
					
					pl.strokeWidth(13f);
					mNewX = location.getLatitude();
					mNewY = location.getLongitude();
					
					// The segment runs from the previous point to the new one. Nothing is drawn
					// until a start point exists, because sOldX stays 0 until setUpMap sets it.
					if(sOldX != 0 && mNewX != 0) {
						LatLng pos = new LatLng(sOldX, sOldY);
						po.add(pos);	
						pl.add(pos);
					}
					
					if(sOldX != 0) {		
						sOldX = mNewX;
						sOldY = mNewY;
						LatLng pos = new LatLng(mNewX, mNewY);
						po.add(pos);	
						pl.add(pos);	
					} 
					if(sMap != null) {
						if(sOldX != 0) {
							sMap.addPolygon(po);
							sMap.addPolygon(pl);
						}
					}
				}
				if(sInsertMapData != null) {
					// WorkoutUtil.getMapdata builds the point from the location, the earphone flag
					// and colorIndex. setGPSData receives the same object.
					mMapData = WorkoutUtil.getMapdata(sInsertMapData, location, mEarphoneOnly, colorIndex);
					sInsertMapData.addAryWorkoutMapData(mMapData);	
					WorkoutUtil.setGPSData(sActivity, mMapData);
				}
				if(sInsertMapData != null) {
					// Mirrors the point into MainMenuActivity's route while that copy has not yet
					// been taken over by setUpMap.
					if(MainMenuActivity.sInsertMapData != null) {						
						MainMenuActivity.sInsertMapData.addAryWorkoutMapData(mMapData);
					}
				}
			}
		}

		/**
		 * Provider and status changes are ignored; the GPS state is re-read in setGPS instead.
		 */
		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
}
