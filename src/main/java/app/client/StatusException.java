/*
 * Checked exception carrying a failure Status; its message is that status's toString.
 */
package app.client;

import com.google.android.gms.common.api.Status;

/**
 * A call failed with this status.
 */
public class StatusException extends Exception {
   private final Status status;

   public StatusException(Status status) {
      super(status.toString());
      this.status = status;
   }

   public Status getStatus() {
      return status;
   }
}
