/*
 * A pull-to-refresh control whose content is a ListView it creates itself. It counts as ready to
 * pull when the list is empty or its first row sits fully at the top. Empty-view calls made on the
 * inner list are routed to this layout, which places the empty view beside the list and then hands
 * it to ListView's own empty-view handling.
 */
package com.renrarix.scjy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 下拉刷新列表：可刷新控件为 ListView
 */
public class PullToRefreshListView extends PullToRefreshBaseView<ListView>
{
	public PullToRefreshListView(Context context)
	{
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs)
	{
		ListView lv = new InternalListView(context, attrs);
		// 与外层控件的 id 区分
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPull()
	{
		ListView lv = getRefreshableView();
		// With no adapter rows or no laid-out children there is nothing to scroll, so pulling is
		// always allowed.
		if (lv.getCount() == 0 || lv.getChildCount() == 0)
		{
			return true;
		}
		if (lv.getFirstVisiblePosition() == 0)
		{
			View first = lv.getChildAt(0);
			// The first row must not be scrolled even partly off the top. Example: top padding 0
			// and the first child's top at -5 means the list is scrolled by 5 pixels, so it is not
			// ready.
			return first.getTop() >= lv.getPaddingTop();
		}
		return false;
	}

	/**
	 * 空视图放在列表所在位置，列表为空时显示
	 */
	public void setEmptyView(View emptyView)
	{
		// The empty view is added as a sibling of the list with the same weight-1 sizing, but only
		// once; a view that already has a parent is used where it is.
		if (emptyView.getParent() == null)
		{
			addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		}
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor
	{
		public InternalListView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView)
		{
			// Sends setEmptyView calls made directly on the list to the outer control, so the
			// empty view always gets attached to the layout.
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView)
		{
			// Bypasses the override above, avoiding endless recursion between the two setEmptyView
			// methods.
			super.setEmptyView(emptyView);
		}
	}
}
