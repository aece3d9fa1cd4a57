/*
 * Supplies rows for the workout type list: each position shows the name from the given string
 * array and an icon whose drawable name is built from an image key in the workout type table. The
 * keys are loaded once in the constructor into a map keyed by type number. getImageNumber serves
 * them to getView and to DialogInputWorkout, both of which treat the list position as the type
 * number.
 */
package com.lge.fitness.main.dialog;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;

public class WorkoutTypeAdapter extends ArrayAdapter<String> {
	private Context mContext;
	private String[] mArray;
	/**
	 * Maps a type number to its img column value; it stays null when the query returns no cursor.
	 */
	private SparseArray<String> mWorkoutTypeImageArray;

	public WorkoutTypeAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mArray = objects;
		loadWorkoutType(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.spinner_dropdown_item, null);
		
		ImageView icon = (ImageView)view.findViewById(R.id.workout_icon);
		TextView text = (TextView)view.findViewById(R.id.workout_text);
		
		String img = getImageNumber(position);
		
		int resid = mContext.getResources().getIdentifier("icon_activity_" + img, "drawable", mContext.getPackageName());
		icon.setBackgroundResource(resid);
		text.setText(mArray[position]);
		
		return view;
	}
	
	private void loadWorkoutType(Context context) {
		Cursor cursor = this.getContext().getContentResolver().query(FitnessDb.WorkoutType.CONTENT_URI, null, null, null, null);
		if (cursor != null) 
		{
			// append is cheapest when types arrive in ascending order; for an out-of-order or
			// repeated type it falls back to put, so a later row for the same type replaces the
			// earlier one.
			mWorkoutTypeImageArray = new SparseArray<String>(cursor.getCount()); 
			int idxType = cursor.getColumnIndex("type");
			int idxImage = cursor.getColumnIndex("img");
			while (cursor.moveToNext()) 
			{
				Integer type = cursor.getInt(idxType);
				String img = cursor.getString(idxImage);
				mWorkoutTypeImageArray.append(type, img);
			}
			cursor.close();
		}
	}
	
	/**
	 * Returns null for a type missing from the table, or for every type when nothing was loaded.
	 */
	public String getImageNumber(int type){
		if(mWorkoutTypeImageArray != null){
			return mWorkoutTypeImageArray.get(type);
		}else{
			return null;
		}
	}
}
