// Stand-in for Getui's obfuscated logger (com.igexin.b.a.c.a, SDK internal): writes to android.util.Log.
package com.igexin.b.a.c;

import android.util.Log;

public class a
{
	public static void b(String msg)
	{
		Log.d("igexin", msg);
	}
}
