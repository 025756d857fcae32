package telemetry;

import app.api.RemoteCall;
import app.client.ServiceApi;
import app.internal.BaseServiceClient;
import app.task.TaskSource;

import com.google.android.gms.common.internal.TelemetryData;

/**
 * Remote step behind TelemetryClient.log(): sends one TelemetryData to the bound service.
 */
public final class TelemetryCallRunner implements RemoteCall {
    public final TelemetryData telemetryData;

    public TelemetryCallRunner(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public final void accept(Object client, Object taskSource) {
        TelemetryData data = telemetryData;
        BaseServiceClient serviceClient = (TelemetryServiceClient) client;
        TaskSource source = (TaskSource) taskSource;
        ServiceApi.Key<TelemetryServiceClient> key = TelemetryClient.clientKey;
        ((TelemetryService) serviceClient.getService()).logTelemetry(data);
        // The task completes with null as soon as logTelemetry returns.
        source.setResult(null);
    }
}
