/*
 * Contract for sending telemetry data, answering with a task that carries no result.
 */
package app.internal;

import app.task.Task;

import com.google.android.gms.common.internal.TelemetryData;

public interface TelemetryLogger {
   Task<Void> log(TelemetryData data);
}
