/*
 * Shows a vertical wheel of three adapter rows centred on mCurrentItemIndex and turns drags and
 * flings into a pixel offset. Finger moves feed doScroll directly. A fling starts the Scroller,
 * and MSG_SCROLL messages on mHandler step it, each step passing a pixel difference to doScroll.
 * doScroll keeps mScrollingOffset, changes the current item once an item is crossed, and rebuilds
 * the children through initViews, which recycles old views. When a Scroller run ends, retryScroll
 * snaps the leftover offset and the listener receives the current index.
 */
package com.renrarix.scjy.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件
 */
public class WheelView extends LinearLayout implements HandlerCallback {

	public interface OnWheelChangedListener {

		/**
		 * 滚轮改变监听
		 * 
		 * @param wheel
		 *            WheelView
		 * @param itemIndex
		 *            当前位置
		 */
		public void onWheelChanged(WheelView wheel, int itemIndex);
	}

	// 可见项个数
	private static final int VISIABLE_ITEM_COUNT = 3;

	// 回调传回对象
	private OnWheelChangedListener mOnWheelChangedListener;

	private GestureDetector mGestureDetector;
	private Scroller mScroller;

	/**
	 * Scroller position already applied; reset to 0 before each fling or snap so the first step's
	 * delta counts from the start.
	 */
	private int mLastScrollY;
	/**
	 * In wrap-around mode the remainder stays under three quarters of an item height; at the ends
	 * of a non-wrapping list it can grow as overscroll until retryScroll snaps it back.
	 */
	private int mScrollingOffset;

	private ListAdapter mWheelAdapter;
	private int mCurrentItemIndex;
	private float mLastTouchedY;

	/**
	 * Detached item views handed back to the adapter as convertView, taken from the front of the
	 * list.
	 */
	private List<View> mRecycleViews = new ArrayList<View>();

	private static final int MSG_SCROLL = 0;

	private boolean mCycle = true;

	private NormalHandler<HandlerCallback> mHandler;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public int getCurrentItemIndex() {
		return mCurrentItemIndex;
	}

	/**
	 * Only stores the index; unlike setCurrentItem it neither wraps the value nor rebuilds the
	 * children.
	 */
	public void setCurrentItemIndex(int index) {
		mCurrentItemIndex = index;
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		mOnWheelChangedListener = listener;
	}

	private void init(Context context) {
		setOrientation(VERTICAL); // 像一个转轮那样滚动
		mGestureDetector = new GestureDetector(context, mSimpleOnGestureListener);
		mGestureDetector.setIsLongpressEnabled(false);
		mScroller = new Scroller(context);
		mHandler = new NormalHandler<HandlerCallback>(this);
	}

	/**
	 * 设置该滚轮使用的Adapter.
	 * 
	 * @param wheelAdapter
	 *            新的Adapter.
	 */
	public void setAdapter(ListAdapter wheelAdapter) {
		// The observer moves from the old adapter to the new one, so only the current adapter
		// triggers refreshes.
		if (mWheelAdapter != null)
			mWheelAdapter.unregisterDataSetObserver(mDataObserver);

		mWheelAdapter = wheelAdapter;

		if (mWheelAdapter != null)
			mWheelAdapter.registerDataSetObserver(mDataObserver);

		refreshView(true);

	}

	/**
	 * 刷新所有项。
	 * 
	 * @param clearCaches
	 *            if true, cache is cleared.
	 */
	private void refreshView(boolean clearCaches) {
		// With true, no old child is offered for reuse; with false, initViews recycles the current
		// children.
		if (clearCaches) {
			mRecycleViews.clear();
			removeAllViews();
		}

		// Obtain the views and redraw the view.
		initViews();
	}

	// DataSetObserver to update the view items when data change.
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshView(false);
		}

		@Override
		public void onInvalidated() {
			refreshView(true);
		}
	};

	// 所有元素的view会被移除并且重新放入视图。
	private void initViews() {
		// Children go to the recycle list before removal so getItemView can reuse them.
		for (int i = 0; i < getChildCount(); i++)
			mRecycleViews.add(getChildAt(i)); // 把每一项加入回收列表

		removeAllViews(); // 移除所有的内嵌view

		int num = VISIABLE_ITEM_COUNT / 2;
		// Each view is inserted at position 0 while counting down, so the final order top to
		// bottom is index-1, index, index+1.
		for (int i = mCurrentItemIndex + num; i >= mCurrentItemIndex - num; i--) {
			View view = getItemView(i);
			if (view != null)
				addView(view, 0);
		}
	}

	// 获取对应位置上的元素。如果数据在Adapter中没有该位置对应的数据，则返回空。
	private View getItemView(int index) {
		if (mWheelAdapter == null || mWheelAdapter.getCount() <= 0)
			return null;

		int count = mWheelAdapter.getCount();
		// With wrap-around, negative indexes gain count and the modulo folds large ones: with 5
		// items, -1 becomes 4 and 5 becomes 0. Without it, out-of-range rows get no view.
		if (!(index >= 0 && index < count))
			if (mCycle)
				while (index < 0)
					index += count;
			else
				return null;
		index = index % count;

		return mWheelAdapter.getView(index, getRecycleView(), this);
	}

	/**
	 * 获取回收复用的item view，如果没有，返回null
	 */
	private View getRecycleView() {
		if (mRecycleViews != null && mRecycleViews.size() > 0)
			return mRecycleViews.remove(0);
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!this.isEnabled())
			return true;

		if (mWheelAdapter == null)
			return true;

		// Moving more than 50px outside the view ends the drag by snapping to the nearest item.
		if (event.getX() < -50 || event.getX() > getWidth() + 50 || event.getY() < -50 || event.getY() > getHeight() + 50) {
			retryScroll();
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchedY = event.getY();
			// Stopping the Scroller and dropping queued steps lets a touch halt a running fling or
			// snap.
			mScroller.forceFinished(true);
			mHandler.removeMessages(MSG_SCROLL);
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down; the reference only advances after a non-zero
			// move, so sub-pixel motion accumulates.
			int distance = (int) (event.getY() - mLastTouchedY);
			if (distance != 0) {
				doScroll(distance);
				mLastTouchedY = event.getY();
			}
			break;
		}

		if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
			retryScroll();

		return true;
	}

	// 手势监听，快速滑动时启动惯性滚动。
	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mLastScrollY = 0;
			// The negated velocity makes y run negative as the finger moves down, and mLastScrollY
			// - y turns that into a positive delta matching the drag direction.
			mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			mHandler.removeMessages(MSG_SCROLL);
			mHandler.sendEmptyMessage(MSG_SCROLL);
			return true;
		}
	};

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SCROLL:
			if (mScroller.computeScrollOffset()) {
				int y = mScroller.getCurrY();
				// Example: y moving from -40 to -70 gives delta 30, as if dragged down 30px.
				int delta = mLastScrollY - y;
				mLastScrollY = y;
				doScroll(delta);

				if (Math.abs(y - mScroller.getFinalY()) < 1) {
					mScroller.forceFinished(true);
				}
				if (!mScroller.isFinished()) {
					mHandler.sendEmptyMessage(msg.what);
				} else {
					// The leftover offset is snapped, which may start another Scroller run, before
					// the index is reported.
					retryScroll();
					if (mOnWheelChangedListener != null) {
						mOnWheelChangedListener.onWheelChanged(this, mCurrentItemIndex);
					}
				}
			}
			break;
		}

	}

	/**
	 * 主要思想是通过mScrollingOffset字段控制转轮的滚动位置。
	 * 该字段代表转轮相对于对齐位置的滚动偏移。
	 * 比如元素高度为100px，转轮从初始位置向上滚动50px以后，mScrollingOffset值为50； 比如元素高度为100px，转轮从初始位置向下滚动120px以后，mScrollingOffset值为-120。
	 * mScrollingOffset的作用有两个:
	 * 
	 * 1. 通过scrollTo修改转轮的显示位置，从而达到滚动效果。 2.
	 * 通过它计算滚过的项数，从而决定是否切换当前项并重新加载转轮中的数据项。
	 * 
	 * @param delta
	 *            本次滚动的距离
	 */
	private void doScroll(int delta) {
		int count = mWheelAdapter.getCount();

		if (count <= 0)
			return;

		mScrollingOffset += delta;

		int height = getItemHeight();
		int itemCount = mScrollingOffset / height; // 滚过的项数
		int pos = mCurrentItemIndex - itemCount;
		int temp = mScrollingOffset % height;
		// A remainder under three quarters of an item is ignored; larger ones count as one more
		// item. With height 100 and offset 180: itemCount 1, temp 80, so itemCount becomes 2, pos
		// is current-2 and -20 is left.
		if (Math.abs(temp) < (height * 3) / 4)
			temp = 0;

		if (mCycle) {
			if (temp > 0) {
				pos--;
				itemCount++;
			} else if (temp < 0) {
				pos++;
				itemCount--;
			}

			while (pos < 0)
				pos += count;

			pos %= count;
		} else {
			// At the ends the position is clamped and itemCount set to the steps actually taken,
			// so the excess stays in the offset.
			if (pos < 0) {
				itemCount = mCurrentItemIndex;
				pos = 0;
			} else {
				if (pos >= count) {
					itemCount = mCurrentItemIndex - count + 1;
					pos = count - 1;
				} else {
					if (pos > 0 && temp > 0) {
						pos--;
						itemCount++;
					} else if (pos < count - 1 && temp < 0) {
						pos++;
						itemCount--;
					}
				}
			}
		}

		if (pos != mCurrentItemIndex) // 如果位置不为当前位置，则调整当前位置。
			setCurrentItem(pos);

		// scrollTo takes the negated offset because a positive offset means content moved down.
		mScrollingOffset -= itemCount * height;
		scrollTo(0, -mScrollingOffset);
	}

	private int getItemHeight() {
		if (getChildAt(0) != null) {
			return getChildAt(0).getHeight();
		}

		// Fallback before any child exists: the view height split into three rows.
		return getHeight() / VISIABLE_ITEM_COUNT;
	}

	/**
	 * 如果mScrollingOffset不为0，表示该轮的某一项没有对齐中心。此方法使得该项能够完全滚动到中心，使得该项完全出现在中心位置。
	 */
	private void retryScroll() {
		if (Math.abs(mScrollingOffset) < 1)
			return;

		mScroller.forceFinished(true);
		mLastScrollY = 0;
		// Scrolling 0 to mScrollingOffset yields deltas totalling its negative; offset 30 gives
		// deltas summing to -30.
		mScroller.startScroll(0, 0, 0, mScrollingOffset, 400);
		mHandler.removeMessages(MSG_SCROLL);
		mHandler.sendEmptyMessage(MSG_SCROLL);

	}

	/**
	 * 将指定的位置设置为当前轮的中间值。
	 * 
	 * @param index
	 *            指定的位置
	 */
	public void setCurrentItem(int index) {
		if (mWheelAdapter == null || mWheelAdapter.getCount() == 0)
			return;

		int count = mWheelAdapter.getCount();
		// Out-of-range indexes wrap here even when mCycle is false: with 5 items, 7 becomes 2.
		if (index < 0 || index >= count) {
			while (index < 0)
				index += count;
			index = index % count;
		}

		if (index != mCurrentItemIndex) {
			mCurrentItemIndex = index;
			initViews();
		}
	}
}
