/*
 * Has the same shape as Function.invokeSync, without the asynchronous form.
 */
package com.elredor.core.util;

/**
 * A synchronous call: takes the arguments and returns the result.
 */
public interface FunctionInvokeSync {
	public Object invokeSync(Object args[]);
}
