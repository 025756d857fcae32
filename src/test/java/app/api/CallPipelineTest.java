/*
 * Robolectric tests that drive calls through an ApiClient wrapping a TelemetryClient and check
 * queueing until connect, how failures become task results, feature checks, and the timeout, idle,
 * sign-out and connectivity callbacks. Each test builds a fresh ApiClient over the shared
 * ConnectionManager. Work posted to the main looper runs only when the test idles it, so
 * assertions made before idle() see calls still pending.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;

import app.client.ServiceApi;
import app.client.StatusException;
import app.internal.TelemetryOptions;
import app.task.Task;
import app.task.TaskSource;

import com.google.android.gms.common.Feature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import telemetry.TelemetryClient;
import telemetry.TelemetryClientBuilder;

/**
 * Dispatch through a real connection to the telemetry service client, its failures, and the
 * connection callbacks (timeouts, sign-out, connectivity).
 */
@RunWith(RobolectricTestRunner.class)
public class CallPipelineTest {

    private ApiClient<TelemetryOptions> connection;

    @Before
    public void connect() {
        connection = new ApiClient<>(ConnectionManager.getInstance(),
                new TelemetryClient(RuntimeEnvironment.getApplication(), new TelemetryOptions()));
    }

    /**
     * Auto-resolve is turned off here; the builder left at its default is rejected with mode 2
     * further down.
     */
    private static MethodBase<ServiceApi.Client, Object> method(RemoteCall step, Feature... features) {
        return ApiCall.builder().setRemoteCall(step).setFeatures(features).setAutoResolve(false).build();
    }

    private static TaskApiCall<Object> call(RemoteCall step, TaskSource<Object> source) {
        return new TaskApiCall<>(0, method(step), source, new NextScreen());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queuedCallRunsOnceConnected() {
        TaskSource<Object> source = new TaskSource<>();
        // The step completes the task with the client it was handed, so the result shows which
        // client ran the call.
        connection.enqueue(call((client, task) -> ((TaskSource<Object>) task).setResult(client), source));
        // Still pending because nothing connects until the looper is idled.
        assertFalse(source.getTask().isComplete());

        idle();

        assertSame(connection.getService(), source.getTask().getResult());
    }

    @Test
    public void remoteFailuresBecomeStatus19ThroughTheMapper() throws Exception {
        TaskSource<Object> source = new TaskSource<>();
        // A checked RemoteException is expected to become status 19 with the message formatted as
        // class name, colon, message; a runtime exception reaches the task unchanged.
        call((client, task) -> {
            throw new RemoteException("boom");
        }, source).dispatch(connection);

        StatusException failure = (StatusException) source.getTask().getException();
        assertEquals(19, failure.getStatus().getStatusCode());
        assertEquals("RemoteException: boom", failure.getStatus().getStatusMessage());

        TaskSource<Object> runtime = new TaskSource<>();
        IllegalStateException bug = new IllegalStateException();
        call((client, task) -> {
            throw bug;
        }, runtime).dispatch(connection);
        assertSame(bug, runtime.getTask().getException());
    }

    @Test
    public void deadServiceIsRethrownAfterFailingTheTask() {
        TaskSource<Object> source = new TaskSource<>();
        // Skips the feature check and listener notification so only doInvoke's failure is
        // exercised.
        TaskCallBase<Object> call = new TaskCallBase<Object>(0, source) {
            @Override
            public void doInvoke(ApiClient<?> client) throws RemoteException {
                throw new DeadObjectException();
            }

            @Override
            public boolean shouldSkipFeatureCheck(ApiClient<?> client) {
                return true;
            }

            @Override
            public Feature[] getRequiredFeatures(ApiClient<?> client) {
                return null;
            }

            @Override
            public void notifyListeners(ListenerHolder holder, boolean notify) {
            }
        };
        try {
            // The dead-service error both fails the task and is rethrown to the dispatcher, which
            // the catch below expects.
            call.dispatch(connection);
            fail();
        } catch (DeadObjectException expected) {
        }
        StatusException failure = (StatusException) source.getTask().getException();
        assertEquals("DeadObjectException: null", failure.getStatus().getStatusMessage());
    }

    @Test
    public void featureAvailabilityIsFalseWithNothingRegistered() {
        TaskSource<Boolean> source = new TaskSource<>();
        // A key with null parts matches nothing registered, so the answer is false rather than an
        // error.
        connection.enqueue(new FeatureAvailabilityCall(new ApiKey<>(null, null), source));
        idle();
        assertEquals(Boolean.FALSE, source.getTask().getResult());
    }

    @Test
    public void missingFeatureOrBestEffortAutoResolveAreRefused() {
        TaskSource<Object> source = new TaskSource<>();
        // The required feature OTHER is not among the client's available features, so the task
        // fails with UnsupportedOperationException instead of running.
        connection.enqueue(new TaskApiCall<>(0, method((c, t) -> { }, new Feature("OTHER", 1)), source, new NextScreen()));
        idle();
        assertTrue(source.getTask().getException() instanceof UnsupportedOperationException);

        MethodBase<ServiceApi.Client, Object> resolving = ApiCall.builder()
                .setRemoteCall((c, t) -> { }).setFeatures(new Feature("OTHER", 1)).build();
        try {
            // Without setAutoResolve(false), building the call with mode 2 throws
            // IllegalArgumentException.
            new TaskApiCall<>(2, resolving, new TaskSource<>(), new NextScreen());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void connectTimeoutFailsTheQueuedCalls() {
        TaskSource<Object> source = new TaskSource<>();
        connection.enqueue(call((c, t) -> { }, source));

        // Running the ClientRunnable directly stands for the connect timeout firing before the
        // looper ever connects, which fails the queued call with status 15.
        new ClientRunnable(connection).run();

        assertEquals(15, ((StatusException) source.getTask().getException()).getStatus().getStatusCode());
    }

    @Test
    public void idleSessionDisconnectsUnlessANewCallCame() {
        connection.enqueue(call((c, t) -> { }, new TaskSource<>()));
        idle();
        ServiceApi.Client client = connection.getService();

        // The idle check alone leaves the client connected; it disconnects only after
        // IDLE_TIMEOUT_MS of looper time with no new call.
        new ClientIntRunnable(connection, 0).run();
        assertTrue(client.isConnected());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ApiClient.IDLE_TIMEOUT_MS));
        assertFalse(client.isConnected());
    }

    @Test
    public void signOutDisconnectsOnTheManagersHandler() {
        TaskSource<Object> pending = new TaskSource<>();
        connection.enqueue(call((c, t) -> { }, pending));
        idle();

        // The disconnect is posted to the manager's handler, so the service is still connected
        // until the looper runs; the pending call, whose step never set a result, then fails with
        // a StatusException.
        new ConnectedListener(connection).onSignOutComplete();
        assertTrue(connection.getService().isConnected());
        idle();

        assertFalse(connection.getService().isConnected());
        assertTrue(pending.getTask().getException() instanceof StatusException);
    }

    @Test
    public void offlineHoldsConnectionsBackUntilOnline() {
        // Uses the public ApiClient so the call goes through the connection manager's queue, where
        // the connectivity state applies.
        ServiceApi<TelemetryOptions> api = new ServiceApi<>("test", new TelemetryClientBuilder(), new ServiceApi.Key<>());
        app.client.ApiClient<TelemetryOptions> client = new app.client.ApiClient<>(
                RuntimeEnvironment.getApplication(), api, new TelemetryOptions(), app.client.ApiClient.Settings.DEFAULT);
        ConnectivityListener listener = new ConnectivityListener(ConnectionManager.getInstance());
        // While offline, calls are held instead of failed.
        listener.onConnectionChanged(false);
        idle();

        Task<Object> task = client.execute(method((c, t) -> ((TaskSource<Object>) t).setResult("sent")));
        idle();
        assertFalse(task.isComplete());

        // Going back online releases the held call, which then completes.
        listener.onConnectionChanged(true);
        idle();
        assertEquals("sent", task.getResult());
    }
}
