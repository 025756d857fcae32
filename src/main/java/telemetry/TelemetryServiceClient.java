/*
 * Service client for the host's telemetry service, plugged into BaseServiceClient's connection
 * handling. createService binds the service through HostTelemetryService on the client's context,
 * and getAvailableFeatures advertises only ServiceFeatures.TELEMETRY; the call pipeline tests show
 * calls requiring any other feature being refused.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import app.api.ConnectionCallbacks;
import app.api.ConnectionFailedListener;
import app.features.ServiceFeatures;
import app.internal.BaseServiceClient;
import app.internal.ClientSettings;
import app.internal.TelemetryOptions;

import com.google.android.gms.common.Feature;

/**
 * Connects to the host's telemetry service.
 */
public final class TelemetryServiceClient extends BaseServiceClient<TelemetryService> {
    /**
     * Kept as given at construction for callers to read.
     */
    public final TelemetryOptions options;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings settings, TelemetryOptions options, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        super(context, looper, settings, callbacks, failedListener);
        this.options = options;
    }

    @Override
    protected TelemetryService createService() {
        return HostTelemetryService.bind(context);
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[]{ServiceFeatures.TELEMETRY};
    }
}
