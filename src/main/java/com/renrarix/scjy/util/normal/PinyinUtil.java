/*
 * Converts text to lowercase toneless pinyin through pinyin4j, one character at a time.
 */
package com.renrarix.scjy.util.normal;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（搜索、排序用）
 */
public class PinyinUtil
{
	/**
	 * 汉字换成小写无声调拼音，其他字符不变（如 "张三a" -> "zhangsana"）
	 */
	public static String getPinYin(String str)
	{
		if (str == null) return "";
		// The output format is built again on each call.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder builder = new StringBuilder();
		for (char c : str.toCharArray())
		{
			String[] pinyins = null;
			try
			{
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			}
			catch (BadHanyuPinyinOutputFormatCombination e)
			{
				e.printStackTrace();
			}
			// Characters without a reading keep their own text; a character with several readings
			// uses the first one pinyin4j returns.
			builder.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c));
		}
		return builder.toString();
	}
}
