/*
 * Lists notice entries from a caller-supplied list of BandNotisData, one row per entry showing its
 * title and start date. A new-icon is shown while the entry's NotisRead value is "0". Rows reuse
 * recycled views through a holder stored as the view's tag.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.minerva.data.BandNotisData;

import java.util.ArrayList;

public class NotisAdapter extends BaseAdapter{

	class ViewHolder {	
		private TextView mNotisTitleTextView = null;
		private TextView mNotisSubTitleTextView = null;
		private ImageView mNewIcon = null;
	}
	/**
	 * Shared holder reference, overwritten on every getView call with the holder of the row being
	 * bound.
	 */
	private ViewHolder viewHolder = null;
	private LayoutInflater inflater = null;
	private ArrayList<BandNotisData> mNotisItems;
	
	public NotisAdapter(Context ctx, ArrayList<BandNotisData> notisItems) {
		inflater = LayoutInflater.from(ctx);
		// The list is kept by reference, so getCount follows later changes the caller makes to it.
		mNotisItems = notisItems;
	}

	@Override
	public int getCount() {
		return mNotisItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView = convertView;
		
		if(contentView == null) {
			viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.more_notis_item, null);
			viewHolder.mNotisTitleTextView = (TextView)contentView.findViewById(R.id.more_notis_title);
			viewHolder.mNotisSubTitleTextView = (TextView)contentView.findViewById(R.id.more_notis_sub_title);
			viewHolder.mNewIcon = (ImageView)contentView.findViewById(R.id.more_notis_new_icon);
			
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)contentView.getTag();
		}
		
		viewHolder.mNotisTitleTextView.setText(mNotisItems.get(position).NotisTitle);
		viewHolder.mNotisSubTitleTextView.setText(mNotisItems.get(position).NotisStartDate);
		// The icon is hidden first so that a recycled row which showed it for an unread entry does
		// not keep it.
		viewHolder.mNewIcon.setVisibility(View.GONE);
		
		if(mNotisItems.get(position).NotisRead.equals("0")) {
			viewHolder.mNewIcon.setVisibility(View.VISIBLE);
		}
		
		return contentView;
	}

}
