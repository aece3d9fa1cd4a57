/*
 * Supplies the list for PullToRefreshBase: an inner ListView built from the wrapper's attributes,
 * with the base's header added as a header row once the base constructor has built both. It allows
 * a pull only while the first row is fully in view. The adapter, item click listener and selection
 * pass straight to the inner list.
 */
package com.lge.fitness.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down. The pull header is the list's one header row, in
 * every mode, so adapter position p is list position p + 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after the base constructor, which has already hidden the header. Passing false
        // keeps the header row from being selected or clicked.
        getRefreshableView().addHeaderView(getHeaderLayout(), null, false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new InternalListView(context, attrs);
        // The XML id stays with this wrapper only.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        // The header row has no height when hidden, so a list scrolled back to its top may start
        // laying out at position 1.
        if (listView.getFirstVisiblePosition() > 1) {
            return false;
        }
        View first = listView.getChildAt(0);
        // With no rows laid out, the list counts as ready. Otherwise the first child must sit at
        // or below the list's top padding, not scrolled up by even a pixel.
        return first == null || first.getTop() >= listView.getListPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * A list position, counting the header row.
     */
    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    private static class InternalListView extends ListView implements EmptyViewMethodAccessor {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
