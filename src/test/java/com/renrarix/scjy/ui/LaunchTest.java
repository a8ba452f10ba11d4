/*
 * Robolectric tests of the path from the launcher to each account's first screen, each test
 * running under AppDriver.freshApp. firstStartToLogin resolves the manifest's launcher, walks
 * SplashActivity into the two-page guide and presses the start button on whichever built page
 * shows it, ending at LoginActivity. login then fills the three fields and presses the button. The
 * tests check where a parent and a guard land, that a restart after GlobalManager.destory still
 * skips guide and login, and that a wrong password keeps the login screen with the server's
 * message in a toast.
 */
package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.BootPagerActivity;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.HomePageActivity;
import com.renrarix.scjy.ui.activity.MoreActivity;
import com.renrarix.scjy.ui.activity.SplashActivity;
import com.renrarix.scjy.ui.activity.account.LoginActivity;
import com.renrarix.scjy.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.scjy.ui.activity.message.MessageActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's start: launcher, first-start guide, login, and where each account lands. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	/**
	 * Every test here starts with the first-start guide, which this rule's fresh app state makes
	 * possible.
	 */
	@Rule
	public final TestRule app = AppDriver.freshApp();

	/** The launcher (from the manifest) on a first start: the guide, its start button on the last page, then the login screen. */
	static Activity firstStartToLogin() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher entry declared in the manifest must be SplashActivity.
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		AppDriver.launch(launcher);
		Activity guide = AppDriver.follow(10000);
		assertEquals(BootPagerActivity.class, guide.getClass());
		ViewPager pager = guide.findViewById(R.id.vp);
		// The guide has two pages, and setting item 1 moves to the last one.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		AppDriver.idleUntil(() -> true, 0);
		// ViewPager children are the pages it has built, in no fixed index order. The loop
		// therefore clicks whichever page's btn_start is VISIBLE instead of assuming child 1 holds
		// it.
		for (int i = 0; i < pager.getChildCount(); i++)
		{
			View start = pager.getChildAt(i).findViewById(R.id.btn_start);
			if (start.getVisibility() == View.VISIBLE) start.performClick();
		}
		Activity login = AppDriver.follow(10000);
		assertEquals(LoginActivity.class, login.getClass());
		return login;
	}

	/** Fills the login screen and presses the login button. */
	static void login(Activity login, String school, String user, String password)
	{
		((EditText) login.findViewById(R.id.et_school_code)).setText(school);
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_passcode)).setText(password);
		// Nothing is awaited here. Callers follow the next screen or poll for the toast
		// themselves.
		login.findViewById(R.id.ib_login).performClick();
	}

	@Test
	public void parentReachesHomeWithItsTabs() throws Exception
	{
		login(firstStartToLogin(), "10001", "zhangwei", "zw123456");
		Activity home = AppDriver.follow(10000);
		assertEquals(HomeActivity.class, home.getClass());
		TabHost tabs = ((TabActivity) home).getTabHost(); // Robolectric's TabHost keeps the tab specs; it starts no tab activity
		Class<?>[] expected = { HomePageActivity.class, MessageActivity.class, AddressBookActivity.class, MoreActivity.class };
		for (int i = 0; i < expected.length; i++)
		{
			tabs.setCurrentTab(i);
			// Each tab index maps to one activity: 0 home page, 1 messages, 2 address book, 3
			// more. The check reads the class named in that tab spec's content intent.
			assertEquals(expected[i].getName(), shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		}
		// A successful login also starts MessageService, and it is the next recorded started
		// service.
		assertEquals(MessageService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void restartWithSavedLoginSkipsGuideAndLogin() throws Exception
	{
		login(firstStartToLogin(), "10001", "zhangwei", "zw123456");
		assertEquals(HomeActivity.class, AppDriver.follow(10000).getClass());
		// GlobalManager.destory is called before the restart, so the restart still reaching
		// HomeActivity shows that the saved login outlives that call.
		GlobalManager.destory();
		AppDriver.launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		assertEquals(HomeActivity.class, AppDriver.follow(10000).getClass());
	}

	@Test
	public void guardReachesGuardHome() throws Exception
	{
		login(firstStartToLogin(), "10001", "baoan", "ba123456");
		// The guard account lands on GuardHomeActivity rather than HomeActivity.
		assertEquals(GuardHomeActivity.class, AppDriver.follow(10000).getClass());
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception
	{
		Activity login = firstStartToLogin();
		login(login, "10001", "zhangwei", "wrong123");
		AppDriver.idleUntil(() -> ShadowToast.shownToastCount() > 0, 10000);
		// The toast uses a custom view, so its text is read from tv_toast inside it.
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
		assertEquals("用户名或密码错误", text.getText().toString());
		// After 3 s more of looper time, no activity has been started, so a refused login leaves
		// the user on the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
