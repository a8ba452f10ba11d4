// Stand-in for Getui's obfuscated task cache/factory interface (SDK internal).
package com.igexin.b.a.d.a;

public interface b<K, I, S, T>
{
	T a(K name, I id, S source);
}
