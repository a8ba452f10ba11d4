// Stand-in for Getui's obfuscated socket connection (com.igexin.b.a.b.a.a.d, SDK internal):
// keeps the last result and closes on b(); there is no push server here.
package com.igexin.b.a.b.a.a;

import android.os.Handler;
import android.os.Looper;

public class d
{
	static String e_3 = "SocketConnection";
	Handler o = new Handler(Looper.getMainLooper());
	k last;
	boolean closed;

	static void access$4800(d owner, k result)
	{
		owner.last = result;
	}

	public void b()
	{
		closed = true;
		o.removeCallbacksAndMessages(null);
	}
}
