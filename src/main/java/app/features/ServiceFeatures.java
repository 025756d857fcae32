/*
 * Holds feature constants that calls can require; here, telemetry at version 1.
 */
package app.features;

import com.google.android.gms.common.Feature;

public final class ServiceFeatures {
   public static final Feature TELEMETRY = new Feature("CLIENT_TELEMETRY", 1L);

   private ServiceFeatures() {
   }
}
