/*
 * Adapts an Invoker to MethodBase: invoke hands the service client and the task source to the
 * invoker's consumer, which is expected to complete the source. ApiCall.Builder creates instances
 * with key 0.
 */
package app.api;

import android.os.RemoteException;

import app.client.ServiceApi;
import app.task.TaskSource;

import com.google.android.gms.common.Feature;

public final class UnaryApiCall extends MethodBase {

   public final MethodBase.Invoker callback;

   public UnaryApiCall(MethodBase.Invoker callback, Feature[] features, boolean autoResolve, int key) {
      super(features, autoResolve, key);
      this.callback = callback;
   }

   @Override
   public final void invoke(ServiceApi.Client client, TaskSource source) throws RemoteException {
      this.callback.getConsumer().accept(client, source);
   }
}
