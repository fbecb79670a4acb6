package app.progress;

import app.puzzle.SeatData;
import app.puzzle.TimedRecord;

import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * A joined player's queue of table updates (responses by position, count queued, position
 * playing, status 1 while one plays), or the rounds' statistics (position rounds, count wins,
 * status points, a record of each round's totals).
 */
public final class ProgressTracker {

    public final ConcurrentSkipListMap responses = new ConcurrentSkipListMap();

    public final Vector records = new Vector();

    public int count;

    public int position;

    public int status;

    public SeatData current() {
        return (SeatData) this.responses.get(this.position);
    }

    public void record(int[] values) {
        TimedRecord record = new TimedRecord();
        record.len = values;
        record.time = System.currentTimeMillis();
        this.records.add(record);
    }
}
