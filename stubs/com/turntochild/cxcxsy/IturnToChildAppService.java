// Stand-in for the cxcxsy child app's AIDL service interface (com.turntochild.cxcxsy.IturnToChildAppService):
// the app store hands the encrypted session to the child app. Only the in-process binder is served.
package com.turntochild.cxcxsy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IturnToChildAppService extends IInterface {

    void turnToChildApps(String params) throws RemoteException;

    abstract class Stub extends Binder implements IturnToChildAppService {
        private static final String DESCRIPTOR = "com.turntochild.cxcxsy.IturnToChildAppService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IturnToChildAppService asInterface(IBinder obj) {
            // A binder from another process gives null here, while AIDL-generated code wraps it in
            // a proxy.
            return obj == null ? null : (IturnToChildAppService) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
