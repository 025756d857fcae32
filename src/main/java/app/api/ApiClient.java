/*
 * Holds one service connection for an API key and runs calls through it, all on the
 * ConnectionManager's handler thread. enqueue bumps sessionId, then dispatches at once when
 * connected, or queues the call and starts connecting. onConnected drains the queue, and
 * onConnectionFailed fails every queued call with the status. Each dispatched call is handed the
 * ListenerHolder, whose tasks fail when the connection is suspended. Connect and idle timeouts are
 * posted on the same handler, and sessionId lets an idle timeout tell whether any call came after
 * it was posted.
 */
package app.api;

import android.os.Bundle;
import android.os.DeadObjectException;

import app.client.ServiceApi;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * One connection to a service: queues calls until its service client is connected, dispatches
 * them on the manager's handler, and disconnects after a timeout or when idle.
 */
public final class ApiClient<O> implements ConnectionCallbacks, ConnectionFailedListener {

   /**
    * Connect and idle timeouts, in milliseconds, passed to the handler's postDelayed.
    */
   static final long CONNECT_TIMEOUT_MS = 5000;
   static final long IDLE_TIMEOUT_MS = 10000;

   public final ConnectionManager manager;
   private final ServiceApi.Client gmsClient;
   private final Queue<ApiCall> queue = new ArrayDeque<>();
   private final ListenerHolder listeners = new ListenerHolder();
   private final Map<ApiKey<?>, FeatureRecord> registeredFeatures = new HashMap<>();
   /**
    * True from the start of a connect until onConnected or onConnectionFailed; it keeps
    * connectIfWaiting from starting a second connect.
    */
   private boolean connecting;
   /**
    * Counts enqueue calls. An idle timeout captures the value current when it is posted, so any
    * later call makes that timeout do nothing. Example: a timeout posted at 3 is followed by
    * another call, which makes it 4, so onSessionTimeout(3) keeps the connection.
    */
   private int sessionId;

   public ApiClient(ConnectionManager manager, app.client.ApiClient<O> api) {
      this.manager = manager;
      this.gmsClient = api.buildClient(manager.getLooper(), this);
   }

   public ServiceApi.Client getService() {
      return gmsClient;
   }

   public Map<ApiKey<?>, FeatureRecord> getRegisteredFeatures() {
      return registeredFeatures;
   }

   /**
    * Still connecting when the timeout runs: the connection fails.
    */
   public void onConnectTimeout() {
      // onConnectionFailed fails the queued calls and also clears connecting.
      if (connecting) {
         gmsClient.disconnect("Timed out connecting.");
         onConnectionFailed(new Status(15, "Timed out connecting."));
      }
   }

   /**
    * No call came since the session that posted this timeout: the idle connection is closed.
    */
   public void onSessionTimeout(int sessionId) {
      // A non-empty queue means calls still wait, so the connection stays open.
      if (sessionId == this.sessionId && queue.isEmpty() && gmsClient.isConnected()) {
         gmsClient.disconnect("Timing out service connection.");
      }
   }

   public void enqueue(ApiCall call) {
      sessionId++;
      if (gmsClient.isConnected()) {
         run(call);
         scheduleIdleTimeout();
      } else {
         queue.add(call);
         connectIfWaiting();
      }
   }

   void connectIfWaiting() {
      // While off line the call stays queued until setOnline(true) calls back here.
      if (connecting || queue.isEmpty() || gmsClient.isConnected() || !manager.online) {
         return;
      }
      connecting = true;
      // The timeout runnable goes on the same handler that runs every call and callback.
      manager.getHandler().postDelayed(new ClientRunnable(this), CONNECT_TIMEOUT_MS);
      gmsClient.connect();
   }

   @Override
   public void onConnected(Bundle connectionHint) {
      connecting = false;
      // Stops if a dispatch leaves the client disconnected, for example when the service died,
      // leaving the rest queued for the next connect.
      while (!queue.isEmpty() && gmsClient.isConnected()) {
         run(queue.poll());
      }
      scheduleIdleTimeout();
   }

   @Override
   public void onConnectionSuspended(String reason) {
      // Only tasks of calls already dispatched fail here; calls still in the queue stay there.
      listeners.failAll(new Status(7, reason));
   }

   @Override
   public void onConnectionFailed(Status status) {
      connecting = false;
      while (!queue.isEmpty()) {
         queue.poll().failWithStatus(status);
      }
   }

   private void scheduleIdleTimeout() {
      manager.getHandler().postDelayed(new ClientIntRunnable(this, sessionId), IDLE_TIMEOUT_MS);
   }

   private void run(ApiCall call) {
      // Only CallBase calls name required features; any other call dispatches without a check.
      if (call instanceof CallBase) {
         CallBase callBase = (CallBase) call;
         if (!callBase.shouldSkipFeatureCheck(this)) {
            Feature missing = findMissing(callBase.getRequiredFeatures(this));
            if (missing != null) {
               call.failWithException(new UnsupportedOperationException("Missing feature: " + missing.name));
               return;
            }
         }
      }
      call.notifyListeners(listeners, true);
      try {
         call.dispatch(this);
      } catch (DeadObjectException e) {
         // A dead service ends the connection; the call itself is not failed at this point.
         gmsClient.disconnect("The service died.");
      }
   }

   /**
    * Returns the first required feature that the service doesn't offer under the same name at an
    * equal or higher version, or null when all are offered or none are required. Example: required
    * version 2 against offered version 1 returns that feature; offered version 3 satisfies it.
    */
   private Feature findMissing(Feature[] required) {
      if (required == null) {
         return null;
      }
      Feature[] offered = gmsClient.getAvailableFeatures();
      for (Feature feature : required) {
         boolean found = false;
         for (Feature available : offered) {
            found |= available.name.equals(feature.name) && available.version >= feature.version;
         }
         if (!found) {
            return feature;
         }
      }
      return null;
   }
}
