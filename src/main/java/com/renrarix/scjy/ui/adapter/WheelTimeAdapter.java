/*
 * Feeds a WheelView with consecutive integers from a start value to an end value, each drawn as a
 * TextView and formatted by a DecimalFormat pattern. getView records the parent wheel, so the row
 * at the wheel's current index is drawn black and every other row gray. getText later reads that
 * same wheel to return the selected number as formatted text.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.ui.widget.WheelView;

import java.text.DecimalFormat;

public class WheelTimeAdapter extends BaseAdapter
{
	private int				mStart;
	private int				mEnd;
	private Context			mContext;
	private DecimalFormat	mDecimalFormat;
	private WheelView		mWheelView;

	public WheelTimeAdapter(Context context, int start, int end, String format)
	{
		mStart = start;
		mEnd = end;
		mContext = context;
		mDecimalFormat = new DecimalFormat(format);
	}

	public int getStart()
	{
		return mStart;
	}
	
	/**
	 * Only the upper bound can change after construction; notifying the wheel makes it recount and
	 * redraw its rows.
	 */
	public void setEnd(int end)
	{
		mEnd = end;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// The range is inclusive at both ends: start 1 and end 12 give 12 rows, and position p
		// shows mStart + p.
		return mEnd - mStart + 1;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = new TextView(mContext);
		}

		int dd = mContext.getResources().getDimensionPixelSize(R.dimen.size15);

		// Assumes the adapter is only attached to a WheelView, since the parent is cast without a
		// check.
		mWheelView = (WheelView) parent;
		TextView tv = (TextView) convertView;
		tv.setPadding(0, dd, 0, dd);
		tv.setTextSize(25);
		tv.setText("" + mDecimalFormat.format(mStart + position));

		if (position != mWheelView.getCurrentItemIndex())
		{
			tv.setTextColor(mContext.getResources().getColor(R.color.gz_class_gray));
		}
		else
		{
			tv.setTextColor(mContext.getResources().getColor(R.color.black));
		}

		return convertView;
	}

	public String getText()
	{
		// Depends on getView having run at least once, because mWheelView is only assigned there.
		return mDecimalFormat.format(mWheelView.getCurrentItemIndex() + mStart);
	}
}
