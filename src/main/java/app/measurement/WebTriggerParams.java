package app.measurement;

import android.net.Uri;

/**
 * A trigger registered from the web: its registration uri and the page it happened on.
 */
public final class WebTriggerParams {

    public final Uri registrationUri;
    public final Uri destination;

    public WebTriggerParams(Uri registrationUri, Uri destination) {
        this.registrationUri = registrationUri;
        this.destination = destination;
    }
}
