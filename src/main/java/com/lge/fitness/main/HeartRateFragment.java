/*
 * Shows the heart-rate screen as one list built from stacked child adapters: a target-zone card, a
 * VO2 max card, today's graph and workout list, then a graph and workout list for the current
 * month and each of the five before it. Data arrives through two loaders. A scope 1 workout load
 * fills today's rows and then starts a chain of scope 2 loads, one month at a time, each started
 * only after the previous month's result is handled. A device listener created with the view keeps
 * the shared HRMDeviceData updated from heart-rate broadcasts. The adapters start or stop device
 * measurement through an HRMController that sends commands to the host activity's service. Tapping
 * a workout opens either an edit dialog or a detail dialog, and confirming the first or dismissing
 * the second reloads the chain from today.
 */
package com.lge.fitness.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.main.activity.WorkoutDetailDialogFragment;
import com.lge.fitness.main.adapter.ChildAdapter;
import com.lge.fitness.main.adapter.HRMGraphDayAdapter;
import com.lge.fitness.main.adapter.HRMGraphMonthAdapter;
import com.lge.fitness.main.adapter.MultiAdapter;
import com.lge.fitness.main.adapter.TargetZoneAdapter;
import com.lge.fitness.main.adapter.Vo2MaxAdapter;
import com.lge.fitness.main.adapter.WorkoutListDayAdapter;
import com.lge.fitness.main.adapter.WorkoutListHeartRateMonthAdapter;
import com.lge.fitness.main.data.HRMDeviceData;
import com.lge.fitness.main.data.HRMGraphData;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.main.data.LocalMyWorkoutSyleLoaderResult;
import com.lge.fitness.main.data.LocalWorkoutLoaderResult;
import com.lge.fitness.main.data.TargetZoneData;
import com.lge.fitness.main.data.Vo2MaxData;
import com.lge.fitness.main.data.WorkoutData;
import com.lge.fitness.main.dialog.DialogInputWorkout;
import com.lge.fitness.main.heartrate.HRMController;
import com.lge.fitness.main.loader.LocalMyWorkoutStyleLoader;
import com.lge.fitness.main.loader.LocalWorkoutLoader;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.service.monitor.DevHeartRateEventListener;
import com.lge.fitness.minerva.service.monitor.OnDevEventListener;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.pulltorefresh.PullToRefreshBase;
import com.lge.fitness.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;

public class HeartRateFragment extends CommonFragment
        implements LoaderManager.LoaderCallbacks<LoaderResult> {
    private static final String TAG = "HeartRateFragment";

    /**
     * Loader ids for the two loads run through this fragment's LoaderManager; onLoadFinished tells
     * the results apart by their class, not by these ids.
     */
    private static final int LOCAL_WORKOUT_LIST = 100;
    private static final int LOCAL_MYWORKOUT_STYLE = 200;

    /**
     * Intended for setCommand, but onCreateView only checks that a command is non-null, so any
     * value passed there starts a target heart-rate measurement.
     */
    public static final int COMMAND_MEASURE_TARGET_HEART_RATE = 1000;

    /**
     * 이 옵션을 설정하고 onCreateView()를 호출 할 경우 설정된 명령을 수행한다.
     * @param t
     */
    public void setCommand(Integer t) {
        mCommand = t;
    }

    /**
     * Pending command used by the next onCreateView and cleared there, so a later recreation of
     * the view does not repeat it.
     */
    private Integer mCommand = null;

    private PullToRefreshListView mListView;
    private MultiAdapter mAdapter;

    /**
     * Kept as fields so that load results and click handling can reach these adapters after
     * initList has built them.
     */
    private TargetZoneAdapter mTargetZoneAdapter;
    private Vo2MaxAdapter mVo2MaxAdapter;
    private HRMGraphDayAdapter mTodayGraphAdapter;
    private WorkoutListDayAdapter mTodayWorkoutListAdapter;
    /**
     * Six slots each, where slot k holds the month at offset -k from the current one: slot 0 is
     * this month and slot 5 is five months back.
     */
    private HRMGraphMonthAdapter mThisMonthGraphAdapter[];
    private WorkoutListHeartRateMonthAdapter mThisMonthWorkoutListAdapter[];

    /**
     * Set while the workout detail dialog is open, so further taps on detail rows are ignored
     * until its dismiss listener clears it.
     */
    private boolean mIsDetailShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LLog.d(TAG, "onCreate!!!");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.d(TAG, "onCreateView !!!");

        // Created only when absent and stopped in onDestroyView, so each view lifetime has one
        // running listener even if onCreateView runs again.
        if(mHrmEventListener == null) {
            mHrmEventListener = new DevHeartRateEventListener(getActivity(),
                    mHrmDevEventListener);
            mHrmEventListener.startListener();
        }

        View view = inflater.inflate(R.layout.main_heartrate_fragment, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.heartrate_listview);
        initListView(mListView);
        // Pulling is turned off; reloads come only from onRefreshAll, onDateChanged and the dialog
        // callbacks.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // Must run before the command check, because mTargetZoneAdapter is created here.
        initList();

        if (mCommand != null) {
            mTargetZoneAdapter.startMeasure();
            mCommand = null;
        }

        // Both data sets are loaded on every view creation; until results arrive, the cards show
        // the empty placeholder objects seeded in initList.
        onRefreshAll();

        return view;
    }

    @Override
    public void onDestroyView() {
        if (mHrmEventListener != null) {
            mHrmEventListener.stopListener();
            mHrmEventListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRefreshAll() {
        // Scope 1 loads today, and its result starts the month chain, so this one call refreshes
        // every workout row as well as the workout-style list.
        startLoadWorkoutList(1, 0);
        startLoadMyWorkoutStyle();
    }

    @Override
    public void onDateChanged() {
        // Only the workout data is reloaded on a date change; the workout-style list stays as last
        // loaded.
        startLoadWorkoutList(1, 0);
    }

    /**
     * Builds every child adapter and registers it with mAdapter in this order: target zone, VO2
     * max, today graph, today list, then a graph and a list for each of the six month slots. The
     * single-row cards are seeded with one empty data object so they have a row to draw before any
     * load finishes.
     */
    private void initList() {
        Activity activity = getActivity();

        mAdapter = new MultiAdapter(activity);

        // view types are handed out in order, starting at -1
        int i = -1;
        // Trace of i: target zone gets -1, VO2 max 0 and today graph 1. Today list gets 2 and 3,
        // because two i++ in one array initializer run left to right. Month slot 0 then gets 4,5
        // for its graph and 6,7 for its list, and slot 5 ends with 26,27, for 29 numbers in all.
        mTargetZoneAdapter = new TargetZoneAdapter(getActivity(),
                new Integer[] { i++ }, mHRMController);
        ArrayList<TargetZoneData> targetZoneArrayList = new ArrayList<TargetZoneData>();
        TargetZoneData mTargetzoneData = new TargetZoneData();
        targetZoneArrayList.add(mTargetzoneData);
        mTargetZoneAdapter.setDataArray(targetZoneArrayList);
        mAdapter.addChildAdapter(mTargetZoneAdapter);

        mVo2MaxAdapter = new Vo2MaxAdapter(getActivity(),
                new Integer[] { i++ }, mHRMController);
        ArrayList<Vo2MaxData> vo2MaxArrayList = new ArrayList<Vo2MaxData>();
        Vo2MaxData vo2MaxData = new Vo2MaxData();
        vo2MaxArrayList.add(vo2MaxData);
        mVo2MaxAdapter.setDataArray(vo2MaxArrayList);
        mAdapter.addChildAdapter(mVo2MaxAdapter);

        mTodayGraphAdapter = new HRMGraphDayAdapter(getActivity(),
                new Integer[] { i++ });
        ArrayList<HRMGraphData> todayGraphArrayList = new ArrayList<HRMGraphData>();
        HRMGraphData todayGraphData = new HRMGraphData();
        todayGraphArrayList.add(todayGraphData);
        mTodayGraphAdapter.setDataArray(todayGraphArrayList);
        mAdapter.addChildAdapter(mTodayGraphAdapter);

        // todayWorkoutListAdapter
        mTodayWorkoutListAdapter = new WorkoutListDayAdapter(getActivity(),
                new Integer[] { i++, i++ });
        // Day-list taps go to the listener that opens the input or detail dialog.
        mTodayWorkoutListAdapter.setChildOnItemClickListener(mWorkoutListDayOnItemClickListener);
        mAdapter.addChildAdapter(mTodayWorkoutListAdapter);

        mThisMonthGraphAdapter = new HRMGraphMonthAdapter[6];
        mThisMonthWorkoutListAdapter = new WorkoutListHeartRateMonthAdapter[6];
        {
            // The loop variable is named week, but onLoadLocalWorkoutList uses each index as a
            // month slot, so index 1 holds last month.
            for (int week = 0; week < mThisMonthGraphAdapter.length; ++week) {
                mThisMonthGraphAdapter[week] = new HRMGraphMonthAdapter(
                        getActivity(), new Integer[] { i++, i++ });
                ArrayList<HRMGraphData> weekGraphArrayList = new ArrayList<HRMGraphData>();
                HRMGraphData weekGraphData = new HRMGraphData();
                weekGraphArrayList.add(weekGraphData);
                mThisMonthGraphAdapter[week].setDataArray(weekGraphArrayList);
                mAdapter.addChildAdapter(mThisMonthGraphAdapter[week]);

                // month workout list adapter
                mThisMonthWorkoutListAdapter[week] = new WorkoutListHeartRateMonthAdapter(
                        getActivity(), new Integer[] { i++, i++ });
                mThisMonthWorkoutListAdapter[week]
                        .setChildOnItemClickListener(mWorkoutListMonthOnItemClickListener);
                mAdapter.addChildAdapter(mThisMonthWorkoutListAdapter[week]);
            }
        }

        // Clicks go through the MultiAdapter's own listener. The child listeners receive both
        // orgPos and a pos they compare against the child's own count, so pos is relative to the
        // child.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter.getOnItemClickListener());
    }

    /**
     * Scope 1 loads today and scope 2 loads one month; monthOffset is 0 for the current month and
     * negative for earlier ones. restartLoader with the fixed id drops any load still pending
     * under that id, so a new request replaces an unfinished step of the month chain and the chain
     * starts again from the new result.
     */
    private void startLoadWorkoutList(int scope, int monthOffset) {
        LLog.d(TAG, "startLoadWorkoutList " + scope);
        Bundle bundle = new Bundle();
        bundle.putInt("LocalWorkoutLoader.bundle.device", 3);
        bundle.putInt("LocalWorkoutLoader.bundle.scope", scope);
        bundle.putInt("LocalWorkoutLoader.bundle.month.offset", monthOffset);
        getLoaderManager().restartLoader(LOCAL_WORKOUT_LIST, bundle, this);
    }

    private void startLoadMyWorkoutStyle() {
        LLog.d(TAG, "startLoadMyWorkoutStyle");
        // Takes no arguments; its result only feeds the target zone adapter.
        getLoaderManager().restartLoader(LOCAL_MYWORKOUT_STYLE, null, this);
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        LLog.d(TAG, "onCreateLoader " + id);
        AsyncTaskLoader<LoaderResult> loader = null;
        // Any other id yields a null loader.
        switch (id) {
            case LOCAL_WORKOUT_LIST:
                loader = new LocalWorkoutLoader(getActivity(), args);
                break;

            case LOCAL_MYWORKOUT_STYLE:
                loader = new LocalMyWorkoutStyleLoader(getActivity(), args);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        LLog.d(TAG, "onLoadFinished");
        // Dispatch is by result type, so both loaders share this callback; a result of any other
        // type is ignored.
        if (result instanceof LocalWorkoutLoaderResult) {
            onLoadLocalWorkoutList((LocalWorkoutLoaderResult) result);
        } else if (result instanceof LocalMyWorkoutSyleLoaderResult) {
            onLoadLocalMyWorkoutStyle((LocalMyWorkoutSyleLoaderResult) result);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
        LLog.e(TAG, "onLoaderReset");
    }

    /**
     * Walks the cursor once, building a WorkoutData per row and gathering the count and the
     * average and highest heart rate. It then writes into today's adapters for scope 1, or into
     * one month slot for scope 2. A null cursor leaves every adapter unchanged and starts no
     * further load, which also ends the month chain.
     */
    private void onLoadLocalWorkoutList(LocalWorkoutLoaderResult result) {
        LLog.d(TAG, "onLoadLocalWorkoutList " + result.getScope());
        Cursor c = result.getCursor();

        double sumCalories = 0;
        double sumDistance = 0;
        int sumStep = 0;
        int sumAvgBpm = 0;
        int sumAvgBpmCount = 0;
        int sumMaxBpm = 0;
        int sumDuration = 0;

        if (c != null ) {
            int count = c.getCount();
            LLog.d(TAG, "onLoadLocalWorkoutList count: " + count);

            int indexCalories = c.getColumnIndex("calories");
            int indexDistance = c.getColumnIndex("distance");
            int indexStep = c.getColumnIndex("step");
            int indexAvgBpm = c.getColumnIndex("avgHeartRate");
            int indexMaxBpm = c.getColumnIndex("maxHeartRate");
            int indexDuration = c.getColumnIndex("duration");

            int indexId = c.getColumnIndex("_id");
            int indexWorkoutId = c.getColumnIndex("workoutId");
            int indexStartTime = c.getColumnIndex("startTime");
            int indexEndTime = c.getColumnIndex("endTime");
            int indexDeviceType = c.getColumnIndex("deviceType");
            int indexWorkoutType = c.getColumnIndex("workoutType");
            int indexAvgHRZone = c.getColumnIndex("avgHeartRateZone");

            ArrayList<WorkoutData> workoutDataList = new ArrayList<WorkoutData>();

            while (c.moveToNext()) {
                sumCalories += c.getDouble(indexCalories);
                sumDistance += c.getDouble(indexDistance);
                sumStep += c.getInt(indexStep);
                int avgBpm = c.getInt(indexAvgBpm);
                // Rows with an average of 0 are left out of the mean: averages 120, 0 and 140 give
                // count 2 and 260/2 = 130, not 260/3 = 86.
                if (avgBpm != 0) {
                    sumAvgBpmCount++;
                    sumAvgBpm += avgBpm;
                }
                // Holds the highest single maxHeartRate seen, not a sum.
                sumMaxBpm = Math.max(sumMaxBpm, c.getInt(indexMaxBpm));
                sumDuration += c.getInt(indexDuration);

                WorkoutData workout = new WorkoutData();
                workout.setId(c.getInt(indexId));
                workout.setWorkoutId(c.getString(indexWorkoutId));

                Calendar startCal = null, endCal = null;
                startCal = Util.getServerStringToCalendar(c.getString(indexStartTime));
                endCal = Util.getServerStringToCalendar(c.getString(indexEndTime));
                workout.setStartTime(startCal);
                workout.setEndTime(endCal);

                workout.setDeviceType(c.getInt(indexDeviceType));
                workout.setType(c.getInt(indexWorkoutType));
                workout.setDuration(c.getInt(indexDuration));
                workout.setCalories(c.getDouble(indexCalories));
                workout.setAvgHRZone(c.getInt(indexAvgHRZone));
                workoutDataList.add(workout);
            }

            // Integer division truncates: averages 121 and 130 give 251/2 = 125. With no nonzero
            // rows the average stays 0.
            if (sumAvgBpmCount != 0) {
                sumAvgBpm /= sumAvgBpmCount;
            }

            // Step, calories, distance and duration for the graph come from the loader's own
            // HRMGraphData. The workout count and the average and highest heart rate come from the
            // cursor loop above.
            HRMGraphData wData = result.getData();
            if (result.getScope() == 1) {
                // Updates the placeholder object seeded in initList in place rather than replacing
                // it.
                HRMGraphData graphData = (HRMGraphData) mTodayGraphAdapter.getDataArray().get(0);
                graphData.set(count, wData.getStep(), sumAvgBpm, sumMaxBpm,
                        wData.getCalories(), wData.getDistance(), wData.getDuration(),
                        result.getCalendar());
                mTodayWorkoutListAdapter.setDataArray(workoutDataList);

                // load current month later
                startLoadWorkoutList(2, 0);
            } else if (result.getScope() == 2) {
                int monthOffset = result.getOffset();
                // With six slots the limit is -5. Offset 0 requests -1, and so on until offset -4
                // requests -5, which requests nothing more, so offsets 0 through -5 load one after
                // another.
                if (monthOffset > -(HeartRateFragment.this.mThisMonthGraphAdapter.length - 1)) {
                    // load previous month later
                    startLoadWorkoutList(2, monthOffset - 1);
                }
                // Negating the offset gives the slot index, for example offset -2 maps to slot 2.
                HRMGraphMonthAdapter monthGraphAdapter = mThisMonthGraphAdapter[monthOffset * -1];
                WorkoutListHeartRateMonthAdapter monthWorkoutListAdapter = mThisMonthWorkoutListAdapter[monthOffset * -1];

                // An empty month keeps its previous graph values but clears the end date, while
                // its workout list is replaced with the empty list.
                if (workoutDataList.size() != 0) {
                    HRMGraphData graphData = (HRMGraphData) monthGraphAdapter.getDataArray().get(0);
                    graphData.set(count, wData.getStep(), sumAvgBpm, sumMaxBpm,
                            wData.getCalories(), wData.getDistance(), wData.getDuration(),
                            result.getCalendar());
                    monthGraphAdapter.setEndDate(result.getCalendar());
                } else {
                    monthGraphAdapter.setEndDate(null);
                }
                monthWorkoutListAdapter.setDataArray(workoutDataList);
            }

            // Closed only after every row has been copied into WorkoutData objects, so the
            // adapters never read from the cursor.
            c.close();
        }
    }

    private void onLoadLocalMyWorkoutStyle(LocalMyWorkoutSyleLoaderResult result) {
        // Hands the loaded workout-style list to the target zone card, the only consumer of this
        // load.
        mTargetZoneAdapter.setMyWorkoutStyleList(result.getArray());
    }

    private DevHeartRateEventListener mHrmEventListener = null;
    private HrmDevEventListener mHrmDevEventListener = new HrmDevEventListener();

    /**
     * listener of ACTION_COM_HEART_RATE
     * @see com.lge.fitness.main.data.HRMDeviceData
     */
    private class HrmDevEventListener implements OnDevEventListener {
        @Override
        public void onReceiveDevEventData(Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Other actions are ignored; missing avgbpm, maxbpm and dist extras default to 0.
                if (action.equals("android.intent.action.ACTION_COM_HEART_RATE")) {
                    HRMDeviceData data = HRMDeviceData.getInstance();
                    data.setAvgBpm(intent.getIntExtra("avgbpm", 0));
                    data.setMaxBpm(intent.getIntExtra("maxbpm", 0));
                    data.setDistance(intent.getDoubleExtra("dist", 0));
                    data.setInEar(intent.getExtras().getBoolean("inEar"));
                    LLog.d(TAG, "onReceiveDevEventData " + data.toString());
                }
            }
        }
    }

    /**
     * Handed to the target zone and VO2 max adapters so they can start and stop measurement
     * without knowing the activity or its service.
     */
    private HRMController mHRMController = new HRMController() {
        @Override
        public void start() {
            startHrm();
        }

        @Override
        public void stop() {
            stopHrm();
        }
    };

    /**
     * Requires the host activity to be a MinervaActivity; when no earphone is connected the
     * request is skipped.
     */
    private void startHrm() {
        MinervaActivity mAct = (MinervaActivity)getActivity();
        if (mAct.isEarphoneConnect()) {
           mAct.getMinervaService().requestDevCommand(null, ReqType.DEV_MERCURY_HRM_START);
        }
    }

    private void stopHrm() {
        MinervaActivity mAct = (MinervaActivity)getActivity();
        if (mAct.isEarphoneConnect()) {
            mAct.getMinervaService().requestDevCommand(null, ReqType.DEV_MERCURY_HRM_STOP);
        }
    }

    /**
     * In the day list, the last position (adapter.getCount() - 1) opens a DialogInputWorkout with
     * no data; any other pos indexes the data array directly.
     */
    private MultiAdapter.ChildOnItemClickListener mWorkoutListDayOnItemClickListener = new MultiAdapter.ChildOnItemClickListener() {
        @Override
        public void onChildItemClick(AdapterView<?> parent, View view, int orgPos, int pos,
                long id, ChildAdapter<?> adapter) {
            LLog.d(TAG, "mWorkoutListDayOnItemClickListener... " + pos);

            if (adapter.getCount() - 1 == pos) {
                DialogInputWorkout dialog = new DialogInputWorkout(getActivity(), null);
                dialog.setDialogBaseOnDismissListener(mManualWorkoutOnDismiss);
                dialog.show();
            } else {
                ArrayList<?> dataArray = adapter.getDataArray();
                if (dataArray != null) {
                    ArrayList<WorkoutData> array = (ArrayList<WorkoutData>) dataArray;
                    WorkoutData data = array.get(pos);
                    LLog.d(TAG, "id: " + data.getId());

                    // Types below 100 open the editable input dialog, with the adapter as its
                    // OK-button tag; other types open the detail dialog, at most one at a time.
                    if (data.getType() < 100) {
                        DialogInputWorkout dialog = new DialogInputWorkout(getActivity(), data);
                        dialog.setOkButtonTag(adapter);
                        dialog.setDialogBaseOnDismissListener(mManualWorkoutOnDismiss);
                        dialog.show();
                    } else if (!mIsDetailShowing) {

                        mIsDetailShowing = true;
                        // Stores the workout id under preference key 35 before the detail dialog
                        // is shown.
                        UserSharedPref.setStringValue(getActivity(),
                                35, data.getWorkoutId());

                        WorkoutDetailDialogFragment shareDialog = new WorkoutDetailDialogFragment();
                        shareDialog.setOnDismissListener(mWorkoutDetailDismissListener);
                        shareDialog.show(getFragmentManager(), "Share Dialog");
                    }
                }
            }
        }
    };

    private MultiAdapter.ChildOnItemClickListener mWorkoutListMonthOnItemClickListener = new MultiAdapter.ChildOnItemClickListener() {
        @Override
        public void onChildItemClick(AdapterView<?> parent, View view, int orgPos, int pos,
                long id, ChildAdapter<?> adapter) {
            LLog.d(TAG, "mWorkoutListMonthOnItemClickListener... " + pos);

            // Row 0 of each month list toggles that adapter's show-workout-button-only mode, and
            // the list then jumps to the row after the tapped one. Data rows start at pos 1, so
            // pos 3 reads element 2.
            if (pos == 0) {
                ((WorkoutListHeartRateMonthAdapter) adapter).toggleShowWorkoutButtonOnly();
                if (mListView !=  null) {
                    mListView.setSelection(orgPos + 1);
                }
            } else {
                ArrayList<?> dataArray = adapter.getDataArray();
                if (dataArray != null) {
                    ArrayList<WorkoutData> array = (ArrayList<WorkoutData>) dataArray;
                    WorkoutData data = array.get(pos - 1);
                    LLog.d(TAG, "id: " + data.getId());

                    if (data.getType() < 100) {
                        DialogInputWorkout dialog = new DialogInputWorkout(getActivity(), data);
                        dialog.setOkButtonTag(adapter);
                        dialog.setDialogBaseOnDismissListener(mManualWorkoutOnDismiss);
                        dialog.show();
                    } else if (!mIsDetailShowing) {

                        mIsDetailShowing = true;
                        UserSharedPref.setStringValue(getActivity(),
                                35, data.getWorkoutId());

                        WorkoutDetailDialogFragment shareDialog = new WorkoutDetailDialogFragment();
                        shareDialog.setOnDismissListener(mWorkoutDetailDismissListener);
                        shareDialog.show(getFragmentManager(), "Share Dialog");
                    }
                }
            }
        }
    };

    /**
     * Clearing the flag lets the next detail tap through; onDateChanged reloads today and, through
     * the chain, all six months.
     */
    private DialogInterface.OnDismissListener mWorkoutDetailDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mIsDetailShowing = false;
            onDateChanged();
        }
    };

    /**
     * Only a confirmed dialog triggers a reload; a cancel or a plain dismiss leaves the lists as
     * they are.
     */
    private DialogBase.OnDialogBaseDismissListener mManualWorkoutOnDismiss = new DialogBase.OnDialogBaseDismissListener() {
        @Override
        public void onDismissOk(Dialog dialog, Object object) {
            startLoadWorkoutList(1, 0);
        }

        @Override
        public void onDismissCancel(Dialog dialog) {
        }

        @Override
        public void onDismiss(Dialog dialog) {
        }
    };
}
