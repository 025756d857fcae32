/*
 * Remote-call body that sends one TelemetryData to the connected service, then completes the task
 * with a null result.
 */
package telemetry;

import app.api.RemoteCall;
import app.task.TaskSource;

import com.google.android.gms.common.internal.TelemetryData;

public final class TelemetryCallRunner implements RemoteCall {
    public final TelemetryData telemetryData;

    public TelemetryCallRunner(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    /**
     * The client must be a TelemetryServiceClient and the task source a TaskSource, or the casts
     * throw.
     */
    @Override
    public final void accept(Object client, Object taskSource) {
        ((TelemetryServiceClient) client).getService().logTelemetry(telemetryData);
        ((TaskSource) taskSource).setResult(null);
    }
}
