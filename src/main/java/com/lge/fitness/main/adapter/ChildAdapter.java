/*
 * Base for one section of a MultiAdapter list. A subclass supplies view types and
 * newView/bindView. This class holds the data list and the listeners. setDataArray stores a list
 * and calls notifyDataSetChanged, which forwards to the DataChangeListener the parent set.
 * Subclasses use mRefreshListener and mChildOnClickListener to report refresh requests and item
 * clicks to their owner.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class ChildAdapter<T> {
    private Context mContext;

    protected Integer[] mViewTypes = null;
    protected ArrayList<T> mArrayList = null;
    /**
     * Set by the owning MultiAdapter; while it is null, data changes notify nobody.
     */
    private MultiAdapter.DataChangeListener mDataChangeListener = null;

    protected MultiAdapter.ChildOnItemClickListener mChildOnClickListener = null;
    protected RefreshListener mRefreshListener = null;

    public abstract int getItemViewType(int position);

    public abstract View newView(Context context, LayoutInflater inflater, int position,
            ViewGroup parent);

    public abstract void bindView(Context context, int position, View convertView);

    public MultiAdapter.DataChangeListener getDataChangeListener() {
        return mDataChangeListener;
    }

    public void setDataChangeListener(MultiAdapter.DataChangeListener dataChangeListener) {
        mDataChangeListener = dataChangeListener;
    }
    
    public ChildAdapter(Context context) {
        mContext = context;
    }

    public ChildAdapter(Context context, Integer[] types) {
        this(context);
        setViewTypes(types);
    }

    protected Context getContext() {
        return mContext;
    }

    public Integer[] getViewTypes() {
        return mViewTypes;
    }

    public void setViewTypes(Integer[] types) {
        mViewTypes = types;
    }

    /**
     * With no list set, the count is 0, not an error.
     */
    public int getCount() {
        int count = 0;
        if (mArrayList != null) {
            count = mArrayList.size();
        }
        return count;
    }

    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    public ArrayList<T> getDataArray() {
        return mArrayList;
    }

    /**
     * The list reference is stored as given and can be null, which getCount treats as empty. The
     * notification is sent even when the same list is set again.
     */
    public void setDataArray(ArrayList<T> arrayList) {
        mArrayList = arrayList;
        notifyDataSetChanged();
    }

    public void setChildOnItemClickListener(MultiAdapter.ChildOnItemClickListener listener) {
        mChildOnClickListener = listener;
    }

    public MultiAdapter.ChildOnItemClickListener getChildOnItemClickListener() {
        return mChildOnClickListener;
    }

    public void notifyDataSetChanged() {
        // Notification is synchronous and only reaches a registered listener.
        if (mDataChangeListener != null) {
            mDataChangeListener.onDataSetChanged();
        }
    }

    public static interface RefreshListener {
        public void onRefresh();
    }

    public RefreshListener getRefreshListener() {
        return mRefreshListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

}
