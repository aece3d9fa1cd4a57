/*
 * Binds notice rows from a database cursor to the same item layout used by the list-based notice
 * adapter. newView inflates a row and stores its widgets in a tag cache. bindView then reads the
 * current cursor row's title, start date and read flag into that cache.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;

public class NotisCursorAdapter extends CursorAdapter {

	public NotisCursorAdapter(Context context, Cursor c) {
		// Passing true makes CursorAdapter requery automatically when the cursor's content
		// changes.
		super(context, c, true);
	}

	static final class ContactListItemCache {
		TextView tilte;
		TextView subtitle;
		ImageView newIcon;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Relies on newView having attached the cache as the tag; columns are looked up by name on
		// every bind.
		ContactListItemCache cache = (ContactListItemCache)view.getTag();
		int index = cursor.getPosition();
		String seq = cursor.getString(cursor.getColumnIndex("notisseq"));
		String type = cursor.getString(cursor.getColumnIndex("notistype"));
		String title = cursor.getString(cursor.getColumnIndex("notistitle"));
		String startdate = cursor.getString(cursor.getColumnIndex("notisstartdate"));
		String enddate = cursor.getString(cursor.getColumnIndex("notisenddate"));
		String message = cursor.getString(cursor.getColumnIndex("notismessage"));
		String isread = cursor.getString(cursor.getColumnIndex("notisread"));
		
		cache.tilte.setText(title);
		cache.subtitle.setText(startdate);
		// Both branches set visibility because recycled rows carry the previous row's state.
		if(isread.equals("0")) {
			cache.newIcon.setVisibility(View.VISIBLE);
		} else {
			cache.newIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ContactListItemCache cache = new ContactListItemCache();
		
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.more_notis_item, parent, false);
        
        cache.tilte = (TextView)v.findViewById(R.id.more_notis_title);
        cache.subtitle = (TextView)v.findViewById(R.id.more_notis_sub_title);
        cache.newIcon = (ImageView)v.findViewById(R.id.more_notis_new_icon);
        
		v.setTag(cache);
        
		return v;
	}

}
