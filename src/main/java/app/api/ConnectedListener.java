/*
 * When sign-out completes, posts a DisconnectRunnable to the manager's handler, so the disconnect
 * runs on that handler's thread rather than in the callback.
 */
package app.api;

import android.os.Handler;

import app.remote.RemoteClient;

public final class ConnectedListener implements RemoteClient.SignOutCallback {

   public final ApiClient client;

   public ConnectedListener(ApiClient client) {
      this.client = client;
   }

   @Override
   public final void onSignOutComplete() {
      Handler handler = this.client.manager.getHandler();
      DisconnectRunnable runnable = new DisconnectRunnable(this);
      handler.post(runnable);
   }
}
