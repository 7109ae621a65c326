/*
 * Lazily creates one shared ThreadPoolExecutor through double-checked locking on a volatile
 * instance. The core size is 4 threads when at least three processors are reported and 2
 * otherwise, with one extra thread allowed and a bounded queue of 20 tasks.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
	private static volatile ThreadPoolManager instance = null;
	public ThreadPoolExecutor executor = null;
	public ArrayBlockingQueue<Runnable> workQueue = null;

	private ThreadPoolManager() {
		int numberOfCore = Runtime.getRuntime().availableProcessors();
		int coreThreadCount = !(numberOfCore < 3) ? 4 : 2;
		workQueue = new ArrayBlockingQueue<Runnable>(20);
		// The extra thread starts only once the queue is full and stops after 1200 ms idle. With a
		// core of 4, that gives 5 running plus 20 queued tasks; the 26th is rejected by the
		// executor's default policy with RejectedExecutionException.
		executor = new ThreadPoolExecutor(coreThreadCount, coreThreadCount + 1,
		        1200, TimeUnit.MILLISECONDS, workQueue);
	}

	public static ThreadPoolManager getInstance() {
		if (instance == null) {
			synchronized (ThreadPoolManager.class) {
				if (instance == null) {
					instance = new ThreadPoolManager();
				}
			}
		}
		return instance;
	}
}
