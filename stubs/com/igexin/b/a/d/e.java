// Stand-in for Getui's obfuscated task service base (com.igexin.b.a.d.e, SDK internal):
// keeps the tasks handed to it until f() clears them.
package com.igexin.b.a.d;

import java.util.ArrayList;
import java.util.List;

public class e
{
	protected final List<com.igexin.b.a.b.e> tasks = new ArrayList<com.igexin.b.a.b.e>();

	public synchronized boolean a(com.igexin.b.a.b.e task, boolean front)
	{
		if (front)
			tasks.add(0, task);
		else
			tasks.add(task);
		return true;
	}

	public synchronized void f()
	{
		tasks.clear();
	}
}
