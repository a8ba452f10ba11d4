package com.renrarix.scjy.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.TextView;

import com.renrarix.scjy.ui.activity.BootPagerActivity;
import com.renrarix.scjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * The start command (README "Start"), not a test: starts the stub school server, launches SplashActivity
 * as the launcher does and follows the screens it opens, printing each (activity and visible texts).
 * On a first start that is the guide, then the login screen. With -Dscjy.login=school,user,password it
 * also logs in on the login screen and shows the screen it reaches.
 *   mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dscjy.login=10001,zhangwei,zw123456]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		System.out.println("stub school server: " + StubServer.shared().getCentralAddress());
		Activity login = LaunchTest.firstStartToLogin();
		System.out.println("\n== screen: launcher SplashActivity, then " + BootPagerActivity.class.getSimpleName()
				+ " (first-start guide, start pressed on its last page), then:\n" + AppDriver.screen(login));
		String account = System.getProperty("scjy.login", "");
		// Without -Dscjy.login the run ends at the login screen it printed.
		if (account.isEmpty()) return;
		// The property must hold exactly three comma-separated fields (school, user, password);
		// fewer make a[1] or a[2] throw.
		String[] a = account.split(",");
		LaunchTest.login(login, a[0], a[1], a[2]);
		Activity next;
		try
		{
			// An AssertionError from follow here means no new screen opened within 10 s, which is
			// read as a refused login.
			next = AppDriver.follow(10000);
		}
		catch (AssertionError stayed)
		{
			// The toast's text is in its custom view's tv_toast; with no toast shown the line
			// prints empty.
			String toast = ShadowToast.getLatestToast() == null ? ""
					: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
			System.out.println("== still on the login screen, toast: " + toast);
			return;
		}
		System.out.println("== screen after login:\n" + AppDriver.screen(next));
		if (next instanceof TabActivity)
		{
			// Robolectric fakes TabHost: start the current tab's activity as the tab host would
			Intent tab = Shadows.shadowOf(Shadows.shadowOf(((TabActivity) next).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
			System.out.println("== its current tab:\n" + AppDriver.screen(AppDriver.launch(tab)));
		}
	}
}
