/*
 * Horizontal layout that slides its content sideways by changing its scroll offset, either through
 * method calls or, when enabled, through finger drags. Method-driven moves step mLayoutStatus one
 * state at a time and animate through the Scroller, whose positions computeScroll applies each
 * frame. Drags scroll directly and, on release, snap to a page of width mMaxScrollDistance.
 * onScrollChanged watches the resulting offset, tells the optional listener when a slide starts
 * and when it settles at -width, 0 or +width, and toggles the child-disable flag. mLayoutStatus,
 * mCurrentPageNumber and the listener's last status are each updated by different paths.
 */
package com.renrarix.scjy.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.renrarix.scjy.util.android.NormalUtil;

public class SlidingDoorLayout extends LinearLayout
{

	public static final int STATUS_LEFT = 1;
	public static final int STATUS_CENTER = 2;
	public static final int STATUS_RIGHT = 3;

	/**
	 * Fling speed in pixels per second, matching computeCurrentVelocity(1000), above which a
	 * release moves a whole page.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private static final float SCROLL_PERCENT = 1.5f;

	private int mPageSize = 2;

	private int mCurrentPageNumber;
	private Scroller mScroller;
	private boolean mIsMoving;

	private float mLastMotionX;
	private float mLastMotionY;
	private VelocityTracker mVelocityTracker;

	/**
	 * Page width in pixels, defaulting to the screen width. It sets the snap pages, the left and
	 * right targets, and the outside-tap zone.
	 */
	private int mMaxScrollDistance;

	private Context mContext;

	// 左右布局是否禁用
	private boolean mIsDisableMoveRight = true;
	private boolean mIsDisableMoveLeft;

	// 标记状态
	private int mLayoutStatus = STATUS_CENTER;

	/**
	 * Set when a slide starts and cleared on returning to offset 0. Apart from the setter, only
	 * onScrollChanged changes it, and only while a listener is present.
	 */
	private boolean mIsChildViewDisable;

	/**
	 * When false, events after the outside-tap check go straight to the children, so only method
	 * calls move the layout.
	 */
	private boolean mCanMoveByFigure;

	public interface OnStatusListener
	{
		public void onStartMoveTo(int status);
		public void onAlreadyMoveTo(int status);
	}

	private OnStatusListener mOnStatusListener;

	public SlidingDoorLayout(Context context)
	{
		this(context, null);
	}

	public SlidingDoorLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mContext = context;
		mScroller = new Scroller(context);
		mMaxScrollDistance = NormalUtil.getScreenWidth(context);
	}

	public void setMaxScrollDistance(final int mMaxScrollDistance)
	{
		this.mMaxScrollDistance = mMaxScrollDistance;
	}

	private int mListenerAlreadyStatus = STATUS_CENTER;

	public void setLeftPage()
	{
		if (mIsDisableMoveLeft)
			return;
		scrollTo(-mMaxScrollDistance, 0);
		mLayoutStatus = STATUS_LEFT;
	}

	public void moveToLeft()
	{
		if (mLayoutStatus == STATUS_LEFT)
			return;

		// The checks run in order on the updated status, but after one step the next check can no
		// longer match, so each call moves exactly one state: CENTER goes to LEFT, and RIGHT goes
		// to CENTER.
		if (mLayoutStatus == STATUS_CENTER)
		{
			if (mIsDisableMoveLeft)
				return;
			moveToPosition(mMaxScrollDistance);
			mLayoutStatus--;
		}

		if (mLayoutStatus == STATUS_RIGHT)
		{
			moveToPosition(0);
			mLayoutStatus--;
		}
	}

	public void moveToRight()
	{
		if (mLayoutStatus == STATUS_RIGHT)
			return;

		if (mLayoutStatus == STATUS_CENTER)
		{
			if (mIsDisableMoveRight)
				return;
			moveToPosition(-mMaxScrollDistance);
			mLayoutStatus++;
		}

		if (mLayoutStatus == STATUS_LEFT)
		{
			moveToPosition(0);
			mLayoutStatus++;
		}
	}

	private void moveToPosition(int position)
	{
		// dx is position minus scrollX, so moving from scrollX 300 to 0 scrolls -300 over 500 ms.
		mScroller.startScroll(getScrollX(), 0, -getScrollX() + position, 0, 500);
		invalidate();

	}

	public void snapToPageAuto()
	{
		// Rounds to the nearest page: with width 800, scrollX 500 gives (500 + 400) / 800 = 1. The
		// result is then clamped to the valid pages.
		int pageNumber = (getScrollX() + mMaxScrollDistance / 2) / mMaxScrollDistance;
		if (pageNumber < 0)
			pageNumber = 0;
		if (pageNumber > mPageSize - 1)
			pageNumber = mPageSize - 1;

		snapToPage(pageNumber);
	}

	public void snapToPage(final int pageNumber)
	{
		int dstWidth = mMaxScrollDistance * pageNumber - getScrollX();
		mCurrentPageNumber = pageNumber;
		// The duration is two milliseconds per pixel, so a 400 px snap takes 800 ms and a zero
		// distance ends at once.
		mScroller.startScroll(getScrollX(), 0, dstWidth, 0, Math.abs(dstWidth) * 2);
		invalidate();
	}

	private boolean isCanMove(int deltaX, int deltaY)
	{
		int absX = Math.abs(deltaX);
		int absY = Math.abs(deltaY);
		// A move counts as horizontal only if it has some vertical part and is flat enough: dx 30,
		// dy 10 gives a ratio of 3 and is accepted, while dx 12, dy 10 gives 1.2 and is rejected.
		if (absY == 0 || ((float) absX / absY < SCROLL_PERCENT))
			return false;
		// Dragging past the ends is also rejected: at scrollX 0 only deltaX >= 0 is allowed, and
		// at the last child's offset only deltaX <= 0.
		if ((getScrollX() > 0 || deltaX >= 0) && (getScrollX() < (getChildCount() - 1) * mMaxScrollDistance || deltaX <= 0))
			return true;
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev)
	{
		// 判断如果在侧滚布局界面，点击空白处时，返回侧滚首页
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < NormalUtil.getScreenWidth(mContext) - mMaxScrollDistance && mLayoutStatus == STATUS_LEFT)
		{
			// With a 1080 px screen and a width of 800, a touch down at x < 280 while in the LEFT
			// state steps back to CENTER and consumes the event.
			moveToRight();
			return true;
		}

		// 判断侧滚是否禁用
		if (!mCanMoveByFigure)
			return super.dispatchTouchEvent(ev);

		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				if (mVelocityTracker == null)
				{
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(ev);
				}
				if (!mScroller.isFinished())
				{
					mScroller.abortAnimation();
				}

				mLastMotionX = x;
				mLastMotionY = y;
				super.dispatchTouchEvent(ev);
				return true;
			case MotionEvent.ACTION_MOVE:
				final int deltaX = (int) (mLastMotionX - x);
				final int deltaY = (int) (mLastMotionY - y);
				if (isCanMove(deltaX, deltaY))
				{
					mIsMoving = true;
					if (mVelocityTracker != null)
						mVelocityTracker.addMovement(ev);

					mLastMotionX = x;
					mLastMotionY = y;

					scrollBy(deltaX, 0);
					if (getScrollX() < 0)
					{
						scrollTo(0, 0);
					}
					if (getScrollX() > (mPageSize - 1) * mMaxScrollDistance)
					{
						scrollTo((mPageSize - 1) * mMaxScrollDistance, 0);
					}

					// 移动时设计当前为中间布局
					mLayoutStatus = STATUS_CENTER;
				}

				if (mIsMoving)
				{
					// Once a drag has started, the children receive a cancel instead of the move,
					// so they drop their pressed state.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(ev);
					return true;
				}
				// not moving: falls through and snaps like a release
			case MotionEvent.ACTION_UP:
				mIsMoving = false;
				int velocityX = 0;
				if (mVelocityTracker != null)
				{
					mVelocityTracker.addMovement(ev);
					mVelocityTracker.computeCurrentVelocity(1000);
					velocityX = (int) mVelocityTracker.getXVelocity();
				}

				// A positive velocity means a rightward fling, which goes back one page. The 200
				// px threshold is measured from the last accepted drag point.
				if ((velocityX > SNAP_VELOCITY || (x - mLastMotionX) > 200) && mCurrentPageNumber > 0)
				{
					int deltaX2 = (int) (mLastMotionX - x);
					int deltaY2 = (int) (mLastMotionY - y);
					// If the final segment is not a horizontal move but has at least 5 px of
					// vertical travel, the layout settles on the nearest page instead.
					if (!isCanMove(deltaX2, deltaY2) && Math.abs(deltaY2) >= 5)
					{
						snapToPageAuto();
					}
					else
					{
						snapToPage(mCurrentPageNumber - 1);
					}
				}
				else if ((velocityX < -SNAP_VELOCITY || (x - mLastMotionX) < -200) && mCurrentPageNumber < mPageSize - 1)
				{
					int deltaX2 = (int) (mLastMotionX - x);
					int deltaY2 = (int) (mLastMotionY - y);
					if (!isCanMove(deltaX2, deltaY2) && Math.abs(deltaY2) >= 5)
					{
						snapToPageAuto();
					}
					else
					{
						snapToPage(mCurrentPageNumber + 1);
					}
				}
				else
				{
					snapToPageAuto();
				}

				if (mVelocityTracker != null)
				{
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
		}
		// This is reached on UP, on unlisted actions and on a MOVE that fell through, so the
		// children still see the event after snapping.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		else
		{
			super.computeScroll();
		}
	}

	@Override
	protected void onScrollChanged(final int l, final int t,
								   final int oldl, final int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnStatusListener != null)
		{
			// l is the new scrollX. Crossing 0 in either direction reports a slide start and sets
			// the child-disable flag.
			if (l < 0 & oldl >= 0)
			{
				mOnStatusListener.onStartMoveTo(STATUS_LEFT);
				mIsChildViewDisable = true;
			}
			if (l > 0 & oldl <= 0)
			{
				mOnStatusListener.onStartMoveTo(STATUS_RIGHT);
				mIsChildViewDisable = true;
			}

			// An arrival is reported only at the exact offsets -width, 0 or +width, and
			// mListenerAlreadyStatus keeps it to one report per arrival.
			if (l == -mMaxScrollDistance && mListenerAlreadyStatus != STATUS_LEFT)
			{
				mListenerAlreadyStatus = STATUS_LEFT;
				mOnStatusListener.onAlreadyMoveTo(STATUS_LEFT);
			}


			if (l == 0)
			{
				if (mListenerAlreadyStatus != STATUS_CENTER)
				{
					mListenerAlreadyStatus = STATUS_CENTER;
					mOnStatusListener.onAlreadyMoveTo(STATUS_CENTER);
				}
				mIsChildViewDisable = false;
			}

			if (l == mMaxScrollDistance && mListenerAlreadyStatus != STATUS_RIGHT)
			{
				mListenerAlreadyStatus = STATUS_RIGHT;
				mOnStatusListener.onAlreadyMoveTo(STATUS_RIGHT);
			}
		}
	}

	public OnStatusListener getOnStatusListener()
	{
		return mOnStatusListener;
	}

	public void setOnStatusListener(final OnStatusListener onStatusListener)
	{
		this.mOnStatusListener = onStatusListener;
	}

	public boolean isChildViewDisable()
	{
		return mIsChildViewDisable;
	}

	public void setChildViewDisable(final boolean isChildViewDisable)
	{
		this.mIsChildViewDisable = isChildViewDisable;
	}

	public boolean isDisableMoveRight()
	{
		return mIsDisableMoveRight;
	}

	public void setDisableMoveRight(final boolean isDisableMoveRight)
	{
		this.mIsDisableMoveRight = isDisableMoveRight;
	}

	public boolean isDisableMoveLeft()
	{
		return mIsDisableMoveLeft;
	}

	public void setDisableMoveLeft(final boolean isDisableMoveLeft)
	{
		this.mIsDisableMoveLeft = isDisableMoveLeft;
	}

	public boolean isStatusCenter()
	{
		return mLayoutStatus == STATUS_CENTER;
	}

	public boolean isCanMoveByFigure()
	{
		return mCanMoveByFigure;
	}

	public void setCanMoveByFigure(final boolean canMoveByFigure)
	{
		this.mCanMoveByFigure = canMoveByFigure;
	}
}
