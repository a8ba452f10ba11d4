/*
 * Checks whether a fixed probe host can be reached. checkReachable hands a ProbeTask to a shared
 * executor and waits up to five seconds on a latch for its answer. isDefaultHostReachable tries a
 * direct TCP connection to port 80 instead.
 */
package network.probe;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 
 *<p>网络检查</p>
 */
public final class NetworkProbe{
	
	// 用于探测网络的主机
	static String probeHost = "info.3g.qq.com";

	public static boolean checkReachable() {
		final CountDownLatch syncLock = new CountDownLatch(1);
		final boolean[] hostReachable = new boolean[] { false };
		TaskExecutor.Holder holder = null;
		(holder.instance()).executor.execute(new ProbeTask(hostReachable,syncLock));

		try {
			// On timeout, await simply returns, so the result stays false unless the task has
			// already written it.
			syncLock.await(5L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return hostReachable[0];
	}

	/**
	 *<p>检测主机的80端口能否连接</p>
	 *@param host 主机名
	 *@return 是否可达
	 */
	private static boolean isHostReachable(String host) {
		boolean reachable = false;
		Socket socket = null;
		try {
			socket = new Socket();
			SocketAddress sockaddr = new InetSocketAddress(host,80);
			// Any failure, including the 5000 ms connect timeout or an unresolved host, leaves
			// reachable false.
			socket.connect(sockaddr, 5000);
			reachable = socket.isConnected();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (Throwable e2) {
					e2.printStackTrace();
				}
			}
		}
		return reachable;
	}

	/**
	 * 获取默认host是否可达
	 * @return
	 */
	public static boolean isDefaultHostReachable() {
		return isHostReachable(probeHost);
	}

}
