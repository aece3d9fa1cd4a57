package com.lge.fitness.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lge.fitness.R;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.pulltorefresh.PullToRefreshBase;
import com.lge.fitness.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pull-to-refresh list (one header row ahead of the adapter's rows, refresh on a pull down),
 * the number picker, the tab strip's edge callbacks and the unit conversions.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsWidgetTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private PullToRefreshListView laidOutList() {
        PullToRefreshListView list = new PullToRefreshListView(ctx, null);
        list.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1,
                new String[] { "a", "b", "c", "d" }));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private void touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private void pull(PullToRefreshListView list) {
        int slop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 10 + slop + 5);
        touch(list, MotionEvent.ACTION_MOVE, 700);
        touch(list, MotionEvent.ACTION_UP, 700);
    }

    @Test
    public void listHasOneHeaderRowAheadOfTheAdapterRowsInEveryMode() {
        PullToRefreshListView list = laidOutList();
        final List<Integer> clicked = new ArrayList<Integer>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        ListView lv = list.getRefreshableView();

        assertEquals(1, lv.getHeaderViewsCount());
        assertEquals("a", lv.getItemAtPosition(1));
        lv.performItemClick(null, 3, 0);
        assertEquals(Integer.valueOf(3), clicked.get(0));

        list.setMode(PullToRefreshBase.Mode.DISABLED);
        assertEquals(1, lv.getHeaderViewsCount());
        assertEquals("c", lv.getItemAtPosition(3));
    }

    @Test
    public void pullDownRefreshesUntilCompleteAndDisabledListIgnoresPulls() {
        PullToRefreshListView list = laidOutList();
        final int[] refreshes = new int[1];
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes[0]++;
            }
        });

        pull(list);
        assertEquals(1, refreshes[0]);
        assertTrue(list.isRefreshing());
        list.onRefreshComplete();
        assertEquals(PullToRefreshBase.State.RESET, list.getState());

        list.setMode(PullToRefreshBase.Mode.DISABLED);
        pull(list);
        assertEquals(1, refreshes[0]);
        assertFalse(list.isRefreshing());
    }

    @Test
    public void numberPickerWrapsAtItsEndsAndReportsUserChangesOnly() {
        NumberPicker picker = new NumberPicker(ctx, null);
        final List<int[]> changes = new ArrayList<int[]>();
        picker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker p, int oldVal, int newVal) {
                changes.add(new int[] { oldVal, newVal });
            }
        });
        picker.setRange(0, 59);

        picker.findViewById(R.id.decrement).performClick();
        assertEquals(59, picker.getCurrent());
        picker.findViewById(R.id.increment).performClick();
        assertEquals(0, picker.getCurrent());
        assertEquals(2, changes.size());
        assertEquals(59, changes.get(0)[1]);

        picker.setCurrent(30);
        assertEquals(2, changes.size());

        EditText input = (EditText) picker.findViewById(R.id.number_input);
        input.setText("75");
        assertEquals(30, picker.getCurrent());
        input.setText("45");
        assertEquals(45, picker.getCurrent());
        assertEquals(30, changes.get(2)[0]);
        assertEquals(45, changes.get(2)[1]);

        picker.setRange(1, 192, 170);
        assertEquals(170, picker.getCurrent());
    }

    @Test
    public void edgeScrollViewTellsWhenEitherEndIsReachedOrLeft() {
        EdgeHorizontalScrollView scroll = new EdgeHorizontalScrollView(ctx, null);
        View child = new View(ctx);
        child.setMinimumWidth(1000);
        scroll.addView(child, new android.widget.FrameLayout.LayoutParams(1000, 50));
        scroll.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 400, 50);
        final List<String> events = new ArrayList<String>();
        scroll.setScrollStateListener(new EdgeHorizontalScrollView.ScrollStateListener() {
            public void onScrollMostRight() { events.add("mostRight"); }
            public void onScrollMostLeft() { events.add("mostLeft"); }
            public void onScrollFromMostLeft() { events.add("fromLeft"); }
            public void onScrollFromMostRight() { events.add("fromRight"); }
        });

        scroll.scrollTo(300, 0);
        scroll.scrollTo(600, 0);
        scroll.scrollTo(0, 0);

        assertEquals("[fromLeft, mostRight, mostLeft, fromRight]", events.toString());
    }

    @Test
    public void unitsConvertBetweenKilometresAndMiles() {
        assertEquals(6.21, Util.convertMeterWithPound(Util.WMType.LENGTH_KM, Util.WMType.LENGTH_MILE, 10, 2), 1e-9);
        assertEquals(16.093440, Util.convertMeterWithPound(Util.WMType.LENGTH_MILE, Util.WMType.LENGTH_KM, 10, 6), 1e-9);
        assertEquals(7.5, Util.convertMeterWithPound(Util.WMType.SPEED_KM_PER_H, Util.WMType.SPEED_MILE_PER_H, 12, 1), 1e-9);
        // a pace of 6 min/km is 9.7 min/mile
        assertEquals(9.7, Util.convertMeterWithPound(Util.WMType.TIME_MIN_PER_KM, Util.WMType.TIME_MIN_PER_MILE, 6, 1), 1e-9);
        assertEquals("6.20", Util.convertDoubleTwoPoint(6.2));
        assertEquals("0.0", Util.convertDoubleOnePoint(0));
        assertEquals("210", Util.convertDoubleString(210.0));
        assertEquals("1234.6", Util.convertDoubleString(1234.56));
        assertEquals("01:02:05", Util.getTimeforSec(3725));
    }
}
