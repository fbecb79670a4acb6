package async;

import android.net.Uri;
import android.os.OutcomeReceiver;
import android.view.InputEvent;

import app.continuation.Continuation;
import app.outcome.Outcome;

/**
 * The measurement calls; each returns its value, or COROUTINE_SUSPENDED when the answer comes
 * later through the continuation.
 */
public abstract class Util {

    public abstract Object getMeasurementApiStatus(Continuation continuation);

    public abstract Object registerSource(Uri uri, InputEvent inputEvent, Continuation continuation);

    public abstract Object registerTrigger(Uri uri, Continuation continuation);

    // A service's answer resumes the continuation: a result as the value, an error as a failure.
    public static OutcomeReceiver toOutcomeReceiver(Continuation continuation) {
        return new OutcomeReceiver<Object, Throwable>() {
            @Override
            public void onResult(Object result) {
                continuation.resumeWith(result);
            }

            @Override
            public void onError(Throwable error) {
                continuation.resumeWith(new Outcome(error));
            }
        };
    }
}
