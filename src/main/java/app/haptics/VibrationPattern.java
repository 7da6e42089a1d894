/*
 * Four fixed timing arrays of longs, each starting with 0.
 */
package app.haptics;

public enum VibrationPattern {
	Long(new long[]{ 0, 600 }),
	TripleShort(new long[]{ 0, 300, 300, 300, 300, 300 }),
	TripleLong(new long[]{ 0, 600, 300, 600, 300, 600 }),
	Short(new long[]{ 0, 300 });
	
	private long[] pattern;

	VibrationPattern(long[] pattern) {
		this.pattern = pattern;
	}
	
	/**
	 * Returns the constant's own array, not a copy.
	 */
	public long[] getPattern() {
		return pattern;
	}
}
