package ads.impl.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The outcome of a share, told back to whoever opened the share dialog, also from another
 * process (the form the AIDL compiler gives an interface).
 */
public interface IShareResult extends IInterface {

    void onShareSuccess(String message) throws RemoteException;

    void onShareFail(String message, int code, String reason) throws RemoteException;

    abstract class Stub extends Binder implements IShareResult {
        private static final String DESCRIPTOR = "ads.impl.base.IShareResult";
        static final int TRANSACTION_onShareSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onShareFail = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The callback behind a binder: itself in this process, else a proxy; null for null. */
        public static IShareResult asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IShareResult) {
                return (IShareResult) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onShareSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onShareSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onShareFail:
                    data.enforceInterface(DESCRIPTOR);
                    onShareFail(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IShareResult {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onShareSuccess(String message) throws RemoteException {
                call(TRANSACTION_onShareSuccess, message, 0, null, false);
            }

            @Override
            public void onShareFail(String message, int code, String reason) throws RemoteException {
                call(TRANSACTION_onShareFail, message, code, reason, true);
            }

            private void call(int transaction, String message, int code, String reason, boolean fail) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    if (fail) {
                        data.writeInt(code);
                        data.writeString(reason);
                    }
                    remote.transact(transaction, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
