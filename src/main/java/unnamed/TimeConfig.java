/*
 * Holds two mutable millisecond intervals: ten minutes and ten seconds.
 */
package unnamed;

public class TimeConfig {

	public static long sessionInterval = 10 * 60 * 1000;
	public static long sendInterval = 10 * 1000;
}
