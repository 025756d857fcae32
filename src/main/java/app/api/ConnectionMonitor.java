/*
 * Static registry of listeners. setConnected calls them in order, on the caller's thread, with the
 * new on-line state. Both methods lock on the class, so a listener added during a broadcast waits
 * until it ends.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the device goes on or off line.
 */
public final class ConnectionMonitor {

   public interface Listener {
      void onConnectionChanged(boolean connected);
   }

   private static final List<Listener> listeners = new ArrayList<>();

   private ConnectionMonitor() {
   }

   public static synchronized void addListener(Listener listener) {
      listeners.add(listener);
   }

   public static synchronized void setConnected(boolean connected) {
      for (Listener listener : listeners) {
         listener.onConnectionChanged(connected);
      }
   }
}
