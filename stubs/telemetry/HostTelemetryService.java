/*
 * Stand-in for the telemetry service of the Play-services host, which cannot be had here: it keeps
 * what it was given.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.common.internal.TelemetryData;

import java.util.ArrayList;
import java.util.List;

public final class HostTelemetryService implements TelemetryService {
    public static final List<TelemetryData> logged = new ArrayList<>();

    public static TelemetryService bind(Context context) {
        return new HostTelemetryService();
    }

    @Override
    public void logTelemetry(TelemetryData data) {
        logged.add(data);
    }
}
