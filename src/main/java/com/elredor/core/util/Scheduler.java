/*
 * Runs work after a delay on an Android Handler, or in the background on a dedicated thread or a
 * bounded thread pool. init creates the Handler and the pool and must come before delayed or
 * pooled scheduling; end tears both down and allows init again. Each delayed task is wrapped in a
 * QueuedRunnable that registers itself by numeric id in the shared queuedRunnables map. Cancel,
 * pause and resume all reach tasks through that map under its lock. Pausing freezes each pending
 * task's remaining delay, and resuming re-posts the task with that remainder.
 */
package com.elredor.core.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class Scheduler {

	/**
	 * nextTaskId starts at 1 and counts up, so the ids it hands out begin above this value.
	 */
	public static final long INVALID_TASK_ID = 0;

	/**
	 * Creating one of these is scheduling it, because the constructor both registers the task and
	 * posts it. It holds the remaining delay and the moment the current countdown started.
	 */
	private class QueuedRunnable implements Runnable {

		private long delayTimeInMillis;
		/**
		 * Start of the current countdown; onResume resets it so elapsed time is measured only from
		 * the latest post.
		 */
		private long initialTimeInMillis = System.currentTimeMillis();

		private boolean paused = false;
		private Runnable runnable = null;
		private long taskId = INVALID_TASK_ID;

		public QueuedRunnable(Runnable runnable, long delayTimeInMillis,
				long taskId) {

			super();
			this.delayTimeInMillis = 0;

			if (runnable == null) {
				throw new NullPointerException(
						"The given runnable cannot be null.");
			}

			if (delayTimeInMillis < 0) {
				throw new IllegalArgumentException(
						"The given delay time in milliseconds cannot be negative.");
			}

			this.runnable = runnable;
			this.delayTimeInMillis = delayTimeInMillis;
			this.taskId = taskId;

			// The map entry lets cancel, pause and resume reach this task by id; run removes it
			// again.
			synchronized (queuedRunnables) {
				queuedRunnables.put(taskId, this);
			}

			// Before init the handler is null, so nothing is posted and the task only sits in the
			// map.
			if (handler != null) {
				handler.postDelayed(this, delayTimeInMillis);
			}
		}

		public void cancel() {
			synchronized (queuedRunnables) {
				queuedRunnables.remove(taskId);
			}

			if (handler != null) {
				handler.removeCallbacks(this);
			}
		}

		/**
		 * Equality and hash use only the owning Scheduler and the task id, so two wrappers with
		 * the same id in one scheduler are equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			QueuedRunnable other = (QueuedRunnable) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (taskId != other.taskId)
				return false;
			return true;
		}

		private Scheduler getOuterType() {
			return Scheduler.this;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			// Folds the 64-bit id into 32 bits by XOR of its high and low halves, as Long.hashCode
			// does.
			result = prime * result + (int) (taskId ^ (taskId >>> 32));
			return result;
		}

		/**
		 * Example: a 5000 ms delay paused 2000 ms after posting leaves 3000; a pause after the due
		 * time leaves 0. The flag makes repeated pauses without a resume do nothing.
		 */
		public void onPause() {
			if (paused == false) {
				paused = true;

				// Keep only the time still left until the task is due
				delayTimeInMillis = Math.max(0, delayTimeInMillis
						- (System.currentTimeMillis() - initialTimeInMillis));

				if (handler != null) {
					handler.removeCallbacks(this);
				}
			}
		}

		/**
		 * Only a paused task is re-posted, so a second call, or a call without a prior pause,
		 * posts nothing extra.
		 */
		public void onResume() {
			if (paused == true) {
				paused = false;
				initialTimeInMillis = System.currentTimeMillis();

				if (handler != null) {
					handler.postDelayed(this, delayTimeInMillis);
				}
			}
		}

		/**
		 * The entry is removed before the task runs, so once run starts cancelScheduleWithDelay
		 * returns false for this id; a callback that fires while paused does nothing.
		 */
		public void run() {
			if (paused == false) {
				synchronized (queuedRunnables) {
					queuedRunnables.remove(taskId);
				}

				runnable.run();
			}
		}
	}

	/**
	 * Runs a runnable on AsyncTask's background thread through doInBackground; onCancelled only
	 * prints a message.
	 */
	private class ScheduledAsyncTask extends AsyncTask<Void, Void, Void> {

		public Runnable runnable = null;

		public ScheduledAsyncTask(Runnable runnable) {
			super();

			if (runnable == null) {
				throw new NullPointerException(
						"The given runnable cannot be null.");
			}

			this.runnable = runnable;
		}

		@Override
		protected Void doInBackground(Void... unused) {
			this.runnable.run();

			return null;
		}

		@Override
		protected void onCancelled(Void result) {
			System.out.println("ShceduleAsyncTask cancelled!!!!!");
		}
	}

	private Activity activity = null;
	private Handler handler = null;
	private boolean initialized = false;

	/**
	 * AtomicLong keeps ids distinct when tasks are scheduled from several threads.
	 */
	private AtomicLong nextTaskId = new AtomicLong(1);
	/**
	 * Pending delayed tasks by id; every access synchronizes on the map itself because HashMap is
	 * not thread-safe.
	 */
	private HashMap<Long, QueuedRunnable> queuedRunnables = new HashMap<Long, QueuedRunnable>();

	private ThreadPoolExecutor threadPool;

	public Scheduler() {
		super();
	}

	/**
	 * Returns true only if the id was still pending; ids that already ran, were cancelled or were
	 * cleared by end give false.
	 */
	public boolean cancelScheduleWithDelay(long taskId) {
		QueuedRunnable queuedRunnable;
		synchronized (queuedRunnables) {
			queuedRunnable = queuedRunnables.get(taskId);
		}

		if (queuedRunnable != null) {
			queuedRunnable.cancel();
		}

		return (queuedRunnable != null);
	}

	/**
	 * Throws unless init ran. shutdown lets tasks already in the pool finish but accepts no new
	 * ones. With the handler nulled, later delayed tasks are only registered and rejected tasks
	 * are no longer retried.
	 */
	public void end() {
		if (initialized == false) {
			throw new IllegalStateException("Trying to end a non initialized "
					+ this.getClass().getName() + " instance.");
		}

		synchronized (queuedRunnables) {
			queuedRunnables.clear();
		}

		activity = null;
		
		threadPool.shutdown();
		threadPool = null;
		handler = null;

		initialized = false;
	}

	public void init(Activity activity) {
		if (initialized == true) {
			throw new IllegalStateException("Trying to initialize an already initialized "
					+ this.getClass().getName() + " instance.");
		}

		if (activity == null) {
			throw new NullPointerException(
					"The given activity cannot be null.");
		}

		this.activity = activity;
		this.handler = new Handler();
		
		// Example: 4 processors give 4 core threads and up to 16 in all. SynchronousQueue holds
		// nothing, so each task goes to a free thread or a new one up to the maximum, and is
		// rejected otherwise. Threads above the core count exit after 2 idle seconds.
		int threadCount = Runtime.getRuntime().availableProcessors();
		
		threadPool = new ThreadPoolExecutor(
				threadCount, 
				threadCount * 4, 
				2, 
				TimeUnit.SECONDS,
		        new SynchronousQueue<Runnable>());
		
		// Rejected tasks are retried one second later
		threadPool.setRejectedExecutionHandler(new RejectedExecutionHandler() {
			public void rejectedExecution(
					final Runnable r,
					final ThreadPoolExecutor executor) {
				// A retry goes back through execute, so a task rejected again is re-posted again;
				// with no handler a rejected task is dropped.
				if (handler != null) {
					handler.postDelayed(new Runnable() {
						public void run() {
							executor.execute(r);
						}
					}, 1000);
				}
			}
		});

		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Iterating under the map lock keeps the set of tasks fixed while each one freezes its
	 * countdown.
	 */
	public void onPause() {
		synchronized (queuedRunnables) {
			for (QueuedRunnable queuedRunnable : queuedRunnables.values()) {
				queuedRunnable.onPause();
			}
		}
	}

	public void onResume() {
		synchronized (queuedRunnables) {
			for (QueuedRunnable queuedRunnable : queuedRunnables.values()) {
				queuedRunnable.onResume();
			}
		}
	}

	public void scheduleInBackground(Runnable runnable, boolean inNewThread) {
		scheduleInBackground(runnable, inNewThread, null);
	}

	/**
	 * With inNewThread a fresh thread runs the task whether or not init ran. Otherwise it goes to
	 * the pool, and before init or after end the runnable is silently not run. The name is applied
	 * only when non-null and non-empty.
	 */
	public void scheduleInBackground(Runnable runnable, boolean inNewThread, String name) {
		if (inNewThread) {
			Thread thread = new Thread(runnable);
			if (name != null && !name.isEmpty()) {
				thread.setName(name);
			}
			thread.start();
		}  else if (threadPool != null) {
			threadPool.execute(runnable);
		}
	}

	/**
	 * The id is taken before the wrapper is built, so a constructor exception for a null runnable
	 * or a negative delay still uses up an id.
	 */
	public long scheduleWithDelay(Runnable runnable, long delayTimeInMillis) {
		long taskId = nextTaskId.getAndIncrement();

		new QueuedRunnable(runnable, delayTimeInMillis, taskId);

		return taskId;
	}

	public void setActivity(Activity activity) {
		if (initialized == false) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		if (activity == null) {
			throw new NullPointerException(
					"The given activity cannot be null.");
		}

		this.activity = activity;
	}

	public static native void nativeCallFunction(long nativeFunctionPtr, long queuePtr);

}
