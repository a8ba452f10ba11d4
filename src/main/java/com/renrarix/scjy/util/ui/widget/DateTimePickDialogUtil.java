/*
 * Shows a date or time picker dialog and writes the choice back to a TextView. The constructor
 * picks the mode from the initial text: a colon means HH:mm and anything else means yyyy-MM-dd. It
 * then seeds mCalendar from that text. dateTimePicKDialog builds the matching picker from
 * mCalendar, and the positive button reads the value back through getDateTime in the same format.
 */
package com.renrarix.scjy.util.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期或时间选择对话框<br>
 * 初始值为 "HH:mm" 时选时间，为 "yyyy-MM-dd" 时选日期；设置后按同样格式写回控件。
 */
public class DateTimePickDialogUtil
{
	public static final String FORMAT_DATE = "yyyy-MM-dd";
	public static final String FORMAT_TIME = "HH:mm";

	private Activity		mActivity;
	private String			mFormat;
	private Calendar		mCalendar;
	private DatePicker		mDatePicker;
	private TimePicker		mTimePicker;

	/**
	 * @param activity
	 * @param initDateTime 初始日期 "yyyy-MM-dd" 或时间 "HH:mm"
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime)
	{
		mActivity = activity;
		mFormat = initDateTime != null && initDateTime.contains(":") ? FORMAT_TIME : FORMAT_DATE;
		mCalendar = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(mFormat, Locale.getDefault());
		// Strict parsing rejects out-of-range text such as "25:70" instead of rolling it over,
		// which leaves the current time in place.
		df.setLenient(false);
		try
		{
			Calendar init = Calendar.getInstance();
			init.setTime(df.parse(initDateTime));
			if (mFormat.equals(FORMAT_TIME))
			{
				// In time mode only the hour and minute are copied, so the calendar keeps today's
				// date; date mode replaces the whole calendar.
				mCalendar.set(Calendar.HOUR_OF_DAY, init.get(Calendar.HOUR_OF_DAY));
				mCalendar.set(Calendar.MINUTE, init.get(Calendar.MINUTE));
			}
			else
			{
				mCalendar = init;
			}
		}
		catch (ParseException e)
		{
			// 无法识别时取当前时间
		}
		catch (NullPointerException e)
		{
			// 无初始值时取当前时间
		}
	}

	/**
	 * 弹出选择框，设置后将所选日期或时间写入 textView
	 */
	public AlertDialog dateTimePicKDialog(final TextView textView)
	{
		View picker;
		if (mFormat.equals(FORMAT_TIME))
		{
			mTimePicker = new TimePicker(mActivity);
			mTimePicker.setIs24HourView(true);
			mTimePicker.setHour(mCalendar.get(Calendar.HOUR_OF_DAY));
			mTimePicker.setMinute(mCalendar.get(Calendar.MINUTE));
			picker = mTimePicker;
		}
		else
		{
			mDatePicker = new DatePicker(mActivity);
			mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH), null);
			picker = mDatePicker;
		}

		AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setView(picker)
				.setPositiveButton("设置", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						textView.setText(getDateTime());
					}
				})
				.setNegativeButton("取消", null)
				.show();
		return dialog;
	}

	/**
	 * 选择框当前所选的日期或时间
	 */
	private String getDateTime()
	{
		// Only the picker that matches mFormat is ever created, so whichever one is non-null tells
		// the mode.
		if (mTimePicker != null)
		{
			mCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
			mCalendar.set(Calendar.MINUTE, mTimePicker.getMinute());
		}
		else
		{
			// DatePicker months are 0-based like Calendar months, so they pass through unchanged.
			mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		}
		// The output uses the same pattern as the initial text, so the TextView keeps one format.
		return new SimpleDateFormat(mFormat, Locale.getDefault()).format(mCalendar.getTime());
	}
}
