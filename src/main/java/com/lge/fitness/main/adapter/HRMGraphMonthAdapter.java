/*
 * Month view of the workout list that puts a header row showing the month and year of the end date
 * before the rows of HRMGraphDayAdapter. No rows are reported until setEndDate supplies a
 * calendar. Row 0 uses the second view type and is inflated from the index layout. Every later row
 * goes to the parent's type lookup, view creation and workout binding, with its position shifted
 * down by one.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.fitness.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HRMGraphMonthAdapter extends HRMGraphDayAdapter {

    private Calendar mEndDateTime = null;

    public HRMGraphMonthAdapter(Context context, Integer[] viewTypes) {
        super(context, viewTypes);
    }

    @Override
    public int getCount() {
        // Adds one row for the header only when the parent has rows. For example, 3 parent rows
        // give 4 and 0 give 0, so a lone header is never shown.
        int count = super.getCount();
        if (mEndDateTime == null) {
            count = 0;
        } else if (count != 0) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return mViewTypes[1];
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Returns null when the position's type matches neither of the first two view types.
     */
    public View newView(Context context, LayoutInflater inflater, int position, ViewGroup parent) {
        View convertView = null;
        int viewType = getItemViewType(position);

        if (viewType == mViewTypes[0]) {
            convertView = super.newView(context, inflater, position, parent);
        } else if (viewType == mViewTypes[1]) {
            convertView = inflater.inflate(R.layout.heartrate_workout_index, null);
        }

        return convertView;
    }

    public void bindView(Context context, int position, View convertView) {
        int viewType = getItemViewType(position);

        if (viewType == mViewTypes[0]) {
            // Subtracts one because row 0 is the header, so list position 1 binds the parent's
            // item 0.
            super.bindWorkout(context, position-1, convertView);
        } else if (viewType == mViewTypes[1]) {
            TextView tv = (TextView) convertView.findViewById(R.id.index_message);

            Locale currentLocale = context.getResources().getConfiguration().locale;
            SimpleDateFormat sdf = null;

            // Korean puts the year first, followed by the localized year word from resources;
            // other locales use month then year.
            if (currentLocale.getLanguage().equals("ko")) {
                String str = context.getString(R.string.year);
                sdf = new SimpleDateFormat("yyyy"+str+" MMM", currentLocale);
            } else {
                sdf = new SimpleDateFormat("MMM, yyyy", currentLocale);
            }

            // Without an end date the header text is left as it was.
            if (mEndDateTime != null)
                tv.setText(sdf.format(mEndDateTime.getTime()));
        }
    }

    /**
     * Passing null makes getCount return zero.
     */
    public void setEndDate(Calendar c) {
        mEndDateTime = c;
    }
}
