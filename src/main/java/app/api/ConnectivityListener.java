/*
 * Forwards connectivity changes to the owner's handler as message 1, carrying the connected flag
 * as a Boolean, so they are handled on the handler's thread.
 */
package app.api;

import android.os.Message;

public final class ConnectivityListener implements ConnectionMonitor.Listener {

   public final ConnectionManager owner;

   public ConnectivityListener(ConnectionManager owner) {
      this.owner = owner;
   }

   @Override
   public final void onConnectionChanged(boolean connected) {
      Message message = owner.getHandler().obtainMessage(1, Boolean.valueOf(connected));
      owner.getHandler().sendMessage(message);
   }
}
