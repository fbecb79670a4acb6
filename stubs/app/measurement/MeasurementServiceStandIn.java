/*
 * Stand-in for the system's measurement service (an ad service, not rebuilt here). It keeps the
 * sources and triggers registered, deletes what a DeletionRequest names, reports the API as
 * enabled, refuses a registration uri that is not https, and answers through the executor and receiver it is given: at once, or, while
 * answerLater is set, when answerHeld() is called. Tests put it in place of the framework's object.
 */
package app.measurement;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.MeasurementManager;
import android.adservices.measurement.WebSourceRegistrationRequest;
import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.content.Context;
import android.net.Uri;
import android.os.OutcomeReceiver;
import android.view.InputEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class MeasurementServiceStandIn extends MeasurementManager {

    public final List<Uri> sources = new ArrayList<>();
    public final List<Uri> triggers = new ArrayList<>();
    public boolean answerLater;
    private final List<Runnable> held = new ArrayList<>();

    public MeasurementServiceStandIn(Context context) {
        super(context);
    }

    public void answerHeld() {
        List<Runnable> answers = new ArrayList<>(held);
        held.clear();
        answers.forEach(Runnable::run);
    }

    private <R> void answer(Executor executor, OutcomeReceiver<R, Exception> receiver, R value) {
        hold(() -> executor.execute(() -> receiver.onResult(value)));
    }

    private void hold(Runnable answer) {
        if (answerLater) {
            held.add(answer);
        } else {
            answer.run();
        }
    }

    // Registration uris must be https, as the service's own are; another is refused.
    private void register(List<Uri> registered, Uri uri, Executor executor, OutcomeReceiver<Object, Exception> receiver) {
        if (!"https".equals(uri.getScheme())) {
            hold(() -> executor.execute(() -> receiver.onError(new IllegalArgumentException("not https: " + uri))));
            return;
        }
        registered.add(uri);
        answer(executor, receiver, new Object());
    }

    @Override
    public void getMeasurementApiStatus(Executor executor, OutcomeReceiver<Integer, Exception> receiver) {
        answer(executor, receiver, MEASUREMENT_API_STATE_ENABLED);
    }

    @Override
    public void registerSource(Uri uri, InputEvent inputEvent, Executor executor, OutcomeReceiver<Object, Exception> receiver) {
        register(sources, uri, executor, receiver);
    }

    @Override
    public void registerTrigger(Uri uri, Executor executor, OutcomeReceiver<Object, Exception> receiver) {
        register(triggers, uri, executor, receiver);
    }

    @Override
    public void registerWebSource(WebSourceRegistrationRequest request, Executor executor, OutcomeReceiver<Object, Exception> receiver) {
        request.getSourceParams().forEach(params -> sources.add(params.getRegistrationUri()));
        answer(executor, receiver, new Object());
    }

    @Override
    public void registerWebTrigger(WebTriggerRegistrationRequest request, Executor executor, OutcomeReceiver<Object, Exception> receiver) {
        request.getTriggerParams().forEach(params -> triggers.add(params.getRegistrationUri()));
        answer(executor, receiver, new Object());
    }

    // A registration matches when its origin (scheme and host) is one of the request's origins or
    // domains; MATCH_BEHAVIOR_PRESERVE deletes all that do not match.
    @Override
    public void deleteRegistrations(DeletionRequest request, Executor executor, OutcomeReceiver<Object, Exception> receiver) {
        List<Uri> named = new ArrayList<>(request.getOriginUris());
        named.addAll(request.getDomainUris());
        boolean preserve = request.getMatchBehavior() == DeletionRequest.MATCH_BEHAVIOR_PRESERVE;
        for (List<Uri> registered : List.of(sources, triggers)) {
            registered.removeIf(uri -> named.contains(Uri.parse(uri.getScheme() + "://" + uri.getHost())) != preserve);
        }
        answer(executor, receiver, new Object());
    }
}
