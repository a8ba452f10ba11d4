/*
 * Relays callbacks to its owner d: results go through d's accessor, a task posts message 3 on d.o,
 * and an exception is logged before d.b() runs.
 */
package com.igexin.b.a.b.a.a;

import com.igexin.b.a.c.a;

class g
  implements com.igexin.b.a.b.a.a.a.c_2
{
  final d a_3;

  g(d owner)
  {
    this.a_3 = owner;
  }

  @Override
  public void a(k result)
  {
    d.access$4800(this.a_3, result);
  }

  @Override
  public void a(com.igexin.b.a.b.e task)
  {
    this.a_3.o.sendEmptyMessage(3);
  }

  @Override
  public void a(Exception e)
  {
    a.b(d.e_3 + "|w ex = " + e.toString());
    this.a_3.b();
  }
}
