/*
 * Carries the result of a service request (request type, success flag, status code, reason text
 * and an optional Intent) across a Binder boundary. writeToParcel and readFromParcel must stay in
 * step field for field, and CREATOR rebuilds instances on the receiving side.
 */
package com.lge.fitness.minerva.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class CallbackParcel implements Parcelable {

	public static final Parcelable.Creator<CallbackParcel> CREATOR = new Parcelable.Creator<CallbackParcel>() {
		public CallbackParcel createFromParcel(Parcel in) {
			return new CallbackParcel(in);
		}

		public CallbackParcel[] newArray(int size) {
			return new CallbackParcel[size];
		}
	};

	public int reqType;
	public Intent intent;
	public boolean success;
	public int statusCode;
	public String reason;
	
	public CallbackParcel() {
	}

	public CallbackParcel(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	public void initValues(int reqType, Uri contentsUri, Intent intent, boolean success, int statusCode, String reason) {
		this.reqType = reqType;
		this.intent = intent;
		this.success = success;
		this.statusCode = statusCode;
		this.reason = reason;
	}

	/**
	 * Field order here must match readFromParcel exactly: reqType, success, statusCode, reason,
	 * intent.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(reqType);
		// writeValue stores the boolean boxed with a type tag, which is why the reader uses
		// readValue and a Boolean cast rather than readInt.
		out.writeValue(success);
		out.writeInt(statusCode);
		out.writeString(reason);
		out.writeValue(intent);
	}

	public void readFromParcel(Parcel in) {

		reqType = in.readInt();
		success = (Boolean) in.readValue(Date.class.getClassLoader());
		statusCode = in.readInt();
		reason = in.readString();
		intent = (Intent) in.readValue(Date.class.getClassLoader());
	}
}
