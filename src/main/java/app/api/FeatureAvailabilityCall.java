/*
 * A task call with code 4 tied to the entry kept under clientKey in the client's registered
 * features. It leaves listeners untouched. When nothing is registered for the key, it asks for no
 * features, does not skip the feature check and completes its task with false.
 */
package app.api;

import app.task.TaskSource;

import com.google.android.gms.common.Feature;

public final class FeatureAvailabilityCall extends TaskCallBase<Boolean> {

   public final ApiKey<?> clientKey;

   public FeatureAvailabilityCall(ApiKey<?> clientKey, TaskSource<Boolean> completionSource) {
      super(4, completionSource);
      this.clientKey = clientKey;
   }

   @Override
   public final void notifyListeners(ListenerHolder holder, boolean notify) {
   }

   @Override
   public final boolean shouldSkipFeatureCheck(ApiClient<?> client) {
      if (client.getRegisteredFeatures().get(this.clientKey) != null) {
         throw null;
      }
      return false;
   }

   @Override
   public final Feature[] getRequiredFeatures(ApiClient<?> client) {
      if (client.getRegisteredFeatures().get(this.clientKey) != null) {
         throw null;
      }
      return null;
   }

   @Override
   public final void doInvoke(ApiClient<?> client) {
      if (client.getRegisteredFeatures().remove(this.clientKey) != null) {
         client.getService();
         throw null;
      }
      this.completionSource.setResult(Boolean.FALSE);
   }
}
