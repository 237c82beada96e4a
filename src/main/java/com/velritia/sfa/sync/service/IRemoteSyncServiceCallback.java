/*
 * Defines a two-method callback that another process can invoke across Binder: valueChanged with
 * an int and message with a string. Stub is the receiving side: it reads the interface token and
 * the arguments from the incoming Parcel and calls the matching abstract method. Proxy is the
 * sending side: it writes the same token and arguments and transacts with the matching code. Both
 * sides must agree on the descriptor string and on the transaction codes.
 */
package com.velritia.sfa.sync.service;

public interface IRemoteSyncServiceCallback extends android.os.IInterface
{
	/**
	 * Base class - not going to be implemented here
	 */
	public static abstract class Stub extends android.os.Binder implements com.velritia.sfa.sync.service.IRemoteSyncServiceCallback
	{
		private static final java.lang.String DESCRIPTOR = "com.velritia.sfa.sync.service.IRemoteSyncServiceCallback";

		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.velritia.sfa.sync.service.IRemoteSyncServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static com.velritia.sfa.sync.service.IRemoteSyncServiceCallback asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// Within the same process queryLocalInterface returns the Stub itself, so calls skip
			// marshalling; across processes a Proxy wraps the binder.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.velritia.sfa.sync.service.IRemoteSyncServiceCallback))) {
				return ((com.velritia.sfa.sync.service.IRemoteSyncServiceCallback)iin);
			}
			return new com.velritia.sfa.sync.service.IRemoteSyncServiceCallback.Stub.Proxy(obj);
		}

		public android.os.IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
				// Answers the standard descriptor query that Binder uses to identify the
				// interface.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_valueChanged:
				{
					// Rejects a parcel whose interface token does not match DESCRIPTOR before any
					// argument is read.
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					this.valueChanged(_arg0);
					return true;
				}
				case TRANSACTION_message:
				{
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					this.message(_arg0);
					return true;
				}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.velritia.sfa.sync.service.IRemoteSyncServiceCallback {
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

			public void valueChanged(int newvalue) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(newvalue);
					// FLAG_ONEWAY with a null reply parcel makes the call return without waiting
					// for the receiver.
					mRemote.transact(Stub.TRANSACTION_valueChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void message(java.lang.String text) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(text);
					mRemote.transact(Stub.TRANSACTION_message, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION and must keep the same values on both ends
		 * of the connection.
		 */
		static final int TRANSACTION_valueChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_message = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	/**
	 * Example of a callback definition.
	 * Note: Oneway functions doens't support return values,
	 * they are not guaranteed to be delivered at all.
	 */
	public void valueChanged(int newvalue) throws android.os.RemoteException;
	public void message(java.lang.String text) throws android.os.RemoteException;
}
