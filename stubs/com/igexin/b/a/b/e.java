// Stand-in for Getui's obfuscated task (com.igexin.b.a.b.e, SDK internal): holds what the
// task service sets on it.
package com.igexin.b.a.b;

import com.igexin.b.a.d.a.d;
import com.igexin.b.a.d.a.g;

import java.util.concurrent.TimeUnit;

public class e
{
	public int x;
	public Object c;
	public Object C;
	boolean finished;
	long delayMillis;
	byte mode;
	int code;
	g handler;
	d listener;

	public boolean r()
	{
		return finished;
	}

	public void a(int code, g handler)
	{
		this.code = code;
		this.handler = handler;
	}

	public void a(long delay, TimeUnit unit)
	{
		delayMillis = unit.toMillis(delay);
	}

	public void a(byte mode)
	{
		this.mode = mode;
	}

	public void a(d listener)
	{
		this.listener = listener;
	}
}
