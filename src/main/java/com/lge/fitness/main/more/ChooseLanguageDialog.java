/*
 * Builds a list of eleven language names and reports which row the user taps. The constructor
 * inflates the layout, stores the context, then creates the adapter. The adapter's inflater field
 * reads that stored context, so initView must assign it before the adapter exists. The adapter
 * fills its array from string resources in a fixed order. A tap goes through onItemClick to the
 * optional OnSelectListener as the bare row position, which the caller must map back to a language
 * using that same order.
 */
package com.lge.fitness.main.more;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.fitness.R;

public class ChooseLanguageDialog extends LinearLayout implements AdapterView.OnItemClickListener {

    private ListView mCountryList;
    private CountryAdapter mCountryAdapter;
    /**
     * Set in initView and read by CountryAdapter's inflater initializer; it is null until initView
     * runs.
     */
    private Context context;

    private OnSelectListener listener = null;

    public ChooseLanguageDialog(Context context) {
        this(context, null);
    }

    public ChooseLanguageDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.choose_language_dialog, this, true);

        mCountryList = (ListView) findViewById(R.id.country_list);
        mCountryList.setOnItemClickListener(this);
        mCountryAdapter = new CountryAdapter(context);
        mCountryList.setAdapter(mCountryAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until setOnSelectListener supplies a listener; position 0 is Korean and
        // 10 is Italian, matching the array order in CountryAdapter.
        if (listener != null) {
            listener.onSelected(position);
        }
    }

    public interface OnSelectListener {
        public void onSelected(int position);
    }

    private class CountryAdapter extends BaseAdapter {
        String[] countryList;

        CountryAdapter(Context mContext) {
            // The size of 11 and the index order are the contract with onSelected: reordering or
            // inserting an entry shifts every position a listener receives.
            countryList = new String[11];
            countryList[0] = (String) getResources().getText(R.string.more_language_korean);
            countryList[1] = (String) getResources().getText(R.string.more_language_english);
            countryList[2] = (String) getResources().getText(R.string.more_language_swedish);
            countryList[3] = (String) getResources().getText(R.string.more_language_finnish);
            countryList[4] = (String) getResources().getText(R.string.more_language_danish);
            countryList[5] = (String) getResources().getText(R.string.more_language_norwegian);
            countryList[6] = (String) getResources().getText(R.string.more_language_dutch);
            countryList[7] = (String) getResources().getText(R.string.more_language_french);
            countryList[8] = (String) getResources().getText(R.string.more_language_german);
            countryList[9] = (String) getResources().getText(R.string.more_language_spanish);
            countryList[10] = (String) getResources().getText(R.string.more_language_italian);
        }

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @Override
        public int getCount() {
            // The constructor always fills the array, so in practice this returns 11.
            return (countryList == null) ?  0 : countryList.length;
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is exposed, so the id reaching onItemClick is always 0
            // and only the position identifies a row.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;
            // Rows are recycled: the holder is built once per inflated view, and the check mark is
            // hidden then and never shown again, so reused rows only need their text replaced.
            if (convertView == null) {
                v = inflater.inflate(R.layout.list_country, null);
                holder = new ViewHolder();
                holder.check = v.findViewById(R.id.check);
                holder.check.setVisibility(GONE);
                holder.text = (TextView) v.findViewById(R.id.text);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            holder.text.setText(countryList[position]);
            return v;
        }

        private class ViewHolder {
            View check;
            TextView text;
        }
    }
}
