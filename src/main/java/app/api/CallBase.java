/*
 * Base of a queued call that ApiClient.run checks before dispatch, comparing its required features
 * with those the service offers, unless told to skip the check.
 */
package app.api;

import com.google.android.gms.common.Feature;

/**
 * A queued call that names the service features it needs; the client checks them before dispatch.
 */
public abstract class CallBase extends ApiCall {

   public CallBase(int code) {
      super(code);
   }

   public abstract boolean shouldSkipFeatureCheck(ApiClient<?> client);

   public abstract Feature[] getRequiredFeatures(ApiClient<?> client);
}
