/*
 * Base for calls whose work lives in doInvoke and whose outcome goes to a TaskSource. Status
 * failures become a StatusException, and other exceptions are set directly.
 */
package app.api;

import android.os.DeadObjectException;
import android.os.RemoteException;

import app.client.StatusException;
import app.task.TaskSource;

import com.google.android.gms.common.api.Status;

public abstract class TaskCallBase<T> extends CallBase {

   public final TaskSource<T> completionSource;

   public TaskCallBase(int code, TaskSource<T> completionSource) {
      super(code);
      this.completionSource = completionSource;
   }

   @Override
   public final void failWithStatus(Status status) {
      this.completionSource.setException(new StatusException(status));
   }

   @Override
   public final void failWithException(Exception exception) {
      this.completionSource.setException(exception);
   }

   @Override
   public final void dispatch(ApiClient<?> client) throws DeadObjectException {
      try {
         this.doInvoke(client);
      } catch (DeadObjectException e) {
         this.failWithStatus(ApiCall.fromRemoteException(e));
         throw e;
      } catch (RemoteException e) {
         this.failWithStatus(ApiCall.fromRemoteException(e));
      } catch (RuntimeException e) {
         this.completionSource.setException(e);
      }

   }

   public abstract void doInvoke(ApiClient<?> client) throws RemoteException;
}
