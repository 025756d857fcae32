/*
 * Client that logs TelemetryData through a service API registered as "ClientTelemetry.API". The
 * static block ties a client key to a TelemetryClientBuilder, which creates the
 * TelemetryServiceClient connection. log wraps each datum in a TelemetryCallRunner and executes it
 * as an API call.
 */
package telemetry;

import android.content.Context;

import app.api.ApiCall;
import app.client.ApiClient;
import app.client.ServiceApi;
import app.features.ServiceFeatures;
import app.internal.TelemetryLogger;
import app.internal.TelemetryOptions;
import app.task.Task;

import com.google.android.gms.common.internal.TelemetryData;

public final class TelemetryClient extends ApiClient<TelemetryOptions> implements TelemetryLogger {
    public static final ServiceApi.Key<TelemetryServiceClient> clientKey;
    public static final ServiceApi.ClientBuilder<TelemetryServiceClient, TelemetryOptions> clientBuilder;
    public static final ServiceApi<TelemetryOptions> api;

    static {
        clientKey = new ServiceApi.Key<>();
        clientBuilder = new TelemetryClientBuilder();
        api = new ServiceApi<>("ClientTelemetry.API", clientBuilder, clientKey);
    }

    @Override
    public final Task<Void> log(TelemetryData data) {
        // The call declares the telemetry feature and sets auto-resolve to false. The returned
        // task completes when the runner sets its result.
        return execute(ApiCall.builder().setFeatures(ServiceFeatures.TELEMETRY).setAutoResolve(false).setRemoteCall(new TelemetryCallRunner(data)).build());
    }

    public TelemetryClient(Context context, TelemetryOptions options) {
        super(context, api, options, ApiClient.Settings.DEFAULT);
    }
}
