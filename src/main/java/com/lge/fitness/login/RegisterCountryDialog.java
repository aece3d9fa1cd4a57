/*
 * Hosts a selectable list of countries inside a LinearLayout and remembers the chosen country
 * code. The adapter requests the country list through a callback and refreshes when it arrives;
 * until then the list is empty. Tapping a row or calling setSelectedCountry stores a code and
 * redraws, so the row whose code matches shows the check mark and highlight colour.
 */
package com.lge.fitness.login;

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

import java.util.ArrayList;

public class RegisterCountryDialog extends LinearLayout implements AdapterView.OnItemClickListener {
    private Context context;
    private String countryCode;
    private ListView mCountryList;
    private CountryAdapter mCountryAdapter;

    public RegisterCountryDialog(Context context) {
        this(context, null);
    }

    public RegisterCountryDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // context must be stored before the adapter is built, because the adapter's inflater field
        // and constructor read it.
        this.context = context;
        LayoutInflater ll = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ll.inflate(R.layout.reg_country_dialog, this, true);
        mCountryList = (ListView) findViewById(R.id.country_list);
        mCountryList.setOnItemClickListener(this);
        mCountryAdapter = new CountryAdapter(context);
        mCountryList.setAdapter(mCountryAdapter);
    }

    /**
     * Returns null until a row is tapped or setSelectedCountry is called.
     */
    public String getSelectedCountry() {
        return countryCode;
    }

    /**
     * The code is stored as given without checking it against the list; an unknown code simply
     * leaves no row checked.
     */
    public void setSelectedCountry(String countryCode) {
        mCountryAdapter.setSelect(countryCode);
        mCountryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        mCountryAdapter.setSelect(arg2);
        mCountryAdapter.notifyDataSetChanged();
    }

    private class CountryAdapter extends BaseAdapter {
        ArrayList<RegisterCountryActivity.Country> countryList;
        /**
         * Initialised from the outer context field, which initView() assigns before creating this
         * adapter.
         */
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /**
         * The list arrives through the callback, possibly later; the adapter then notifies so the
         * ListView redraws with the countries.
         */
        CountryAdapter(Context mContext) {
            RegisterCountryActivity.Country.getDisplayCountries(context,
                    new RegisterCountryActivity.Country.CountryListListener() {

                @Override
                public void onCountryListReceived(ArrayList<RegisterCountryActivity.Country> countries) {
                    countryList = countries;
                    RegisterCountryDialog.CountryAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            // Reports zero rows until the country list has been received.
            return countryList == null ? 0 : countryList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Stores the code of the tapped country, or US when that list entry is null.
         */
        public void setSelect(int position) {
            RegisterCountryActivity.Country country = countryList.get(position);
            if (country != null) {
                RegisterCountryDialog.this.countryCode = country.getCountryCode();
            } else {
                RegisterCountryDialog.this.countryCode = "US";
            }
        }

        public void setSelect(String countryCode) {
            RegisterCountryDialog.this.countryCode = countryCode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Rows are inflated once and reused through the ViewHolder tag, avoiding repeated
            // findViewById calls.
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_country, null);
                holder = new ViewHolder();
                holder.check = view.findViewById(R.id.check);
                holder.text = ((TextView) view.findViewById(R.id.text));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // A row counts as selected when its code equals the stored code, which drives both the
            // check mark and the text colour.
            boolean checked = countryList.get(position).getCountryCode().equals(countryCode);
            holder.check.setVisibility(checked ? VISIBLE : INVISIBLE);
            holder.text.setTextColor(checked ? getResources().getColor(R.color.color_cf0052) : getResources().getColor(R.color.color_626262));
            // The display name is an integer passed to setText(int), so it is used as a string
            // resource id.
            holder.text.setText(countryList.get(position).getDisplayName().intValue());
            return view;
        }

        private class ViewHolder {
            View check;
            TextView text;
        }
    }
}
