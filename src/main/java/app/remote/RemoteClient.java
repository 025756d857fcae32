/*
 * Client of a remote service, with a callback that is told when sign out completes.
 */
package app.remote;

/**
 * A client of a remote service that a user can sign out of.
 */
public interface RemoteClient {
   interface SignOutCallback {
      void onSignOutComplete();
   }
}
