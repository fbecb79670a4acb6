/*
 * Plain holder pairing an int array with a long time value.
 */
package app.puzzle;

public final class TimedRecord {

	public int[] len;

	public long time;

}
