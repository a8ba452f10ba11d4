/*
 * Robolectric tests of the app's service-account screens, run against a stub server that
 * `StubServer.shared()` hands to every test. Each test logs in as the same teacher, moves through
 * lists, details, search, choosers and WebView pages, and checks screen text, toasts, loaded URLs
 * and what the stub server recorded (replies, messages, stored files). The helpers `settle`,
 * `waitFor` and `rows` are how the tests wait for asynchronous work and read list contents.
 * Results from activities started for a result are handed back by hand with `receiveResult`,
 * innermost activity first. Server state is shared, so checks look at the newest reply or at a
 * count taken beforehand.
 */
package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renrarix.scjy.R;
import com.renrarix.scjy.constants.Constants;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.application.sp.SPCityActivity;
import com.renrarix.scjy.ui.activity.application.sp.SPDetailsActivity;
import com.renrarix.scjy.ui.activity.application.sp.SPHomeActivity;
import com.renrarix.scjy.ui.activity.application.sp.SPInfoActivity;
import com.renrarix.scjy.ui.activity.application.sp.SPListActivity;
import com.renrarix.scjy.ui.activity.application.sp.SPSearchActivity;
import com.renrarix.scjy.ui.activity.application.sp.SpHistoryActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PushSvrModule;
import server.StubServer;

/** School service accounts: find, follow, use. The teacher liqiang follows here, so that no other test sees it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAccountTest
{
	/**
	 * JUnit applies this rule around every test method in the class; what it sets up is decided by
	 * `AppDriver.freshApp`.
	 */
	@Rule
	public final TestRule app = AppDriver.freshApp();

	/**
	 * Every test starts here, so all of them act as the same logged-in teacher and share what that
	 * account follows on the stub server.
	 */
	static Activity home() throws Exception
	{
		return MessageTest.login("liqiang", "lq123456");
	}

	/** Lets the app work (HTTP threads, main looper) for a while. */
	static void settle(long ms)
	{
		// The condition below looks only at the wall clock, so this always idles for about `ms`.
		// The `idleUntil` limit gets 5000 extra, so the condition can become true before that
		// limit is reached. For example, `settle(500)` stops once 500 ms have passed, with a limit
		// of 5500.
		long end = System.currentTimeMillis() + ms;
		AppDriver.idleUntil(() -> System.currentTimeMillis() > end, ms + 5000);
	}

	/** The texts of every row of the list, as each row shows when scrolled to. */
	static String rows(android.widget.ListView list)
	{
		StringBuilder out = new StringBuilder();
		// Passing `null` as the `convertView` builds a new row view for each adapter position, so
		// rows that are off screen are read too. Their texts come out in adapter order, which
		// later tests compare with `indexOf`.
		for (int i = 0; i < list.getAdapter().getCount(); i++) shown(list.getAdapter().getView(i, null, list), out);
		return out.toString();
	}

	private static void shown(android.view.View view, StringBuilder out)
	{
		// A view that is not `VISIBLE` is skipped together with its whole subtree, so hidden
		// labels never reach the text.
		if (view.getVisibility() != android.view.View.VISIBLE) return;
		// This also matches `TextView` subclasses such as buttons and edit fields. Each text is
		// followed by a newline, in depth-first order.
		if (view instanceof android.widget.TextView) out.append(((android.widget.TextView) view).getText()).append('\n');
		// The loop condition rechecks `instanceof` on each pass, so a plain view runs zero
		// iterations.
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) shown(((android.view.ViewGroup) view).getChildAt(i), out);
	}

	static void waitFor(Activity activity, String text)
	{
		try
		{
			// An `AssertionError` thrown within the 10-second limit is replaced by one naming the
			// awaited text and dumping the current screen, so a failure shows what was shown
			// instead.
			AppDriver.idleUntil(() -> AppDriver.screen(activity).contains(text), 10000);
		}
		catch (AssertionError e)
		{
			throw new AssertionError("no " + text + " on\n" + AppDriver.screen(activity));
		}
	}

	/** The school accounts by category, details, follow (its home page opens, the followed list has it). */
	@Test
	public void findAndFollowByCategory() throws Exception
	{
		Activity home = home();
		Activity list = HomePageTest.openApp(home, "其他学校");
		assertEquals(SPListActivity.class, list.getClass());
		waitFor(list, "中学");
		// Waiting a bit after the categories appear lets the initial list finish loading before
		// the negative check below.
		settle(500);
		assertFalse(AppDriver.screen(list).contains("人人第二中学")); // the followed list (other tests may follow the school's own)

		HomePageTest.click(list, "中学");
		waitFor(list, "人人第二中学");
		assertFalse(AppDriver.screen(list).contains("人人实验小学"));
		HomePageTest.click(list, "人人第二中学");
		Activity details = AppDriver.follow(5000);
		assertEquals(SPDetailsActivity.class, details.getClass());
		waitFor(details, "人人第二中学服务号。");
		details.findViewById(R.id.btn_follow).performClick();
		Activity spHome = AppDriver.follow(10000);
		assertEquals(SPHomeActivity.class, spHome.getClass());
		// The home page URL carries `svrid=2` for this school, `orgCode=10001` and the logged-in
		// user's token, in that order.
		assertEquals("http://" + StubServer.shared().getAddress() + "/PushSvr.svc/Home?svrid=2&orgCode=10001&token=" + GlobalManager.getToken(home),
				shadowOf((WebView) spHome.findViewById(R.id.wv)).getLastLoadedUrl());

		((android.widget.ListView) list.findViewById(R.id.lv_sp_item_type)).getChildAt(0).findViewById(R.id.tv_name).performClick(); // the followed list's head
		waitFor(list, "人人第二中学");
		// `INVISIBLE` on the empty-list image means the followed list now has rows.
		assertEquals(android.view.View.INVISIBLE, list.findViewById(R.id.iv_empty).getVisibility());
	}

	/** Search by keyword and by district (city chooser); an empty search and a city with no district checked are refused. */
	@Test
	public void searchByKeywordAndDistrict() throws Exception
	{
		Activity home = home();
		Activity list = HomePageTest.openApp(home, "其他学校");
		list.findViewById(R.id.btn_search).performClick();
		Activity search = AppDriver.follow(5000);
		assertEquals(SPSearchActivity.class, search.getClass());
		// With the keyword field empty, the search is refused with a toast.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索内容", HomePageTest.toast());

		((EditText) search.findViewById(R.id.et_search)).setText("第二");
		search.findViewById(R.id.btn_search).performClick();
		waitFor(search, "人人第二中学");
		assertFalse(AppDriver.screen(search).contains("人人实验小学"));

		((EditText) search.findViewById(R.id.et_search)).setText("");
		// The keyword is cleared so that only the chosen district filters the next search.
		search.findViewById(R.id.rl_city).performClick();
		// The city chooser's intent is captured and launched here, so the same intent can be
		// passed back in `receiveResult` further down.
		Intent cityRequest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity cities = AppDriver.launch(cityRequest);
		assertEquals(SPCityActivity.class, cities.getClass());
		waitFor(cities, "广州市");
		HomePageTest.click(cities, "深圳市");
		Intent districtRequest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity districts = AppDriver.launch(districtRequest);
		waitFor(districts, "南山区");
		// Confirming before any district is checked is refused with the toast below.
		districts.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请选择城市", HomePageTest.toast());
		HomePageTest.click(districts, "南山区");
		districts.findViewById(R.id.btn_confirm).performClick();
		// Results travel inward to outward: the district chooser's result goes to the city chooser
		// first. Only after that is the city chooser's result read and handed to search, so the
		// order of these two lines matters.
		shadowOf(cities).receiveResult(districtRequest, shadowOf(districts).getResultCode(), shadowOf(districts).getResultIntent());
		shadowOf(search).receiveResult(cityRequest, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		waitFor(search, "南山区");
		search.findViewById(R.id.btn_search).performClick();
		waitFor(search, "人人实验小学");
		// Filtering by 南山区 keeps the primary school and drops the middle school that the keyword
		// search found.
		assertFalse(AppDriver.screen(search).contains("人人第二中学"));
	}

	/** A followed account's details: the reminder switch sticks on the server; unfollowing removes it from the followed list. */
	@Test
	public void reminderSwitchAndUnfollow() throws Exception
	{
		Activity home = home();
		Activity list = HomePageTest.openApp(home, "找家教");
		waitFor(list, "数学辅导");
		HomePageTest.click(list, "数学辅导");
		waitFor(list, "英才数学家教");
		HomePageTest.click(list, "英才数学家教");
		Activity details = AppDriver.follow(5000);
		waitFor(details, "小学奥数一对一辅导。");
		details.findViewById(R.id.btn_follow).performClick();
		// Only the intent of the opened home page is kept; its extras identify the followed
		// account and are reused to reopen its details below.
		Intent spHome = AppDriver.follow(10000).getIntent();

		Activity followed = AppDriver.launch(new Intent(home, SPDetailsActivity.class).putExtras(spHome));
		waitFor(followed, "小学奥数一对一辅导。");
		CheckBox noRemind = followed.findViewById(R.id.cb_sms_noremind);
		assertFalse(noRemind.isChecked());
		noRemind.performClick();
		// The pause lets the switch's request run, and the box is then checked again to see that
		// it stayed on.
		settle(1000);
		assertTrue(noRemind.isChecked());
		followed.finish();

		// A new details activity reads the switch again, so a checked box here shows that the
		// server kept the setting.
		Activity again = AppDriver.launch(new Intent(home, SPDetailsActivity.class).putExtras(spHome));
		waitFor(again, "小学奥数一对一辅导。");
		assertTrue(((CheckBox) again.findViewById(R.id.cb_sms_noremind)).isChecked()); // as the server keeps it
		again.findViewById(R.id.btn_nofollow).performClick();
		// Unfollowing finishes the details activity; waiting for that lets the unfollow complete
		// before the list is reloaded.
		AppDriver.idleUntil(again::isFinishing, 10000);
		settle(500);
		((android.widget.ListView) list.findViewById(R.id.lv_sp_item_type)).getChildAt(0).findViewById(R.id.tv_name).performClick(); // the followed list
		settle(500);
		assertFalse(AppDriver.screen(list).contains("英才数学家教"));
	}

	/** Follows the school's own account through "my school" (app 5) and returns its home page. */
	static Activity followMySchool(Activity home) throws Exception
	{
		Activity first = HomePageTest.openApp(home, "我的学校");
		// If the account is already followed, the app goes straight to the home page and there is
		// nothing to follow.
		if (first instanceof SPHomeActivity) return first;
		waitFor(first, "人人实验小学官方服务号");
		first.findViewById(R.id.btn_follow).performClick();
		return AppDriver.follow(10000);
	}

	/** The home page's JS bridge opens the chat-style page on a column: its newest article, the menu, a reply with the account's auto reply (an empty one refused); an article the account publishes is in the history and, sent to its followers, in the conversation list. */
	@Test
	public void useTheAccount() throws Exception
	{
		Activity home = home();
		Activity spHome = followMySchool(home);
		WebView wv = spHome.findViewById(R.id.wv);
		Object bridge = shadowOf(wv).getJavascriptInterface("client");
		// The bridge's `test` method is looked up by reflection and made accessible, then called
		// as the page's script would call it, with a string code and an argument.
		java.lang.reflect.Method test = bridge.getClass().getDeclaredMethod("test", String.class, String.class);
		test.setAccessible(true);
		String host = "http://" + StubServer.shared().getAddress();
		// Code `"4"` with a URL opens a page whose URL gains `token`, `svrid=1` and
		// `orgCode=10001` appended in that order.
		test.invoke(bridge, "4", host + "/PushSvr.svc/Page?id=apply"); // a page of the account: token, account and school added
		assertEquals(host + "/PushSvr.svc/Page?id=apply&token=" + GlobalManager.getToken(home) + "&svrid=1&orgCode=10001",
				shadowOf((WebView) AppDriver.follow(5000).findViewById(R.id.wv)).getLastLoadedUrl());
		// Code `"1"` with `"11"` opens the chat-style `SPInfoActivity`.
		test.invoke(bridge, "1", "11");
		Activity info = AppDriver.follow(5000);
		assertEquals(SPInfoActivity.class, info.getClass());
		waitFor(info, "科技节作品展");
		String screen = AppDriver.screen(info);
		assertTrue(screen, screen.contains("学校新闻") && screen.contains("校园服务"));

		HomePageTest.click(info, "校园服务");
		// The column menu is a popup, so its list is found in the latest popup's content view.
		// Rows are built fresh with `getView` and clicked by their text.
		android.widget.ListView columns = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_column_item);
		HomePageTest.click(columns.getAdapter().getView(0, null, columns), "校园网");
		assertEquals(host + "/APP.svc/Page?id=school&token=" + GlobalManager.getToken(home) + "&svrid=1&orgCode=10001",
				shadowOf((WebView) AppDriver.follow(5000).findViewById(R.id.wv)).getLastLoadedUrl());
		HomePageTest.click(info, "校园服务");
		columns = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_column_item);
		HomePageTest.click(columns.getAdapter().getView(1, null, columns), "通知公告");
		waitFor(info, "科技节作品展");
		settle(1000);
		// A column with no article yet shows only this toast, and the chat still shows the earlier
		// article.
		assertEquals("暂无栏目", HomePageTest.toast()); // a column with no article yet

		EditText et = info.findViewById(R.id.et_content);
		// Whitespace-only text is refused just like empty text.
		et.setText("   ");
		info.findViewById(R.id.btn_send).performClick();
		assertEquals(info.getString(R.string.send_message_empty_prompt), HomePageTest.toast());
		et.setText("运动会几点开始？");
		info.findViewById(R.id.btn_send).performClick();
		waitFor(info, "感谢留言，老师会尽快回复。");
		String chat = rows(info.findViewById(R.id.lv_message));
		assertTrue(chat, chat.indexOf("科技节作品展") < chat.indexOf("运动会几点开始？") && chat.indexOf("运动会几点开始？") < chat.indexOf("感谢留言"));
		List<JSONObject> replies = PushSvrModule.of(StubServer.shared()).replies;
		// The server's reply list is shared, so only its last entry is checked.
		assertEquals("运动会几点开始？", replies.get(replies.size() - 1).getString("Content"));

		// Publishes a new article with the same pair of numbers that opened this chat page, so it
		// shows up in the history, the conversation list and the open chat.
		PushSvrModule.of(StubServer.shared()).publish(1, 11, "元旦文艺汇演", "12月31日下午");
		info.findViewById(R.id.ib_detail).performClick();
		Activity details = AppDriver.follow(5000);
		waitFor(details, "人人实验小学官方服务号");
		// "add to desktop" (the school's own account only): a shortcut whose intent the launcher resolves to SplashActivity
		details.findViewById(R.id.ib_desk).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_name).performClick();
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast is the one the desk button just sent.
		Intent install = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Constants.APP_SKIP_MY_SCHOOL, shortcut.getAction());
		// Resolving through the package manager checks the manifest entry that the shortcut's
		// action reaches.
		assertEquals("com.renrarix.scjy.ui.activity.SplashActivity", home.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);

		details.findViewById(R.id.rl_history_details).performClick();
		Activity history = AppDriver.follow(5000);
		assertEquals(SpHistoryActivity.class, history.getClass());
		waitFor(history, "元旦文艺汇演");
		String articles = rows(history.findViewById(R.id.lv));
		// History lists articles newest first: the new article, then the one shown earlier, then
		// an older one.
		assertTrue(articles, articles.indexOf("元旦文艺汇演") < articles.indexOf("科技节作品展") && articles.indexOf("科技节作品展") < articles.indexOf("我校举行秋季运动会"));

		// the conversation list (HomeActivity's tab 1) has the account, its last message the article it sent
		android.widget.TabHost tabs = ((android.app.TabActivity) home).getTabHost();
		tabs.setCurrentTab(1);
		// The conversation tab's activity is obtained by launching the intent from the current tab
		// spec.
		Activity conversations = AppDriver.launch(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
		waitFor(conversations, "人人实验小学\n  元旦文艺汇演");

		// the article came to the open chat page too: it opens its page; deleting it removes it on the server (DeleteUserMessage)
		android.widget.ListView chatList = info.findViewById(R.id.lv_message);
		AppDriver.idleUntil(() -> rows(chatList).contains("元旦文艺汇演"), 10000);
		// The newest message is the last adapter row.
		android.view.View article = chatList.getAdapter().getView(chatList.getAdapter().getCount() - 1, null, chatList);
		article.findViewById(R.id.ll_msg).performClick();
		Activity page = AppDriver.follow(5000);
		assertTrue(shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl().contains("/PushSvr.svc/Article?id="));
		article.findViewById(R.id.ll_msg).performLongClick();
		// Item 0 of the long-press dialog is the delete action.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppDriver.idleUntil(() -> !rows(chatList).contains("元旦文艺汇演"), 10000);
		// Checks the stub server's store directly, so it proves the delete reached the server and
		// not just the list.
		for (JSONObject message : StubServer.shared().store.messages)
		{
			assertFalse(message.toString(), message.optString("Owner").equals("10001010002") && message.optString("SmsContent").contains("元旦文艺汇演"));
		}
	}

	/** A picture picked from the album is compressed and sent as a reply; the server keeps the file and answers its TagID. */
	@Test
	public void replyWithAPicture() throws Exception
	{
		Activity home = home();
		Activity spHome = followMySchool(home);
		// The chat page is opened straight from the home page's extras, without going through the
		// JS bridge.
		Activity info = AppDriver.launch(new Intent(home, SPInfoActivity.class).putExtras(spHome.getIntent()));
		java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "reply.png");
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture))
		{
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// The count is taken first because the reply list is shared, so only replies added after
		// this point count.
		int before = PushSvrModule.of(StubServer.shared()).replies.size();
		info.findViewById(R.id.btn_photoes).performClick();
		Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The album result is simulated by handing back the PNG's path, followed by a comma, under
		// `EXTRA_PATH`.
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra(SPInfoActivity.EXTRA_PATH, picture.getPath() + ","));
		List<JSONObject> replies = PushSvrModule.of(StubServer.shared()).replies;
		AppDriver.idleUntil(() -> replies.size() > before, 10000);
		JSONObject reply = replies.get(replies.size() - 1);
		// A picture reply has `MsgType` `"2"`. Its `Content` is the key under which the store
		// keeps the uploaded bytes, which must be non-empty.
		assertEquals("2", reply.getString("MsgType"));
		assertTrue(StubServer.shared().store.files.get(reply.getString("Content")).length > 0);
	}
}
