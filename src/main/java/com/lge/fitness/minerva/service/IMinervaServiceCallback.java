/*
 * Binder interface through which the service reports a request's outcome to a client. The client
 * subclasses Stub to receive onResponse, and asInterface gives the service either that local
 * object or a Proxy that marshals the call. Proxy writes the interface token, the request ID, a
 * 1/0 presence flag and then the CallbackParcel, and sends them one-way. Stub.onTransact checks
 * the token and reads the same fields back in that order.
 */
package com.lge.fitness.minerva.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IMinervaServiceCallback extends IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IMinervaServiceCallback {
		private static final String DESCRIPTOR = "com.lge.fitness.minerva.service.IMinervaServiceCallback";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IMinervaServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static IMinervaServiceCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// When caller and callback share a process this finds the Stub itself, so the call
			// skips marshalling; otherwise a Proxy wraps the remote binder.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IMinervaServiceCallback))) {
				return ((IMinervaServiceCallback) iin);
			}
			return new IMinervaServiceCallback.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onResponse: {
				data.enforceInterface(DESCRIPTOR);
				int arg0;
				arg0 = data.readInt();
				CallbackParcel arg1;
				// This int is the presence flag the Proxy writes; 0 means the sender passed a null
				// parcel.
				if ((0 != data.readInt())) {
					arg1 = CallbackParcel.CREATOR.createFromParcel(data);
				} else {
					arg1 = null;
				}
				this.onResponse(arg0, arg1);
				if ((arg1 != null)) {
					reply.writeInt(1);
					arg1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMinervaServiceCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onResponse(int reqID, CallbackParcel callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(reqID);
					if (((callback != null))) {
						_data.writeInt(1);
						callback.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// FLAG_ONEWAY makes transact return without waiting for the receiver, so no
					// reply parcel is passed and exceptions thrown by onResponse do not reach this
					// caller.
					mRemote.transact(Stub.TRANSACTION_onResponse, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_onResponse = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void onResponse(int reqID, CallbackParcel callback) throws RemoteException;
}
