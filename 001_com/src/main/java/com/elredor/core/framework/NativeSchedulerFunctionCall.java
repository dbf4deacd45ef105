package com.elredor.core.framework;

import com.elredor.core.util.Scheduler;

/**
 * A call of a function that the engine has scheduled: running it hands the function wrapper to
 * the engine's scheduler (Scheduler.nativeCallFunction), on whatever thread runs it.
 */
public class NativeSchedulerFunctionCall implements Runnable {
	private final long schedulerPointer;
	private final long functionWrapperPointer;

	/**
	 * The key under which a cancellable background call runs; the scheduler names the call's
	 * thread after it. Null for the other calls.
	 */
	private final String cancelKey;

	public NativeSchedulerFunctionCall(long schedulerPointer, long functionWrapperPointer, String cancelKey) {
		super();

		this.schedulerPointer = schedulerPointer;
		this.functionWrapperPointer = functionWrapperPointer;
		this.cancelKey = cancelKey;
	}

	@Override
	public void run() {
		Scheduler.nativeCallFunction(functionWrapperPointer, schedulerPointer);
	}
}
