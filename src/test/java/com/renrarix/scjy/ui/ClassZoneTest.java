/*
 * Drives the class-zone feed through whole user journeys: signing in a teacher or a parent,
 * publishing posts with or without pictures, praising, commenting, favouriting, deleting,
 * switching classes, queueing a post while offline, and comment notices. Static state spans each
 * test. sLoggedIn decides whether a sign-in goes through the launcher or the login screen, sOpen
 * holds the screens to finish when the account changes, and sService is the MessageService built
 * for the latest home screen, which senderFree reads by reflection. begin and end bracket every
 * test: they reset the stub server, then destroy the service, the image loader, HTTP and the
 * global login state. The helpers are package-visible statics.
 */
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
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.asynctask.PublishNewTask;
import com.renrarix.scjy.data.database.gradezone.PublishNewSet;
import com.renrarix.scjy.data.entity.gradezone.GZNewEntity;
import com.renrarix.scjy.manager.GZPublishManager;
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
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Class zone: the class feed, posting through MessageService's queue, favourites, comment notices. */
@RunWith(RobolectricTestRunner.class)
public class ClassZoneTest
{
	/**
	 * Seeded stub-server accounts: a teacher and a parent, both of the class whose feed the notice
	 * test shares between them.
	 */
	static final String TEACHER = "wangfang", TEACHER_PW = "wf123456", PARENT = "zhangwei", PARENT_PW = "zw123456";

	/**
	 * False until the first sign-in of a test; begin clears it, so each test's first sign-in goes
	 * through the launcher again.
	 */
	private static boolean sLoggedIn;
	/** The screens opened for the account signed in (closed when another signs in, as the app's account switch does). */
	static final List<Activity> sOpen = new ArrayList<>();
	/**
	 * Replaced on every loginHome and destroyed in end; senderFree dereferences it, so publishing
	 * needs a loginHome first.
	 */
	private static ServiceController<MessageService> sService;

	@Before
	public void setUp() throws Exception
	{
		begin();
	}

	@After
	public void tearDown() throws Exception
	{
		end();
	}

	static void begin() throws Exception
	{
		StubServer.fresh();
		sLoggedIn = false;
		sOpen.clear();
	}

	static void end() throws Exception
	{
		// sService is set to null after it is destroyed, so the next test's first loginHome does
		// not destroy it a second time.
		if (sService != null) sService.destroy();
		sService = null;
		// Image threads started for one test's application would otherwise carry over into the
		// next test.
		AppDriver.resetImageManager(); // the feed's images: the image threads outlive the test's application
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** Logs in (through the launcher the first time in a test, then the login screen), reaches HomeActivity and runs the MessageService it starts. */
	static Activity loginHome(String user, String password) throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// Finished screens are destroyed by AppDriver.idleUntil on its next pass, which stops them
		// from receiving the new account's broadcasts.
		for (Activity open : sOpen) open.finish();
		sOpen.clear();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) continue;
		// Leftover started-activity intents were drained just above, so follow picks up the home
		// screen rather than an older intent. The first sign-in of a test takes the launch flow to
		// the login screen; later ones open LoginActivity directly.
		Activity login = sLoggedIn ? AppDriver.launch(new Intent(app, LoginActivity.class)) : LaunchTest.firstStartToLogin();
		sLoggedIn = true;
		LaunchTest.login(login, "10001", user, password);
		Activity home = AppDriver.follow(10000);
		assertEquals(HomeActivity.class, home.getClass());
		// HomeActivity asks for MessageService when it starts; Robolectric only records that
		// intent, so the test builds and creates the service itself from it.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Only one service lives at a time: one left from an earlier sign-in in the same test is
		// destroyed before the new one is created.
		if (sService != null) sService.destroy();
		sService = Robolectric.buildService(MessageService.class, service).create();
		sOpen.add(home);
		return home;
	}

	/** The class zone as "全部" on the home page opens it (app 7), its feed loaded. */
	static Activity openClassZone(Activity from) throws Exception
	{
		Activity zone = HomePageTest.openApp(from, "班级空间");
		assertEquals(GZHomeActivity.class, zone.getClass());
		// feed stays null until the list has an adapter, so this first wait is for the list to be
		// set up.
		AppDriver.idleUntil(() -> feed(zone) != null, 10000);
		// as a user, wait for the feed's first load: the refresh a sent post asks for is skipped while the feed loads
		Field selected = GZHomeActivity.class.getDeclaredField("mSelectClass"), loading = GZHomeActivity.class.getDeclaredField("mRequestingNew");
		selected.setAccessible(true);
		loading.setAccessible(true);
		// The lambda wraps the checked reflection exception because BooleanSupplier cannot throw;
		// it ends only when a class is selected and no feed request is in flight.
		AppDriver.idleUntil(() -> { try { return selected.get(zone) != null && !loading.getBoolean(zone); } catch (IllegalAccessException e) { throw new AssertionError(e); } }, 10000);
		sOpen.add(zone);
		return zone;
	}

	static ListView list(Activity zone)
	{
		// The pull-to-refresh widget wraps the real ListView; callers need the inner one for its
		// adapter and as the parent of built rows.
		return ((PullToRefreshListView) zone.findViewById(R.id.ptrl_gzhome)).getRefreshableView();
	}

	static GZNewAdapter feed(Activity zone)
	{
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(zone).getAdapter();
		// The list's adapter is a HeaderViewListAdapter wrapping the app's GZNewAdapter; null
		// until the screen sets one.
		return adapter == null ? null : (GZNewAdapter) adapter.getWrappedAdapter();
	}

	/** The feed's post (sent, not queued) with this content, or null. */
	static GZNewEntity post(Activity zone, String content)
	{
		GZNewAdapter adapter = feed(zone);
		for (int i = 0; i < adapter.getCount(); i++)
		{
			GZNewEntity item = adapter.getGZNewEntity(i);
			// Queued copies are skipped, so a post is found only after the server has it; contents
			// are matched exactly, and the tests keep them unique with System.nanoTime suffixes.
			if (!item.isPublishing() && item.getContent().equals(content)) return item;
		}
		return null;
	}

	/** The row the feed shows for the post, as its adapter makes it. */
	static View row(Activity zone, GZNewEntity item)
	{
		GZNewAdapter adapter = feed(zone);
		// Matches by identity, so the item must come from this same adapter, as post returns it.
		// The row is built fresh without a convertView, so it is not the view on screen.
		for (int i = 0; i < adapter.getCount(); i++) if (adapter.getGZNewEntity(i) == item) return adapter.getView(i, null, list(zone));
		throw new AssertionError("no row");
	}

	/** Presses one of the post's menu buttons (btn_gz_zan, btn_gz_reply, btn_gz_fav, btn_gz_delete). */
	static void menu(Activity zone, GZNewEntity item, int button)
	{
		// The operation icon opens a popup, and the wanted button is looked up in that popup's
		// content.
		row(zone, item).findViewById(R.id.iv_opertion).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
	}

	static String texts(View view)
	{
		StringBuilder out = new StringBuilder();
		// Collects text depth-first, one TextView to a line, hidden views included, unlike
		// AppDriver.screen, which skips views that are not visible.
		if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	/** A picture file as the picture picker hands back (its path). */
	static String picture(String name) throws Exception
	{
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Writes the fixed bytes of the Base64 literal into the app's cache directory under the
		// given name, overwriting any earlier file of that name.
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
			// The last child of the last photo row is clicked as the slot that adds a picture,
			// once for each picture.
			last.getChildAt(last.getChildCount() - 1).performClick();
			// Robolectric records the startActivityForResult call; receiveResult then delivers the
			// picker's answer as if SelectPicActivity had returned it.
			Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
			assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
			assertFalse(pick.getBooleanExtra("extra_crop", true));
			// The path comes back with a trailing comma, the form the queued post later keeps in
			// getPhotoPaths.
			shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_path", picture + ","));
		}
		senderFree();
		publish.findViewById(R.id.btn_publish_new).performClick();
		// The screen finishes as soon as it sends; the post itself goes through MessageService's
		// queue, so callers poll the feed afterwards.
		assertTrue(publish.isFinishing());
	}

	/** Waits until MessageService's sender has let go of the post before (it sends the post seen, then lets go): a post
	 *  queued while it still holds one is taken only at the queue's next check, 15 s later, as a user writing the next post does not meet. */
	static void senderFree() throws Exception
	{
		// Reflection walks from the service to its publish manager, to the sender task, to the
		// post that task holds.
		Field manager = MessageService.class.getDeclaredField("mGZPublishManager"), sender = GZPublishManager.class.getDeclaredField("mPublishNewTask"), held = PublishNewTask.class.getDeclaredField("mGZNewEntity");
		for (Field field : new Field[] { manager, sender, held }) field.setAccessible(true);
		Object task = sender.get(manager.get(sService.get()));
		// Reads the held post while holding the task's monitor, so the read is ordered with any
		// writes the sender thread makes under that lock.
		AppDriver.idleUntil(() -> { synchronized (task) { try { return held.get(task) == null; } catch (IllegalAccessException e) { throw new AssertionError(e); } } }, 10000);
	}

	@Test
	public void feedPerClassWithPraiseCommentFavouriteAndDelete() throws Exception
	{
		// The teacher's default class is expected as the zone's title.
		Activity zone = openClassZone(loginHome(TEACHER, TEACHER_PW));
		assertEquals("一年级1班", ((TextView) zone.findViewById(R.id.tv_title)).getText().toString());
		String first = "春游通知 " + System.nanoTime(), second = "运动会照片 " + System.nanoTime();
		publish(zone, first);
		// 20 s covers the send and the refresh; the wait ends when the sent copy shows, not the
		// queued one.
		AppDriver.idleUntil(() -> post(zone, first) != null, 20000);
		publish(zone, second, picture("sports.png"));
		AppDriver.idleUntil(() -> post(zone, second) != null, 20000);
		System.out.println(AppDriver.screen(zone));
		// The single attached picture becomes exactly one image id on the server's post.
		assertEquals(1, post(zone, second).getImageIds().size());
		// The feed lists newest first, so the second post is at index 0.
		assertTrue(feed(zone).getGZNewEntity(0).getContent(), feed(zone).getGZNewEntity(0).getContent().equals(second));

		// praise and unpraise
		menu(zone, post(zone, first), R.id.btn_gz_zan);
		// A positive praise id marks the user's own praise; unpraising brings it back to zero or
		// below.
		AppDriver.idleUntil(() -> post(zone, first).getMyPraiseId() > 0, 10000);
		// After praising, the row lists the praiser's display name.
		assertTrue(texts(row(zone, post(zone, first))).contains("王芳"));
		menu(zone, post(zone, first), R.id.btn_gz_zan);
		AppDriver.idleUntil(() -> post(zone, first).getMyPraiseId() <= 0, 10000);
		assertEquals(0, post(zone, first).getPraises().size());

		// comment: empty is refused by the screen, a long one is cut at 140
		menu(zone, post(zone, first), R.id.btn_gz_reply);
		zone.findViewById(R.id.btn_docomment).performClick();
		// The empty comment is refused with a toast and nothing is sent.
		assertEquals("请输入评论内容", toast());
		EditText et = zone.findViewById(R.id.et_comment);
		// 150 characters are set, but the box keeps only 140, which shows its length limit.
		et.setText(new String(new char[150]).replace('\0', '好'));
		assertEquals(140, et.getText().length());
		et.setText("注意安全");
		zone.findViewById(R.id.btn_docomment).performClick();
		AppDriver.idleUntil(() -> post(zone, first).getCommentCount() == 1, 10000);
		assertTrue(texts(row(zone, post(zone, first))).contains("王芳：注意安全"));
		assertFalse(zone.findViewById(R.id.et_comment).isShown()); // the comment box closed
		// ... and deleted (long press on it: copy / delete, then confirm)
		ViewGroup replies = row(zone, post(zone, first)).findViewById(R.id.ll_reply);
		// Long-pressing the first comment opens a two-item dialog; item 1 deletes it, and a
		// confirm dialog follows.
		replies.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		confirm();
		AppDriver.idleUntil(() -> post(zone, first).getCommentCount() == 0, 10000);

		// favourite (twice: the server answers "already saved", the screen the same)
		for (int i = 0; i < 2; i++)
		{
			// Counting toasts, instead of reading the text, tells this round's toast from the
			// previous round's, which has the same text.
			int toasts = ShadowToast.shownToastCount();
			menu(zone, post(zone, second), R.id.btn_gz_fav);
			AppDriver.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 10000);
			// The second round gets the same success text as the first, although the server has
			// already saved the post.
			assertEquals("收藏成功", toast());
		}

		// delete one's own post
		menu(zone, post(zone, first), R.id.btn_gz_delete);
		confirm();
		AppDriver.idleUntil(() -> post(zone, first) == null, 10000);
		assertEquals("删除成功", toast());

		// the other class has its own feed
		zone.findViewById(R.id.tv_title).performClick();
		// Clicking the title opens a class chooser; the teacher has two classes.
		ListView classes = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.lv);
		assertEquals(2, classes.getAdapter().getCount());
		// The chooser row is built and clicked directly because the dialog's list has not been
		// laid out.
		classes.getAdapter().getView(1, null, classes).performClick();
		// Waits for both the new title and the first class's posts to leave the feed, so the next
		// publish lands in the second class.
		AppDriver.idleUntil(() -> "一年级2班".equals(((TextView) zone.findViewById(R.id.tv_title)).getText().toString()) && post(zone, second) == null, 10000);
		String other = "二班的通知 " + System.nanoTime();
		publish(zone, other);
		AppDriver.idleUntil(() -> post(zone, other) != null, 20000);
		assertEquals(null, post(zone, second));
		System.out.println(AppDriver.screen(zone));
	}

	static String toast()
	{
		// Gives an empty string while no toast has been shown; otherwise reads tv_toast from the
		// app's custom toast view.
		return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** Presses the confirm button of the dialog shown last. */
	static void confirm()
	{
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
	@Test
	public void postQueuedWhileOfflineStaysAndIsSentLater() throws Exception
	{
		Activity zone = openClassZone(loginHome(TEACHER, TEACHER_PW));
		// nothing to post: the screen refuses and stays
		zone.findViewById(R.id.btn_publish_new).performClick();
		Activity empty = AppDriver.follow(10000);
		empty.findViewById(R.id.btn_publish_new).performClick();
		assertEquals("请输入内容或添加图片", toast());
		// The refused publish screen stays open, so the test finishes it itself.
		assertFalse(empty.isFinishing());
		empty.finish();

		Context app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The current network is kept so it can be restored later.
		NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, the post stays queued instead of being sent.
		network.setActiveNetworkInfo(null);
		String content = "期中考试安排 " + System.nanoTime();
		String picture = picture("exam.png");
		publish(zone, content, picture);
		// The queued copy shows at the top of the feed, marked as publishing.
		AppDriver.idleUntil(() -> feed(zone).getCount() > 0 && feed(zone).getGZNewEntity(0).isPublishing(), 10000);
		// 20 s of looper time runs at least one of the 15 s queue checks while offline, so the
		// post must still be queued afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // the queue is checked every 15 s
		// PublishNewSet holds the queued post with its content and comma-ended photo paths, as the
		// asserts check.
		GZNewEntity queued = PublishNewSet.getGZNewEntity(app);
		assertNotNull(queued);
		assertEquals(content, queued.getContent());
		assertEquals(picture + ",", queued.getPhotoPaths());
		// The queued row shows the self label on a line of its own.
		assertTrue(texts(row(zone, feed(zone).getGZNewEntity(0))).contains("我\n"));

		network.setActiveNetworkInfo(online);
		// Up to 30 s: the next queue check, then the send and the refresh.
		AppDriver.idleUntil(() -> post(zone, content) != null, 30000);
		// Once the post is sent, the stored queue is empty.
		assertEquals(null, PublishNewSet.getGZNewEntity(app));
		String id = post(zone, content).getImageIds().get(0);
		// Fetches the posted image from the URL the app builds for its id, checking for an image
		// content type and a non-empty body.
		HttpURLConnection image = (HttpURLConnection) new URL(XxtUtil.getGZImageUrl(zone, id, 4, true)).openConnection();
		assertTrue(image.getContentType().startsWith("image/"));
		assertTrue(image.getInputStream().readAllBytes().length > 0);
	}

	@Test
	public void favouritesListAndRemove() throws Exception
	{
		Activity zone = openClassZone(loginHome(TEACHER, TEACHER_PW));
		String first = "读书分享 " + System.nanoTime(), second = "家长会纪要 " + System.nanoTime();
		for (String content : new String[] { first, second })
		{
			publish(zone, content);
			AppDriver.idleUntil(() -> post(zone, content) != null, 20000);
			ShadowToast.reset(); // the first one's "收藏成功" is not the second's
			menu(zone, post(zone, content), R.id.btn_gz_fav);
			AppDriver.idleUntil(() -> "收藏成功".equals(toast()), 10000);
		}
		Activity favourites = openFavourites(zone);
		assertTrue(AppDriver.screen(favourites).contains(second));
		GZFavoriteAdapter adapter = (GZFavoriteAdapter) ((HeaderViewListAdapter) ((ListView) favourites.findViewById(R.id.lv_favorites)).getAdapter()).getWrappedAdapter();
		int count = adapter.getCount();
		// Only a lower bound is checked; the count is kept so the wait can look for exactly one
		// fewer.
		assertTrue(count >= 2);
		// Row 0 is built by the adapter with no parent, and its delete icon is clicked; the second
		// post's favourite is expected there, as its absence afterwards shows.
		adapter.getView(0, null, null).findViewById(R.id.iv_del).performClick();
		confirm();
		AppDriver.idleUntil(() -> adapter.getCount() == count - 1, 10000);
		assertEquals("删除成功", toast());
		assertFalse(AppDriver.screen(favourites).contains(second));
		favourites.finish();

		// stored: opened again, the list still lacks it; the post itself stays in the feed
		Activity again = openFavourites(zone);
		assertFalse(AppDriver.screen(again).contains(second));
		assertTrue(AppDriver.screen(again).contains(first));
		// Removing a favourite leaves the post itself in the class feed.
		assertNotNull(post(zone, second));
	}

	static Activity openFavourites(Activity zone) throws Exception
	{
		zone.findViewById(R.id.iv_favorites).performClick();
		Activity favourites = AppDriver.follow(10000);
		assertEquals(GZFavoritesActivity.class, favourites.getClass());
		ListView list = favourites.findViewById(R.id.lv_favorites);
		AppDriver.idleUntil(() -> list.getAdapter().getCount() > 0, 10000);
		return favourites;
	}

	@Test
	public void newCommentsNoticeAndClear() throws Exception
	{
		Activity zone = openClassZone(loginHome(TEACHER, TEACHER_PW));
		String content = "明天带水彩笔 " + System.nanoTime();
		publish(zone, content);
		AppDriver.idleUntil(() -> post(zone, content) != null, 20000);

		// a parent of the class sees it, may not delete it, and comments
		Activity parentZone = openClassZone(loginHome(PARENT, PARENT_PW));
		assertEquals("一年级1班", ((TextView) parentZone.findViewById(R.id.tv_title)).getText().toString());
		AppDriver.idleUntil(() -> post(parentZone, content) != null, 10000);
		row(parentZone, post(parentZone, content)).findViewById(R.id.iv_opertion).performClick();
		// The delete button is hidden in the menu of a post the parent did not write.
		assertEquals(View.GONE, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_gz_delete).getVisibility());
		menu(parentZone, post(parentZone, content), R.id.btn_gz_reply);
		((EditText) parentZone.findViewById(R.id.et_comment)).setText("好的，谢谢老师");
		parentZone.findViewById(R.id.btn_docomment).performClick();
		AppDriver.idleUntil(() -> post(parentZone, content).getCommentCount() == 1, 10000);

		// the teacher's class zone shows the notice; the notice screen lists the post with the new comment
		Activity teacherZone = openClassZone(loginHome(TEACHER, TEACHER_PW));
		Button notice = teacherZone.findViewById(R.id.btn_msg);
		// The notice button becomes visible once the app has the new comment count.
		AppDriver.idleUntil(() -> notice.getVisibility() == View.VISIBLE, 10000);
		assertEquals("您有1条新消息", notice.getText().toString());
		notice.performClick();
		// The notice screen is started for a result; Robolectric only records it, so the test
		// launches it from the recorded intent.
		Intent opened = shadowOf(teacherZone).getNextStartedActivityForResult().intent;
		Activity messages = AppDriver.launch(opened);
		assertEquals(GZMessageActivity.class, messages.getClass());
		AppDriver.idleUntil(() -> AppDriver.screen(messages).contains("张伟：好的，谢谢老师"), 10000);
		// The notice screen sets RESULT_OK itself once it has loaded.
		assertEquals(Activity.RESULT_OK, shadowOf(messages).getResultCode());
		messages.finish();
		// Delivering that result back to the zone hides the notice button.
		shadowOf(teacherZone).receiveResult(opened, Activity.RESULT_OK, null);
		assertEquals(View.GONE, notice.getVisibility());
	}
	@Test
	public void privatePostsAndClosedCommentsAndARefusedToken() throws Exception
	{
		Activity zone = openClassZone(loginHome(TEACHER, TEACHER_PW));
		String hidden = "只给自己看 " + System.nanoTime(), closed = "不开放评论 " + System.nanoTime();
		for (String content : new String[] { hidden, closed })
		{
			zone.findViewById(R.id.btn_publish_new).performClick();
			Activity publish = AppDriver.follow(10000);
			((EditText) publish.findViewById(R.id.et_blog)).setText(content);
			// Compares references: the loop variable is the same String object as hidden, so the
			// first post turns the public switch and the second the comment switch.
			publish.findViewById(content == hidden ? R.id.cb_public_switch : R.id.cb_comment_switch).performClick();
			senderFree();
			publish.findViewById(R.id.btn_publish_new).performClick();
			AppDriver.idleUntil(() -> post(zone, content) != null, 20000);
		}

		Activity home = loginHome(PARENT, PARENT_PW);
		Activity parentZone = openClassZone(home);
		AppDriver.idleUntil(() -> post(parentZone, closed) != null, 10000);
		// The private post is absent from the parent's feed, while the post with comments closed
		// shows.
		assertEquals(null, post(parentZone, hidden));
		row(parentZone, post(parentZone, closed)).findViewById(R.id.iv_opertion).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Comments closed hides the reply button but keeps praise.
		assertEquals(View.GONE, popup.findViewById(R.id.btn_gz_reply).getVisibility());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_gz_zan).getVisibility());

		// a token the server no longer accepts: the favourites screen shows the server's refusal
		StubServer.shared().store.tokens.remove(GlobalManager.getToken(home));
		parentZone.findViewById(R.id.iv_favorites).performClick();
		Activity refused = AppDriver.follow(10000);
		assertEquals(GZFavoritesActivity.class, refused.getClass());
		AppDriver.idleUntil(() -> "令牌无效，请重新登录".equals(toast()), 10000);
		// After the refusal, the favourites list stays empty.
		assertEquals(0, ((ListView) refused.findViewById(R.id.lv_favorites)).getAdapter().getCount());
	}
}
