package app.measurement;

import android.net.Uri;

import java.time.Instant;
import java.util.List;

/**
 * What deleteRegistrations removes: the registrations of these origins and domains between start
 * and end (MATCH_BEHAVIOR_PRESERVE keeps them and removes the rest).
 */
public final class DeletionParams {

    public final int deletionMode;
    public final int matchBehavior;
    public final Instant start;
    public final Instant end;
    public final List<Uri> domainUris;
    public final List<Uri> originUris;

    public DeletionParams(int deletionMode, int matchBehavior, Instant start, Instant end, List<Uri> domainUris, List<Uri> originUris) {
        this.deletionMode = deletionMode;
        this.matchBehavior = matchBehavior;
        this.start = start;
        this.end = end;
        this.domainUris = domainUris;
        this.originUris = originUris;
    }
}
