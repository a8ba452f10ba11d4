// Stand-in for the Crasheye crash-reporting SDK (com.xsj.crasheye), an outside service that can't be had here:
// init accepts the app key and reports nothing.
package com.xsj.crasheye;

import android.content.Context;

public class Crasheye {
	public static void init(Context context, String appKey) {
	}
}
