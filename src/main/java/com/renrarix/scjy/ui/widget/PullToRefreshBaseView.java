/*
 * A vertical layout puts a header row (hint text plus a small spinner) above a view that a
 * subclass creates. The header starts hidden by a negative top padding equal to its own height.
 * When the subclass reports its view is at the top, a downward drag is intercepted and the whole
 * layout scrolls by half the finger distance. Pulling past the header height arms a refresh, and
 * releasing then switches to REFRESHING and calls the listener. Touches are ignored until
 * onRefreshComplete animates the header back out of sight.
 */
package com.renrarix.scjy.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新控件基类：头部（提示文字 + 进度）在上，可刷新控件在下。<br>
 * 可刷新控件处于顶部时向下拉，拉过头部高度后松手即开始刷新并通知 {@link OnRefreshListener}，
 * 刷新结束后调用 {@link #onRefreshComplete()} 收起头部。
 */
public abstract class PullToRefreshBaseView<T extends View> extends LinearLayout
{
	public interface OnRefreshListener
	{
		/**
		 * Called from onTouchEvent right after the state switches to REFRESHING and the header
		 * slides fully into view; the receiver must later call onRefreshComplete, or the control
		 * keeps ignoring all touches.
		 */
		public void onRefresh();
	}

	/** 手指移动距离与头部拉出距离之比 */
	static final float FRICTION = 2.0f;

	/** 头部滑动时长 */
	static final long SCROLL_DURATION = 250;

	/**
	 * The three values of mState: PULL_TO_REFRESH is idle or pulled less than the header height,
	 * RELEASE_TO_REFRESH is pulled beyond it, and REFRESHING lasts until onRefreshComplete.
	 */
	static final int PULL_TO_REFRESH = 0;
	static final int RELEASE_TO_REFRESH = 1;
	static final int REFRESHING = 2;

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "释放立即刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";

	/**
	 * Minimum vertical travel, in pixels, before a move counts as a pull rather than a tap or
	 * jitter.
	 */
	private int mTouchSlop;
	/**
	 * Y of the ACTION_DOWN. The pull distance is always measured from here, so the touch slop
	 * crossed before dragging starts is included in the header offset.
	 */
	private float mInitialMotionY;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;

	private int mState = PULL_TO_REFRESH;
	/**
	 * Natural header height from init; used both as the hidden offset and as the pull threshold
	 * that arms a refresh.
	 */
	private int mHeaderHeight;

	private LinearLayout mHeaderLayout;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	/**
	 * At most one scroll animation is kept; every new scroll, animated or finger-driven, cancels
	 * it first so two sources never move the layout at once.
	 */
	private ValueAnimator mScrollAnimator;

	T mRefreshableView;

	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshBaseView(Context context)
	{
		super(context);
		init(context, null);
	}

	public PullToRefreshBaseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	/** 创建可刷新控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新控件是否已在顶部（可以下拉） */
	protected abstract boolean isReadyForPull();

	private void init(Context context, AttributeSet attrs)
	{
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Ten density-independent pixels converted to pixels, used for the header's vertical
		// padding and the gap between spinner and text.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		mHeaderLayout = new LinearLayout(context);
		mHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderLayout.setGravity(Gravity.CENTER);
		mHeaderLayout.setPadding(0, padding, 0, padding);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderLayout.addView(mHeaderProgress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderText = new TextView(context);
		mHeaderText.setText(TEXT_PULL);
		mHeaderText.setPadding(padding, 0, 0, 0);
		mHeaderLayout.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 makes the view fill whatever height the header leaves.
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// 头部藏在控件上边缘之外
		mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Measuring with UNSPECIFIED specs gives the header's natural height before any layout
		// pass has run.
		mHeaderHeight = mHeaderLayout.getMeasuredHeight();
		// A negative top padding of exactly the header height pushes the header above the visible
		// edge. A scrollY of -mHeaderHeight later reveals it completely.
		setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), getPaddingBottom());
	}

	public final T getRefreshableView()
	{
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener)
	{
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing()
	{
		return mState == REFRESHING;
	}

	/** 进入刷新状态，doScroll 为 true 时拉出头部 */
	public void setRefreshingInternal(boolean doScroll)
	{
		// Sets the state even when doScroll is false, so touch handling stops until
		// onRefreshComplete, whatever the header's position.
		mState = REFRESHING;
		mHeaderText.setText(TEXT_REFRESHING);
		mHeaderProgress.setVisibility(View.VISIBLE);
		if (doScroll)
		{
			// Scrolling to -mHeaderHeight shows exactly the header, however far the user pulled
			// beyond it.
			smoothScrollTo(-mHeaderHeight);
		}
	}

	/** 刷新结束，收起头部 */
	public final void onRefreshComplete()
	{
		// Skips repeated calls while idle, so an extra call does not restart the collapse
		// animation.
		if (mState != PULL_TO_REFRESH)
		{
			mState = PULL_TO_REFRESH;
			mIsBeingDragged = false;
			mHeaderText.setText(TEXT_PULL);
			mHeaderProgress.setVisibility(View.GONE);
			smoothScrollTo(0);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event)
	{
		// While refreshing, nothing is intercepted and the child view receives every touch.
		if (mState == REFRESHING)
		{
			return false;
		}

		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
		{
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag has started, all later moves are intercepted so the child gets a cancel and
		// the pull is handled in onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged)
		{
			return true;
		}

		switch (action)
		{
			case MotionEvent.ACTION_MOVE:
				if (isReadyForPull())
				{
					final float y = event.getY();
					final float dy = y - mLastMotionY;
					final float xDiff = Math.abs(event.getX() - mLastMotionX);
					// Starts a drag only for a downward move larger than the slop and larger than
					// the horizontal travel. Example: slop 8, dy 12, dx 5 starts a drag; dy 12, dx
					// 15 does not.
					if (dy > mTouchSlop && dy > xDiff)
					{
						mLastMotionY = y;
						mIsBeingDragged = true;
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull())
				{
					// Down positions are recorded only when a pull is possible; otherwise the
					// stale values are never used, because a drag cannot start.
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = event.getX();
					mIsBeingDragged = false;
				}
				break;
		}
		// Returning true steals the rest of the gesture from the child.
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		if (mState == REFRESHING)
		{
			return false;
		}

		switch (event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged)
				{
					mLastMotionY = event.getY();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				// Claiming the down here, when no child took it, is what lets the following moves
				// reach this method.
				if (isReadyForPull())
				{
					mLastMotionY = mInitialMotionY = event.getY();
					return true;
				}
				return false;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mIsBeingDragged)
				{
					mIsBeingDragged = false;
					// A pull released beyond the header height refreshes only if a listener is
					// set; otherwise it collapses like a short pull.
					if (mState == RELEASE_TO_REFRESH && mOnRefreshListener != null)
					{
						setRefreshingInternal(true);
						mOnRefreshListener.onRefresh();
					}
					else
					{
						mState = PULL_TO_REFRESH;
						mHeaderText.setText(TEXT_PULL);
						smoothScrollTo(0);
					}
					return true;
				}
				break;
		}
		return false;
	}

	/** 按手指位置拉出头部，并在拉过头部高度时切换提示 */
	private void pullEvent()
	{
		// Only downward movement counts, halved by FRICTION. Example: down at 100 and finger at
		// 300 give min(-200, 0) / 2 = -100, so the layout scrolls up to show 100 pixels; moving
		// above the start point clamps to 0.
		final int newHeight = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		// Stops any collapse animation still running so it cannot fight the finger.
		stopScroll();
		scrollTo(0, newHeight);

		if (newHeight != 0)
		{
			// With a header 60 pixels high, an offset of -100 switches to RELEASE_TO_REFRESH;
			// dragging back to -60 or less switches back to PULL_TO_REFRESH.
			if (mState == PULL_TO_REFRESH && mHeaderHeight < Math.abs(newHeight))
			{
				mState = RELEASE_TO_REFRESH;
				mHeaderText.setText(TEXT_RELEASE);
			}
			else if (mState == RELEASE_TO_REFRESH && mHeaderHeight >= Math.abs(newHeight))
			{
				mState = PULL_TO_REFRESH;
				mHeaderText.setText(TEXT_PULL);
			}
		}
	}

	private void smoothScrollTo(int y)
	{
		stopScroll();
		// Animates from the current scrollY, so an interrupted scroll continues smoothly to the
		// new target over SCROLL_DURATION milliseconds.
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
		mScrollAnimator.setDuration(SCROLL_DURATION);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	private void stopScroll()
	{
		if (mScrollAnimator != null)
		{
			mScrollAnimator.cancel();
			mScrollAnimator = null;
		}
	}
}
