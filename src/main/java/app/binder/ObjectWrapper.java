/*
 * Declares a binder interface and its abstract stub. The stub's asInterface turns an IBinder into
 * an ObjectWrapper: it reuses a same-process implementation when one is registered under the
 * descriptor, and otherwise wraps the binder in a proxy.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;

import ipc.RemoteStub;

public interface ObjectWrapper extends IInterface {

    public static abstract class ObjectWrapperStub extends RemoteStub implements ObjectWrapper {
        public static ObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) queryLocalInterface;
            }
            return new ObjectWrapperProxy(iBinder);
        }

        public ObjectWrapperStub() {
            // The descriptor passed here must match the one queried in asInterface, or local
            // lookups will never find this stub.
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }
    }
}
