/*
 * A synchronized boolean. set_true sets it and wakes all waiters, reset clears it without waking
 * anyone, and wait_for_true waits on the monitor until it is true or time runs out.
 */
package com.elredor.core.util;

/**
 * A flag that one thread waits on until another sets it true. It stays true until reset.
 */
public class Condition {

	/**
	 * Thrown when the flag is still false after the time given to wait_for_true.
	 */
	public static class Timed_out extends Exception {
		private static final long serialVersionUID = 1L;

		public Timed_out(String message) {
			super(message);
		}
	}

	private boolean value;

	public Condition(boolean value) {
		this.value = value;
	}

	public synchronized void set_true() {
		value = true;
		notifyAll();
	}

	public synchronized void reset() {
		value = false;
	}

	/**
	 * Returns at once if the flag is already true; otherwise waits up to the given milliseconds
	 * for set_true.
	 */
	public synchronized void wait_for_true(long timeoutInMilliseconds) throws InterruptedException, Timed_out {
		final long deadline = System.currentTimeMillis() + timeoutInMilliseconds;

		// The flag is checked again after each wake, so a spurious wakeup keeps waiting for the
		// rest of the time: a 5000 ms wait woken at 2000 ms waits 3000 ms more. A timeout of 0 or
		// less throws at once unless the flag is already true.
		while (!value) {
			final long remaining = deadline - System.currentTimeMillis();
			if (remaining <= 0) {
				throw new Timed_out("The condition was not set true within " + timeoutInMilliseconds + " ms.");
			}
			wait(remaining);
		}
	}
}
