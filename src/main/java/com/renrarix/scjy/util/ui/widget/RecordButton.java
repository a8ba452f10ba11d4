/*
 * Push-to-talk button that turns touch gestures into recording status codes for one optional
 * listener. Pressing swaps in the pressed text and background and reports START. While the finger
 * moves, it reports PAUSE when the finger is above the button's top edge and RESUME otherwise, on
 * every move event and not only when that changes. Releasing restores the idle look and reports
 * CANCEL above the top edge or COMPLETE elsewhere. A system cancel also restores the look and
 * reports CANCEL, and stopRecord restores the look without reporting anything.
 */
package com.renrarix.scjy.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.renrarix.scjy.R;

public class RecordButton extends Button
{
	public interface OnRecordStatusChangedListener
	{
		void onRecordStatusChanged(int code);
	}

	public static final int STATUS_RECORD_START    = 1;
	public static final int STATUS_RECORD_RESUME   = 2;
	public static final int STATUS_RECORD_PAUSE    = 3;
	public static final int STATUS_RECORD_CANCEL   = 4;
	public static final int STATUS_RECORD_COMPLETE = 5;

	/**
	 * These are the idle and pressed resources. set replaces all four, but the change only shows
	 * at the next touch or stopRecord call, because set does not redraw.
	 */
	private int mBtnBackgroundResourseId = R.drawable.btn_record_long_n;
	private int mBtnBackgroundPressResourseId = R.drawable.btn_record_long_p;
	private int mBtnTextResourseId = R.string.send_message_press_speak;
	private int mBtnTextPressResourseId = R.string.send_message_release_over;
	private OnRecordStatusChangedListener mOnRecordStatusChangedListener;

	public RecordButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void set(int resB, int resBP, int resT, int resTP)
	{
		mBtnBackgroundResourseId = resB;
		mBtnBackgroundPressResourseId = resBP;
		mBtnTextResourseId = resT;
		mBtnTextPressResourseId = resTP;
	}

	public void setOnRecordStatusChangedListener(OnRecordStatusChangedListener listener)
	{
		mOnRecordStatusChangedListener = listener;
	}

	public RecordButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RecordButton(Context context)
	{
		this(context, null);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The method always returns true, so the button keeps receiving the rest of the gesture
		// after ACTION_DOWN. Actions not listed here are consumed with no effect.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				setText(mBtnTextPressResourseId);
				setBackgroundResource(mBtnBackgroundPressResourseId);

				if (mOnRecordStatusChangedListener != null)
					mOnRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_START);
				break;
			case MotionEvent.ACTION_UP:
				setText(mBtnTextResourseId);
				setBackgroundResource(mBtnBackgroundResourseId);
				// Y is measured from the button's top, so a release at y = -20 (above the button)
				// cancels, while one at y = 10 completes.
				if (event.getY() < 0)
				{
					if (mOnRecordStatusChangedListener != null)
						mOnRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_CANCEL);
				}
				else
				{
					if (mOnRecordStatusChangedListener != null)
						mOnRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_COMPLETE);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getY() < 0)
				{
					if (mOnRecordStatusChangedListener != null)
						mOnRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_PAUSE);
				}
				else
				{
					if (mOnRecordStatusChangedListener != null)
						mOnRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_RESUME);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				setText(mBtnTextResourseId);
				setBackgroundResource(mBtnBackgroundResourseId);
				if (mOnRecordStatusChangedListener != null)
					mOnRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_CANCEL);
				break;
		}
		return true;
	}

	public void stopRecord()
	{
		setText(mBtnTextResourseId);
		setBackgroundResource(mBtnBackgroundResourseId);
	}
}
