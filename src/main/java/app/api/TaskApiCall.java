/*
 * Runs a MethodBase against a connected client's service and completes a TaskSource with the
 * result or the failure. Remote failures become a Status, which errorMapper turns into the task's
 * exception. Runtime failures are passed to the task as they are. Feature needs and auto-resolve
 * are taken from the wrapped method.
 */
package app.api;

import android.os.DeadObjectException;
import android.os.RemoteException;

import app.client.ServiceApi;
import app.task.TaskSource;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

public final class TaskApiCall<ResultT> extends CallBase {

   public final MethodBase<ServiceApi.Client, ResultT> call;
   public final TaskSource<ResultT> completer;
   public final NextScreen errorMapper;

   public TaskApiCall(int code, MethodBase<ServiceApi.Client, ResultT> call, TaskSource<ResultT> completer, NextScreen errorMapper) {
      super(code);
      this.completer = completer;
      this.call = call;
      this.errorMapper = errorMapper;
      // Code 2 calls may not wrap methods that auto-resolve features, so construction fails
      // instead.
      if (code == 2 && call.autoResolvesFeatures()) {
         throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
      }
   }

   @Override
   public final void failWithStatus(Status status) {
      this.completer.setException(this.errorMapper.toException(status));
   }

   @Override
   public final void failWithException(Exception exception) {
      this.completer.setException(exception);
   }

   @Override
   public final void dispatch(ApiClient<?> client) throws DeadObjectException {
      try {
         this.call.invoke(client.getService(), this.completer);
      } catch (DeadObjectException e) {
         throw e;
      } catch (RemoteException e) {
         this.failWithStatus(ApiCall.fromRemoteException(e));
      } catch (RuntimeException e) {
         this.completer.setException(e);
      }

   }

   @Override
   public final void notifyListeners(ListenerHolder holder, boolean notify) {
      // The holder gets the task source itself, together with the notify flag.
      holder.notifyTask(this.completer, notify);
   }

   @Override
   public final boolean shouldSkipFeatureCheck(ApiClient<?> client) {
      return this.call.autoResolvesFeatures();
   }

   @Override
   public final Feature[] getRequiredFeatures(ApiClient<?> client) {
      return this.call.getFeatures();
   }
}
