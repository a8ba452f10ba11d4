// Stand-in for Getui's push core state (SDK internal): there is no push server here, so it is
// never connected.
package com.igexin.push.core;

public class PushCore
{
	public static boolean connected;
	public static boolean initialized;
	public static boolean pushEnabled;
	public static boolean networkAvailable;
	public static long reconnectDelay;
}
