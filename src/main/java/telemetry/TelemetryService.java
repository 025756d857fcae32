/*
 * Contract for passing one TelemetryData record to the host's telemetry service.
 */
package telemetry;

import com.google.android.gms.common.internal.TelemetryData;

/**
 * The telemetry service of the Play-services host.
 */
public interface TelemetryService {
    void logTelemetry(TelemetryData data);
}
