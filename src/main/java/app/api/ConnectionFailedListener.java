/*
 * Callback a service client uses to report a failed connect.
 */
package app.api;

import com.google.android.gms.common.api.Status;

/**
 * Told when a service client could not connect.
 */
public interface ConnectionFailedListener {
   void onConnectionFailed(Status status);
}
