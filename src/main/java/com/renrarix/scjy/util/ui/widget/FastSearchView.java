/*
 * Draws a vertical index strip of "#" and A to Z in equal rows, and reports the letter under the
 * finger while it is pressed or dragged. onDraw and dispatchTouchEvent split the height into the
 * same number of rows, so the reported letter matches the row drawn under the touch point. While
 * touched, the strip gets a faint tinted background with rounded left corners.
 */
package com.renrarix.scjy.util.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * 快速查找字母索引列表
 *
 */
public class FastSearchView extends View
{
	private OnLetterChangedListener		mOnLetterChangedListener;
	private Paint						mLetterPaint	= new Paint();
	
	private ShapeDrawable				mShapeDrawable;
	
	private String[]					mHeadLetters	= {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private List<String>				mHeadLetterList	= Arrays.asList(mHeadLetters);
	
	/**
	 * Fixed at 27, the number of row labels, and used both for drawing and for mapping touches.
	 */
	private int							letterCount		= mHeadLetterList.size();
	/**
	 * ARGB colours: the touched tint has alpha 0x20 over black, and the idle colour is fully
	 * transparent.
	 */
	private int							mColorOn		= Color.parseColor("#20000000");
	private int							mColorOff		= Color.parseColor("#00000000");
	
	private boolean						mIsOnTouch		= false;
	
	private float						mDensity		= 1;
	
	public FastSearchView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}
	
	public FastSearchView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public FastSearchView(Context context)
	{
		this(context, null, 0);
	}
	
	private void initView()
	{
		mDensity = getResources().getDisplayMetrics().density;
		mLetterPaint.setColor(Color.parseColor("#ff444444"));
		mLetterPaint.setAntiAlias(true);
		mLetterPaint.setTextSize(getDp(12));
		float radius = getDp(4);
		// Corner radii go in pairs in the order top-left, top-right, bottom-right, bottom-left, so
		// only the left corners are rounded.
		mShapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, 0, 0, 0, 0, radius, radius}, null, null));
	}
	
	/**
	 * Despite the parameter name, this turns a dp value into pixels by multiplying by the screen
	 * density.
	 */
	private float getDp(int px)
	{
		return mDensity * px;
	}
	
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		int height = getHeight();
		int width = getWidth();
		
		drawBackground(canvas, width, height);
		
		// Each letter gets an equal row; a height of 810 px gives 30 px per row.
		float viewHeight = ((float)height / (float)letterCount);
		// Two thirds of the font's ascent-to-descent height stands in for a capital's height so
		// letters sit centred vertically.
		float letterHeight = (mLetterPaint.getFontMetrics().descent - mLetterPaint.getFontMetrics().ascent) * 2.0f / 3.0f;
		for (int i = 0; i < letterCount; i++)
		{
			float x = (width - mLetterPaint.measureText(mHeadLetterList.get(i))) / 2.0f;
			// The baseline sits half a row plus half a glyph below the row's top; with 30 px rows
			// and 12 px glyphs, letter 1 is drawn at y = 51.
			float y = viewHeight * i + (viewHeight + letterHeight) / 2.0f;
			canvas.drawText(mHeadLetterList.get(i), x, y, mLetterPaint);
		}
	}
	
	private void drawBackground(Canvas canvas, int width, int height)
	{
		if (mIsOnTouch)
		{
			mShapeDrawable.getPaint().setColor(mColorOn);
		}
		else
		{
			mShapeDrawable.getPaint().setColor(mColorOff);
		}
		
		mShapeDrawable.setBounds(0, 0, width, height);
		mShapeDrawable.draw(canvas);
	}
	
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		final float y = event.getY();
		final OnLetterChangedListener listener = mOnLetterChangedListener;
		// The touch y scales to a row index; y = 100 in an 810 px view gives 3.33, truncated to 3,
		// which is "C". Values past either end are rejected by the range check below.
		final int index = (int)(y / getHeight() * letterCount);
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			{
				mIsOnTouch = true;
				if (listener != null && index >= 0 && index < letterCount)
				{
					listener.onTouchingLetterChanged(mHeadLetterList.get(index));
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				mIsOnTouch = false;
				break;
			}
			default:
				break;
		}
		// Redrawing on every event keeps the background tint in step with the touch state.
		invalidate();
		// Consuming every event keeps the later MOVE and UP events coming to this view.
		return true;
	}
	
	public void setOnLetterChangedListener(OnLetterChangedListener onLetterChangedListener)
	{
		mOnLetterChangedListener = onLetterChangedListener;
	}
	
	public interface OnLetterChangedListener
	{
		public void onTouchingLetterChanged(String letter);
	}
	
}
