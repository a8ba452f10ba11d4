/*
 * A ListView with a stretchable HeaderView for pull-to-refresh and a footer for load-more.
 * dispatchTouchEvent grows the header as the user drags down at the top of the list. On release
 * past the header's content height, it enters refreshing and calls onRefresh, and
 * resetHeaderHeight then animates the header through the Scroller, which computeScroll applies
 * frame by frame. onScroll calls onLoadMore when the last rows are visible, until loadMoreNoMore
 * is called. After the first layout the content height is measured, and if pull-to-refresh is
 * enabled a refresh starts at once; stopRefresh ends it.
 */
package util.widget.ptrllv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

import com.renrarix.scjy.R;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener
{
	/**
	 * Drag damping: the header grows by the finger distance divided by 1.8, so a 90 pixel drag
	 * adds 50 pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Minimum ratio of vertical to horizontal movement for this list to consider intercepting a
	 * drag.
	 */
	private static final float SCROLL_PERCENT = 1.5f;
	/**
	 * Duration in milliseconds of the header's settle animation.
	 */
	private static final int SCROLL_DURATION = 400;

	private HeaderView headerView;
	private View footView;

	/**
	 * Height of the header's content, measured once after layout. Pulling beyond it arms a
	 * refresh, and a refresh holds the header at this height.
	 */
	private int headerViewHeight;

	private float lastMotionX;
	private float lastMotionY;

	private RefreshListener refreshListener;
	private Scroller scroller;
	private boolean loadNoMore = false;
	private boolean pullToReFreshEnable = true;
	private boolean loadMoreEnable = true;

	/**
	 * Raw Y of the last touch, used by dispatchTouchEvent to compute the drag distance of each
	 * event.
	 */
	private float mLastY = -1;

	public interface RefreshListener
	{
		public void onRefresh(PullToRefreshListView lv);

		public void onLoadMore(PullToRefreshListView lv);
	}
	
	public void setPullToReFreshEnable(boolean pullToReFreshEnable)
	{
		this.pullToReFreshEnable = pullToReFreshEnable;
		if (pullToReFreshEnable)
			headerView.findViewById(R.id.rl_lvhead_content).setVisibility(View.VISIBLE);
		else
			headerView.findViewById(R.id.rl_lvhead_content).setVisibility(View.INVISIBLE);
	}

	public void setLoadMoreEnable(boolean loadMoreEnable)
	{
		this.loadMoreEnable = loadMoreEnable;
		// Removing first means enabling twice never adds the footer twice.
		removeFooterView(footView);
		if (loadMoreEnable)
			addFooterView(footView);
	}

	public void setRefreshListener(RefreshListener refreshListener)
	{
		this.refreshListener = refreshListener;
	}

	public PullToRefreshListView(Context context)
	{
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		scroller = new Scroller(context, new DecelerateInterpolator());

		headerView = new HeaderView(context);
		addHeaderView(headerView);
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

		footView = LayoutInflater.from(context).inflate(R.layout.widget_listview_footer, null);
		addFooterView(footView);

		setOnScrollListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean ret = false;
		// While refreshing, every touch is consumed without reaching the list, so the list cannot
		// scroll or take taps until stopRefresh.
		if (headerView.getHeaderViewState() == HeaderView.STATE_REFRESHING)
		{
			ret = true;
		}
		else
		{
			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;

			case MotionEvent.ACTION_UP:
				if (getFirstVisiblePosition() == 0)
				{
					// A refresh starts only if the header was pulled past its content height; in
					// either case resetHeaderHeight then settles the header.
					if (pullToReFreshEnable && headerView.getVisiableHeight() > headerViewHeight)
					{
						headerView.setHeaderViewState(HeaderView.STATE_REFRESHING);
						if (refreshListener != null)
							refreshListener.onRefresh(this);
					}
					resetHeaderHeight();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// At the top of the list, pulling down grows the header, and moving up shrinks it
				// only while it is still visible, so ordinary scrolling is untouched.
				if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0))
				{
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				}
				break;

			default:
				break;
			}

			// The event still reaches the list, so its own scrolling and clicks keep working.
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset())
		{
			// Each frame copies the Scroller's current value into the header height and requests
			// another frame until the scroll finishes.
			headerView.setVisiableHeight(scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	public void startRefresh()
	{
		headerView.setHeaderViewState(HeaderView.STATE_REFRESHING);
		if (refreshListener != null)
		{
			refreshListener.onRefresh(this);
		}
		// Jumps straight to the full content height rather than animating.
		headerView.setVisiableHeight(headerViewHeight);
	}

	public void stopRefresh()
	{
		if (headerView.getHeaderViewState() == HeaderView.STATE_REFRESHING)
		{
			headerView.setHeaderViewState(HeaderView.STATE_NORMAL);
			// The state becomes normal first, so resetHeaderHeight animates the header all the way
			// to 0.
			resetHeaderHeight();
		}
	}

	private void updateHeaderHeight(float delta)
	{
		// The cast truncates the damped delta, so a 1 pixel move (1 / 1.8 = 0.55) changes nothing.
		headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());

		if (pullToReFreshEnable && headerView.getHeaderViewState() != HeaderView.STATE_REFRESHING)
		{
			if (headerView.getVisiableHeight() > headerViewHeight)
			{
				headerView.setHeaderViewState(HeaderView.STATE_READY);
			}
			else
			{
				headerView.setHeaderViewState(HeaderView.STATE_NORMAL);
			}
		}

		// Keeps the list pinned to its first row while the header changes height.
		setSelection(0);
	}

	private void resetHeaderHeight()
	{
		int height = headerView.getVisiableHeight();
		if (height == 0)
		{
			headerView.setVisiableHeight(0);
			return;
		}

		// A refreshing header at or below its content height is left in place.
		if (headerView.getHeaderViewState() == HeaderView.STATE_REFRESHING && height <= headerViewHeight)
			return;

		int finalHeight = 0;
		if (headerView.getHeaderViewState() == HeaderView.STATE_REFRESHING && height > headerViewHeight)
			finalHeight = headerViewHeight;

		// Example: refreshing at height 200 with a content height of 120 scrolls by -80 to 120,
		// while in the normal state the same height scrolls by -200 to 0.
		scroller.startScroll(0, height, 0 , finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	public void loadMoreOK()
	{
		if (loadMoreEnable)
		{
			// Removing before re-adding avoids a duplicate footer, and clearing loadNoMore lets
			// onLoadMore fire again.
			removeFooterView(footView);
			addFooterView(footView);
			loadNoMore = false;
		}
	}

	public void loadMoreNoMore()
	{
		if (loadMoreEnable)
		{
			removeFooterView(footView);
			loadNoMore = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// True when the visible rows reach the end of the list, header and footer included, for
		// example 20 items with 8 visible at first index 12. It is checked on each scroll
		// callback, so onLoadMore can be called repeatedly while it holds.
		if (loadMoreEnable && !loadNoMore && firstVisibleItem == (totalItemCount - visibleItemCount))
			if (refreshListener != null && getVisibility() == VISIBLE)
				refreshListener.onLoadMore(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			lastMotionX = x;
			lastMotionY = y;
			break;

		case MotionEvent.ACTION_MOVE:
			final int deltaX = (int) (lastMotionX - x);
			final int deltaY = (int) (lastMotionY - y);
			lastMotionX = x;
			lastMotionY = y;
			final int absDeltaX = Math.abs(deltaX);
			// Example: moving 10 pixels sideways and 12 down gives a ratio of 1.2, below 1.5, so
			// the drag is not intercepted. A zero horizontal move skips the test, which avoids
			// dividing by zero.
			final int absDeltaY = Math.abs(deltaY);
			// mostly horizontal drags are left to the children
			if (absDeltaX != 0 && (float) absDeltaY / absDeltaX < SCROLL_PERCENT)
				return false;
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{
		@Override
		public void onGlobalLayout()
		{
			// Measured only once, because the listener removes itself, so later layouts leave
			// headerViewHeight and the refresh state alone.
			headerViewHeight = headerView.findViewById(R.id.rl_lvhead_content).getHeight();
			ViewTreeObserver obs = getViewTreeObserver();
			obs.removeGlobalOnLayoutListener(this);
			if (pullToReFreshEnable)
				startRefresh();
		}
	};

}
