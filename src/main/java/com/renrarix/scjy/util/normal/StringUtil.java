/*
 * String checks: phone number, letter and digit patterns, and Chinese characters matched by
 * regular expressions, an ID number check combining a weighted check digit with a strict
 * birth-date parse, and a fuzzy-search regex builder.
 */
package com.renrarix.scjy.util.normal;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringUtil
{
	private static final int[] ID_CARD_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CARD_CHECKS = "10X98765432";

	public static boolean isEmpty(String str)
	{
		return util.base.StringUtil.isEmpty(str);
	}

	/**
	 * 是否手机号码（11位，1开头）
	 */
	public static boolean isMobilPhoneNumber(Context context, String str)
	{
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	/**
	 * 只有数字或字母（没有中文和其他字符）
	 */
	public static boolean hasNumOrLetter(String str)
	{
		return str != null && str.matches("[A-Za-z0-9]+");
	}

	/**
	 * 同时包含数字和字母
	 */
	public static boolean hasNumAndLetter(String str)
	{
		return str != null && str.matches(".*[0-9].*") && str.matches(".*[A-Za-z].*");
	}

	/**
	 * 含有中文
	 */
	public static boolean isChinese(String str)
	{
		return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	/**
	 * 身份证号校验：15位（全数字、日期有效）或18位（日期有效、校验位正确）
	 */
	public static boolean IDCardValidate(String str) throws ParseException
	{
		if (str == null) return false;
		String birthday;
		if (str.matches("\\d{15}"))
		{
			// A 15-digit number holds a 6-digit birth date at positions 6 to 11, which the "19"
			// prefix makes into yyyyMMdd; for example "800101" becomes "19800101".
			birthday = "19" + str.substring(6, 12);
		}
		else if (str.matches("\\d{17}[0-9Xx]"))
		{
			int sum = 0;
			for (int i = 0; i < 17; i++) sum += (str.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
			// Weighted digit sum mod 11 picks the expected check character; example: a remainder
			// of 2 selects 'X'. A lowercase x is accepted.
			if (ID_CARD_CHECKS.charAt(sum % 11) != Character.toUpperCase(str.charAt(17))) return false;
			birthday = str.substring(6, 14);
		}
		else
		{
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Non-lenient parsing rejects impossible dates such as month 13 by throwing
		// ParseException, which reaches the caller instead of returning false.
		format.setLenient(false);
		// Birth dates in the future are rejected.
		return format.parse(birthday).getTime() <= System.currentTimeMillis();
	}

	/**
	 * 搜索内容转成模糊匹配的正则：每个字符按顺序出现即可（如 "zs" -> ".*z.*s.*"）
	 */
	public static String getPatterString(String str)
	{
		if (isEmpty(str)) return "";
		StringBuilder builder = new StringBuilder(".*");
		for (char c : str.trim().toCharArray())
		{
			// Quoting each character makes regex symbols in the search text match literally.
			builder.append(Pattern.quote(String.valueOf(c))).append(".*");
		}
		return builder.toString();
	}
}
