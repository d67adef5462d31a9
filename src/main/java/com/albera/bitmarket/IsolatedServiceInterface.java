// What aidl generates from IsolatedServiceInterface.aidl:
//   package com.albera.bitmarket; interface IsolatedServiceInterface { boolean isCompromised(); }
package com.albera.bitmarket;

/**
 * Both ends of the binder must agree on DESCRIPTOR. The proxy writes it as the interface token,
 * onTransact checks it with enforceInterface, and INTERFACE_TRANSACTION replies with it.
 */
public interface IsolatedServiceInterface extends android.os.IInterface {
    boolean isCompromised() throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IsolatedServiceInterface {
        private static final String DESCRIPTOR = "com.albera.bitmarket.IsolatedServiceInterface";
        static final int TRANSACTION_isCompromised = android.os.IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering the stub under DESCRIPTOR lets queryLocalInterface in asInterface find
            // this object when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process gives the stub itself, so calls go
         * straight to isCompromised with no parcels. Any other binder is wrapped in a Proxy that
         * marshals each call.
         */
        public static IsolatedServiceInterface asInterface(android.os.IBinder obj) {
            if (obj == null) return null;
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IsolatedServiceInterface) return (IsolatedServiceInterface) iin;
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isCompromised:
                    // enforceInterface throws a SecurityException when the parcel's token is not
                    // DESCRIPTOR, so isCompromised runs only for callers of this interface.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isCompromised();
                    reply.writeNoException();
                    // A boolean crosses as an int, 1 or 0, which Proxy reads back with readInt()
                    // != 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IsolatedServiceInterface {
            private final android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isCompromised() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isCompromised, data, reply, 0);
                    // readException rethrows an exception that the remote side wrote in place of
                    // writeNoException, before any result is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both pooled parcels go back to the pool even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
