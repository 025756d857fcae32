/*
 * A Runnable that tells the client its session with the stored id timed out.
 */
package app.api;

public final class ClientIntRunnable implements Runnable {

   public final ApiClient client;
   public final int sessionId;

   public ClientIntRunnable(ApiClient client, int sessionId) {
      this.client = client;
      this.sessionId = sessionId;
   }

   @Override
   public final void run() {
      this.client.onSessionTimeout(this.sessionId);
   }
}
