/*
 * Adapts the platform MeasurementManager's callback-style calls to the app's continuation-based
 * calling convention. The constructor fetches the manager from the Context once. Each request
 * method wraps the caller's continuation in a CancellableContinuation, starts the platform call
 * with a receiver built from that wrapper and a RegistrationOptions carrying a per-method int,
 * then reads the wrapper's result straight away. The static builders turn the app's own parameter
 * objects into the platform request types that deleteRegistrations, registerWebSource and
 * registerWebTrigger send.
 */
package app.measurement;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.MeasurementManager;
import android.adservices.measurement.WebSourceRegistrationRequest;
import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.content.Context;
import android.net.Uri;
import android.view.InputEvent;

import java.util.Collections;

import result.VoidResult;

import async.Util;

import async.CancellableContinuation;

import app.continuation.Continuation;

import intrinsics.CoroutineState;

import coroutines.CoroutineUtils;

import checks.Intrinsics;

public final class MeasurementClient extends Util {

    /**
     * Assigned only in the constructor and used by every request method, so all calls from one
     * instance reach the same manager.
     */
    public final MeasurementManager measurementManager;

    public MeasurementClient(Context context) {
        Object systemService = context.getSystemService(MeasurementManager.class);
        // The looked-up service is null-checked before the cast and assignment, so a missing
        // service fails while the client is being built rather than on the first request.
        Intrinsics.checkNotNullExpressionValue(systemService, "context.getSystemService\u2026:class.java\n            )");
        this.measurementManager = (MeasurementManager) systemService;
    }

    /**
     * The manager gets a DeletionRequest built by buildDeletionRequest. When the wrapper reports
     * COROUTINE_SUSPENDED, that marker goes back to the caller. Otherwise VoidResult.INSTANCE is
     * returned, so the caller never sees the wrapper's own value.
     */
    public Object deleteRegistrations(DeletionParams deletionParams, Continuation continuation) {
        // The continuation is intercepted and the wrapper is made cancellable before the platform
        // call, so the receiver given to the manager is fully set up whenever the manager
        // completes it.
        CancellableContinuation cancellableContinuation = new CancellableContinuation(CoroutineUtils.intercept(continuation));
        cancellableContinuation.initCancellability();
        this.measurementManager.deleteRegistrations(buildDeletionRequest(deletionParams), new RegistrationOptions(2), toOutcomeReceiver(cancellableContinuation));
        // The result is read only after the platform call has been issued, so an outcome delivered
        // during that call is already visible here.
        Object result = cancellableContinuation.getResult();
        if (result == CoroutineState.COROUTINE_SUSPENDED) {
            CoroutineUtils.onSuspended(continuation);
        }
        return result == CoroutineState.COROUTINE_SUSPENDED ? result : VoidResult.INSTANCE;
    }

    /**
     * Unlike the other request methods, this one hands back the wrapper's result unchanged when it
     * is not the suspended marker, so the status value itself reaches the caller.
     */
    @Override
    public Object getMeasurementApiStatus(Continuation continuation) {
        CancellableContinuation cancellableContinuation = new CancellableContinuation(CoroutineUtils.intercept(continuation));
        cancellableContinuation.initCancellability();
        this.measurementManager.getMeasurementApiStatus(new RegistrationOptions(0), toOutcomeReceiver(cancellableContinuation));
        Object result = cancellableContinuation.getResult();
        if (result == CoroutineState.COROUTINE_SUSPENDED) {
            CoroutineUtils.onSuspended(continuation);
        }
        return result;
    }

    /**
     * Passes the Uri and InputEvent to the manager untouched and, like the other registration
     * methods, maps any non-suspended result to VoidResult.INSTANCE.
     */
    @Override
    public Object registerSource(Uri uri, InputEvent inputEvent, Continuation continuation) {
        CancellableContinuation cancellableContinuation = new CancellableContinuation(CoroutineUtils.intercept(continuation));
        cancellableContinuation.initCancellability();
        this.measurementManager.registerSource(uri, inputEvent, new RegistrationOptions(4), toOutcomeReceiver(cancellableContinuation));
        Object result = cancellableContinuation.getResult();
        if (result == CoroutineState.COROUTINE_SUSPENDED) {
            CoroutineUtils.onSuspended(continuation);
        }
        return result == CoroutineState.COROUTINE_SUSPENDED ? result : VoidResult.INSTANCE;
    }

    /**
     * Follows the same wrap, call and read sequence as registerSource, sending only the trigger
     * Uri.
     */
    @Override
    public Object registerTrigger(Uri uri, Continuation continuation) {
        CancellableContinuation cancellableContinuation = new CancellableContinuation(CoroutineUtils.intercept(continuation));
        cancellableContinuation.initCancellability();
        this.measurementManager.registerTrigger(uri, new RegistrationOptions(1), toOutcomeReceiver(cancellableContinuation));
        Object result = cancellableContinuation.getResult();
        if (result == CoroutineState.COROUTINE_SUSPENDED) {
            CoroutineUtils.onSuspended(continuation);
        }
        return result == CoroutineState.COROUTINE_SUSPENDED ? result : VoidResult.INSTANCE;
    }

    /**
     * The platform request is built from the app's WebSourceParams by buildWebSourceRequest before
     * the manager is called.
     */
    public Object registerWebSource(WebSourceParams webSourceParams, Continuation continuation) {
        CancellableContinuation cancellableContinuation = new CancellableContinuation(CoroutineUtils.intercept(continuation));
        cancellableContinuation.initCancellability();
        this.measurementManager.registerWebSource(buildWebSourceRequest(webSourceParams), new RegistrationOptions(3), toOutcomeReceiver(cancellableContinuation));
        Object result = cancellableContinuation.getResult();
        if (result == CoroutineState.COROUTINE_SUSPENDED) {
            CoroutineUtils.onSuspended(continuation);
        }
        return result == CoroutineState.COROUTINE_SUSPENDED ? result : VoidResult.INSTANCE;
    }

    /**
     * The platform request is built from the app's WebTriggerParams by buildWebTriggerRequest
     * before the manager is called.
     */
    public Object registerWebTrigger(WebTriggerParams webTriggerParams, Continuation continuation) {
        CancellableContinuation cancellableContinuation = new CancellableContinuation(CoroutineUtils.intercept(continuation));
        cancellableContinuation.initCancellability();
        this.measurementManager.registerWebTrigger(buildWebTriggerRequest(webTriggerParams), new RegistrationOptions(5), toOutcomeReceiver(cancellableContinuation));
        Object result = cancellableContinuation.getResult();
        if (result == CoroutineState.COROUTINE_SUSPENDED) {
            CoroutineUtils.onSuspended(continuation);
        }
        return result == CoroutineState.COROUTINE_SUSPENDED ? result : VoidResult.INSTANCE;
    }

    /**
     * Copies all six fields of the app's DeletionParams one-to-one onto the platform builder, so
     * mode, match behaviour, time range and both Uri lists reach the manager exactly as given.
     */
    public static DeletionRequest buildDeletionRequest(DeletionParams params) {
        return new DeletionRequest.Builder()
                .setDeletionMode(params.deletionMode)
                .setMatchBehavior(params.matchBehavior)
                .setStart(params.start)
                .setEnd(params.end)
                .setDomainUris(params.domainUris)
                .setOriginUris(params.originUris)
                .build();
    }

    /**
     * The app and the platform both have a type named WebSourceParams, so the platform one is
     * written with its full package name. A one-element source list is built from the registration
     * Uri, and the top origin, input event and both destinations are copied over.
     */
    public static WebSourceRegistrationRequest buildWebSourceRequest(WebSourceParams params) {
        android.adservices.measurement.WebSourceParams source =
                new android.adservices.measurement.WebSourceParams.Builder(params.registrationUri).build();
        return new WebSourceRegistrationRequest.Builder(Collections.singletonList(source), params.topOriginUri)
                .setInputEvent(params.inputEvent)
                .setAppDestination(params.appDestination)
                .setWebDestination(params.webDestination)
                .build();
    }

    /**
     * As with web sources, the platform WebTriggerParams is fully qualified to avoid the name
     * clash. The request carries a single trigger built from the registration Uri, plus the
     * destination.
     */
    public static WebTriggerRegistrationRequest buildWebTriggerRequest(WebTriggerParams params) {
        android.adservices.measurement.WebTriggerParams trigger =
                new android.adservices.measurement.WebTriggerParams.Builder(params.registrationUri).build();
        return new WebTriggerRegistrationRequest.Builder(Collections.singletonList(trigger), params.destination).build();
    }
}
