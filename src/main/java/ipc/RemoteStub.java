/*
 * Base for in-process binder objects: the constructor registers the object under its descriptor so
 * a lookup in the same process finds it directly, and asBinder returns the object itself.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A local binder object registered under its interface descriptor.
 */
public abstract class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
