/*
 * Wraps a single Intent so it can be passed to the service as a request argument. writeToParcel
 * and readFromParcel both handle just that one value through writeValue/readValue, and CREATOR
 * rebuilds it on the receiving side.
 */
package com.lge.fitness.minerva.service;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class RequestParcel implements Parcelable {

	public static final Parcelable.Creator<RequestParcel> CREATOR = new Parcelable.Creator<RequestParcel>() {
		public RequestParcel createFromParcel(Parcel in) {
			return new RequestParcel(in);
		}

		public RequestParcel[] newArray(int size) {
			return new RequestParcel[size];
		}
	};

	public Intent intent;
	
	public RequestParcel() {
	}

	public RequestParcel(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}


	public void initValues(Intent intent) {
		this.intent = intent;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeValue(intent);
	}

	public void readFromParcel(Parcel in) {
		intent = (Intent) in.readValue(Date.class.getClassLoader());
	}
}
