/*
 * Supplies rows for the email request-type list, showing each string of the given array in the
 * email_spinner_dropdown_item layout.
 */
package com.lge.fitness.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lge.fitness.R;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private Context mContext;

    private String[] mArray;

    /**
     * The same array goes to the parent, which uses it for the item count, and into mArray for the
     * row text.
     */
    public SpinnerAdapter(Context context, int resource, String[] array) {
        super(context, resource, array);
        mContext = context;
        this.mArray = array;
    }

    /**
     * Inflates a new row on every call without reusing convertView, and sets its text to
     * mArray[position].
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View spinner = inflater.inflate(R.layout.email_spinner_dropdown_item, null);
        TextView txtView = (TextView) spinner.findViewById(R.id.email_spinner_text);
        txtView.setText(mArray[position]);
        return spinner;
    }

}
