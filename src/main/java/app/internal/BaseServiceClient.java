/*
 * Service client whose connect posts to its looper's handler, builds the service with the
 * subclass's createService, and reports onConnected, or onConnectionFailed when creation throws.
 * The service reference is the connected state: isConnected checks it, disconnect clears it and
 * reports a suspension only if it was set, and getService throws while it is null.
 */
package app.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.api.ConnectionCallbacks;
import app.api.ConnectionFailedListener;
import app.client.ServiceApi;

import com.google.android.gms.common.api.Status;

/**
 * A service client that connects on its looper to the service its subclass names, and reports
 * to its callbacks.
 */
public abstract class BaseServiceClient<T> implements ServiceApi.Client {
   protected final Context context;
   private final Handler handler;
   private final ConnectionCallbacks callbacks;
   private final ConnectionFailedListener failedListener;
   private T service;

   protected BaseServiceClient(Context context, Looper looper, ClientSettings settings, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
      this.context = context;
      this.handler = new Handler(looper);
      this.callbacks = callbacks;
      this.failedListener = failedListener;
   }

   protected abstract T createService();

   @Override
   public void connect() {
      handler.post(() -> {
         try {
            // This runs later on the looper, so connect returns before onConnected or
            // onConnectionFailed is called.
            service = createService();
         } catch (RuntimeException e) {
            // Only a RuntimeException becomes a failure; the status message is the exception's
            // string.
            failedListener.onConnectionFailed(new Status(8, String.valueOf(e)));
            return;
         }
         callbacks.onConnected(null);
      });
   }

   @Override
   public void disconnect(String reason) {
      boolean wasConnected = service != null;
      service = null;
      // A disconnect while not connected reports nothing.
      if (wasConnected) {
         callbacks.onConnectionSuspended(reason);
      }
   }

   @Override
   public boolean isConnected() {
      return service != null;
   }

   public T getService() {
      if (service == null) {
         throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
      }
      return service;
   }
}
