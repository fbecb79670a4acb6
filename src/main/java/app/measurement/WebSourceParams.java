package app.measurement;

import android.net.Uri;
import android.view.InputEvent;

/**
 * A source registered from the web: its registration uri, the page it was seen on and where it
 * leads (an app, a web page or both).
 */
public final class WebSourceParams {

    public final Uri registrationUri;
    public final Uri topOriginUri;
    public final InputEvent inputEvent;
    public final Uri appDestination;
    public final Uri webDestination;

    public WebSourceParams(Uri registrationUri, Uri topOriginUri, InputEvent inputEvent, Uri appDestination, Uri webDestination) {
        this.registrationUri = registrationUri;
        this.topOriginUri = topOriginUri;
        this.inputEvent = inputEvent;
        this.appDestination = appDestination;
        this.webDestination = webDestination;
    }
}
