/*
 * Implementers supply both forms: invokeSync returns the value, while invokeAsync passes it to
 * FunctionCallback.callback instead of returning it.
 */
package com.elredor.core.util;

/**
 * A function that can be called synchronously, returning its result, or asynchronously, handing
 * its result to the given callback.
 */
public interface Function {
	public void invokeAsync(Object args[], FunctionCallback functionCallback);

	public Object invokeSync(Object args[]);
}
