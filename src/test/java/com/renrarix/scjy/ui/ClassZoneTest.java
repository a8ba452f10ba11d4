package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.gradezone.PublishNewSet;
import com.renrarix.scjy.data.entity.gradezone.GZNewEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.account.LoginActivity;
import com.renrarix.scjy.ui.activity.application.gradezone.GZFavoritesActivity;
import com.renrarix.scjy.ui.activity.application.gradezone.GZHomeActivity;
import com.renrarix.scjy.ui.activity.application.gradezone.GZMessageActivity;
import com.renrarix.scjy.ui.activity.application.gradezone.GZPublishNewActivity;
import com.renrarix.scjy.ui.adapter.GZFavoriteAdapter;
import com.renrarix.scjy.ui.adapter.GZNewAdapter;
import com.renrarix.scjy.ui.widget.PullToRefreshListView;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Class zone (issue 18): the class feed, posting through MessageService's queue, favourites, comment notices. */
@RunWith(RobolectricTestRunner.class)
public class ClassZoneTest
{
	static final String TEACHER = "wangfang", TEACHER_PW = "wf123456", PARENT = "zhangwei", PARENT_PW = "zw123456";

	private static boolean sLoggedIn;
	private static ServiceController<MessageService> sService;

	@Before
	public void setUp() throws Exception
	{
		StubServer.shared();
		sLoggedIn = false;
	}

	@After
	public void tearDown()
	{
		if (sService != null) sService.destroy();
		sService = null;
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** Logs in (through the launcher the first time in a test, then the login screen), reaches HomeActivity and runs the MessageService it starts. */
	static Activity loginHome(String user, String password) throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		Activity login = sLoggedIn ? AppDriver.launch(new Intent(app, LoginActivity.class)) : LaunchTest.firstStartToLogin();
		sLoggedIn = true;
		LaunchTest.login(login, "10001", user, password);
		Activity home = AppDriver.follow(10000);
		assertEquals(HomeActivity.class, home.getClass());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (sService != null) sService.destroy();
		sService = Robolectric.buildService(MessageService.class, service).create();
		return home;
	}

	/** The class zone as the app grid opens it (app 7), its feed loaded. */
	static Activity openClassZone(Activity from) throws Exception
	{
		XxtUtil.startActivity(from, 7);
		Activity zone = AppDriver.follow(10000);
		assertEquals(GZHomeActivity.class, zone.getClass());
		AppDriver.idleUntil(() -> feed(zone) != null, 10000);
		return zone;
	}

	static ListView list(Activity zone)
	{
		return ((PullToRefreshListView) zone.findViewById(R.id.ptrl_gzhome)).getRefreshableView();
	}

	static GZNewAdapter feed(Activity zone)
	{
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(zone).getAdapter();
		return adapter == null ? null : (GZNewAdapter) adapter.getWrappedAdapter();
	}

	/** The feed's post (sent, not queued) with this content, or null. */
	static GZNewEntity post(Activity zone, String content)
	{
		GZNewAdapter adapter = feed(zone);
		for (int i = 0; i < adapter.getCount(); i++)
		{
			GZNewEntity item = adapter.getGZNewEntity(i);
			if (!item.isPublishing() && item.getContent().equals(content)) return item;
		}
		return null;
	}

	/** The row the feed shows for the post, as its adapter makes it. */
	static View row(Activity zone, GZNewEntity item)
	{
		GZNewAdapter adapter = feed(zone);
		for (int i = 0; i < adapter.getCount(); i++) if (adapter.getGZNewEntity(i) == item) return adapter.getView(i, null, list(zone));
		throw new AssertionError("no row");
	}

	/** Presses one of the post's menu buttons (btn_gz_zan, btn_gz_reply, btn_gz_fav, btn_gz_delete). */
	static void menu(Activity zone, GZNewEntity item, int button)
	{
		row(zone, item).findViewById(R.id.iv_opertion).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
	}

	static String texts(View view)
	{
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	/** A picture file as the picture picker hands back (its path). */
	static String picture(String name) throws Exception
	{
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
		return file.getPath();
	}

	/** Writes a post on GZPublishNewActivity (opened from the feed), with pictures picked through SelectPicActivity, and sends it. */
	static void publish(Activity zone, String content, String... pictures) throws Exception
	{
		zone.findViewById(R.id.btn_publish_new).performClick();
		Activity publish = AppDriver.follow(10000);
		assertEquals(GZPublishNewActivity.class, publish.getClass());
		((EditText) publish.findViewById(R.id.et_blog)).setText(content);
		for (String picture : pictures)
		{
			ViewGroup rows = publish.findViewById(R.id.ll_publish_photo);
			ViewGroup last = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
			last.getChildAt(last.getChildCount() - 1).performClick();
			Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
			assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
			assertFalse(pick.getBooleanExtra("extra_crop", true));
			shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_path", picture + ","));
		}
		publish.findViewById(R.id.btn_publish_new).performClick();
		assertTrue(publish.isFinishing());
	}

	@Test
	public void feedPerClassWithPraiseCommentFavouriteAndDelete() throws Exception
	{
		Activity zone = openClassZone(loginHome(TEACHER, TEACHER_PW));
		assertEquals("一年级1班", ((TextView) zone.findViewById(R.id.tv_title)).getText().toString());
		String first = "春游通知 " + System.nanoTime(), second = "运动会照片 " + System.nanoTime();
		publish(zone, first);
		AppDriver.idleUntil(() -> post(zone, first) != null, 20000);
		publish(zone, second, picture("sports.png"));
		AppDriver.idleUntil(() -> post(zone, second) != null, 20000);
		System.out.println(AppDriver.screen(zone));
		assertEquals(1, post(zone, second).getImageIds().size());
		assertTrue(feed(zone).getGZNewEntity(0).getContent(), feed(zone).getGZNewEntity(0).getContent().equals(second));

		// praise and unpraise
		menu(zone, post(zone, first), R.id.btn_gz_zan);
		AppDriver.idleUntil(() -> post(zone, first).getMyPraiseId() > 0, 10000);
		assertTrue(texts(row(zone, post(zone, first))).contains("王芳"));
		menu(zone, post(zone, first), R.id.btn_gz_zan);
		AppDriver.idleUntil(() -> post(zone, first).getMyPraiseId() <= 0, 10000);
		assertEquals(0, post(zone, first).getPraises().size());

		// comment: empty is refused by the screen, a long one is cut at 140
		menu(zone, post(zone, first), R.id.btn_gz_reply);
		zone.findViewById(R.id.btn_docomment).performClick();
		assertEquals("请输入评论内容", toast());
		EditText et = zone.findViewById(R.id.et_comment);
		et.setText(new String(new char[150]).replace('\0', '好'));
		assertEquals(140, et.getText().length());
		et.setText("注意安全");
		zone.findViewById(R.id.btn_docomment).performClick();
		AppDriver.idleUntil(() -> post(zone, first).getCommentCount() == 1, 10000);
		assertTrue(texts(row(zone, post(zone, first))).contains("王芳：注意安全"));
		// ... and deleted (long press on it: copy / delete, then confirm)
		ViewGroup replies = row(zone, post(zone, first)).findViewById(R.id.ll_reply);
		replies.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		confirm();
		AppDriver.idleUntil(() -> post(zone, first).getCommentCount() == 0, 10000);

		// favourite (twice: the server answers "already saved", the screen the same)
		for (int i = 0; i < 2; i++)
		{
			int toasts = ShadowToast.shownToastCount();
			menu(zone, post(zone, second), R.id.btn_gz_fav);
			AppDriver.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 10000);
			assertEquals("收藏成功", toast());
		}

		// delete one's own post
		menu(zone, post(zone, first), R.id.btn_gz_delete);
		confirm();
		AppDriver.idleUntil(() -> post(zone, first) == null, 10000);
		assertEquals("删除成功", toast());

		// the other class has its own feed
		zone.findViewById(R.id.tv_title).performClick();
		ListView classes = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.lv);
		assertEquals(2, classes.getAdapter().getCount());
		classes.getAdapter().getView(1, null, classes).performClick();
		AppDriver.idleUntil(() -> "一年级2班".equals(((TextView) zone.findViewById(R.id.tv_title)).getText().toString()) && post(zone, second) == null, 10000);
		String other = "二班的通知 " + System.nanoTime();
		publish(zone, other);
		AppDriver.idleUntil(() -> post(zone, other) != null, 20000);
		assertEquals(null, post(zone, second));
		System.out.println(AppDriver.screen(zone));
	}

	static String toast()
	{
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** Presses the confirm button of the dialog shown last. */
	static void confirm()
	{
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
