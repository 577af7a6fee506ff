/*
 * Holds one process-wide pool of four scheduled daemon threads: submit runs a task as soon as a
 * thread is free, and schedule runs one once after a delay in milliseconds.
 */
package net.alnetro.linkus.sdk;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background threads for work that must stay off the UI thread.
 */
public class TaskEngine {
	private static final TaskEngine instance = new TaskEngine();

	/**
	 * The threads are daemon threads, so they do not keep the process alive; their names count up
	 * as TaskEngine-1, TaskEngine-2 and so on.
	 */
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "TaskEngine-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	private TaskEngine() {
	}

	public static TaskEngine getInstance() {
		return instance;
	}

	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}

	/** Runs the task once after delay ms. */
	public void schedule(TimerTask task, long delay) {
		// The TimerTask runs as a plain Runnable on this pool; no Timer is involved.
		executor.schedule(task, delay, TimeUnit.MILLISECONDS);
	}
}
