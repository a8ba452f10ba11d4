/*
 * Checks the pull-to-refresh list's gesture handling with synthetic touches on a view laid out at
 * 480 by 800 in a bare activity. A long pull calls the refresh listener once and keeps the list
 * refreshing until onRefreshComplete. A further pull during the refresh calls nothing more, and a
 * short pull calls nothing at all. show() installs a listener that counts calls in a field each
 * test reads.
 */
package com.renrarix.scjy.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	/**
	 * Counted by the listener from show(); each test instance starts it at 0.
	 */
	private int refreshes;

	private PullToRefreshListView show() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final PullToRefreshListView ptrl = new PullToRefreshListView(activity);
		ptrl.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		// as the screens do: the listener shows the refreshing header itself
		ptrl.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
				ptrl.setRefreshingInternal(true);
			}
		});
		activity.setContentView(ptrl);
		// Measured and laid out by hand so the view has real bounds before any touch is
		// dispatched.
		ptrl.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		ptrl.layout(0, 0, 480, 800);
		return ptrl;
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// A one-pointer event at x=100 with no meta state, whose down time and event time are the
		// same instant.
		MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
		v.dispatchTouchEvent(e);
		// Returned to the pool that obtain() takes from.
		e.recycle();
	}

	private static void pull(View v, float distance) {
		// Goes down at y=100, moves in ten equal steps to 100 + distance, and lifts there; a
		// distance of 600 gives moves at 160, 220 and so on up to 700.
		touch(v, MotionEvent.ACTION_DOWN, 100);
		for (int i = 1; i <= 10; i++)
			touch(v, MotionEvent.ACTION_MOVE, 100 + distance * i / 10);
		touch(v, MotionEvent.ACTION_UP, 100 + distance);
	}

	@Test
	public void pullingPastTheHeaderRefreshesUntilComplete() {
		PullToRefreshListView ptrl = show();
		pull(ptrl, 600);
		assertEquals(1, refreshes);
		assertTrue(ptrl.isRefreshing());

		// a pull while refreshing starts no second refresh
		pull(ptrl, 600);
		assertEquals(1, refreshes);

		ptrl.onRefreshComplete();
		// Idling the main looper for a second lets the spring-back run, after which the scroll
		// rests at 0.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertFalse(ptrl.isRefreshing());
		assertEquals(0, ptrl.getScrollY());
	}

	@Test
	public void aShortPullSpringsBackWithoutRefreshing() {
		PullToRefreshListView ptrl = show();
		// Ten moves of 4 each, up to y=140, must not start a refresh.
		pull(ptrl, 40);
		assertEquals(0, refreshes);
		assertFalse(ptrl.isRefreshing());
	}
}
