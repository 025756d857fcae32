/*
 * Singleton on the main looper that owns one ApiClient per ApiKey and does all its work on one
 * Handler, so the client map and every connection change stay on one thread. execute posts a
 * lambda that finds or makes the key's client and enqueues the call. Message 1 on the handler
 * carries a Boolean online flag, and going online asks every client to connect if it has queued
 * calls.
 */
package app.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs every call on one handler: keeps one connection per API key and holds new connections back
 * while the device is off line.
 */
public final class ConnectionManager {

   private static ConnectionManager instance;

   private final Handler handler;
   private final Map<ApiKey<?>, ApiClient<?>> clients = new HashMap<>();
   /**
    * Read by ApiClient.connectIfWaiting and written only in setOnline on the handler thread.
    */
   boolean online = true;

   private ConnectionManager(Looper looper) {
      handler = new Handler(looper) {
         @Override
         public void handleMessage(Message message) {
            if (message.what == 1) {
               setOnline((Boolean) message.obj);
            }
         }
      };
      // ConnectionMonitor keeps this listener in its static list.
      ConnectionMonitor.addListener(new ConnectivityListener(this));
   }

   public static synchronized ConnectionManager getInstance() {
      if (instance == null) {
         instance = new ConnectionManager(Looper.getMainLooper());
      }
      return instance;
   }

   public Handler getHandler() {
      return handler;
   }

   public Looper getLooper() {
      return handler.getLooper();
   }

   /**
    * Queues the call on the connection of the api's key, made on first use.
    */
   public <O> void execute(app.client.ApiClient<O> api, ApiCall call) {
      // Posting keeps map access on the handler thread even when execute is called from another
      // thread.
      handler.post(() -> {
         ApiClient<?> client = clients.get(api.key);
         if (client == null) {
            client = new ApiClient<>(this, api);
            clients.put(api.key, client);
         }
         client.enqueue(call);
      });
   }

   private void setOnline(boolean connected) {
      online = connected;
      if (connected) {
         for (ApiClient<?> client : clients.values()) {
            client.connectIfWaiting();
         }
      }
   }
}
