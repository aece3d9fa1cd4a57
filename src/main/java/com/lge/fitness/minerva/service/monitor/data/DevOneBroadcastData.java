/*
 * Parcelable holder for one heart-rate int, filled by initValues or from a Parcel and read through
 * getHeartRate.
 */
package com.lge.fitness.minerva.service.monitor.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class DevOneBroadcastData implements Parcelable {
	
	private int mHeartRate;

	public DevOneBroadcastData() {
		
	}
	
	public DevOneBroadcastData(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public void initValues(int heartbeat) {
		mHeartRate = heartbeat;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 // The parcel holds only this one int, so readFromParcel must read exactly what is written
		 // here.
		 dest.writeInt(mHeartRate);
	}
	
	public void readFromParcel(Parcel in) {
		mHeartRate = in.readInt();
	}
	
	/**
	 * CREATOR is the static field Android looks up to rebuild the object from a Parcel on the
	 * receiving side.
	 */
	public static final Parcelable.Creator<DevOneBroadcastData> CREATOR = new Parcelable.Creator<DevOneBroadcastData>() {

		@Override
		public DevOneBroadcastData createFromParcel(Parcel in) {
			return new DevOneBroadcastData(in);
			
		}

		@Override
		public DevOneBroadcastData[] newArray(int size) {
			return new DevOneBroadcastData[size];
		}
	};
	
	public int getHeartRate() {
		return mHeartRate;
	}
	

}
