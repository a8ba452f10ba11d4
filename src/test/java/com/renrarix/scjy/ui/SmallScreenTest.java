/*
 * Drives the app by synthetic touch on a 360 by 740 dp screen, from launch through the guide
 * pager, login, each home tab and the applications screen, and asserts the class of each activity
 * reached. Each tap first runs usable over the whole screen, then sends a down and an up event at
 * the view's middle and idles the main looper. usable walks the decor view tree with
 * checkControls, which uses touched to find the clickable view under a control's middle and within
 * to accept it only if it is that control or lies inside it. The stub server host property is
 * saved before the class runs and restored after it.
 */
package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.ui.activity.BootPagerActivity;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.HomePageActivity;
import com.renrarix.scjy.ui.activity.MoreActivity;
import com.renrarix.scjy.ui.activity.account.LoginActivity;
import com.renrarix.scjy.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.scjy.ui.activity.application.ApplicationActivity;
import com.renrarix.scjy.ui.activity.message.MessageActivity;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/** The screens near the start on a phone of 360 by 740 dp, walked by touch: every control shown has a size, lies on
 *  the screen (or in a list or scroller) and is the view a touch at its middle reaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class SmallScreenTest
{
	@Rule
	public final TestRule app = AppDriver.freshApp();

	/**
	 * The host property as it stood before this class ran; null means it was unset, so
	 * giveAddressBack clears it rather than setting it.
	 */
	private static String sAddress;

	@BeforeClass
	public static void keepAddress()
	{
		sAddress = System.getProperty(StubServer.HOST_PROPERTY);
	}

	/** Native graphics make this test a sandbox of its own, with its own stub server: the address setting goes back to the others'. */
	@AfterClass
	public static void giveAddressBack()
	{
		if (sAddress == null) System.clearProperty(StubServer.HOST_PROPERTY);
		else System.setProperty(StubServer.HOST_PROPERTY, sAddress);
	}

	@Test
	public void parentWalksFromTheStartByTouch() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		AppDriver.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		Activity guide = AppDriver.follow(10000);
		assertEquals(BootPagerActivity.class, guide.getClass());
		ViewPager pager = guide.findViewById(R.id.vp);
		// Jumps to the second page without animation so the scroll offset settles at once; idle
		// then lets layout run.
		pager.setCurrentItem(1, false);
		idle();
		View start = null;
		// The pager may keep neighbouring pages as children, each with its own start button, so
		// only the page whose left edge equals the pager's scroll offset (the one shown) supplies
		// the button.
		for (int i = 0; i < pager.getChildCount(); i++)
		{
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) start = pager.getChildAt(i).findViewById(R.id.btn_start);
		}
		tap(guide, start);
		Activity login = AppDriver.follow(10000);
		assertEquals(LoginActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.et_school_code)).setText("10001");
		((EditText) login.findViewById(R.id.et_username)).setText("zhangwei");
		((EditText) login.findViewById(R.id.et_passcode)).setText("zw123456");
		tap(login, login.findViewById(R.id.ib_login));
		Activity home = AppDriver.follow(10000);
		assertEquals(HomeActivity.class, home.getClass());
		// Paired with screens by index; homepage comes last, so after the loop tab is
		// HomePageActivity, where the next tap looks for its control.
		int[] tabs = { R.id.btn_message, R.id.btn_addressbook, R.id.btn_setting, R.id.btn_homepage };
		Class<?>[] screens = { MessageActivity.class, AddressBookActivity.class, MoreActivity.class, HomePageActivity.class };
		Activity tab = null;
		for (int i = 0; i < tabs.length; i++)
		{
			tap(home, home.findViewById(tabs[i]));
			// Robolectric's TabHost starts no tab activity: start the current one as the tab host would
			Intent intent = shadowOf(shadowOf(((TabActivity) home).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
			// Checks that the tapped tab selected the expected screen before launching it.
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			tab = AppDriver.launch(intent);
			idle();
			usable(tab);
		}
		tap(tab, MessageTest.find(tab.getWindow().getDecorView(), "全部"));
		Activity apps = AppDriver.follow(5000);
		assertEquals(ApplicationActivity.class, apps.getClass());
		usable(apps);
	}

	/** Fails unless every control shown on the screen has a size, lies on it, and is reached by a touch at its middle. */
	private static void usable(Activity screen)
	{
		View root = screen.getWindow().getDecorView();
		checkControls(screen, root, root, false);
	}

	private static void checkControls(Activity screen, View root, View view, boolean scrolled)
	{
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		// Only views with click listeners and edit fields are checked; views that are merely
		// clickable are not, though touched accepts them as targets.
		if (view.hasOnClickListeners() || view instanceof EditText)
		{
			int[] at = new int[2];
			view.getLocationInWindow(at);
			String name = screen.getClass().getSimpleName() + " " + describe(view) + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
			if (view.getWidth() == 0 || view.getHeight() == 0) throw new AssertionError("0 px: " + name);
			// Bounds are against the decor view: a control at x 1000 that is 100 px wide on a 1080
			// px root ends at 1100 and fails.
			if (!scrolled && (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight()))
				throw new AssertionError("off the screen: " + name);
			if (!scrolled)
			{
				// Integer middle: a control at x 40 that is 101 px wide is touched at 40 + 50 =
				// 90.
				View target = touched(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
				if (!within(target, view)) throw new AssertionError("a touch reaches " + describe(target) + ", not " + name);
			}
		}
		// Set after this view's own check, so a scroller is still checked itself, while its
		// descendants skip the position and touch checks because they may be scrolled away;
		// siblings keep their own flag.
		scrolled |= view instanceof AbsListView || view instanceof ScrollView || view instanceof ViewPager;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			checkControls(screen, root, ((ViewGroup) view).getChildAt(i), scrolled);
	}

	/** The clickable view a touch at the window point reaches: the last-drawn visible child under it, deepest first. */
	private static View touched(View view, int x, int y)
	{
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			// Children are tried from last to first because later children are drawn over earlier
			// ones.
			for (int i = group.getChildCount() - 1; i >= 0; i--)
			{
				View child = group.getChildAt(i);
				int[] at = new int[2];
				child.getLocationInWindow(at);
				if (child.getVisibility() == View.VISIBLE && x >= at[0] && y >= at[1] && x < at[0] + child.getWidth() && y < at[1] + child.getHeight())
				{
					// When a child's subtree holds nothing clickable, earlier siblings are tried,
					// then the group itself; null means nothing clickable lies under the point.
					View target = touched(child, x, y);
					if (target != null) return target;
				}
			}
		}
		return view.isClickable() || view.hasOnClickListeners() || view instanceof EditText ? view : null;
	}

	private static boolean within(View view, View ancestor)
	{
		// Climbs until a parent that is not a View ends the chain.
		for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null)
		{
			if (view == ancestor) return true;
		}
		return false;
	}

	private static String describe(View view)
	{
		if (view == null) return "nothing";
		// A view with no positive id is named by class and text only.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		return view.getClass().getSimpleName() + " " + id + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
	}

	/** Taps the middle of the view as a finger would, after checking the view is shown and reached there. */
	private static void tap(Activity screen, View view)
	{
		// Every control on the screen is checked before each tap, so the test fails on the first
		// screen with an unusable control.
		usable(screen);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events share the down time; the up comes 50 ms later, so the pair reads as a short
		// press.
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static void idle()
	{
		// Advances the main looper clock by 500 ms, running tasks due in that time, such as posted
		// click handlers and activity starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
