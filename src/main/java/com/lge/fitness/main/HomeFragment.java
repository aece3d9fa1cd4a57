/*
 * Builds the home screen as one pull-to-refresh list made of child adapters inside a MultiAdapter,
 * and fills each graph section through the LoaderManager. The sections added depend on whether a
 * band or an HRM device is registered, or on the matching debug flags. onCreateView must run
 * initList before the first onRefreshAll, because loader results are written straight into the
 * adapters that initList creates. Each refresh restarts loaders by id. onCreateLoader turns an id
 * into a loader, and onLoadFinished sends each result to its adapter by the result's type.
 * Week-based graphs receive a day offset, which getMove works out from the selected tab date.
 */
package com.lge.fitness.main;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.main.adapter.ChildAdapter;
import com.lge.fitness.main.adapter.DeviceAdapter;
import com.lge.fitness.main.adapter.HRMGraphDayAdapter;
import com.lge.fitness.main.adapter.HomeCaloriesBurnedGraphAdapter;
import com.lge.fitness.main.adapter.HomeDayGoalGraphAdapter;
import com.lge.fitness.main.adapter.HomeThisWeekGraphAdapter;
import com.lge.fitness.main.adapter.HomeTimeGraphAdapter;
import com.lge.fitness.main.adapter.MultiAdapter;
import com.lge.fitness.main.adapter.WeeklyWorkoutStyleGraphAdapter;
import com.lge.fitness.main.data.DailyGoalGraphData;
import com.lge.fitness.main.data.DailyGoalGraphLoaderResult;
import com.lge.fitness.main.data.HRMGraphData;
import com.lge.fitness.main.data.HRMGraphLoaderResult;
import com.lge.fitness.main.data.HomeThisWeekGraphLoaderResult;
import com.lge.fitness.main.data.HomeTimeGraphLoaderResult;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.main.data.MyWorkoutStyleData;
import com.lge.fitness.main.data.WeeklyWorkoutStyleGraphLoaderResult;
import com.lge.fitness.main.home.DailyGoalData;
import com.lge.fitness.main.home.HourlyWorkoutData;
import com.lge.fitness.main.loader.LocalDailyGoalGraphLoader;
import com.lge.fitness.main.loader.LocalHRMTodayGraphLoader;
import com.lge.fitness.main.loader.LocalHomeThisWeekGraphLoader;
import com.lge.fitness.main.loader.LocalHomeTimeGraphLoader;
import com.lge.fitness.main.loader.LocalWeeklyMyWorkoutStyleGraphLoader;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.pulltorefresh.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class HomeFragment extends CommonFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Loader ids. Each id names one loader in the LoaderManager, so restarting an id replaces the
     * earlier load for that graph rather than adding a second one.
     */
    private static final int LOCAL_GOAL_GRAPH = 100;
    private static final int LOCAL_TIME_GRAPH = 200;
    private static final int LOCAL_THIS_WEEK_GRAPH = 300;

    private static final int LOCAL_HRM_TODAY_GRAPH = 400;
    private static final int LOCAL_CALORIES_BURNED_GRAPH = 500;
    private static final int LOCAL_WEEKLY_WORKOUT_STYLE_GRAPH = 600;

    private PullToRefreshListView mListView;
    private MultiAdapter mAdapter;

    private DeviceAdapter mDeviceAdapter;
    private HomeDayGoalGraphAdapter mDailyGoalGraphAdapter;
    private HomeTimeGraphAdapter mTimeGraphAdapter;
    private HomeThisWeekGraphAdapter mThisWeekGraphAdapter;

    private HRMGraphDayAdapter mTodayGraphAdapter;
    private HomeCaloriesBurnedGraphAdapter mCaloriesBurnedGraphAdapter;
    private WeeklyWorkoutStyleGraphAdapter mWeeklyWorkoutStyleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.d(TAG, "onCreateView !!!");
        // The view is inflated with no parent, so layout params from the root of
        // main_home_fragment are not resolved against the container.
        View fl = inflater.inflate(R.layout.main_home_fragment, null);
        mListView = (PullToRefreshListView) fl.findViewById(R.id.home_listview);
        initListView(mListView);
        initList();
        // This must follow initList: the load callbacks write into the adapter fields, which are
        // only set once initList has run.
        onRefreshAll();
        return fl;
    }


    @Override
    public void onRefreshAll() {
        // The device section is always refreshed. Graph loads run only for the device kinds that
        // are registered.
        startLoadDevice();
        // 65536: band registered, 131072: HRM registered
        if (MinervaUtils.haveRegisterDev(getActivity(), BleSdkUtils.DEV_DEVICE_BAND) || FsDebug.DEV_REGISTERED_DEVICE_BAND.isEnabled()) {
            startLoadDailyGoalGraph();
            startLoadTimeGraph();
            startLoadThisWeekGraph();
        }

        if (MinervaUtils.haveRegisterDev(getActivity(), BleSdkUtils.DEV_DEVICE_MERCURY) || FsDebug.DEV_REGISTERED_DEVICE_HRM.isEnabled()) {
            startLoadWorkoutList();
            // If a band is registered, the this-week loader was already started above. Starting it
            // only in the HRM-only case avoids restarting the same loader id twice, and its result
            // still reaches the calories adapter.
            if (!MinervaUtils.haveRegisterDev(getActivity(), BleSdkUtils.DEV_DEVICE_BAND) && !FsDebug.DEV_REGISTERED_DEVICE_BAND.isEnabled()) {
                startLoadThisWeekGraph();
            }
            startLoadWeeklyMyWorkoutStyleGraph();
        }
    }

    @Override
    public void onDateChanged() {
        onRefreshAll();
    }

    private void initList() {
        // The view types come from post-increment, so the first child gets -1 and each later child
        // gets the next integer. The numbers follow the order in which children are added to
        // mAdapter.
        int type = -1;

        mAdapter = new MultiAdapter(getActivity());

        // The device adapter is added for every device setup. Each graph adapter below is added
        // only under the same device check that onRefreshAll uses to start its loader.
        mDeviceAdapter = new DeviceAdapter(getActivity(), new Integer[] { type++ });
        mDeviceAdapter.setRefreshListener(new ChildAdapter.RefreshListener() {

            @Override
            public void onRefresh() {
                startLoadDevice();
            }
        });
        mAdapter.addChildAdapter(mDeviceAdapter);

        if (MinervaUtils.haveRegisterDev(getActivity(), BleSdkUtils.DEV_DEVICE_BAND) || FsDebug.DEV_REGISTERED_DEVICE_BAND.isEnabled()) {
            mDailyGoalGraphAdapter = new HomeDayGoalGraphAdapter(getActivity(), new Integer[] { type++ });
            ArrayList<DailyGoalGraphData> dailyGoalArrayList = new ArrayList<>();
            // A single empty placeholder entry lets the section draw before the first goal result
            // replaces it.
            DailyGoalGraphData dayGraphData = new DailyGoalGraphData();
            dailyGoalArrayList.add(dayGraphData);
            mDailyGoalGraphAdapter.setDataArray(dailyGoalArrayList);
            // A refresh from the goal card reloads both the goal graph and the this-week graph.
            mDailyGoalGraphAdapter.setRefreshListener(new ChildAdapter.RefreshListener() {

                @Override
                public void onRefresh() {
                    startLoadDailyGoalGraph();
                    startLoadThisWeekGraph();
                }
            });
            mAdapter.addChildAdapter(mDailyGoalGraphAdapter);
            mTimeGraphAdapter = new HomeTimeGraphAdapter(getActivity(), new Integer[] { type++ });
            mAdapter.addChildAdapter(mTimeGraphAdapter);
            mThisWeekGraphAdapter = new HomeThisWeekGraphAdapter(getActivity(), new Integer[] { type++ });
            // The adapter passes a day offset when the user moves between weeks, and this reloads
            // the this-week loader for that offset.
            mThisWeekGraphAdapter.setReloadListener(new HomeThisWeekGraphAdapter.ReloadThisWeekDataListener() {
                @Override
                public void reload(final int move) {
                    reloadThisWeekGraph(move);
                }
            });
            mThisWeekGraphAdapter.setRefreshListener(new ChildAdapter.RefreshListener() {

                @Override
                public void onRefresh() {
                    startLoadDailyGoalGraph();
                    startLoadThisWeekGraph();
                }
            });
            mAdapter.addChildAdapter(mThisWeekGraphAdapter);
        }

        if (MinervaUtils.haveRegisterDev(getActivity(), BleSdkUtils.DEV_DEVICE_MERCURY) || FsDebug.DEV_REGISTERED_DEVICE_HRM.isEnabled()) {
            mTodayGraphAdapter = new HRMGraphDayAdapter(getActivity(), new Integer[] { type++ });
            ArrayList<HRMGraphData> hrmDayArrayList = new ArrayList<>();
            // A placeholder entry, replaced once the today-HRM loader delivers its result.
            HRMGraphData dayGraphData = new HRMGraphData();
            hrmDayArrayList.add(dayGraphData);
            mTodayGraphAdapter.setDataArray(hrmDayArrayList);
            mAdapter.addChildAdapter(mTodayGraphAdapter);

            mCaloriesBurnedGraphAdapter = new HomeCaloriesBurnedGraphAdapter(getActivity(), new Integer[] { type++ });
            // This uses the same loader id as the this-week graph. One restart therefore updates
            // both this adapter and mThisWeekGraphAdapter when both exist.
            mCaloriesBurnedGraphAdapter.setReloadListener(new HomeCaloriesBurnedGraphAdapter.ReloadCaloriesBurnedDataListener() {
                @Override
                public void reload(final int move) {
                    reloadThisWeekGraph(move);
                }
            });
            mAdapter.addChildAdapter(mCaloriesBurnedGraphAdapter);

            mWeeklyWorkoutStyleAdapter = new WeeklyWorkoutStyleGraphAdapter(getActivity(), new Integer[] { type++ });
            mWeeklyWorkoutStyleAdapter.setWeeklyWorkoutStyleReloadListener(new WeeklyWorkoutStyleGraphAdapter.ReloadWeeklyWorkoutStyleDataListener() {
                @Override
                public void reload(final int move) {
                    reloadWeeklyMyWorkoutStyleGraph(move);
                }
            });
            mAdapter.addChildAdapter(mWeeklyWorkoutStyleAdapter);
        }

        // The row click listener comes from the MultiAdapter, so it can route each click to the
        // child that owns the row.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter.getOnItemClickListener());
    }


    // Day offset between the current week and the week of the selected tab date.
    private int getMove() {
        int move = 0;
        String changeDate = Util.getTabDateString(getActivity());
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar cal1;

        Calendar today = new GregorianCalendar();
        try {

            // The tab date must be in yyyyMMdd form. If it can't be parsed, the catch leaves move
            // at 0, which means the current week.
            Date date = sdfDate.parse(changeDate);
            cal1 = Calendar.getInstance();
            // Round is used because two week starts can be a fraction of a week apart when a
            // daylight-saving change lies between them. Rounding snaps the difference to whole
            // weeks before it is multiplied by 7.
            cal1.setTime(date);
            // Example: today in week 10 and the selected date in week 8 gives -14, which is two
            // weeks back. Week starts are compared as dates, so a change of year is counted too.
            move = (int) Math.round((weekStartMillis(cal1) - weekStartMillis(today)) / (7 * 86400000.0)) * 7;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return move;
    }

    /**
     * Returns midnight on the first day of the week that holds cal, using the calendar's own
     * first-day-of-week. It works on a clone, so the caller's calendar is left unchanged.
     */
    private static long weekStartMillis(Calendar cal) {
        Calendar c = (Calendar) cal.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Steps back to the first day of the week. If Sunday is first (1) and the date is a
        // Wednesday (4), (4-1+7)%7 = 3 days back. If Monday is first (2) and the date is a Sunday
        // (1), (1-2+7)%7 = 6 days back.
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
        return c.getTimeInMillis();
    }

    public void startLoadDevice() {
        // Nothing is loaded here. The device adapter only redraws from the data it reads.
        mDeviceAdapter.notifyDataSetChanged();
    }

    private void startLoadDailyGoalGraph() {
        LLog.d(TAG, "startLoadDailyGoalGraph");
        // restartLoader drops any running or finished load for this id and creates a new one
        // through onCreateLoader.
        getLoaderManager().restartLoader(LOCAL_GOAL_GRAPH, null, this);
    }

    private void startLoadTimeGraph() {
        LLog.d(TAG, "startLoadTimeGraph");
        getLoaderManager().restartLoader(LOCAL_TIME_GRAPH, null, this);
    }

    private void startLoadThisWeekGraph() {
        LLog.d(TAG, "startLoadThisWeekGraph");
        // The offset comes from the currently selected tab date, so a refresh keeps showing the
        // week the user is viewing.
        reloadThisWeekGraph(getMove());
    }

    private void startLoadWorkoutList() {
        LLog.d(TAG, "startLoadWorkoutList");
        reloadTodayGraph();
    }

    private void startLoadWeeklyMyWorkoutStyleGraph() {
        LLog.d(TAG, "startLoadWeeklyMyWorkoutStyleGraph");
        reloadWeeklyMyWorkoutStyleGraph(getMove());
    }

    private void reloadThisWeekGraph(final int move) {
        Bundle b = new Bundle();
        // The offset travels in the args bundle, which onCreateLoader passes to the this-week
        // loader.
        b.putInt("key", move);

        getLoaderManager().restartLoader(LOCAL_THIS_WEEK_GRAPH, b, this);
    }

    private void reloadTodayGraph() {

        getLoaderManager().restartLoader(LOCAL_HRM_TODAY_GRAPH, null, this);
    }

    private void reloadWeeklyMyWorkoutStyleGraph(int move) {
        Bundle b = new Bundle();
        // This graph uses a different bundle key for its offset than the this-week graph.
        b.putInt("intent.key.offset", move);

        getLoaderManager().restartLoader(LOCAL_WEEKLY_WORKOUT_STYLE_GRAPH, b, this);
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(final int id, Bundle args) {
        AsyncTaskLoader<LoaderResult> LLoaderTask = null;
        // An id not matched below leaves the task null, and null is returned.
        switch (id) {
            case LOCAL_GOAL_GRAPH:
                LLoaderTask = new LocalDailyGoalGraphLoader(getActivity(), args);
                break;

            case LOCAL_TIME_GRAPH:
                // The time graph loader always receives null in place of the bundle.
                LLoaderTask = new LocalHomeTimeGraphLoader(getActivity(), null);
                break;

            case LOCAL_THIS_WEEK_GRAPH:
                LLoaderTask = new LocalHomeThisWeekGraphLoader(getActivity(), args);
                break;

            case LOCAL_CALORIES_BURNED_GRAPH:
                LLoaderTask = new LocalHomeThisWeekGraphLoader(getActivity(), args);
                break;

            case LOCAL_HRM_TODAY_GRAPH:

                LLoaderTask = new LocalHRMTodayGraphLoader(getActivity(), args);
                break;

            case LOCAL_WEEKLY_WORKOUT_STYLE_GRAPH:
                LLoaderTask = new LocalWeeklyMyWorkoutStyleGraphLoader(getActivity(), args);
                break;
        }

        return LLoaderTask;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        // Results are sent by their runtime type, not by loader id. A null result matches no
        // instanceof test and is ignored.
        if (data instanceof DailyGoalGraphLoaderResult) {
            onLoadLocalHomeDailyGoalGraph((DailyGoalGraphLoaderResult) data);
        } else if (data instanceof HomeTimeGraphLoaderResult) {
            onLoadLocalHomeTimeGraph((HomeTimeGraphLoaderResult) data);
        } else if (data instanceof HomeThisWeekGraphLoaderResult) {
            onLoadLocalHomeThisWeekGraph((HomeThisWeekGraphLoaderResult) data);
        } else if (data instanceof WeeklyWorkoutStyleGraphLoaderResult) {
            onLoadLocalWeeklyWorkoutStyleGraph((WeeklyWorkoutStyleGraphLoaderResult) data);
        } else if (data instanceof HRMGraphLoaderResult) {
            // The single HRM result is wrapped in a one-item list, the same form as the
            // placeholder set in initList.
            ArrayList<HRMGraphData> hrmDayArrayList = new ArrayList<>();
            hrmDayArrayList.add(((HRMGraphLoaderResult) data).getData());
            mTodayGraphAdapter.setDataArray(hrmDayArrayList);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {


    }

    /**
     * This relies on mDailyGoalGraphAdapter having been created. initList creates it only under
     * the band check that also gates starting this loader.
     */
    private void onLoadLocalHomeDailyGoalGraph(final DailyGoalGraphLoaderResult data) {
        ArrayList<DailyGoalGraphData> dailyGoalArrayList = new ArrayList<>();
        dailyGoalArrayList.add(data.getGoalData());
        mDailyGoalGraphAdapter.setDataArray(dailyGoalArrayList);
    }

    private void onLoadLocalHomeTimeGraph(final HomeTimeGraphLoaderResult data) {
        ArrayList<ArrayList<HourlyWorkoutData>> dataArray = new ArrayList<ArrayList<HourlyWorkoutData>>();
        ArrayList<HourlyWorkoutData> list = data.getList();
        dataArray.add(list);
        mTimeGraphAdapter.setDataArray(dataArray);
    }

    private void onLoadLocalHomeThisWeekGraph(final HomeThisWeekGraphLoaderResult data) {
        ArrayList<ArrayList<DailyGoalData>> dataArray = new ArrayList<ArrayList<DailyGoalData>>();
        ArrayList<DailyGoalData> list = data.getList();
        dataArray.add(list);
        // Both adapters are null-checked because the this-week result feeds whichever of them
        // exist: the this-week card needs a band, and the calories card needs an HRM.
        if (mThisWeekGraphAdapter != null) {
            mThisWeekGraphAdapter.setDataArray(dataArray);
            mThisWeekGraphAdapter.setMove(data.getMove());
        }
        if (mCaloriesBurnedGraphAdapter != null) {
            mCaloriesBurnedGraphAdapter.setDataArray(dataArray);
            mCaloriesBurnedGraphAdapter.setMove(data.getMove());
        }
    }

    private void onLoadLocalWeeklyWorkoutStyleGraph(final WeeklyWorkoutStyleGraphLoaderResult data) {
        ArrayList<ArrayList<MyWorkoutStyleData>> dataArray = new ArrayList<ArrayList<MyWorkoutStyleData>>();
        ArrayList<MyWorkoutStyleData> list = data.getList();
        dataArray.add(list);
        // The loaded list is wrapped as the single entry of the adapter's data array.
        mWeeklyWorkoutStyleAdapter.setDataArray(dataArray);
    }

}
