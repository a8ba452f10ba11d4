/*
 * Shares one cached thread pool. Holder's static field creates the instance when Holder is first
 * used, and class loading makes that thread safe.
 */
package network.probe;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 
 *<p>网络检查</p>
 *<p>探测任务的线程池</p>
 */
final class TaskExecutor{
	final Executor executor = Executors.newCachedThreadPool();

	static final class Holder{
		private static final TaskExecutor INSTANCE = new TaskExecutor();

		static TaskExecutor instance(){
			return INSTANCE;
		}
	}
}
