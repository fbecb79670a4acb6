/*
 * Checks the measurement client against a recording service registered as the system's measurement
 * service. Calls answered at once return their values directly, and calls answered later suspend
 * and resume the caller through its dispatcher. A refusal arrives as a throw or as a failure value
 * depending on timing. A missing service fails construction.
 */
package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.MeasurementManager;
import android.app.Application;
import android.net.Uri;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.outcome.Outcome;
import app.runtime.DispatchedContinuationTest.Recorder;
import app.tasks.TaskDispatcher;
import intrinsics.CoroutineState;
import result.VoidResult;

@RunWith(RobolectricTestRunner.class)
public class MeasurementClientTest {

    private static final Uri SOURCE = Uri.parse("https://ads.example/source");
    private static final Uri TRIGGER = Uri.parse("https://shop.example/trigger");
    private Application app;
    private MeasurementServiceStandIn service;

    @Before
    public void setUp() {
        // Each test registers a new service object, so sources and triggers recorded in one test
        // never carry into the next.
        app = RuntimeEnvironment.getApplication();
        service = new MeasurementServiceStandIn(app);
        shadowOf(app).setSystemService(MeasurementManager.MEASUREMENT_SERVICE, service);
    }

    @Test
    public void eachCallAnsweredAtOnceReturnsItsValue() {
        MeasurementClient client = new MeasurementClient(app);
        // A caller given no dispatcher; its results list stays empty as long as every call returns
        // its value directly.
        Recorder caller = new Recorder(null);

        assertEquals(MeasurementManager.MEASUREMENT_API_STATE_ENABLED, client.getMeasurementApiStatus(caller));
        assertSame(VoidResult.INSTANCE, client.registerSource(SOURCE, null, caller));
        assertSame(VoidResult.INSTANCE, client.registerTrigger(TRIGGER, caller));
        // Web registrations feed the same recordings: the web source joins the sources list, and
        // the web trigger becomes the second trigger.
        assertSame(VoidResult.INSTANCE, client.registerWebSource(new WebSourceParams(
                Uri.parse("https://web.example/source"), Uri.parse("https://news.example"), null, null, Uri.parse("https://shop.example")), caller));
        assertSame(VoidResult.INSTANCE, client.registerWebTrigger(new WebTriggerParams(
                Uri.parse("https://web.example/trigger"), Uri.parse("https://shop.example")), caller));
        assertEquals(List.of(SOURCE, Uri.parse("https://web.example/source")), service.sources);
        assertEquals(2, service.triggers.size());

        // A delete spanning Instant.MIN to Instant.MAX with the web URI in its list removes the
        // web source and trigger, and the app's own registrations remain.
        assertSame(VoidResult.INSTANCE, client.deleteRegistrations(new DeletionParams(
                DeletionRequest.DELETION_MODE_ALL, DeletionRequest.MATCH_BEHAVIOR_DELETE, Instant.MIN, Instant.MAX,
                List.of(), List.of(Uri.parse("https://web.example"))), caller));
        assertEquals(List.of(SOURCE), service.sources);
        assertEquals(List.of(TRIGGER), service.triggers);
        // No call suspended, so nothing was delivered through the continuation.
        assertTrue(caller.results.isEmpty());
    }

    @Test
    public void aCallAnsweredLaterResumesTheCallerThroughItsDispatcher() {
        // Dispatched resumes are collected rather than run, so the test decides when the caller
        // resumes.
        List<Runnable> dispatched = new ArrayList<>();
        Recorder caller = new Recorder(new TaskDispatcher(dispatched::add));
        // The service holds its answer until answerHeld is called, forcing the suspended path.
        service.answerLater = true;

        assertSame(CoroutineState.COROUTINE_SUSPENDED, new MeasurementClient(app).getMeasurementApiStatus(caller));
        service.answerHeld();
        // Answering only queues the resume; the caller sees nothing until the queued task runs.
        assertTrue(caller.results.isEmpty());
        dispatched.get(0).run();
        assertEquals(MeasurementManager.MEASUREMENT_API_STATE_ENABLED, caller.results.get(0));
    }

    @Test
    public void aRefusedCallReachesTheCallerAsAFailure() {
        List<Runnable> dispatched = new ArrayList<>();
        Recorder caller = new Recorder(new TaskDispatcher(dispatched::add));
        MeasurementClient client = new MeasurementClient(app);
        Uri plain = Uri.parse("http://ads.example/source");

        // A plain http source URI is refused; when it is answered at once, the failure is thrown
        // straight to the caller.
        assertThrows(IllegalArgumentException.class, () -> client.registerSource(plain, null, caller));
        service.answerLater = true;
        assertSame(CoroutineState.COROUTINE_SUSPENDED, client.registerSource(plain, null, caller));
        service.answerHeld();
        dispatched.get(0).run();
        // Answered later, the same refusal comes back as a failure value rather than a throw, and
        // no source is recorded.
        assertTrue(Outcome.failureOf(caller.results.get(0)) instanceof IllegalArgumentException);
        assertTrue(service.sources.isEmpty());
    }

    @Test
    public void aMissingServiceFailsTheConstructorsCheck() {
        // With no measurement service registered, construction throws NullPointerException.
        shadowOf(app).setSystemService(MeasurementManager.MEASUREMENT_SERVICE, null);
        assertThrows(NullPointerException.class, () -> new MeasurementClient(app));
    }
}
