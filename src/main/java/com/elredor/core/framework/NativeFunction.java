/*
 * Wraps either a native function pointer or a Java Function behind the Function interface,
 * choosing the backing at construction. Synchronous calls hand a FunctionInvokeSync closure to
 * FunctionInvokeSyncInProcessEvent, and asynchronous calls are posted with processEvent. Both
 * dispatch to native code when a pointer is held and to the wrapped Function otherwise. A
 * pointer-backed instance releases its native function in finalize.
 */
package com.elredor.core.framework;

import com.elredor.core.util.Function;
import com.elredor.core.util.FunctionCallback;
import com.elredor.core.util.FunctionInvokeSync;
import com.elredor.core.util.FunctionInvokeSyncInProcessEvent;

public class NativeFunction implements Function {
	private long nativeFunctionPointer;
	private Function function;
	private FunctionInvokeSync functionInvokeSync;

	/**
	 * Fields are reset before the closure is built. Inside it, nativeFunctionPointer is the
	 * captured parameter and function is the field, which stays null, so the closure always calls
	 * nativeInvokeSync. A zero pointer throws after that.
	 */
	private NativeFunction(final long nativeFunctionPointer) {
		super();

		this.nativeFunctionPointer = 0;
		this.function = null;

		this.functionInvokeSync = new FunctionInvokeSync() {
			@Override
			public Object invokeSync(final Object args[]) {
				final Object result;

				if(function == null) {
					result = nativeInvokeSync(nativeFunctionPointer, args);
				} else {
					result = function.invokeSync(args);
				}

				return result;
			}
		};

		if (nativeFunctionPointer == 0) {
			throw new IllegalArgumentException(
					"The given native function pointer cannot be 0.");
		}

		this.nativeFunctionPointer = nativeFunctionPointer;
	}

	/**
	 * Here the closure captures the function parameter, so once the null check passes it always
	 * delegates to it; the pointer field stays 0.
	 */
	private NativeFunction(final Function function) {
		super();

		this.nativeFunctionPointer = 0;
		this.function = null;

		this.functionInvokeSync = new FunctionInvokeSync() {
			@Override
			public Object invokeSync(final Object args[]) {
				final Object result;

				if(function == null) {
					result = nativeInvokeSync(nativeFunctionPointer, args);
				} else {
					result = function.invokeSync(args);
				}

				return result;
			}
		};

		if (function == null) {
			throw new NullPointerException(
					"The given function reference cannot be null.");
		}

		this.function = function;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		// Only pointer-backed instances hold native state to release.
		if (this.nativeFunctionPointer != 0) {
			nativeDestroy(this.nativeFunctionPointer);
		}
	}

	private static NativeFunction create(final long nativeFunctionPointer) {
		return new NativeFunction(nativeFunctionPointer);
	}

	public static NativeFunction create(final Function function) {
		return new NativeFunction(function);
	}

	private native void nativeDestroy(long nativeFunctionPointer);

	private native void nativeInvokeAsync(long nativeFunctionPointer,
			Object args[], FunctionCallback functionCallback);

	private native Object nativeInvokeSync(long nativeFunctionPointer,
			Object args[]);

	public Function getFunction() {
		return this.function;
	}

	public long getNativeFunctionPointer() {
		return this.nativeFunctionPointer;
	}

	@Override
	public void invokeAsync(final Object[] args, final FunctionCallback functionCallback) {
		final NativeApplication nativeApplication = NativeApplication.getInstance();

		nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				// A nonzero pointer picks the native path; otherwise the wrapped Function is
				// called inside the posted event.
				if (nativeFunctionPointer != 0) {
					nativeInvokeAsync(nativeFunctionPointer, args,
							functionCallback);
				} else {
					function.invokeAsync(args, functionCallback);
				}
			}
		});
	}

	@Override
	public Object invokeSync(final Object[] args) {
		final FunctionInvokeSyncInProcessEvent functionInvokeSyncInProcessEvent =
				new FunctionInvokeSyncInProcessEvent(this.functionInvokeSync, args);

		return functionInvokeSyncInProcessEvent.invokeSync();
	}
}
