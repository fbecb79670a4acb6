package app.session;

import app.render.ScoreTable;

import java.io.Serializable;

/**
 * A player in the lobby and at the table: its id, name and score, its row in the list.
 */
public final class ListEntry implements Serializable {

    public int id;

    public String name;

    public int score;

    public int index;

    public transient ScoreTable paint;
}
