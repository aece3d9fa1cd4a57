/*
 * Feeds a ListView one platform two-line row per BluetoothDevice. It reads the list passed in at
 * every call and never copies it, so getCount and getView follow whatever the list holds at that
 * moment.
 */
package com.lge.fitness.login;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the device search lists: one per found device, with its name and address. The list is
 * the activity's own; it calls notifyDataSetChanged() after adding to it.
 */
public class DeviceListAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * Held by reference: the adapter sees every device the owner adds, but the ListView redraws
	 * only when told.
	 */
	private final List<BluetoothDevice> mDevices;

	public DeviceListAdapter(Context context, List<BluetoothDevice> devices) {
		mInflater = LayoutInflater.from(context);
		mDevices = devices;
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes whenever a device ahead of it is
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the row the ListView recycles and inflates only when none is offered; false
		// leaves attaching the row to the ListView.
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// A device with no known name gives null, which the TextView shows as empty text.
		BluetoothDevice device = mDevices.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getAddress());
		return convertView;
	}
}
