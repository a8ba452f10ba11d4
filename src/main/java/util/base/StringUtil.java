/*
 * Null-or-empty check only; a string of spaces counts as non-empty.
 */
package util.base;

public class StringUtil {
	/**
	 * 字符串是否为空（null或长度为0）
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
