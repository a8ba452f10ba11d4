// Stand-in for Getui's lazy holder of the PollingTimerTask singleton (SDK internal).
package com.igexin.push.polling;

class PollingTimerTaskHolder
{
	static final PollingTimerTask instance = new PollingTimerTask();
}
