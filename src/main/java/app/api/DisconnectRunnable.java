/*
 * Disconnects the signed-out client's service, giving as the reason the service's class name
 * followed by " disconnecting because it was signed out."
 */
package app.api;

public final class DisconnectRunnable implements Runnable {

   public final ConnectedListener owner;

   public DisconnectRunnable(ConnectedListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      ApiClient client = this.owner.client;
      client.getService().disconnect(
            client.getService().getClass().getName().concat(" disconnecting because it was signed out."));
   }
}
