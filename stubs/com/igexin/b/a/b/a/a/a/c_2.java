// Stand-in for Getui's obfuscated socket callback interface (SDK internal).
package com.igexin.b.a.b.a.a.a;

import com.igexin.b.a.b.a.a.k;

public interface c_2
{
	void a(k result);

	void a(com.igexin.b.a.b.e task);

	void a(Exception e);
}
