/*
 * Draws recording progress as a green bar centred in the padded area that shrinks from both ends
 * toward the middle. A full bar means no progress, and the bar disappears when progress reaches
 * the maximum. The onDraw override does not call super, so the standard progress drawable is never
 * drawn.
 */
package com.renrarix.scjy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 视频录制进度条：剩余时间以居中的横条显示，随进度从两端向中间缩短
 */
public class CustomProgressBar extends ProgressBar
{
	/** 最长录制 6900 毫秒，进度每 60 毫秒加 1 */
	private static final int MAX_PROGRESS = 6900 / 60;

	private Paint mPaint;

	public CustomProgressBar(Context context)
	{
		this(context, null);
	}

	public CustomProgressBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setIndeterminate(false);
		// The maximum is 6900 / 60 = 115 steps in integer division.
		setMax(MAX_PROGRESS);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.GREEN);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		// With a padded width of 230 and a progress of 23: remain = 230 × 92 / 115 = 184, and left
		// = paddingLeft + 23. That draws 184 px centred. Progress above the maximum is capped, so
		// remain never goes below 0.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int progress = Math.min(getProgress(), getMax());
		float remain = width * (getMax() - progress) / (float) getMax();
		float left = getPaddingLeft() + (width - remain) / 2;
		canvas.drawRect(left, getPaddingTop(), left + remain, getHeight() - getPaddingBottom(), mPaint);
	}
}
