/*
 * Each instance makes one call. invokeSync wraps the stored function and arguments in a Runnable
 * that saves the result and sets a Condition. It passes that Runnable to
 * NativeApplication.processEvent, then waits on the Condition for up to five seconds.
 */
package com.elredor.core.util;

import com.elredor.core.framework.NativeApplication;

/**
 * Makes a synchronous call where NativeApplication.processEvent runs its events (at once without
 * GL or on the GL thread, else on the GL thread at the next frame) and hands the result back to the calling thread,
 * which waits for it when the event has not run by the time processEvent returns.
 */
public class FunctionInvokeSyncInProcessEvent {
	/**
	 * How long the calling thread waits for an event that runs on another thread.
	 */
	private static final long WAIT_TIMEOUT_IN_MILLISECONDS = 5000;

	private final FunctionInvokeSync functionInvokeSync;
	private final Object args[];
	/**
	 * Never reset, so each instance serves a single invokeSync; a second call on the same instance
	 * would not wait for its own event.
	 */
	private final Condition condition = new Condition(false);
	private Object result = null;

	public FunctionInvokeSyncInProcessEvent(final FunctionInvokeSync functionInvokeSync, final Object args[]) {
		super();

		this.functionInvokeSync = functionInvokeSync;
		this.args = args;
	}

	/**
	 * Returns the result of the call, or null when it has not run within the wait.
	 */
	public Object invokeSync() {
		NativeApplication.getInstance().processEvent(new Runnable() {
			@Override
			public void run() {
				// The result is written before set_true, and the Condition's lock makes it visible
				// to the waiting thread.
				result = functionInvokeSync.invokeSync(args);
				condition.set_true();
			}
		});

		// Returns at once when the event already ran on this thread.
		try {
			condition.wait_for_true(WAIT_TIMEOUT_IN_MILLISECONDS);
		}
		catch (InterruptedException e) {
			Log.log(Log.LogLevel.IDTK_LOG_ERROR, "Interrupted while waiting for a synchronous function call.", e);
		}
		catch (Condition.Timed_out e) {
			Log.log(Log.LogLevel.IDTK_LOG_ERROR, "A synchronous function call did not run in time.", e);
		}

		return result;
	}
}
