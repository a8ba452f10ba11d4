package com.renrarix.scjy.ui;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/** Starts and stops the whiteboard's XMPP server (Debian's prosody) through stubs/xmpp/prosody.sh, on a free loopback
 *  port, and points the JVM at it (the settings the script prints; the invite hands out the port). */
public class Prosody
{
	/** one server per JVM (its own state folder), whatever class loader the test class runs in */
	private static final String DIR = System.getProperty("java.io.tmpdir") + "/scjy-prosody-" + ProcessHandle.current().pid();
	/**
	 * A system property is JVM-wide, unlike a static field, which each class loader holds its own
	 * copy of.
	 */
	private static final String STARTED = "scjy.prosody.started";

	public static void start() throws Exception
	{
		// System.class is one lock for every class loader, so two test classes never start two
		// servers.
		synchronized (System.class)
		{
			if (System.getProperty(STARTED) == null) startServer();
		}
	}

	private static void startServer() throws Exception
	{
		int port;
		// Port 0 lets the system pick a free port. The socket is closed so the script can bind it.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		String settings = run("start", port);
		// Only -Dkey=value items are taken, split at the first '=', so a value may itself contain
		// '='.
		for (String item : settings.trim().split("\\s+"))
		{
			if (!item.startsWith("-D")) continue;
			int i = item.indexOf('=');
			System.setProperty(item.substring(2, i), item.substring(i + 1));
		}
		System.setProperty("whiteboard.xmpp.port", String.valueOf(port));
		System.setProperty(STARTED, "true");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try
			{
				run("stop", 0);
				new ProcessBuilder("rm", "-rf", DIR).start().waitFor();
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
		// Port 0 means the script gets no port, as for stop.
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
		// A nonzero exit fails with all of the script's output.
		if (process.waitFor() != 0) throw new IllegalStateException("prosody.sh " + command + " failed:\n" + all);
		return last;
	}
}
