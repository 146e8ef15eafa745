/*
 * Builds a thread pool in static fields each time the constructor runs: two core threads, up to
 * three, idle extras ending after ten seconds, and a queue of twenty.
 */
package media;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorHolder {

	public static LinkedBlockingQueue workQueue = null;
	public static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
	/**
	 * When the queue is full, the oldest queued task is dropped to admit the new one.
	 */
	public static final ThreadPoolExecutor.DiscardOldestPolicy rejectionPolicy
		= new ThreadPoolExecutor.DiscardOldestPolicy();

	public static ExecutorHolder instance = null;
	
	public static ThreadPoolExecutor executor = null;

	public ExecutorHolder() {
		workQueue = new LinkedBlockingQueue(
			20
		);
		executor = new ThreadPoolExecutor(
			2,
			3,
			10L,
			keepAliveUnit,
			workQueue,
			rejectionPolicy
		);
	}
}
