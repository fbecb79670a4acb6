package app.session;

import app.puzzle.SeatData;

import java.io.Serializable;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * What host and joined players send, by type: 1 join (name, score), 2 leave, 3 the lobby's players
 * (entries), 4 a table update for player seat (data), 5 a play (cardIndex).
 */
public final class Message implements Serializable {

    public int type;

    public String name;

    public int score;

    public ConcurrentSkipListMap entries;

    public SeatData data;

    public int token;

    public int cardIndex;

    public int sessionId;

    public int playerId;

    public int sendMode;

    // The recipient's id; 0 sends to every player.
    public int seat;
}
