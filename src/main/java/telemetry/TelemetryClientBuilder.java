/*
 * Factory the telemetry API uses to create its TelemetryServiceClient from the context, looper,
 * settings and callbacks.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import app.api.ConnectionCallbacks;
import app.api.ConnectionFailedListener;
import app.client.ServiceApi;
import app.internal.ClientSettings;
import app.internal.TelemetryOptions;

public final class TelemetryClientBuilder extends ServiceApi.ClientBuilder {
    @Override
    public final ServiceApi.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        // The options argument arrives untyped and must be a TelemetryOptions, or the cast throws.
        return new TelemetryServiceClient(context, looper, settings, ((TelemetryOptions) options), callbacks, failedListener);
    }
}
