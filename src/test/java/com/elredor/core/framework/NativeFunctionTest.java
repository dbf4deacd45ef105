/*
 * Checks that NativeFunction.create wraps a Function so that calls to the wrapper reach it on the
 * right thread. Each test builds a LaunchedApp, and leave() tears it down after the test. The
 * Function stub tags its sync result with the name of the thread that ran it. Its async method
 * records the arguments and callback in asyncArgs and asyncCallback, so a test can see both where
 * the wrapped function ran and what it was given.
 */
package com.elredor.core.framework;

import static org.junit.Assert.*;

import com.elredor.core.util.Function;
import com.elredor.core.util.FunctionCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeFunctionTest {
	/**
	 * Stays null when a test launches nothing, as aNullFunctionIsRefused does; leave() checks for
	 * null for that case.
	 */
	private LaunchedApp launched;
	private Object[] asyncArgs;
	private FunctionCallback asyncCallback;
	private final Object[] args = { "x" };
	private final FunctionCallback callback = new FunctionCallback() {
		public void callback(Object result) {
		}
	};
	private final Function function = new Function() {
		public Object invokeSync(Object[] args) {
			// With args {"x"} this gives "rx@GL" on the GL thread, so the thread name in the
			// result tells which thread did the work.
			return "r" + args[0] + "@" + Thread.currentThread().getName();
		}

		public void invokeAsync(Object[] args, FunctionCallback callback) {
			asyncArgs = args;
			asyncCallback = callback;
		}
	};

	@After
	public void leave() {
		if (launched != null) {
			launched.leave();
		}
	}

	@Test
	public void invokeSyncReturnsTheValueThroughProcessEventAndInvokeAsyncHandsArgsAndCallback() {
		launched = new LaunchedApp();
		// Keeps every event the wrapper hands to the processor, so the count of 2 shows that both
		// the sync and the async call went through processEvent.
		final List<Runnable> taken = new ArrayList<Runnable>();
		launched.app.setExternalEventProcessor(new NativeApplication.ExternalEventProcessor() {
			public void processEvent(Runnable event) {
				taken.add(event);
				// Running the event at once on the calling thread keeps the sync result on the
				// test thread, which is why the expected name is the test thread's.
				event.run();
			}
		});
		NativeFunction nativeFunction = NativeFunction.create(function);
		assertEquals("rx@" + Thread.currentThread().getName(), nativeFunction.invokeSync(args));
		nativeFunction.invokeAsync(args, callback);
		assertEquals(2, taken.size());
		assertSame(args, asyncArgs);
		assertSame(callback, asyncCallback);
	}

	@Test
	public void invokeSyncWaitsForTheEventOnTheGLThread() throws Exception {
		launched = new LaunchedApp().withGL();
		final Object[] result = new Object[1];
		Thread caller = new Thread(new Runnable() {
			public void run() {
				result[0] = NativeFunction.create(function).invokeSync(args);
			}
		});
		caller.start();
		// Frames are drawn until the caller returns or 500 rounds of 10 ms pass; a result of
		// "rx@GL" shows the work ran on the thread that draws the frames.
		for (int i = 0; i < 500 && caller.isAlive(); i++) {
			launched.frame();
			Thread.sleep(10);
		}
		assertEquals("rx@GL", result[0]);
	}

	@Test
	public void invokeSyncOnTheThreadThatDrawsTheFramesReturnsAtOnce() {
		launched = new LaunchedApp().withGL();
		final Object[] result = new Object[1];
		launched.frame();
		long start = System.currentTimeMillis();
		launched.onGLThread(new Runnable() {
			public void run() {
				result[0] = NativeFunction.create(function).invokeSync(args);
			}
		});
		// A call made on the drawing thread must not queue and then wait for a later frame; the
		// one-second bound catches any such wait.
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertEquals("rx@GL", result[0]);
	}

	@Test(expected = NullPointerException.class)
	public void aNullFunctionIsRefused() {
		NativeFunction.create(null);
	}
}
