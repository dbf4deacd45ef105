/*
 * Measures time with System.nanoTime. update stores the span since the previous update or reset as
 * elapsed time and adds it to the accumulated total, which reset sets to zero. The getters return
 * the same Time objects, changed in place.
 */
package com.elredor.core.util;

public class Timer {

	private Time accumTime;
	private Time currentTime;
	private Time elapsedTime;
	private long lastTime = 0; // in nanoseconds

	public Timer() {
		currentTime = new Time();
		elapsedTime = new Time();
		accumTime = new Time();

		reset();
	}

	public Time getAccumTime() {
		return accumTime;
	}

	public Time getCurrentTime() {
		return currentTime;
	}

	public Time getElapsedTime() {
		return elapsedTime;
	}

	public void reset() {
		long nanoTime = System.nanoTime();
		currentTime.set(nanoTime);
		lastTime = nanoTime;
		accumTime.set(0);
	}

	public void update() {
		long nanoTime = System.nanoTime();
		currentTime.set(nanoTime);

		long lElapsedTime = nanoTime - lastTime;
		lastTime = nanoTime;

		elapsedTime.set(lElapsedTime);
		accumTime.addSelf(lElapsedTime);
	}
}
