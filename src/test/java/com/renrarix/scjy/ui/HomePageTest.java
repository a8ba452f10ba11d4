package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.constants.Constants;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.SplashActivity;
import com.renrarix.scjy.ui.activity.application.sp.SPDetailsActivity;
import com.renrarix.scjy.ui.activity.application.sp.SPHomeActivity;
import com.renrarix.scjy.ui.activity.QrCodeResultActivity;
import com.renrarix.scjy.ui.activity.account.UserInfoActivity;
import com.renrarix.scjy.ui.activity.account.WebActivity;
import com.renrarix.scjy.ui.activity.application.ApplicationActivity;
import com.renrarix.scjy.ui.activity.application.KnowledgeSearchActivity;
import com.renrarix.scjy.ui.activity.application.sp.SPListActivity;
import com.renrarix.scjy.ui.widget.PullToRefreshListView;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.xys.libzxing.zxing.encoding.EncodingUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Home page, app grid, QR code, knowledge search, my school. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest
{
	@Rule
	public final TestRule app = AppDriver.freshApp();

	/** Logs in and starts HomeActivity's current tab (HomePageActivity), as the tab host would. */
	static Activity homePage(String user, String password) throws Exception
	{
		return homePage(MessageTest.login(user, password));
	}

	static Activity homePage(Activity home) throws Exception
	{
		Intent tab = shadowOf(shadowOf(((TabActivity) home).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return AppDriver.launch(tab);
	}

	/** Opens the app of the name as a user does: "全部" on the home page of the logged-in HomeActivity, then the app; returns the screen it opens. */
	static Activity openApp(Activity home, String name) throws Exception
	{
		click(homePage(home), "全部");
		Activity apps = AppDriver.follow(5000);
		assertEquals(ApplicationActivity.class, apps.getClass());
		click(apps, name);
		return AppDriver.follow(10000);
	}

	/** Clicks the view whose text is the given one (its nearest clickable enclosing view). */
	static void click(Activity activity, String text)
	{
		if (find(activity.getWindow().getDecorView(), text) == null) throw new AssertionError("no " + text + " on\n" + AppDriver.screen(activity));
		click(activity.getWindow().getDecorView(), text);
	}

	static void click(View root, String text)
	{
		View view = find(root, text);
		for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null)
		{
			View target = clickable(view); // the placeholder layouts put the item's listener on a sibling of its text
			if (target != null)
			{
				target.performClick();
				return;
			}
		}
	}

	private static View clickable(View view)
	{
		if (view.hasOnClickListeners()) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = clickable(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static View find(View view, String text)
	{
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The scanner the screen just opened sees a QR code of the text; its result goes back to the screen. */
	static void scan(Activity screen, String text) throws Exception
	{
		CaptureActivity.showToCamera(EncodingUtils.createQRCode(text, 300, 300, null));
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
		Activity capture = AppDriver.launch(request);
		shadowOf(screen).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** Pulls the list down past its header and lets go. */
	static void pull(View ptrl)
	{
		long t = SystemClock.uptimeMillis();
		ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 900, 0));
		ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	static String toast()
	{
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** The school header, banner, app grid and the school's function cards (newest first, drafts left out); pull to refresh; a card opens its page; the avatar opens the user's info. */
	@Test
	public void homePageShowsBannersCardsAndApps() throws Exception
	{
		Activity page = homePage("zhangwei", "zw123456");
		PullToRefreshListView ptrl = page.findViewById(R.id.ptrl);
		ListView list = ptrl.getRefreshableView();
		AppDriver.idleUntil(() -> list.getAdapter().getCount() == 3, 10000); // the head and two cards
		pull(ptrl);
		assertTrue(ptrl.isRefreshing());
		AppDriver.idleUntil(() -> !ptrl.isRefreshing(), 10000);
		list.setSelection(1);
		// the banner comes with a request of its own
		AppDriver.idleUntil(() -> AppDriver.screen(page).contains("今天的语文作业已布置") && (AppDriver.screen(page).contains("秋季运动会") || AppDriver.screen(page).contains("家长开放日")), 10000);
		String screen = AppDriver.screen(page);
		assertTrue(screen, screen.contains("人人实验小学\n  张伟\n  我的学校\n  知识搜索\n  扫码签到\n  校园网站\n  全部"));
		assertTrue(screen, screen.indexOf("元旦放假通知") < screen.indexOf("今天的语文作业已布置"));
		assertTrue(screen, !screen.contains("草稿"));

		click(page, "元旦放假通知");
		Activity web = AppDriver.follow(5000);
		assertEquals(WebActivity.class, web.getClass());
		assertEquals("http://" + StubServer.shared().getAddress() + "/APP.svc/Page?id=notice&token=" + GlobalManager.getToken(page),
				shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());

		page.findViewById(R.id.div_avatar).performClick();
		Activity info = AppDriver.follow(10000);
		assertEquals(UserInfoActivity.class, info.getClass());
		assertTrue(AppDriver.screen(info).contains("张伟"));
	}

	/** A scanned school QR code goes to the QrCode action its URL names: a page opens, a one-time code answers once; a plain web address opens; other text is refused. */
	@Test
	public void scannedCodesOpenTheirPageOrShowTheResult() throws Exception
	{
		Activity page = homePage("zhangwei", "zw123456");
		String qr = "http://" + StubServer.shared().getAddress() + "/APP.svc/QrCode";
		page.findViewById(R.id.btn_code).performClick();
		scan(page, qr + "?QrType=5&QrValue=" + qr + "&qrId=8");
		Activity result = AppDriver.follow(10000);
		assertEquals(QrCodeResultActivity.class, result.getClass());
		assertTrue(AppDriver.screen(result).contains("讲座报名成功"));

		page.findViewById(R.id.btn_code).performClick();
		scan(page, qr + "?QrType=5&QrValue=" + qr + "&qrId=8");
		assertTrue(AppDriver.screen(AppDriver.follow(10000)).contains("您已报名过该讲座"));

		page.findViewById(R.id.btn_code).performClick();
		scan(page, qr + "?QrType=5&QrValue=" + qr + "&qrId=7");
		Activity web = AppDriver.follow(10000);
		assertEquals(WebActivity.class, web.getClass());
		assertEquals("http://" + StubServer.shared().getAddress() + "/APP.svc/Page?id=qr7", shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());

		page.findViewById(R.id.btn_code).performClick();
		scan(page, "http://" + StubServer.shared().getAddress() + "/APP.svc/Page?id=poster"); // any web address opens as it is
		assertEquals("http://" + StubServer.shared().getAddress() + "/APP.svc/Page?id=poster", shadowOf((WebView) AppDriver.follow(5000).findViewById(R.id.wv)).getLastLoadedUrl());
		page.findViewById(R.id.btn_code).performClick();
		scan(page, "http://example.invalid/p?t=[token]"); // a foreign address does not get the session token
		assertEquals("http://example.invalid/p?t=[token]", shadowOf((WebView) AppDriver.follow(10000).findViewById(R.id.wv)).getLastLoadedUrl());
		for (String foreign : new String[] { "http://example.invalid/APP.svc/UserQRCode?QrType=6&QrValue=10001000001", qr + "?QrType=4&QrValue=http://example.invalid/[token]" })
		{
			page.findViewById(R.id.btn_code).performClick();
			scan(page, foreign); // a code whose token would go to another server opens as it is
			assertEquals(foreign, shadowOf((WebView) AppDriver.follow(10000).findViewById(R.id.wv)).getLastLoadedUrl());
		}

		page.findViewById(R.id.btn_code).performClick();
		scan(page, "not a school code");
		assertTrue(AppDriver.screen(AppDriver.follow(5000)).contains(page.getString(R.string.qrcode_err)));
	}

	/** App 42 scans a user's QR code (type 6) and signs that user in, once a day; an unknown user is refused. */
	@Test
	public void codeAttendanceSignsTheScannedUserInOnce() throws Exception
	{
		Activity page = homePage("wangfang", "wf123456");
		String[] expected = { "张小明 签到成功", "张小明 今天已签到", "没有找到该用户" };
		String[] sns = { "10001000001", "10001000001", "10001099999" };
		for (int i = 0; i < 3; i++)
		{
			click(page, "扫码签到");
			scan(page, "http://" + StubServer.shared().getAddress() + "/APP.svc/UserQRCode?QrType=6&QrValue=" + sns[i]);
			Activity result = AppDriver.follow(10000);
			assertEquals(QrCodeResultActivity.class, result.getClass());
			assertTrue(AppDriver.screen(result), AppDriver.screen(result).contains(expected[i]));
		}
		click(page, "扫码签到"); // the scanner closed without a code: the next 扫一扫 reads a school code as such
		shadowOf(page).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		page.findViewById(R.id.btn_code).performClick();
		scan(page, "http://" + StubServer.shared().getAddress() + "/APP.svc/QrCode?QrType=5&QrValue=http://" + StubServer.shared().getAddress() + "/APP.svc/QrCode&qrId=7");
		Activity web = AppDriver.follow(10000);
		assertEquals(AppDriver.screen(web), WebActivity.class, web.getClass());
		assertEquals("http://" + StubServer.shared().getAddress() + "/APP.svc/Page?id=qr7", shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
		page.findViewById(R.id.div_avatar).performClick(); // a teacher's profile has no family album (a parent's row)
		assertEquals(View.GONE, AppDriver.follow(10000).findViewById(R.id.rl_family_pic).getVisibility());
	}

	/** "all apps" lists the school's apps by group; a web app opens with the token, an app number opens its screen. */
	@Test
	public void allAppsOpenTheirScreensAndPages() throws Exception
	{
		Activity page = homePage("zhangwei", "zw123456");
		click(page, "全部");
		Activity apps = AppDriver.follow(5000);
		assertEquals(ApplicationActivity.class, apps.getClass());
		String screen = AppDriver.screen(apps);
		assertTrue(screen, screen.contains("我的学校\n  其他学校\n  找家教\n  留学\n  随身练\n  随时学\n  知识搜索\n  错题本\n  作业\n  成绩查询\n"
				+ "  班级空间\n  定时消息\n  在线缴费\n  刷卡记录\n  访客预约\n  巡更\n  定位考勤\n"));

		click(apps, "成绩查询");
		Activity web = AppDriver.follow(5000);
		assertEquals("http://" + StubServer.shared().getAddress() + "/APP.svc/Page?id=score&token=" + GlobalManager.getToken(apps),
				shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());

		click(apps, "其他学校");
		Activity sp = AppDriver.follow(5000);
		assertEquals(SPListActivity.class, sp.getClass());
		assertEquals(1, sp.getIntent().getIntExtra("extra_sp_type", 0));

		click(apps, "巡更"); // the patrol app is not the guard's alone: 全部 opens it for anyone
		assertEquals(com.renrarix.scjy.ui.activity.application.accesscontrol.SignPatrolListActivity.class, AppDriver.follow(5000).getClass());
	}

	/** The word is looked up on the site of the chosen option (the sites are not fetched: the URL the page loads); an empty word is refused. */
	@Test
	public void knowledgeSearchLoadsTheChosenSite() throws Exception
	{
		Activity page = homePage("zhangwei", "zw123456");
		click(page, "知识搜索");
		Activity search = AppDriver.follow(5000);
		assertEquals(KnowledgeSearchActivity.class, search.getClass());
		WebView wv = search.findViewById(R.id.wv);

		search.findViewById(R.id.bt_search).performClick();
		assertEquals("请输入搜索内容", toast());
		assertEquals(null, shadowOf(wv).getLastLoadedUrl());

		((EditText) search.findViewById(R.id.et_select_content)).setText("apple");
		search.findViewById(R.id.bt_search).performClick();
		assertEquals("http://wapbaike.baidu.com/search/word?word=apple&pic=1&sug=1", shadowOf(wv).getLastLoadedUrl());
		String[] urls = { "http://m.youdao.com/dict?le=eng&q=apple", "http://www.zdic.net/search/?c=3&q=apple" };
		int[] options = { R.id.btn_youdao, R.id.btn_handian };
		for (int i = 0; i < 2; i++)
		{
			search.findViewById(R.id.bt_search_options).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(options[i]).performClick();
			assertEquals(urls[i], shadowOf(wv).getLastLoadedUrl());
		}
		assertTrue(AppDriver.screen(search).contains("汉典"));
	}

	/** App 5 asks GetMySchool for the school's own service account; not followed yet, its details open; the desktop shortcut (through SplashActivity) reaches it too, and once followed its home page. */
	@Test
	public void mySchoolOpensTheSchoolsServiceAccount() throws Exception
	{
		Activity page = homePage("zhangwei", "zw123456");
		click(page, "我的学校");
		Activity details = AppDriver.follow(10000);
		assertEquals(SPDetailsActivity.class, details.getClass());
		AppDriver.idleUntil(() -> AppDriver.screen(details).contains("人人实验小学官方服务号"), 10000);
		details.findViewById(R.id.btn_follow).performClick();
		assertEquals(SPHomeActivity.class, AppDriver.follow(10000).getClass());

		GlobalManager.destory();
		Intent shortcut = new Intent(Constants.APP_SKIP_MY_SCHOOL).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		AppDriver.launch(shortcut);
		Activity home = AppDriver.follow(10000);
		assertEquals(HomeActivity.class, home.getClass());
		Activity school = AppDriver.follow(10000);
		assertEquals(SPHomeActivity.class, school.getClass());
		assertEquals("人人实验小学", ((TextView) school.findViewById(R.id.tv_title)).getText().toString());
	}
}
