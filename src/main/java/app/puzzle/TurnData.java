package app.puzzle;

import java.io.Serializable;

/**
 * A round's result, a seat an entry: captured cards, names, totals, winners and face images;
 * highlight is the points the recipient gets.
 */
public final class TurnData implements Serializable {

    public int[][] piles = new int[4][];

    public String[] names = new String[4];

    public int[] totals = new int[4];

    public boolean[] winners = new boolean[4];

    public int[] faces = new int[4];

    public int highlight;
}
