/*
 * The single method receives the result as a plain Object.
 */
package com.elredor.core.util;

/**
 * Receives the result of a function invoked asynchronously (Function.invokeAsync).
 */
public interface FunctionCallback {
	public void callback(Object result);
}
