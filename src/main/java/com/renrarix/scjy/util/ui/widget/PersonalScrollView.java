/*
 * A ScrollView that stretches a header image while the user keeps pulling down at the top, then
 * animates it back on release. The image is set with setImageView; until then, touches go straight
 * to ScrollView. mStartY is taken on every DOWN and again during non-pulling moves, so a pull is
 * measured from where it started at the top. A divider view, if given, is shown only while the
 * content is scrolled away from the top.
 */
package com.renrarix.scjy.util.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 个人页滚动视图<br>
 * 在顶部继续下拉时背景图随之拉长（最多拉长到原高度的两倍），松手后回弹；
 * 内容向上滚动后显示顶部分隔线 line_up，回到顶部时隐藏。
 */
public class PersonalScrollView extends ScrollView
{
	/** 背景图拉长距离与手指移动距离之比 */
	private static final float	MOVE_FACTOR		= 0.5f;
	/**
	 * Length of the rebound animation in milliseconds.
	 */
	private static final long	ANIM_DURATION	= 300;

	private ImageView			mImageView;
	private View				mLineUp;
	/**
	 * Stays -1 until the first pull, then holds the image's resting height for all later pulls and
	 * rebounds.
	 */
	private int					mImageHeight	= -1;
	private float				mStartY;
	/**
	 * True while the current gesture has stretched the image beyond its resting height.
	 */
	private boolean				mPulling;

	public PersonalScrollView(Context context)
	{
		super(context);
	}

	public PersonalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setImageView(ImageView imageView)
	{
		mImageView = imageView;
	}

	public void setLine_up(View line_up)
	{
		mLineUp = line_up;
		// The visibility is set at once from the current scroll position, so the divider is right
		// before the first scroll. A null argument would throw here.
		mLineUp.setVisibility(getScrollY() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (mLineUp != null)
		{
			// t is the new vertical scroll offset; any offset above 0 shows the divider.
			mLineUp.setVisibility(t > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// The start point is also recorded here, because when a child consumes the DOWN,
			// onTouchEvent never sees it.
			mStartY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mImageView == null)
		{
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mStartY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A positive value means the finger has moved down from the start point.
				float deltaY = ev.getY() - mStartY;
				if (getScrollY() == 0 && deltaY > 0)
				{
					if (mImageHeight < 0)
					{
						mImageHeight = mImageView.getHeight();
					}
					mPulling = true;
					// The image grows by half the pull, capped at its own height. With a 400 px
					// image, a 300 px pull gives 400+150 = 550; a 1000 px pull gives 500, capped
					// to 400, for 800, twice the height.
					setImageHeight(mImageHeight + (int) Math.min(deltaY * MOVE_FACTOR, mImageHeight));
					// The move is consumed, so the ScrollView does not scroll or overscroll while
					// the image stretches.
					return true;
				}
				// When the finger moves back above the start point or the content scrolls, the
				// image returns to its resting height at once, without animating.
				if (mPulling)
				{
					mPulling = false;
					setImageHeight(mImageHeight);
				}
				// Resetting the start point here makes a later pull count only from where the top
				// was reached.
				mStartY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPulling)
				{
					mPulling = false;
					// The UP is consumed, so ScrollView gets no release from this pull and does
					// not fling.
					rebound();
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 背景图回弹到原高度
	 */
	private void rebound()
	{
		// The animation runs from the current stretched layout height down to the height captured
		// on the first pull.
		ValueAnimator animator = ValueAnimator.ofInt(mImageView.getLayoutParams().height, mImageHeight);
		animator.setDuration(ANIM_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				setImageHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setImageHeight(int height)
	{
		// Changing layout params and setting them again triggers a new layout pass with the new
		// height.
		ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
		lp.height = height;
		mImageView.setLayoutParams(lp);
	}
}
