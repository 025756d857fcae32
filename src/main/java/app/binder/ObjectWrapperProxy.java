/*
 * Holds the binder of a remote object wrapper and returns it unchanged from asBinder.
 */
package app.binder;

import android.os.IBinder;

/**
 * An object wrapper that lives in another process, reached through its binder.
 */
public final class ObjectWrapperProxy implements ObjectWrapper {
    private final IBinder remote;

    public ObjectWrapperProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
