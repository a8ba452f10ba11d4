// Stand-in for Getui's push configuration constants (SDK internal).
package com.igexin.push.config;

public class ConfigConstants
{
	/** interval of the reconnect poll, ms */
	public static long pollingInterval = 3600000L;
}
