/*
 * All instances are equal and share one hash, so the options never split telemetry clients across
 * connections.
 */
package app.internal;

/**
 * Options of the telemetry API; equal options share one connection.
 */
public final class TelemetryOptions {
   @Override
   public boolean equals(Object other) {
      return other instanceof TelemetryOptions;
   }

   @Override
   public int hashCode() {
      return TelemetryOptions.class.hashCode();
   }
}
