/*
 * The remote step receives an untyped client and task source, which the implementation must cast,
 * and it may throw RemoteException.
 */
package app.api;

import android.os.RemoteException;

/**
 * The remote step of a call: runs against the connected service client and completes the task
 * source it is given.
 */
public interface RemoteCall {
   void accept(Object client, Object taskSource) throws RemoteException;
}
