/*
 * Keeps one shared instance that finds tasks in a cache f by name, id and source, sets them up and
 * passes them to the inherited a(task, flag). Each shorter a(...) overload fills in defaults (-1,
 * -1L, 0, nulls) and calls the twelve-argument form. That form returns null when f is unset, when
 * the lookup finds nothing, or when the task's r() is true. d() zeroes the four volatile longs
 * together. a(byte[]) stores a key along with a value derived from it, and a() returns that value.
 */
package com.igexin.b.a.b;

import com.igexin.b.a.d.a.g;
import com.igexin.b.b.a;

import java.util.concurrent.TimeUnit;

public class c_2 extends com.igexin.b.a.d.e
{
  static c_2 a_4;
  com.igexin.b.a.d.a.b<String, Integer, b, e> f;
  public volatile long b;
  public volatile long c;
  public volatile long d;
  public volatile long e;
  private byte[] v;
  private byte[] w;

  public static c_2 b()
  {
    if (a_4 == null)
      a_4 = new c_2();
    return a_4;
  }

  /**
   * This reads a_4 directly, so b() must have created the instance first or a NullPointerException
   * follows.
   */
  public static void d()
  {
    a_4.b = 0L;
    a_4.d = 0L;
    a_4.c = 0L;
    a_4.e = 0L;
  }

  public byte[] a()
  {
    return this.w;
  }

  public final void c()
  {
    f();
  }

  public e a(String name, int id, b source, Object attachment, boolean flag)
  {
    return a(name, id, source, attachment, flag, -1, -1L, (byte)0, null, null);
  }

  public e a(String name, int id, b source, Object attachment, boolean flag, int x, long delayMillis, byte mode, Object extra, com.igexin.b.a.d.a.d listener)
  {
    return a(name, id, source, attachment, flag, x, delayMillis, mode, extra, listener, 0, null);
  }

  public e a(String name, int id, b source, Object attachment, boolean flag, int x, long delayMillis, byte mode, Object extra, com.igexin.b.a.d.a.d listener, int code, g handler)
  {
    e task;
    if (this.f == null)
    {
      task = null;
    }
    else
    {
      task = this.f.a(name, id, source);
      // A found task whose r() returns true is dropped, and the caller gets null as if the lookup
      // had failed.
      if ((task != null) && (!task.r()))
      {
        // The handler is attached under the given code only when it is non-null, so the shorter
        // overloads never attach one.
        if (handler != null)
          task.a(code, handler);
        // The boolean result of the configure-and-submit step is discarded; callers only get the
        // task back.
        a(task, attachment, flag, x, delayMillis, mode, extra, listener);
      }
      else
      {
        task = null;
      }
    }
    return task;
  }

  public e a(String name, int id, b source, Object attachment, boolean flag, int code, g handler)
  {
    return a(name, id, source, attachment, flag, -1, -1L, (byte)0, null, null, code, handler);
  }

  public void a(com.igexin.b.a.d.a.b<String, Integer, b, e> cache)
  {
    this.f = cache;
  }

  public void a(byte[] key)
  {
    this.v = key;
    // v keeps the raw key, while w holds a.a's result over it, which a() returns.
    this.w = a.a(key);
    if (this.w != null);
  }

  boolean a(e task, Object attachment, boolean flag, int x, long delayMillis, byte mode, Object extra, com.igexin.b.a.d.a.d listener)
  {
    task.c = attachment;
    // The delay is read as milliseconds; the default overloads pass -1L here.
    task.a(delayMillis, TimeUnit.MILLISECONDS);
    task.x = x;
    task.a(mode);
    task.C = extra;
    task.a(listener);
    return a(task, flag);
  }
}
