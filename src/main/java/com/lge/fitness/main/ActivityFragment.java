/*
 * Shows a pull-to-refresh list of fitness activity sections, each one a child adapter inside a
 * single MultiAdapter, and fills them from five background loaders. onRefreshAll restarts every
 * loader. onCreateLoader builds the loader for each id, and onLoadFinished routes each result by
 * its class to a handler that pushes the data into the matching adapter. The workout list loader
 * is reused as a chain: today's list loads first, then six monthly lists load one after another,
 * each started from the previous result. Item clicks open either an edit dialog or a detail
 * dialog, and dismissing them can reload every section.
 */
package com.lge.fitness.main;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.main.activity.MonthlyDayAvgData;
import com.lge.fitness.main.activity.WeeklyDayAvgData;
import com.lge.fitness.main.activity.WorkoutDetailDialogFragment;
import com.lge.fitness.main.adapter.ActivityDayGoalGraphAdapter;
import com.lge.fitness.main.adapter.ChildAdapter;
import com.lge.fitness.main.adapter.Last6MonthGraphAdapter;
import com.lge.fitness.main.adapter.LifeActivityGraphAdapter;
import com.lge.fitness.main.adapter.MultiAdapter;
import com.lge.fitness.main.adapter.OverallGraphAdapter;
import com.lge.fitness.main.adapter.WorkoutListActivityMonthAdapter;
import com.lge.fitness.main.adapter.WorkoutListDayAdapter;
import com.lge.fitness.main.data.DailyGoalGraphData;
import com.lge.fitness.main.data.DailyGoalGraphLoaderResult;
import com.lge.fitness.main.data.Last6MonthGraphLoaderResult;
import com.lge.fitness.main.data.LifeActivityGraphData;
import com.lge.fitness.main.data.LifeActivityGraphLoaderResult;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.main.data.LocalWorkoutLoaderResult;
import com.lge.fitness.main.data.OverallGraphLoaderResult;
import com.lge.fitness.main.data.WorkoutData;
import com.lge.fitness.main.dialog.DialogInputWorkout;
import com.lge.fitness.main.loader.LocalDailyGoalGraphLoader;
import com.lge.fitness.main.loader.LocalLast6MonthGraphLoader;
import com.lge.fitness.main.loader.LocalLifeActivityGraphLoader;
import com.lge.fitness.main.loader.LocalOverallGraphLoader;
import com.lge.fitness.main.loader.LocalWorkoutLoader;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityFragment extends CommonFragment implements
        LoaderManager.LoaderCallbacks<LoaderResult> {
    private static final String TAG = ActivityFragment.class.getSimpleName();

    /**
     * Loader ids are passed to restartLoader and matched in onCreateLoader. Each must be distinct,
     * because restarting an id replaces whatever loader already holds it.
     */
    private static final int LOCAL_GOAL_GRAPH = 100;
    private static final int LOCAL_LIFE_ACTIVITY_GRAPH = 200;
    /**
     * All workout list loads, today's and every month's, share this one id, so each new request in
     * the chain replaces the loader of the one before it.
     */
    private static final int LOCAL_WORKOUT_LIST = 300;
    private static final int LOCAL_LAST6MONTH = 400;
    private static final int LOCAL_OVERALL = 500;

    private PullToRefreshListView mListView;

    // sub listview adapters
    private MultiAdapter mAdapter;

    // today
    private ActivityDayGoalGraphAdapter mTodayGraphAdapter;
    private LifeActivityGraphAdapter mLifeActivityAdapter;
    private WorkoutListDayAdapter mTodayWorkoutListAdapter;

    // 6months
    private Last6MonthGraphAdapter mLast6MonthAdapter;

    // overall
    private OverallGraphAdapter mOverallGraphAdapter;

    // monthly
    private WorkoutListActivityMonthAdapter[] mMonthWorkoutListAdapter;

    // dialogs
    private boolean mIsDetailShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LLog.d(TAG, "onCreateView !!!");

        View view = inflater.inflate(R.layout.main_activity_fragment, null);
        mListView = (PullToRefreshListView) view
                .findViewById(R.id.activity_listview);
        // mListView must be assigned before initList runs, since initList sets the MultiAdapter
        // and the item click listener on it.
        initListView(mListView);
        initList();

        // Starts every loader as soon as the view exists. Results arrive later through
        // onLoadFinished and replace the placeholder data seeded in initList.
        onRefreshAll();
        return view;
    }

    @Override
    public void onRefreshAll() {

        // The five loads may finish in any order because onLoadFinished dispatches by result type.
        // Only scope 1 (today) of the workout list is started here, and the monthly loads follow
        // from its result.
        startLoadActivityGoalGraph();
        startLoadLifeActivityGraph();
        startLoadWorkoutList(1, 0);
        startLoadLast6MonthGraph(0);
        startLoadOverallGraph(0);
    }

    @Override
    public void onDateChanged() {
        // A date change invalidates every section, so everything is reloaded, not only the day
        // views.
        onRefreshAll();
    }

    private void initList() {
        // Child adapters are added in this order: day goal graph, life activity graph, today's
        // workouts, last-six-month graph, overall graph, then six monthly workout lists.
        mAdapter = new MultiAdapter(getActivity());

        // day
        mTodayGraphAdapter = new ActivityDayGoalGraphAdapter(getActivity(), new Integer[] {0});
        // Seeds one empty DailyGoalGraphData so the adapter has an entry before the loader
        // delivers. onLoadLocalActivityDayGoalGraph later swaps in a new one-element list.
        ArrayList<DailyGoalGraphData> activityDayArrayList = new ArrayList<DailyGoalGraphData>();
        DailyGoalGraphData dayGraphData = new DailyGoalGraphData();
        activityDayArrayList.add(dayGraphData);
        mTodayGraphAdapter.setDataArray(activityDayArrayList);
        // Lets the goal graph section reload only its own loader without restarting the others.
        mTodayGraphAdapter.setRefreshListener(new ChildAdapter.RefreshListener() {

            @Override
            public void onRefresh() {
                startLoadActivityGoalGraph();
            }
        });
        mAdapter.addChildAdapter(mTodayGraphAdapter);

        // Seeded the same way as the goal graph, with a single empty LifeActivityGraphData until
        // its loader finishes.
        mLifeActivityAdapter = new LifeActivityGraphAdapter(getActivity(), new Integer[] {1});
        ArrayList<LifeActivityGraphData> lifeActivityArrayList = new ArrayList<LifeActivityGraphData>();
        LifeActivityGraphData lifeActivityGraphData = new LifeActivityGraphData();
        lifeActivityArrayList.add(lifeActivityGraphData);
        mLifeActivityAdapter.setDataArray(lifeActivityArrayList);
        mAdapter.addChildAdapter(mLifeActivityAdapter);

        mTodayWorkoutListAdapter = new WorkoutListDayAdapter(getActivity(), new Integer[] {2,3});
        // Clicks on today's workout rows go to mWorkoutListDayOnItemClickListener, which treats
        // the last row as the manual-input entry.
        mTodayWorkoutListAdapter.setChildOnItemClickListener(mWorkoutListDayOnItemClickListener);
        mAdapter.addChildAdapter(mTodayWorkoutListAdapter);

        // 6month
        mLast6MonthAdapter = new Last6MonthGraphAdapter(getActivity(), new Integer[] {4});
        // The move value reported by the adapter is passed unchanged in the loader bundle, and the
        // loader result later hands it back through setMove.
        mLast6MonthAdapter.setReloadListener(new Last6MonthGraphAdapter.Reload6MonthDataListener() {

            @Override
            public void reload(int move) {
                startLoadLast6MonthGraph(move);
            }
        });
        mAdapter.addChildAdapter(mLast6MonthAdapter);

        // overall graph
        mOverallGraphAdapter = new OverallGraphAdapter(getActivity(), new Integer[] {5});
        mOverallGraphAdapter.setReloadListener(new OverallGraphAdapter.ReloadOverallDataListener() {
            @Override
            public void reload(int move) {
                startLoadOverallGraph(move);
            }
        });
        mAdapter.addChildAdapter(mOverallGraphAdapter);

        // monthly
        mMonthWorkoutListAdapter = new WorkoutListActivityMonthAdapter[6]; // 6 months
        // Six adapters, one per month. Index i is filled by the workout load with offset -i, so
        // index 0 holds offset 0 and index 5 holds offset -5.
        for (int i = 0; i < mMonthWorkoutListAdapter.length; i++) {
            mMonthWorkoutListAdapter[i] = new WorkoutListActivityMonthAdapter(getActivity(),
                    new Integer[] {6,7});
            mMonthWorkoutListAdapter[i]
                    .setChildOnItemClickListener(mWorkoutListMonthOnItemClickListener);
            mAdapter.addChildAdapter(mMonthWorkoutListAdapter[i]);
        }

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter
                .getOnItemClickListener());

    }

    private void startLoadActivityGoalGraph() {
        LLog.d(TAG, "startLoadActivityGoalGraph");

        // restartLoader discards any running or finished loader with this id and calls
        // onCreateLoader again, so a reload always starts fresh even while a load is in progress.
        getLoaderManager().restartLoader(LOCAL_GOAL_GRAPH, null, this);
    }

    private void startLoadLifeActivityGraph() {
        LLog.d(TAG, "startLoadLifeActivityGraph");
        getLoaderManager().restartLoader(LOCAL_LIFE_ACTIVITY_GRAPH, null, this);
    }

    private void startLoadWorkoutList(int scope, int offset) {
        LLog.d(TAG, "startLoadWorkoutList " + scope);
        // Device is always 1 here. Scope 1 asks for today's workouts and scope 2 for one month,
        // with offset counting months back as 0, -1, down to -5.
        Bundle b = new Bundle();
        b.putInt("LocalWorkoutLoader.bundle.device", 1);
        b.putInt("LocalWorkoutLoader.bundle.scope", scope);
        b.putInt("LocalWorkoutLoader.bundle.month.offset", offset);

        getLoaderManager().restartLoader(LOCAL_WORKOUT_LIST, b, this);
    }

    private void startLoadLast6MonthGraph(int move) {
        LLog.d(TAG, "startLoadLast6MonthGraph");
        Bundle b = new Bundle();
        // move is forwarded as given: 0 from onRefreshAll, or the adapter's value from its reload
        // listener.
        b.putInt("move", move);

        getLoaderManager().restartLoader(LOCAL_LAST6MONTH, b, this);
    }

    private void startLoadOverallGraph(int move) {
        LLog.d(TAG, "startLoadOverallGraph");
        Bundle b = new Bundle();
        b.putInt("move", move);

        getLoaderManager().restartLoader(LOCAL_OVERALL, b, this);
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int loaderId, Bundle args) {
        LLog.d(TAG, "onCreateLoader " + loaderId);

        // An id that the switch does not handle leaves loader null, and null is returned.
        AsyncTaskLoader<LoaderResult> loader = null;

        switch (loaderId) {
        case LOCAL_GOAL_GRAPH:
            loader = new LocalDailyGoalGraphLoader(getActivity(), args);
            break;

        case LOCAL_LIFE_ACTIVITY_GRAPH:
            loader = new LocalLifeActivityGraphLoader(getActivity(), args);
            break;

        case LOCAL_WORKOUT_LIST:
            loader = new LocalWorkoutLoader(getActivity(), args);
            break;

        case LOCAL_LAST6MONTH:
            loader = new LocalLast6MonthGraphLoader(getActivity(), args);
            break;

        case LOCAL_OVERALL:
            loader = new LocalOverallGraphLoader(getActivity(), args);
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult res) {
        LLog.d(TAG, "onLoadFinished");
        // Results are dispatched by class, not by loader id, so each loader must produce its own
        // result type. A result matching none of the branches is ignored.
        if (res instanceof DailyGoalGraphLoaderResult) {
            onLoadLocalActivityDayGoalGraph((DailyGoalGraphLoaderResult) res);
        } else if (res instanceof LifeActivityGraphLoaderResult) {
            onLoadLocalLifeActivityGraph((LifeActivityGraphLoaderResult) res);
        } else if (res instanceof LocalWorkoutLoaderResult) {
            onLoadLocalWorkoutList((LocalWorkoutLoaderResult) res);
        } else if (res instanceof Last6MonthGraphLoaderResult) {
            onLoadLast6MonthGraph((Last6MonthGraphLoaderResult) res);
        } else if (res instanceof OverallGraphLoaderResult) {
            onLoadOverallGraph((OverallGraphLoaderResult) res);
        }
    }

    /**
     * Nothing is released here. The workout cursor is already closed in onLoadLocalWorkoutList.
     */
    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }

    /**
     * Replaces the adapter data with a new one-element list holding the loaded goal data, matching
     * the single placeholder set in initList.
     */
    private void onLoadLocalActivityDayGoalGraph(DailyGoalGraphLoaderResult result) {
        ArrayList<DailyGoalGraphData> activityDayArrayList = new ArrayList<DailyGoalGraphData>();
        activityDayArrayList.add(result.getGoalData());
        mTodayGraphAdapter.setDataArray(activityDayArrayList);
    }

    private void onLoadLocalLifeActivityGraph(LifeActivityGraphLoaderResult result) {
        ArrayList<LifeActivityGraphData> arrayList = new ArrayList<LifeActivityGraphData>();
        arrayList.add(result.getData());
        mLifeActivityAdapter.setDataArray(arrayList);
    }

    /**
     * Copies every cursor row into WorkoutData, then routes the list by scope. Scope 1 fills
     * today's adapter and starts the month chain; scope 2 fills the month adapter for its offset
     * and requests the next month. A null cursor does nothing, which also ends the chain, because
     * the next load is only requested inside this branch.
     */
    private void onLoadLocalWorkoutList(LocalWorkoutLoaderResult result) {
        LLog.d(TAG, "onLoadLocalWorkoutList " +result.getScope());
        Cursor cursor = result.getCursor();
        if (cursor != null) {
            int count = cursor.getCount();
            LLog.d(TAG, "onLoadLocalWorkoutList count: "  +count);

            // Column indexes are looked up once before the loop and reused for every row.
            int idxCalories = cursor.getColumnIndex("calories");
            int idxDuration = cursor.getColumnIndex("duration");
            int idxId = cursor.getColumnIndex("_id");
            int idxWorkoutId = cursor.getColumnIndex("workoutId");
            int idxStart = cursor.getColumnIndex("startTime");
            int idxEnd = cursor.getColumnIndex("endTime");
            int idxDeviceType = cursor
                    .getColumnIndex("deviceType");
            int idxType = cursor.getColumnIndex("workoutType");
            int idxAvgHRZone = cursor
                    .getColumnIndex("avgHeartRateZone");

            ArrayList<WorkoutData> workoutArrayList = new ArrayList<WorkoutData>();
            // moveToNext from the initial position visits each row once. An empty cursor yields an
            // empty list, which is still handed to the adapter below.
            while (cursor.moveToNext()) {
                WorkoutData data = new WorkoutData();
                data.setId(cursor.getInt(idxId));

                data.setWorkoutId(cursor.getString(idxWorkoutId));
                // Start and end times are read as strings and converted to Calendar with
                // Util.getServerStringToCalendar.
                Calendar start = Util.getServerStringToCalendar(cursor.getString(idxStart));
                Calendar end = Util.getServerStringToCalendar(cursor.getString(idxEnd));
                data.setStartTime(start);
                data.setEndTime(end);
                data.setDeviceType(cursor.getInt(idxDeviceType));
                data.setType(cursor.getInt(idxType));
                data.setDuration(cursor.getInt(idxDuration));
                data.setCalories(cursor.getDouble(idxCalories));
                data.setAvgHRZone(cursor.getInt(idxAvgHRZone));

                workoutArrayList.add(data);
            }

            if (result.getScope() == 1) {
                mTodayWorkoutListAdapter.setDataArray(workoutArrayList);
                // Today's result starts the month chain at offset 0, the current month.
                startLoadWorkoutList(2, 0);
            } else if(result.getScope() == 2) {
                int offset = result.getOffset();
                LLog.d(TAG, "offset: "+offset);
                // chain loads for the previous months until all month adapters are filled
                if(-5 < offset) {
                    int next = offset-1;
                    startLoadWorkoutList(2, next);
                }
                // offset*-1 maps offsets 0..-5 to indexes 0..5; for example, offset -3 fills
                // mMonthWorkoutListAdapter[3]. The offset must stay in that range to index the
                // six-element array.
                WorkoutListActivityMonthAdapter adapter = mMonthWorkoutListAdapter[offset*-1];
                // The end date comes from the first row's end time and is left unchanged when the
                // month has no rows.
                if(workoutArrayList.size() != 0) {
                    WorkoutData firstData = workoutArrayList.get(0);
                    adapter.setEndDate(firstData.getEndTime());
                }
                adapter.setDataArray(workoutArrayList);
            }
            // The cursor is closed only after all rows have been copied into WorkoutData objects,
            // so no adapter keeps a reference to it.
            cursor.close();
        }
    }

    private void onLoadLast6MonthGraph(Last6MonthGraphLoaderResult result) {
        // The adapter takes a list of lists, and the loaded weekly data becomes its single
        // element.
        ArrayList<ArrayList<WeeklyDayAvgData>> list = new ArrayList<ArrayList<WeeklyDayAvgData>>();
        list.add(result.getList());
        mLast6MonthAdapter.setDataArray(list);
        // The move returned with the result is stored alongside the data that was loaded for it.
        mLast6MonthAdapter.setMove(result.getMove());
    }

    private void onLoadOverallGraph(OverallGraphLoaderResult result) {
        // Same wrapping as the six-month graph: the monthly data becomes the single element of the
        // outer list.
        ArrayList<ArrayList<MonthlyDayAvgData>> list = new ArrayList<ArrayList<MonthlyDayAvgData>>();
        list.add(result.getList());
        mOverallGraphAdapter.setDataArray(list);
        mOverallGraphAdapter.setMove(result.getMove());
    }

    private MultiAdapter.ChildOnItemClickListener mWorkoutListDayOnItemClickListener
        = new MultiAdapter.ChildOnItemClickListener() {

        @Override
        public void onChildItemClick(AdapterView<?> parent, View v, int gpos, int pos, long id,
                ChildAdapter<?> adapter) {
            LLog.d(TAG, "mWorkoutListDayOnItemClickListener... " + pos);

            // The last position is the manual-input entry. For example, if getCount is 4, pos 3
            // opens an empty input dialog. Other positions index the data list directly.
            if ((adapter.getCount() - 1) == pos) {
                // manual input
                DialogInputWorkout dialog = new DialogInputWorkout(getActivity(),null);
                dialog.setDialogBaseOnDismissListener(mManualWorkoutOnDismiss);
                dialog.show();
            } else {
                ArrayList<?> array = adapter.getDataArray();
                if (array != null) {
                    @SuppressWarnings("unchecked")
                    WorkoutData data = ((ArrayList<WorkoutData>) array).get(pos);
                    LLog.d(TAG, "id: " + data.getId());

                    // Types below 100 open the editable input dialog with the workout; types of
                    // 100 and above open the detail dialog instead.
                    if (data.getType() < 100) {
                        DialogInputWorkout dialog = new DialogInputWorkout(getActivity(),data);
                        dialog.setOkButtonTag(adapter);
                        dialog.setDialogBaseOnDismissListener(mManualWorkoutOnDismiss);
                        dialog.show();
                    } else {
                        // mIsDetailShowing blocks a second detail dialog on repeated clicks until
                        // mWorkoutDetailDismissListener clears it.
                        if (!mIsDetailShowing) {
                            mIsDetailShowing = true;
                            // The workout id is stored in shared preferences under key 35 before
                            // the detail fragment is shown.
                            UserSharedPref.setStringValue(getActivity(),
                                    35, data.getWorkoutId());
                            WorkoutDetailDialogFragment newFragment = new WorkoutDetailDialogFragment();
                            newFragment.setOnDismissListener(mWorkoutDetailDismissListener);
                            newFragment.show(getFragmentManager(), "Share Dialog");
                        }
                    }
                }
            }
        }

    };

    private MultiAdapter.ChildOnItemClickListener mWorkoutListMonthOnItemClickListener
        = new MultiAdapter.ChildOnItemClickListener() {
        @Override
        public void onChildItemClick(AdapterView<?> parent, View v, int gpos, int pos, long id,
                ChildAdapter<?> adapter) {
            LLog.d(TAG, "mWorkoutListMonthOnItemClickListener... " + pos);
            // Position 0 is the month's title row, so data rows are shifted by one; for example,
            // pos 3 reads element 2.
            if(pos == 0) {
                //daily title
                return;
            }
            ArrayList<?> array = adapter.getDataArray();
            if (array != null) {
                @SuppressWarnings("unchecked")
                WorkoutData data = ((ArrayList<WorkoutData>) array).get(pos-1);
                LLog.d(TAG, "id: " + data.getId());

                // Uses the same type split at 100 and the same single-detail guard as the day list
                // listener.
                if (data.getType() < 100) {
                    DialogInputWorkout dialog = new DialogInputWorkout(getActivity(),data);
                    dialog.setOkButtonTag(adapter);
                    dialog.setDialogBaseOnDismissListener(mManualWorkoutOnDismiss);
                    dialog.show();
                } else {
                    if (!mIsDetailShowing) {
                        mIsDetailShowing = true;
                        UserSharedPref.setStringValue(getActivity(),
                                35,
                                data.getWorkoutId());
                        WorkoutDetailDialogFragment newFragment = new WorkoutDetailDialogFragment();
                        newFragment.setOnDismissListener(mWorkoutDetailDismissListener);
                        newFragment.show(getFragmentManager(), "Share Dialog");
                    }
                }
            }
        }
    };

    private DialogInterface.OnDismissListener mWorkoutDetailDismissListener
        = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clearing the flag first allows the next detail click, then every section reloads.
            mIsDetailShowing = false;
            onRefreshAll();
        }
    };

    private DialogBase.OnDialogBaseDismissListener mManualWorkoutOnDismiss
        = new DialogBase.OnDialogBaseDismissListener() {
            @Override
            public void onDismissOk(Dialog dialog, Object in) {
                // Only an OK dismissal reloads all sections. Cancel and plain dismiss leave the
                // data as it is.
                onRefreshAll();
            }
            @Override
            public void onDismissCancel(Dialog dialog) {
            }
            @Override
            public void onDismiss(Dialog dialog) {
            }
    };

}
