/*
 * Defines the base of a queued client call: an integer code, two ways to fail it (with a Status or
 * an exception), dispatch to a connected client and a listener hook. fromRemoteException turns a
 * binder failure into a Status for subclasses to pass to failWithStatus. The nested builder wraps
 * a remote step and its features into a MethodBase.
 */
package app.api;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

public abstract class ApiCall {

   public final int code;

   public ApiCall(int code) {
      this.code = code;
   }

   /**
    * Returns status code 19 with the message "SimpleName: message". For example, a RemoteException
    * with message "gone" yields "RemoteException: gone", and a null message appends the text
    * "null".
    */
   public static Status fromRemoteException(RemoteException exception) {
      String simpleName = exception.getClass().getSimpleName();
      String message = exception.getLocalizedMessage();
      StringBuilder builder = new StringBuilder(simpleName.length() + 2 + String.valueOf(message).length());
      builder.append(simpleName);
      builder.append(": ");
      builder.append(message);
      return new Status(19, builder.toString());
   }

   public abstract void failWithStatus(Status status);

   public abstract void failWithException(Exception exception);

   public abstract void dispatch(ApiClient<?> client) throws DeadObjectException;

   public abstract void notifyListeners(ListenerHolder holder, boolean notify);

   public static Builder builder() {
      return new Builder();
   }

   /**
    * Builds the method that a client executes from its remote step and the features it needs.
    */
   public static final class Builder {
      private RemoteCall remoteCall;
      private Feature[] features;
      private boolean autoResolve = true;

      public Builder setRemoteCall(RemoteCall remoteCall) {
         this.remoteCall = remoteCall;
         return this;
      }

      public Builder setFeatures(Feature... features) {
         this.features = features;
         return this;
      }

      public Builder setAutoResolve(boolean autoResolve) {
         this.autoResolve = autoResolve;
         return this;
      }

      public MethodBase build() {
         if (remoteCall == null) {
            throw new IllegalArgumentException("execute parameter required");
         }
         // Auto-resolve takes effect only when features were set, and the key is always 0.
         return new UnaryApiCall(new MethodBase.Invoker(remoteCall), features, features != null && autoResolve, 0);
      }
   }
}
