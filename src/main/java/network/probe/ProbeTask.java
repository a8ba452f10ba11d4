/*
 * Runs a single ping to the probe host, writes the outcome into the shared one-element array and
 * then releases the latch the caller waits on.
 */
package network.probe;

import java.util.concurrent.CountDownLatch;

final class ProbeTask implements Runnable {
	/**
	 * true: reachable
	 */
	private boolean[] results;
	/**
	 * released when the probe has finished
	 */
	private CountDownLatch readyLatch;

	ProbeTask(boolean[] hostReachable, CountDownLatch syncLock) {
		results = hostReachable;
		readyLatch = syncLock;
	}

	@Override
	public void run() {
		try {
			Process pingProcess = Runtime.getRuntime().exec(
					"ping -c 1 -w 5 " + NetworkProbe.probeHost);
			int status = pingProcess.waitFor();
			results[0] = status == 0 ? true : false;
		} catch (Throwable t) {
			// If ping cannot be started or waited on, this falls back to the TCP port 80 check.
			results[0] = NetworkProbe.isDefaultHostReachable();
		}
		readyLatch.countDown();
	}
}
