/*
 * Describes a service API by its name, the builder that creates its client, and a key. The generic
 * constructor ties the builder and the key to the same client type C, while the fields keep them
 * as wildcards. Client is the connection contract that ApiClient drives: connect, disconnect with
 * a reason, isConnected and the features offered.
 */
package app.client;

import android.content.Context;
import android.os.Looper;

import app.api.ConnectionCallbacks;
import app.api.ConnectionFailedListener;
import app.internal.ClientSettings;

import com.google.android.gms.common.Feature;

/**
 * A named service API: how to build its client, and the key that client is found under.
 */
public final class ServiceApi<O> {
   public final String name;
   public final ClientBuilder<?, O> clientBuilder;
   public final Key<?> key;

   public <C extends Client> ServiceApi(String name, ClientBuilder<C, O> clientBuilder, Key<C> key) {
      this.name = name;
      this.clientBuilder = clientBuilder;
      this.key = key;
   }

   /**
    * The connection to a service.
    */
   public interface Client {
      void connect();

      void disconnect(String reason);

      boolean isConnected();

      Feature[] getAvailableFeatures();
   }

   public static final class Key<C extends Client> {
   }

   public abstract static class ClientBuilder<C extends Client, O> {
      public abstract C buildClient(Context context, Looper looper, ClientSettings settings, O options, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener);
   }
}
