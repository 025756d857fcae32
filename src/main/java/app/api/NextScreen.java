/*
 * Maps a failure status to an exception; by default a StatusException holding that status, and
 * subclasses may override it.
 */
package app.api;

import app.client.StatusException;

import com.google.android.gms.common.api.Status;

/**
 * Maps a failure status to the exception that fails a call's task.
 */
public class NextScreen {
   public Exception toException(Status status) {
      return new StatusException(status);
   }
}
