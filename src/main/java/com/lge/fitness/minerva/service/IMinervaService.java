/*
 * Defines the calls MinervaService answers over Binder. On the client side a Proxy writes each
 * call's arguments into a Parcel after the interface token and sends it under a transaction code.
 * Stub.onTransact on the service side checks the token, reads the arguments back in the same
 * order, calls the implementation, and writes an exception marker and the result. asInterface
 * picks between the local object and a Proxy, so callers use one interface either way. Every call
 * is synchronous: the caller blocks until the reply arrives.
 */
package com.lge.fitness.minerva.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of MinervaService, through which MinervaServiceMgr sends requests.
 */
public interface IMinervaService extends IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IMinervaService {
		/**
		 * Written first in every request and checked by enforceInterface; both ends must use the
		 * same string.
		 */
		private static final String DESCRIPTOR = "com.lge.fitness.minerva.service.IMinervaService";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			// Registering the object under the descriptor lets queryLocalInterface find it in the
			// same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IMinervaService interface,
		 * generating a proxy if needed.
		 */
		public static IMinervaService asInterface(IBinder obj) {
			// A null binder yields null rather than a proxy.
			if ((obj == null)) {
				return null;
			}
			// In the service's own process this returns the Stub itself, so calls skip parceling
			// entirely.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IMinervaService))) {
				return ((IMinervaService) iin);
			}
			// Any other binder, such as one from another process, is wrapped in a Proxy.
			return new IMinervaService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// The stub is its own binder.
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// One case per transaction code; codes not listed fall through to Binder's own
			// handling.
			switch (code) {
			// Answers a descriptor query without a token check.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback: {
				// Throws SecurityException when the request's token does not match DESCRIPTOR,
				// before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				IMinervaServiceCallback _arg0;
				// The callback arrives as a binder and is wrapped the way asInterface wraps the
				// service, so a remote callback becomes a proxy.
				_arg0 = IMinervaServiceCallback.Stub.asInterface(data.readStrongBinder());
				// The int the implementation returns goes back unchanged to the proxy's caller.
				int _result = this.registerCallback(_arg0);
				// writeNoException comes first, so the proxy's readException finds no error before
				// reading the result.
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				IMinervaServiceCallback _arg0;
				_arg0 = IMinervaServiceCallback.Stub.asInterface(data.readStrongBinder());
				this.unregisterCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_devOpen: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				// Arguments are read in exactly the order the proxy wrote them (appId, type, name,
				// addr); reordering either side misreads them.
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				String _arg2;
				_arg2 = data.readString();
				String _arg3;
				_arg3 = data.readString();
				int _result = this.devOpen(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_devClose: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				String _arg2;
				_arg2 = data.readString();
				int _result = this.devClose(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_devCommand: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				int _result = this.devCommand(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_devCommandParcel: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				RequestParcel _arg2;
				// A leading int marks presence: 0 means the proxy sent null, and anything else is
				// followed by the parcel's fields.
				if ((0 != data.readInt())) {
					_arg2 = RequestParcel.CREATOR.createFromParcel(data);
				} else {
					_arg2 = null;
				}
				int _result = this.devCommandParcel(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_registerEventListener: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				int _result = this.registerEventListener(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_unregisterEventListener: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				int _result = this.unregisterEventListener(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_showNotification: {
				data.enforceInterface(DESCRIPTOR);
				// Calls with no arguments and no result still write the no-exception marker the
				// proxy reads.
				this.showNotification();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getBandSyncTime: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getBandSyncTime();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getHrmSyncTime: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getHrmSyncTime();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_setBandSyncTime: {
				data.enforceInterface(DESCRIPTOR);
				this.setBandSyncTime();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setSpeakType: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				this.setSpeakType(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setSpeak: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				int _arg1;
				_arg1 = data.readInt();
				this.setSpeak(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setTtsLang: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				boolean _result = this.setTtsLang(_arg0);
				reply.writeNoException();
				// Booleans travel as ints, 1 for true and 0 for false.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			}
			// Codes not handled here go to Binder.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation that turns each method into one transaction on the remote
		 * binder.
		 */
		private static class Proxy implements IMinervaService {
			/**
			 * The service's binder as received by asInterface.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder, so passing the proxy on hands over the service
				// itself.
				return mRemote;
			}

			/**
			 * Not part of the interface; reports which interface this proxy speaks.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int registerCallback(IMinervaServiceCallback callback) throws RemoteException {
				// Parcels come from a pool and go back to it in finally, even when transact
				// throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, which the stub turns back into
					// null.
					_data.writeStrongBinder(((((callback != null))) ? (callback.asBinder()) : (null)));
					// Flags 0 make the call wait for the reply; a dead remote makes transact throw
					// a RemoteException.
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					// Rethrows an exception the service side reported in the reply, before the
					// result is read.
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void unregisterCallback(IMinervaServiceCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(((((callback != null))) ? (callback.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Writes appId, type, name and addr in the order the stub reads them; a null string
			 * travels as null.
			 */
			@Override
			public int devOpen(int appId, int type, String name, String addr) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appId);
					_data.writeInt(type);
					_data.writeString(name);
					_data.writeString(addr);
					mRemote.transact(Stub.TRANSACTION_devOpen, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int devClose(int appId, int reqType, String devName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appId);
					_data.writeInt(reqType);
					_data.writeString(devName);
					mRemote.transact(Stub.TRANSACTION_devClose, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int devCommand(int appId, int cmd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appId);
					_data.writeInt(cmd);
					mRemote.transact(Stub.TRANSACTION_devCommand, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int devCommandParcel(int appId, int cmd, RequestParcel requestParcel) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appId);
					_data.writeInt(cmd);
					// Mirrors the stub's presence marker: 1 and then the fields, or 0 alone for
					// null.
					if ((requestParcel != null)) {
						_data.writeInt(1);
						requestParcel.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_devCommandParcel, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int registerEventListener(int appId, int cmd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appId);
					_data.writeInt(cmd);
					mRemote.transact(Stub.TRANSACTION_registerEventListener, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int unregisterEventListener(int appId, int cmd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appId);
					_data.writeInt(cmd);
					mRemote.transact(Stub.TRANSACTION_unregisterEventListener, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void showNotification() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_showNotification, _data, _reply, 0);
					// Void calls still wait for the reply and read the exception marker, so a
					// failure on the service side surfaces here.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getBandSyncTime() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getBandSyncTime, _data, _reply, 0);
					_reply.readException();
					// A null string written by the service reads back as null.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getHrmSyncTime() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getHrmSyncTime, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setBandSyncTime() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_setBandSyncTime, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setSpeakType(int type, int flag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeInt(flag);
					mRemote.transact(Stub.TRANSACTION_setSpeakType, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setSpeak(String txt, int flag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(txt);
					_data.writeInt(flag);
					mRemote.transact(Stub.TRANSACTION_setSpeak, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setTtsLang(String lang) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(lang);
					mRemote.transact(Stub.TRANSACTION_setTtsLang, _data, _reply, 0);
					_reply.readException();
					// Any non-zero int reads as true.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Codes start at FIRST_CALL_TRANSACTION and run in declaration order. Both sides must
		 * agree, and inserting a method shifts every code after it.
		 */
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_devOpen = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_devClose = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_devCommand = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_devCommandParcel = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_registerEventListener = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_unregisterEventListener = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_showNotification = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getBandSyncTime = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_getHrmSyncTime = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_setBandSyncTime = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_setSpeakType = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_setSpeak = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_setTtsLang = (IBinder.FIRST_CALL_TRANSACTION + 14);
	}

	/**
	 * Reached through a proxy, these run on one of the service's Binder threads, not its main
	 * thread; through the local Stub they run on the caller's thread.
	 */
	public int registerCallback(IMinervaServiceCallback callback) throws RemoteException;

	/**
	 * Returns nothing, but the caller still blocks until the service has run it.
	 */
	public void unregisterCallback(IMinervaServiceCallback callback) throws RemoteException;

	public int devOpen(int appId, int type, String name, String addr) throws RemoteException;

	public int devClose(int appId, int reqType, String devName) throws RemoteException;

	public int devCommand(int appId, int cmd) throws RemoteException;

	/**
	 * requestParcel may be null; the marker int carries that across.
	 */
	public int devCommandParcel(int appId, int cmd, RequestParcel requestParcel) throws RemoteException;

	public int registerEventListener(int appId, int cmd) throws RemoteException;

	public int unregisterEventListener(int appId, int cmd) throws RemoteException;

	public void showNotification() throws RemoteException;

	public String getBandSyncTime() throws RemoteException;

	public String getHrmSyncTime() throws RemoteException;

	public void setBandSyncTime() throws RemoteException;

	public void setSpeakType(int type, int flag) throws RemoteException;

	public void setSpeak(String txt, int flag) throws RemoteException;

	public boolean setTtsLang(String lang) throws RemoteException;
}
