package com.renrarix.scjy.ui;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/** Starts and stops the whiteboard's XMPP server (Debian's prosody) through stubs/xmpp/prosody.sh, on a free loopback
 *  port, and points the JVM at it (the settings the script prints; the invite hands out the port). */
public class Prosody
{
	private static final String DIR = System.getProperty("java.io.tmpdir") + "/scjy-prosody-test";
	private static boolean sStarted;

	public static synchronized void start() throws Exception
	{
		if (sStarted) return;
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		String settings = run("start", port);
		for (String item : settings.trim().split("\\s+"))
		{
			if (!item.startsWith("-D")) continue;
			int i = item.indexOf('=');
			System.setProperty(item.substring(2, i), item.substring(i + 1));
		}
		System.setProperty("whiteboard.xmpp.port", String.valueOf(port));
		sStarted = true;
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try
			{
				run("stop", 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}));
	}

	/** Runs the script and gives its last output line. */
	private static String run(String command, int port) throws Exception
	{
		ProcessBuilder builder = new ProcessBuilder("bash", "stubs/xmpp/prosody.sh", command).redirectErrorStream(true);
		builder.environment().put("WB_XMPP_DIR", DIR);
		if (port > 0) builder.environment().put("WB_XMPP_PORT", String.valueOf(port));
		Process process = builder.start();
		String last = "";
		StringBuilder all = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream())))
		{
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				all.append(line).append('\n');
				last = line;
			}
		}
		if (process.waitFor() != 0) throw new IllegalStateException("prosody.sh " + command + " failed:\n" + all);
		return last;
	}
}
