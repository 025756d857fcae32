/*
 * Callbacks a service client uses to report that it connected or was suspended.
 */
package app.api;

import android.os.Bundle;

/**
 * Told when a service client connects, or loses its connection.
 */
public interface ConnectionCallbacks {
   void onConnected(Bundle connectionHint);

   void onConnectionSuspended(String reason);
}
