// Stand-in for Getui's obfuscated task result handler type (SDK internal); its callbacks are not used here.
package com.igexin.b.a.d.a;

public interface g
{
}
