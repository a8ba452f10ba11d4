/*
 * Formats and parses times with SimpleDateFormat in the default locale and time zone, and derives
 * today, this week's Monday and this month's first day as yyyy-MM-dd strings from
 * Calendar.getInstance(). isToday compares whole day strings, so any millisecond value on the
 * current local day matches.
 */
package com.renrarix.scjy.util.normal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式
 */
public class TimeUtil
{
	public static String getFormatTimeByTimeMillis(long timeMillis, String pattern)
	{
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
	}

	/**
	 * 按格式解析时间，解析不了返回null
	 */
	public static Date getDateByTime(String time, String pattern)
	{
		try
		{
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * 今天（yyyy-MM-dd）
	 */
	public static String getDateOfToday()
	{
		return getFormatTimeByTimeMillis(System.currentTimeMillis(), "yyyy-MM-dd");
	}

	/**
	 * 本周一（yyyy-MM-dd）
	 */
	public static String getMondayOfWeek()
	{
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this gives the days since Monday:
		// Monday 2 gives 0, Saturday 7 gives 5 and Sunday 1 gives 6, which makes Sunday the last
		// day of the week.
		int days = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return getFormatTimeByTimeMillis(calendar.getTimeInMillis(), "yyyy-MM-dd");
	}

	/**
	 * 本月第一天（yyyy-MM-dd）
	 */
	public static String getFirstDayOfMonth()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return getFormatTimeByTimeMillis(calendar.getTimeInMillis(), "yyyy-MM-dd");
	}

	public static boolean isToday(long timeMillis)
	{
		return getDateOfToday().equals(getFormatTimeByTimeMillis(timeMillis, "yyyy-MM-dd"));
	}
}
