/*
 * Infers whether the soft keyboard is shown from this layout's own height changes. A shrink of
 * more than 100 dp but less than 420 dp counts as the keyboard showing, and a growth in the same
 * range counts as it hiding. Each state is reported only when it changes from the one stored in
 * mKeyboardShow.
 */
package com.renrarix.scjy.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听键盘弹出的Layout
 *
 */
public class KeyboardMonitorLayout extends RelativeLayout
{
	private OnKeyboardChangedListener	mOnKeyboardChangedListener	= null;
	private boolean						mKeyboardShow				= false;
	
	public KeyboardMonitorLayout(Context context)
	{
		super(context);
	}
	
	public KeyboardMonitorLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public KeyboardMonitorLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void setOnKeyboardChangedListener(OnKeyboardChangedListener listener)
	{
		mOnKeyboardChangedListener = listener;
	}
	
	public boolean getKeyboardShow()
	{
		return mKeyboardShow;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The dp bounds become pixels; at density 3 they are 300 and 1260 px.
		float densityMinHeight = 100.0f * getResources().getDisplayMetrics().density;
		float densityMaxHeight = 420.0f * getResources().getDisplayMetrics().density;
		// The stored state is updated only while a listener is attached, so changes before
		// setOnKeyboardChangedListener are not tracked.
		if (mOnKeyboardChangedListener != null)
		{
			// For example, at density 3 a drop from 1800 to 1000 px is 800 px, inside 300 to 1260,
			// so it reports shown. Changes outside the range are ignored.
			if ((oldh - h > densityMinHeight) && ((oldh - h) < densityMaxHeight))
			{
				if (!mKeyboardShow)
				{
					mKeyboardShow = true;
					mOnKeyboardChangedListener.onKeyboardChanged(true);
				}
			}
			else if ((h - oldh > densityMinHeight) && ((h - oldh) < densityMaxHeight))
			{
				// 键盘隐藏
				if (mKeyboardShow)
				{
					mKeyboardShow = false;
					mOnKeyboardChangedListener.onKeyboardChanged(false);
				}
			}
		}
	}
	
	public interface OnKeyboardChangedListener
	{
		public void onKeyboardChanged(boolean show);
		
	}
	
}
