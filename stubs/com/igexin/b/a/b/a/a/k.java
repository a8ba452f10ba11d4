// Stand-in for Getui's obfuscated socket read result (SDK internal).
package com.igexin.b.a.b.a.a;

public class k
{
	public byte[] data;
}
