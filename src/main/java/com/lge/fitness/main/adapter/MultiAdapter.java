/*
 * Lays the items of several ChildAdapter sections end to end in one list. Each flat position is
 * mapped to a child and a child-local index by walking the children in insertion order and summing
 * their counts. View creation, binding, view types, ids and clicks are all forwarded through that
 * mapping. Children report data changes through a shared listener that refreshes the whole list.
 * Child click listeners fire only once the listener from getOnItemClickListener is installed on
 * the AdapterView.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lge.fitness.util.LLog;

import java.util.ArrayList;

/**
 * 여러개의 ChildAdapter를 갖는 Adapter class
 */
public class MultiAdapter extends BaseAdapter {
    private static final String TAG = "MultiAdapter";
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Children in display order; earlier entries occupy the lower flat positions.
     */
    private ArrayList<ChildAdapter<?>> mAdapterArray = new ArrayList<ChildAdapter<?>>();

    public interface DataChangeListener {
        void onDataSetChanged();
    }

    /**
     * Handed to every child on add, so a data change in any section refreshes the combined list.
     */
    private DataChangeListener mDataChangeListener = new DataChangeListener() {
        @Override
        public void onDataSetChanged() {
            LLog.d(TAG, "onDataSetChanged count: " + getCount());
            notifyDataSetChanged();
        }
    };

    public MultiAdapter(Context context) {
        super();

        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Recomputed on each call, so children that grow or shrink are reflected without being
        // re-added.
        int count = 0;
        for (ChildAdapter<?> adapter : mAdapterArray) {
            count += adapter.getCount();
        }

        return count;
    }

    private class ChildInfo {
        public ChildAdapter<?> adapter;
        public int newPosition;
    }

    /**
     * position에 해당하는 child adapter 찾기
     */
    public ChildInfo getChildAdapterInfo(int position) {
        ChildInfo info = null;

        int count = 0;
        for (ChildAdapter<?> adapter : mAdapterArray) {
            count += adapter.getCount();
            if (position < count) {
                info = new ChildInfo();
                info.adapter = adapter;
                info.newPosition = position - count + adapter.getCount();

                break;
            }
        }

        return info;
    }

    @Override
    public int getViewTypeCount() {
        if (mAdapterArray.size() != 0) {
            // Counts distinct type codes across all children, because a code shared by two
            // children lands under the same key. Children with types {0, 1} and {1, 2} yield 3.
            SparseIntArray codeArray = new SparseIntArray();

            for (ChildAdapter<?> adapter : mAdapterArray) {
                Integer[] types = adapter.getViewTypes();
                for (int type : types) {
                    codeArray.append(type, type);
                }
            }
            LLog.d(TAG, "getViewTypeCount " + codeArray.size());

            return codeArray.size();
        }

        // With no children the BaseAdapter default is used.
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        int count = 0;
        for (ChildAdapter<?> adapter : mAdapterArray) {
            count += adapter.getCount();
            if (position < count) {
                return adapter.getItemViewType(position - count + adapter.getCount());
            }
        }

        return super.getItemViewType(position);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Stays 0 when no child covers the position.
        long id = 0;

        ChildInfo info = getChildAdapterInfo(position);
        if (info != null) {
            id = info.adapter.getItemId(info.newPosition);
        }

        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildInfo info = getChildAdapterInfo(position);
        ChildAdapter<?> adapter = info.adapter;
        int pos = info.newPosition;

        // A child builds a view only when none is recycled, and the new view's id is set to its
        // type code. Binding then runs for both new and recycled views.
        if (convertView == null) {
            convertView = adapter.newView(mContext, mInflater, pos, parent);
            int typeId = adapter.getItemViewType(pos);
            convertView.setId(typeId);    // View의 ID를 item type으로 설정
        }
        adapter.bindView(mContext, pos, convertView);

        return convertView;
    }

    /**
     * ChildAdapter 추가하기
     */
    public void addChildAdapter(ChildAdapter<?> adapter) {
        mAdapterArray.add(adapter);
        // Registering the shared listener lets this child trigger notifyDataSetChanged on the
        // combined adapter.
        adapter.setDataChangeListener(mDataChangeListener);

        LLog.d(TAG, "addChildAdapter count: " + adapter.getCount() + " total: " + getCount());
    }

    /*
     * Child Item의 click listener
     */
    public interface ChildOnItemClickListener {
        public void onChildItemClick(AdapterView<?> arg0, View arg1, int position, int newPosition, long id, ChildAdapter<?> adapter);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            // The AdapterView position is reduced by one before the offset walk, so clicking
            // position 1 reaches index 0 of the first child.
            int pos = position - 1; // 클릭 위치를 1 줄여서 사용

            LLog.d(TAG, "onItemClick pos: " + pos + " id: " + id);

            int count = 0;
            for (ChildAdapter<?> adapter : mAdapterArray) {
                count += adapter.getCount();
                LLog.d(TAG, "count " + count + " adapter.getCount() " + adapter.getCount() + " " + adapter.getClass().getSimpleName());

                if (pos < count) {
                    ChildOnItemClickListener listener = adapter.getChildOnItemClickListener();
                    if (listener != null) {
                        int newPos = (pos - count) + adapter.getCount();
                        LLog.d(TAG, "onItemClick listener newPos: " + newPos + " id: " + id + " " + adapter.getClass().getSimpleName());
                        // The listener receives both the shifted flat position and the child-local
                        // index. A child without a listener only logs the click.
                        listener.onChildItemClick(arg0, arg1, pos, newPos, id, adapter);
                    } else {
                        LLog.d(TAG, "onItemClick no listener " + adapter.getClass().getSimpleName());
                    }
                    break;
                }
            }
        }
    };

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }
}
