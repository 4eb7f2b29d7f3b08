// Stand-in for the cxlpzle child app's AIDL service interface (com.turntochild.cxlpzle.IturnToChildAppService),
// written in the shape aidl generates: the app store hands the encrypted session to the child app.
package com.turntochild.cxlpzle;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IturnToChildAppService extends IInterface {

    void turnToChildApps(String params) throws RemoteException;

    abstract class Stub extends Binder implements IturnToChildAppService {
        private static final String DESCRIPTOR = "com.turntochild.cxlpzle.IturnToChildAppService";
        static final int TRANSACTION_turnToChildApps = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IturnToChildAppService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IturnToChildAppService) {
                return (IturnToChildAppService) local;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_turnToChildApps) {
                data.enforceInterface(DESCRIPTOR);
                turnToChildApps(data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IturnToChildAppService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void turnToChildApps(String params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(params);
                    remote.transact(TRANSACTION_turnToChildApps, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
