/*
 * Declares the sync service's five remote calls together with their binder plumbing. Stub is what
 * the service extends, and it decodes incoming transactions. Proxy is what remote clients hold,
 * and it encodes each call into a Parcel. Both sides must agree on the descriptor and on the
 * TRANSACTION_ codes. Each call blocks until the reply, which starts with a no-exception marker
 * that the proxy checks before reading any result.
 */
package com.velritia.sfa.sync.service;

/**
 * Binder interface of the sync service (bind action: this interface's name), written in the form
 * aidl generates, like IRemoteSyncServiceCallback.
 */
public interface IRemoteSyncService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.velritia.sfa.sync.service.IRemoteSyncService
	{
		/**
		 * Written as the interface token by every proxy call and checked by enforceInterface, so a
		 * parcel meant for another interface is rejected.
		 */
		private static final java.lang.String DESCRIPTOR = "com.velritia.sfa.sync.service.IRemoteSyncService";

		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			// Registers this object as the local implementation, which lets asInterface in the
			// same process return it directly.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.velritia.sfa.sync.service.IRemoteSyncService interface,
		 * generating a proxy if needed.
		 */
		public static com.velritia.sfa.sync.service.IRemoteSyncService asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// In the service's own process the binder holds the local object, and calls reach it
			// without any parcel; otherwise a new Proxy carries them.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.velritia.sfa.sync.service.IRemoteSyncService))) {
				return ((com.velritia.sfa.sync.service.IRemoteSyncService)iin);
			}
			return new com.velritia.sfa.sync.service.IRemoteSyncService.Stub.Proxy(obj);
		}

		public android.os.IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
				// Answers the binder framework's query for the interface name.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_getPid:
				{
					data.enforceInterface(DESCRIPTOR);
					int _result = this.getPid();
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_setStocksAreInUse:
				{
					data.enforceInterface(DESCRIPTOR);
					// Booleans travel as an int; any non-zero value reads as true, matching the
					// proxy's 1 or 0.
					boolean _arg0 = (0!=data.readInt());
					this.setStocksAreInUse(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_register:
				{
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0 = data.readString();
					// The callback arrives as a binder and is wrapped by the callback interface's
					// own asInterface, so a null binder gives a null callback.
					com.velritia.sfa.sync.service.IRemoteSyncServiceCallback _arg1 = com.velritia.sfa.sync.service.IRemoteSyncServiceCallback.Stub.asInterface(data.readStrongBinder());
					this.register(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unregister:
				{
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0 = data.readString();
					com.velritia.sfa.sync.service.IRemoteSyncServiceCallback _arg1 = com.velritia.sfa.sync.service.IRemoteSyncServiceCallback.Stub.asInterface(data.readStrongBinder());
					this.unregister(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getServerIdentifier:
				{
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _result = this.getServerIdentifier();
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.velritia.sfa.sync.service.IRemoteSyncService {
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public int getPid() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes this a two-way call that waits for the reply.
					mRemote.transact(Stub.TRANSACTION_getPid, _data, _reply, 0);
					// Rethrows an exception the service side reported before the int is read. The
					// read order must mirror the writes in onTransact.
					_reply.readException();
					return _reply.readInt();
				} finally {
					// Parcels come from a pool and are returned in finally, on success or failure.
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setStocksAreInUse(boolean value) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(value ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setStocksAreInUse, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void register(java.lang.String registrationName, com.velritia.sfa.sync.service.IRemoteSyncServiceCallback cb) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(registrationName);
					// A null callback is sent as a null binder.
					_data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
					mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void unregister(java.lang.String registrationName, com.velritia.sfa.sync.service.IRemoteSyncServiceCallback cb) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(registrationName);
					_data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
					mRemote.transact(Stub.TRANSACTION_unregister, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public java.lang.String getServerIdentifier() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getServerIdentifier, _data, _reply, 0);
					_reply.readException();
					// The string is read after readException, matching the writeNoException then
					// writeString order of the stub.
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * The codes are shared by Stub and Proxy and follow declaration order, so
		 * getServerIdentifier is FIRST_CALL_TRANSACTION + 4. Inserting or reordering a call shifts
		 * these numbers for both sides.
		 */
		static final int TRANSACTION_getPid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_setStocksAreInUse = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_register = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_unregister = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getServerIdentifier = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	}

	public int getPid() throws android.os.RemoteException;
	public void setStocksAreInUse(boolean value) throws android.os.RemoteException;
	public void register(java.lang.String registrationName, com.velritia.sfa.sync.service.IRemoteSyncServiceCallback cb) throws android.os.RemoteException;
	public void unregister(java.lang.String registrationName, com.velritia.sfa.sync.service.IRemoteSyncServiceCallback cb) throws android.os.RemoteException;
	public java.lang.String getServerIdentifier() throws android.os.RemoteException;
}
