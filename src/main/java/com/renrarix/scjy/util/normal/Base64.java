/*
 * Base64 through android.util.Base64: decoding accepts line breaks, and encoding gives one line
 * with no trailing newline (NO_WRAP).
 */
package com.renrarix.scjy.util.normal;

/**
 * Base64编码（支付宝签名用）
 */
public class Base64
{
	public static byte[] decode(String str)
	{
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}

	public static String encode(byte[] data)
	{
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
