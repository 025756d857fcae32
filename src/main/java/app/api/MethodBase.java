/*
 * Describes one service method: invoke runs it against a connected client and completes the given
 * task source. The feature array and the autoResolve flag tell the dispatcher what the service
 * must offer. Invoker only holds the RemoteCall that a built method runs.
 */
package app.api;

import android.os.RemoteException;

import app.client.ServiceApi;
import app.task.TaskSource;

import com.google.android.gms.common.Feature;

/**
 * A method run against a connected service client, with the features it needs.
 */
public abstract class MethodBase<ClientT extends ServiceApi.Client, ResultT> {

   private final Feature[] features;
   private final boolean autoResolve;
   public final int key;

   public MethodBase(Feature[] features, boolean autoResolve, int key) {
      this.features = features;
      this.autoResolve = autoResolve;
      this.key = key;
   }

   public abstract void invoke(ClientT client, TaskSource<ResultT> source) throws RemoteException;

   public boolean autoResolvesFeatures() {
      return autoResolve;
   }

   public Feature[] getFeatures() {
      return features;
   }

   /**
    * Holds the remote step that a built method runs.
    */
   public static final class Invoker {
      private final RemoteCall consumer;

      public Invoker(RemoteCall consumer) {
         this.consumer = consumer;
      }

      public RemoteCall getConsumer() {
         return consumer;
      }
   }
}
