/*
 * A Runnable that tells the client its connect attempt timed out.
 */
package app.api;

public final class ClientRunnable implements Runnable {

   public final ApiClient client;

   public ClientRunnable(ApiClient client) {
      this.client = client;
   }

   @Override
   public final void run() {
      this.client.onConnectTimeout();
   }
}
