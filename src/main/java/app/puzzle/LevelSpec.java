/*
 * Serializable data for one row: a label, a score, two counters, a pressed flag, a display state
 * and an id.
 */
package app.puzzle;

import java.io.Serializable;

public final class LevelSpec implements Serializable {


	public String label;

	public int score;

	public int rightCount;
	
	public int leftCount;
	
	public boolean pressed;

	public int state;

	public int id;
}
