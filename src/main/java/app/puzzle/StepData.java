package app.puzzle;

import java.io.Serializable;

/**
 * A capture: where the captured pile card lies (x, y), its id (toX) and value (targetValue), and
 * the value of the card that takes it (fromValue).
 */
public final class StepData implements Serializable {

    public int x;

    public int y;

    public int toX;

    public int targetValue;

    public int fromValue;
}
