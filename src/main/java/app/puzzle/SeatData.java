package app.puzzle;

import java.io.Serializable;

/**
 * One player's view of the table, sent as a type 4 message. mode is the scene state it plays.
 */
public final class SeatData implements Serializable {

    public int mode;

    public int[] handCodes;

    public int size;

    public int[][] piles;

    public int[] rotatedCards;

    public int position;

    public int current;

    public StepData stepData;

    public int[] pileTops;

    public TurnData turnData;

    public int slot;

    public LevelSpec[] opponents;
}
