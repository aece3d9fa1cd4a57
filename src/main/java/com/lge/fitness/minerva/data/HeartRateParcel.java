/*
 * Parcelable holder for a heart rate reading; CREATOR rebuilds an instance through the Parcel
 * constructor, which delegates to readFromParcel.
 */
package com.lge.fitness.minerva.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class HeartRateParcel implements Parcelable {
	public int hrmval = 0;
	public int eeval = -1;
	public ArrayList<Integer> rrinterval;

	public HeartRateParcel() {
	}

	public HeartRateParcel(Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

    public void initValues(int heartRate){
        this.hrmval = heartRate;
    }
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Only hrmval is written, so after a round trip eeval keeps -1 and rrinterval stays null;
		// readFromParcel must read in the same order as fields are written here.
		parcel.writeInt(hrmval);
	}

	public void readFromParcel(Parcel parcel) {
		hrmval = parcel.readInt();
	}

	public static final Parcelable.Creator<HeartRateParcel> CREATOR = new Parcelable.Creator<HeartRateParcel>() {
		@Override
		public HeartRateParcel createFromParcel(Parcel parcel) {
			return new HeartRateParcel(parcel);
		}

		@Override
		public HeartRateParcel[] newArray(int size) {
			return new HeartRateParcel[size];
		}
	};
}
