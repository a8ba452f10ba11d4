// Stand-in for Getui's obfuscated key helper (com.igexin.b.b.a, SDK internal): derives the
// session key from the given key, here as its MD5 digest (null for no key).
package com.igexin.b.b;

import java.security.MessageDigest;

public class a
{
	public static byte[] a(byte[] key)
	{
		if (key == null)
			return null;
		try
		{
			return MessageDigest.getInstance("MD5").digest(key);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
