/*
 * After each scroll change, tells an optional listener whether content remains hidden to the left
 * and to the right of the visible area, for example to show or hide edge arrows.
 */
package com.renrarix.scjy.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 自定义HorizontalScrollView
 *
 */
public class CustomHSV extends HorizontalScrollView
{
	private OnCustomScrollListener mOnCustomScrollListener;
	
	public CustomHSV(Context context)
	{
		super(context);
	}
	
	public CustomHSV(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public CustomHSV(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setOnCustomScrollListener(OnCustomScrollListener onCustomScrollListener)
	{
		mOnCustomScrollListener = onCustomScrollListener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnCustomScrollListener != null)
		{
			// Any offset above zero means the view has scrolled away from the left edge.
			mOnCustomScrollListener.scrollLeft(l > 0);
			// The content width is taken as the first child's width times the child count, which
			// needs at least one child; with content 1500 px wide in a 1080 px view, the right
			// side stays scrollable while l is below 420.
			int width = getChildAt(0).getWidth() * getChildCount();
			mOnCustomScrollListener.scrollRight(l < width - getWidth());
		}
	}
	
	public interface OnCustomScrollListener
	{
		public void scrollLeft(boolean left);					// 左边可滚动
		
		public void scrollRight(boolean right);					// 右边可滚动
	}
	
}
