/*
 * Shows an adapter's items as a horizontal pager that wraps around at both ends and keeps at most
 * three child views: the previous, current and next item, each maxScrollDistance wide, with the
 * scroll offset resting on the middle one. setAdapter or a data change rebuilds the children.
 * Dragging in dispatchTouchEvent moves the offset between 0 and twice the page width, and a
 * release or the timer message calls snapToPage to animate with the Scroller. When that animation
 * ends, computeScroll moves position one step with wrap-around, rebinds the same three views
 * through refreshChilds and jumps back to the middle, so the visible item does not change at that
 * jump.
 */
package com.renrarix.scjy.util.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.renrarix.scjy.util.io.HandlerCallback;

import java.util.ArrayList;
import java.util.List;

import com.renrarix.scjy.util.io.NormalHandler;

public class LoopView extends LinearLayout implements HandlerCallback
{
	/**
	 * Fling speed threshold in pixels per second, compared with the tracker velocity computed over
	 * 1000 ms on release.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private static final float SCROLL_PERCENT = 1.5f;

	public static final int MSG_NEXT = 1;

	private boolean autoScroll = true;

	private boolean scrollEnable = true;

	/**
	 * Adapter index of the item bound to the middle child; the neighbours are position - 1 and
	 * position + 1, wrapped to the adapter count.
	 */
	private int position;

	/**
	 * True from snapToPage until the Scroller finishes in computeScroll; while true, touches are
	 * still taken over even when scrolling is disabled.
	 */
	private boolean scrolling = false;

	private BaseAdapter adapter;

	/**
	 * Children in order previous, current, next; entry i + 1 holds the view for offset i, and
	 * refreshChilds passes them back to getView as convert views.
	 */
	private List<View> recycleViews = new ArrayList<View>();

	private Scroller scroller;

	private float lastMotionX;

	private float lastMotionY;

	private VelocityTracker velocityTracker;

	private boolean isMoving;

	/**
	 * Used both as each child's width and as one page of scroll; a resting offset of this value
	 * shows the middle child.
	 */
	private int maxScrollDistance;

	private boolean isChildViewDisable;

	private OnSelectedPositionListener onSelectedPositionListener;

	private NormalHandler<HandlerCallback> handler;

	public interface OnSelectedPositionListener
	{
		public void onSelectPosition(int position);
	}

	public LoopView(final Context context)
	{
		this(context, null);
	}

	public LoopView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		scroller = new Scroller(context);
		handler = new NormalHandler<HandlerCallback>(this);
	}

	public void setAutoScroll(final boolean autoScroll)
	{
		this.autoScroll = autoScroll;
	}

	public void setScrollEnable(final boolean scrollEnable)
	{
		this.scrollEnable = scrollEnable;
	}

	public boolean isChildViewDisable()
	{
		return isChildViewDisable;
	}

	public void setChildViewDisable(final boolean isChildViewDisable)
	{
		this.isChildViewDisable = isChildViewDisable;
	}

	public OnSelectedPositionListener getOnSelectedPositionListener()
	{
		return onSelectedPositionListener;
	}

	public void setOnSelectedPositionListener(OnSelectedPositionListener onSelectedPositionListener)
	{
		this.onSelectedPositionListener = onSelectedPositionListener;
	}

	/**
	 * Both callbacks rebuild all children from scratch rather than only rebinding them.
	 */
	private DataSetObserver dataObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			refreshView(true);
		}

		@Override
		public void onInvalidated()
		{
			refreshView(true);
		}
	};

	/**
	 * Set the adapter for page presentation, however maxScrollDistance is important for the scrolling whether
	 * its value change or not.
	 *
	 * @param adapter           page adapter
	 * @param maxScrollDistance horizontal scroll distance of the neighbour page
	 */
	public void setAdapter(final BaseAdapter adapter, final int maxScrollDistance)
	{
		// The observer moves from the old adapter to the new one, so changes in the replaced
		// adapter no longer rebuild this view.
		if ((this.adapter != null))
			this.adapter.unregisterDataSetObserver(dataObserver);
		this.adapter = adapter;
		if ((this.adapter != null))
			this.adapter.registerDataSetObserver(dataObserver);

		// Must be set before refreshView, since initChilds sizes the children and the starting
		// offset with it.
		this.maxScrollDistance = maxScrollDistance;
		refreshView(true);
	}

	private void refreshView(final boolean clearCache)
	{
		if (clearCache)
		{
			recycleViews.clear();
			removeAllViews();
			initChilds();
		}
		refreshChilds();
	}

	private void initChilds()
	{
		// A position left over from a larger data set is reset to the first item.
		if (position >= adapter.getCount())
			position = 0;
		for (int i = -1; i < 2; i++)
		{
			// Gives three children when the count is two or more, one when it is one and none when
			// it is empty; with a count of 2 the indices are 1, 0, 1. These are only a first
			// binding, since refreshView then rebinds around position.
			if (i < adapter.getCount() - 1 || adapter.getCount() == 2)
			{
				int index = i;
				if (i < 0)
					index = adapter.getCount() - 1;
				else if (i >= adapter.getCount())
					index = 0;
				View view = adapter.getView(index, null, this);
				recycleViews.add(view);
				view.setLayoutParams(new LayoutParams(maxScrollDistance, LayoutParams.FILL_PARENT));
				addView(view);
			}
		}
		// Starts on the middle child; a single child needs no offset.
		if (adapter.getCount() > 1)
			scrollTo(maxScrollDistance, 0);

		// Any pending auto-advance is dropped first so a rebuild never leaves two timers;
		// autoScroll is read only here, so changing it takes effect at the next rebuild.
		handler.removeMessages(MSG_NEXT);
		if (adapter.getCount() > 1 && autoScroll)
			handler.sendEmptyMessageDelayed(MSG_NEXT, 5000);

		if (this.onSelectedPositionListener != null && adapter != null && adapter.getCount() > 0)
			this.onSelectedPositionListener.onSelectPosition(position);

	}

	private void refreshChilds()
	{
		for (int i = -1; i < 2; i++)
		{
			int p = position + i;
			if (position + i < 0)
				p = adapter.getCount() - 1;
			else if (position + i >= adapter.getCount())
				p = 0;
			if (i < adapter.getCount() - 1 || adapter.getCount() == 2)
			{
				// Rebinds in place: with 5 items at position 0 the children get items 4, 0, 1;
				// with one item only the first child exists and it gets item 0.
				adapter.getView(p, recycleViews.get(i + 1), this);
			}
		}
	}

	public void snapToPageAuto()
	{
		// Rounds the offset to the nearest page: with a width of 300, an offset of 420 gives (420
		// + 150) / 300 = 1, while 460 gives 2.
		int page = (getScrollX() + maxScrollDistance / 2) / maxScrollDistance;
		if (page < 0)
			page = 0;
		if (page > 2)
			page = 2;

		snapToPage(page);
	}

	public void snapToPage(final int page)
	{
		// The listener hears the target item as the animation starts, before computeScroll updates
		// position; snapping back to page 1 reports nothing.
		if (this.onSelectedPositionListener != null)
		{
			if (page == 0)
			{
				int pos = position - 1;
				if (pos < 0)
					pos = adapter.getCount() - 1;
				this.onSelectedPositionListener.onSelectPosition(pos);
			}
			else if (page == 2)
			{
				int pos = position + 1;
				if (pos >= adapter.getCount())
					pos = 0;
				this.onSelectedPositionListener.onSelectPosition(pos);
			}
		}

		// Duration is 2 ms per pixel: going from offset 300 to page 2 with a width of 300 moves
		// 300 px over 600 ms.
		int dstWidth = maxScrollDistance * page - getScrollX();
		scrolling = true;
		scroller.startScroll(getScrollX(), 0, dstWidth, 0, Math.abs(dstWidth) * 2);
		invalidate();
	}

	public void setPosition(int position)
	{
		// Rebinds the children but neither resets the scroll offset nor calls the listener.
		this.position = position;
		if (adapter != null)
			refreshChilds();
	}

	private boolean isCanMove(int deltaX, int deltaY)
	{
		// Allows the step unless it would push past offset 0 or past the last child's offset;
		// deltaX is positive when the finger moves left.
		if ((getScrollX() > 0 || deltaX >= 0) && (getScrollX() < (getChildCount() - 1) * maxScrollDistance || deltaX <= 0))
			return true;
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if (adapter == null || adapter.getCount() <= 1)
			return super.dispatchTouchEvent(event);
		// While a snap animation runs, touches are handled here even when scrolling is disabled,
		// so a press can stop it.
		if (!this.scrollEnable && this.scrolling == false)
			return super.dispatchTouchEvent(event);
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				if (velocityTracker == null)
				{
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
				}
				// After abortAnimation the Scroller reports finished, so computeScroll leaves the
				// offset where it is and the new drag continues from there.
				if (!scroller.isFinished())
				{
					scroller.abortAnimation();
				}

				lastMotionX = x;
				lastMotionY = y;
				// Children still receive the press so clicks work, and returning true keeps the
				// rest of the gesture coming here.
				super.dispatchTouchEvent(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				final int deltaX = (int) (lastMotionX - x);
				final int deltaY = (int) (lastMotionY - y);
				if (isCanMove(deltaX, deltaY))
				{
					isMoving = true;
					if (velocityTracker != null)
						velocityTracker.addMovement(event);

					lastMotionX = x;
					lastMotionY = y;

					// The offset is clamped to 0..2 page widths, the range in which computeScroll
					// can turn a finished snap into a page change.
					scrollBy(deltaX, 0);
					if (getScrollX() < 0)
					{
						scrollTo(0, 0);
					}
					if (getScrollX() > maxScrollDistance * 2)
					{
						scrollTo(maxScrollDistance * 2, 0);
					}
				}

				if (isMoving)
				{
					// Moves under 5 px on both axes pass to children unchanged; larger ones are
					// sent as ACTION_CANCEL so children drop their pressed state while the page is
					// dragged.
					if (Math.abs(deltaX) < 5 && Math.abs(deltaY) < 5)
					{
						return super.dispatchTouchEvent(event);
					}
					event.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(event);
					return true;
				}
				// not moving: falls through and snaps like a release
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isMoving = false;
				int velocityX = 0;
				if (velocityTracker != null)
				{
					velocityTracker.addMovement(event);
					// Positive velocity means the finger moved right, towards the previous item.
					velocityTracker.computeCurrentVelocity(1000);
					velocityX = (int) velocityTracker.getXVelocity();
				}

				// lastMotionX is updated on each accepted move, so the 200 px test measures travel
				// since the last accepted move, not the whole drag.
				if (velocityX > SNAP_VELOCITY || (x - lastMotionX) > 200)
				{
					int deltaX2 = (int) (lastMotionX - x);
					int deltaY2 = (int) (lastMotionY - y);
					// A step blocked at the edge with 5 px or more vertical travel snaps to the
					// nearest page instead of turning the page.
					if (!isCanMove(deltaX2, deltaY2) && Math.abs(deltaY2) >= 5)
					{
						snapToPageAuto();
					}
					else
					{
						snapToPage(0);
					}
				}
				else if (velocityX < -SNAP_VELOCITY || (x - lastMotionX) < -200)
				{
					int deltaX2 = (int) (lastMotionX - x);
					int deltaY2 = (int) (lastMotionY - y);
					if (!isCanMove(deltaX2, deltaY2) && Math.abs(deltaY2) >= 5)
					{
						snapToPageAuto();
					}
					else
					{
						snapToPage(2);
					}
				}
				else
				{
					snapToPageAuto();
				}

				if (velocityTracker != null)
				{
					// The tracker is released after each gesture and obtained again on the next
					// press.
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
		}
		// Up and cancel events still reach children so they can finish a click or clear their
		// pressed state.
		super.dispatchTouchEvent(event);
		return true;
	}

	@Override
	public void computeScroll()
	{
		// Called on each draw; postInvalidate keeps frames coming until the Scroller is done.
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
		else
		{
			super.computeScroll();
			scrolling = false;
			// Only a finish exactly on page 0 or page 2 moves position: with 5 items at position
			// 4, ending at page 2 wraps position to 0, rebinds so the middle child shows that item
			// and jumps back to the middle offset.
			if (getScrollX() % maxScrollDistance == 0)
			{
				if (adapter != null && adapter.getCount() > 1)
				{
					if (getScrollX() == 0)
					{
						position--;
						if (position < 0)
							position = adapter.getCount() - 1;
						refreshChilds();
						scrollTo(maxScrollDistance, 0);
					}
					else if (getScrollX() == maxScrollDistance * 2)
					{
						position++;
						if (position >= adapter.getCount())
							position = 0;
						refreshChilds();
						scrollTo(maxScrollDistance, 0);
					}
				}
			}
		}
	}

	@Override
	public void handleMessage(final Message msg)
	{
		switch (msg.what)
		{
			case MSG_NEXT:
				// Advances one item, then reschedules itself every 5000 ms; initChilds is the only
				// place in this class that cancels the cycle without sending it again.
				snapToPage(2);
				handler.removeMessages(MSG_NEXT);
				handler.sendEmptyMessageDelayed(MSG_NEXT, 5000);
				break;
		}
	}
}
