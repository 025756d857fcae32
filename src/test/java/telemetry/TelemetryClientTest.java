/*
 * Sends one TelemetryData through TelemetryClient.log. It then checks that the returned task
 * completes without an exception and that HostTelemetryService recorded that same object last.
 */
package telemetry;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.internal.TelemetryOptions;
import app.task.Task;

import com.google.android.gms.common.internal.TelemetryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelemetryClientTest {

    @Test
    public void logReachesTheServiceOnceConnectedAndCompletesTheTask() {
        TelemetryData data = new TelemetryData(7);
        Task<Void> task = new TelemetryClient(RuntimeEnvironment.getApplication(), new TelemetryOptions()).log(data);

        // Idling the main looper runs everything queued on it, so the work that log posted there
        // is finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(task.isComplete());
        assertNull(task.getException());
        assertSame(data, HostTelemetryService.logged.get(HostTelemetryService.logged.size() - 1));
    }
}
