/*
 * Holds a nanosecond count that set replaces and addSelf adds to; 1,500,000,000 ns reads back as
 * 1.5 seconds.
 */
package com.elredor.core.util;

/**
 * A time in nanoseconds, changed in place.
 */
public class Time {

	private long timeInNanoseconds = 0;

	public void set(long timeInNanoseconds) {
		this.timeInNanoseconds = timeInNanoseconds;
	}

	public void addSelf(long timeInNanoseconds) {
		this.timeInNanoseconds += timeInNanoseconds;
	}

	public double getTimeInSeconds() {
		return timeInNanoseconds / 1000000000.0;
	}
}
