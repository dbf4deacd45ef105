/*
 * Each instance keeps the two native pointers given at construction and never changes them. run
 * passes them to Scheduler.nativeCallFunction with the function wrapper first and the scheduler
 * second, the reverse of the constructor's order.
 */
package com.elredor.core.framework;

import com.elredor.core.util.Scheduler;

/**
 * A call of a function that the engine has scheduled: running it hands the function wrapper to
 * the engine's scheduler (Scheduler.nativeCallFunction), on whatever thread runs it.
 */
public class NativeSchedulerFunctionCall implements Runnable {
	private final long schedulerPointer;
	private final long functionWrapperPointer;

	public NativeSchedulerFunctionCall(long schedulerPointer, long functionWrapperPointer, String cancelKey) {
		super();

		this.schedulerPointer = schedulerPointer;
		this.functionWrapperPointer = functionWrapperPointer;
	}

	@Override
	public void run() {
		Scheduler.nativeCallFunction(functionWrapperPointer, schedulerPointer);
	}
}
