/*
 * Converts seconds into a whole number of nanoseconds, with halves rounded up.
 */
package com.elredor.core.util;

public class TimeUtils {
	/**
	 * Rounds to the nearest nanosecond: 0.02 s gives 20,000,000 ns.
	 */
	public static long fromSecondsToNanoseconds(double timeInSeconds) {
		return Math.round(timeInSeconds * 1000000000.0);
	}
}
