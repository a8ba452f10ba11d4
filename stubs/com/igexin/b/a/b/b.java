// Stand-in for Getui's obfuscated task source type (SDK internal).
package com.igexin.b.a.b;

public interface b
{
}
