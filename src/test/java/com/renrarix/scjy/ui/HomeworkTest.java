/*
 * Robolectric tests that drive the homework screens as a teacher and as a parent, with setup and
 * teardown handed to ClassZoneTest. The helpers chain together. openHomework goes through the home
 * page, and loaded waits for the pull-to-refresh list. writeHomework fills the publish screen,
 * using option to run HWOptionActivity and hand its result back by hand, and setHomework then
 * polls find until the new entry is listed. deliverPush replays a push that the StubServer stored
 * as the broadcast the app receives. The offline test turns the shadow network off and back on
 * around a publish.
 */
package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.homework.PublishNewHWSet;
import com.renrarix.scjy.data.entity.homework.HomeworkEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.application.homework.HWDetailsActivity;
import com.renrarix.scjy.ui.activity.application.homework.HWHomeActivity;
import com.renrarix.scjy.ui.activity.application.homework.HWOptionActivity;
import com.renrarix.scjy.ui.activity.application.homework.HWPublishActivity;
import com.renrarix.scjy.ui.adapter.HomeworkAdapter;
import com.renrarix.scjy.ui.widget.PullToRefreshListView;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/** Homework: a teacher sets homework through MessageService's queue, parents get its notice and read it, the teacher sees who has not. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest
{
	@Before
	public void setUp() throws Exception
	{
		// Each test gets exactly one ClassZoneTest.begin before it and one ClassZoneTest.end after
		// it, so these tests share that class's preparation.
		ClassZoneTest.begin();
	}

	@After
	public void tearDown() throws Exception
	{
		ClassZoneTest.end();
	}

	/** Homework as "全部" on the home page opens it (app 17), its list loaded. */
	static Activity openHomework(Activity from) throws Exception
	{
		// HomePageTest.openApp opens the entry of that name from the home page, and loaded then
		// fails unless the result is the homework list screen.
		return loaded(HomePageTest.openApp(from, "作业"));
	}

	/**
	 * Confirms that an activity is the homework list, waits for its first load and returns the
	 * same activity, so callers can wrap any route that ends on this screen.
	 */
	static Activity loaded(Activity homework)
	{
		assertEquals(HWHomeActivity.class, homework.getClass());
		// Waits up to 10 s of polling until the list stops refreshing, which marks the end of its
		// load. If the load has already finished, the condition holds at once.
		AppDriver.idleUntil(() -> !((PullToRefreshListView) homework.findViewById(R.id.ptrl)).isRefreshing(), 10000);
		// The screen is added to ClassZoneTest.sOpen together with the other screens the tests
		// open through it.
		ClassZoneTest.sOpen.add(homework);
		return homework;
	}

	static HomeworkAdapter list(Activity homework)
	{
		// The PullToRefreshListView holds a plain ListView, and its adapter is read from there.
		ListView lv = ((PullToRefreshListView) homework.findViewById(R.id.ptrl)).getRefreshableView();
		// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter.
		// Unwrapping it gives the HomeworkAdapter, whose positions index getHomeworkEntity
		// directly, with no header offset.
		return (HomeworkAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** The list's homework (set, not queued) with this content, and its row as the adapter makes it. */
	static HomeworkEntity find(Activity homework, String content)
	{
		HomeworkAdapter adapter = list(homework);
		for (int i = 0; i < adapter.getCount(); i++)
		{
			HomeworkEntity item = adapter.getHomeworkEntity(i);
			// Entries still publishing, as the offline queue shows them, are skipped, so a queued
			// copy is never taken for a set one. Content must match exactly, which is why the
			// tests append System.nanoTime to their texts.
			if (!item.isPublishing() && item.getContent().equals(content)) return item;
		}
		// A null result means no set homework with that text is listed. The tests use it both to
		// wait for a new entry and to check that a deleted or filtered-out one is gone.
		return null;
	}

	static View row(Activity homework, HomeworkEntity item)
	{
		HomeworkAdapter adapter = list(homework);
		// The match is by identity, so the entity passed in must come from the adapter's current
		// data; after a reload, callers look it up again with find. getView with no convertView
		// builds a fresh row for inspection.
		for (int i = 0; i < adapter.getCount(); i++) if (adapter.getHomeworkEntity(i) == item) return adapter.getView(i, null, null);
		throw new AssertionError("no row");
	}

	/** Opens HWOptionActivity from the publish screen's course (0) or class (1) row, picks the rows named, and hands its result back. */
	static void option(Activity publish, int rowId, String... names) throws Exception
	{
		// The click starts HWOptionActivity for a result. Robolectric only records that start, so
		// the recorded intent is launched through AppDriver.
		publish.findViewById(rowId).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(publish).getNextStartedActivityForResult();
		Activity option = AppDriver.launch(opened.intent);
		assertEquals(HWOptionActivity.class, option.getClass());
		ListView lv = option.findViewById(R.id.lv);
		for (String name : names)
		{
			// Each option row is built fresh with getView and clicked when its tv_name equals a
			// wanted name. Several names each click their own row, for a selection of several
			// classes.
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
			{
				View item = lv.getAdapter().getView(i, null, lv);
				if (((TextView) item.findViewById(R.id.tv_name)).getText().toString().equals(name)) item.performClick();
			}
		}
		// If the clicks already finished the option screen, no confirmation is needed. Otherwise
		// the confirm button must be showing and is pressed.
		if (!option.isFinishing())
		{
			assertEquals(View.VISIBLE, option.findViewById(R.id.btn_confirm).getVisibility()); // classes only; a course row answers itself
			option.findViewById(R.id.btn_confirm).performClick();
		}
		assertTrue(option.isFinishing());
		// Robolectric does not route the option screen's result back on its own. receiveResult
		// hands its code and intent to the publish screen, matched by the intent that started it.
		shadowOf(publish).receiveResult(opened.intent, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());
	}

	/** Sets homework on HWPublishActivity, opened from the teacher's homework list, and waits for the list to show it. */
	static void setHomework(Activity homework, String course, String[] classes, String content, String... pictures) throws Exception
	{
		// An empty action, because nothing needs to happen between filling the form and sending
		// it.
		writeHomework(homework, course, classes, content, () -> { }, pictures);
		// Up to 30 s, since the entry appears only after publishing goes through the queue and the
		// list reloads.
		AppDriver.idleUntil(() -> find(homework, content) != null, 30000);
	}

	/** Fills HWPublishActivity and presses publish, doing beforeSend just before. */
	static void writeHomework(Activity homework, String course, String[] classes, String content, Runnable beforeSend, String... pictures) throws Exception
	{
		homework.findViewById(R.id.btn_publish).performClick();
		// AppDriver.follow returns the screen started by the button click. Here that is the
		// publish screen, as the next line checks.
		Activity publish = AppDriver.follow(10000);
		assertEquals(HWPublishActivity.class, publish.getClass());
		// The course row is used only after pb_course is GONE, that is, after the course load has
		// ended.
		AppDriver.idleUntil(() -> publish.findViewById(R.id.pb_course).getVisibility() == View.GONE, 10000);
		((EditText) publish.findViewById(R.id.et_content)).setText(content);
		// Course is chosen before classes, each through its own round trip to the option screen.
		option(publish, R.id.rl_course, course);
		option(publish, R.id.rl_class, classes);
		for (String picture : pictures)
		{
			// The picture rows are looked up again on each pass, so a layout change made after one
			// picture is seen by the next pass.
			ViewGroup rows = publish.findViewById(R.id.ll_publish_photo);
			ViewGroup last = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
			// The last child of the last picture row is clicked, and it must start
			// SelectPicActivity for a result, as the assertion below checks.
			last.getChildAt(last.getChildCount() - 1).performClick();
			Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
			assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
			// The picker's answer is faked as RESULT_OK with extra_path set to the path followed
			// by a comma, so a path p is sent as "p,".
			shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_path", picture + ","));
		}
		// beforeSend runs after every field and picture is set and before publish is pressed. The
		// offline test uses it to drop the network at exactly that point.
		beforeSend.run();
		publish.findViewById(R.id.btn_publish).performClick();
		// A valid press closes the publish screen at once. Sending goes on afterwards, so callers
		// wait on the list rather than on this screen.
		assertTrue(publish.isFinishing());
	}

	/** Hands the stub server's last push for the signed-in person to the app, as Getui's broadcast. */
	static void deliverPush(String sn) throws Exception
	{
		JSONObject push = null;
		// The loop keeps overwriting push, so the last stored push for that SN wins when there are
		// several.
		for (JSONObject item : StubServer.shared().store.pushes) if (item.getString("SN").equals(sn)) push = item;
		assertNotNull(push);
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.igexin.sdk.action.scjy").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", push.getString("Payload").getBytes("UTF-8")));
		// Idling the main looper runs the receiver and whatever it posts, so the notification
		// exists when this method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void teacherSetsHomeworkAndParentsOfItsClassesGetItsNotice() throws Exception
	{
		Activity homework = openHomework(ClassZoneTest.loginHome(ClassZoneTest.TEACHER, ClassZoneTest.TEACHER_PW));
		// The teacher account sees the publish button as VISIBLE. For the parent it is INVISIBLE.
		assertEquals(View.VISIBLE, homework.findViewById(R.id.btn_publish).getVisibility());

		// the publish screen's checks: content, then course, then classes
		homework.findViewById(R.id.btn_publish).performClick();
		Activity publish = AppDriver.follow(10000);
		AppDriver.idleUntil(() -> publish.findViewById(R.id.pb_course).getVisibility() == View.GONE, 10000);
		// An empty form is refused first for its content, then for its course, then for its
		// classes, each with its own toast, in that order.
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("请输入作业内容", ClassZoneTest.toast());
		((EditText) publish.findViewById(R.id.et_content)).setText("背诵课文");
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("请选择科目", ClassZoneTest.toast());
		option(publish, R.id.rl_course, "语文");
		assertEquals("语文", ((TextView) publish.findViewById(R.id.tv_course)).getText().toString());
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("请选择班级", ClassZoneTest.toast());
		// None of the three refused presses closed the screen, so it is finished by hand before
		// the real publishes below.
		assertFalse(publish.isFinishing());
		publish.finish();

		// The nanoTime suffixes make both texts unique, so find cannot match homework left from
		// another test or run.
		String both = "抄写生字 " + System.nanoTime(), one = "预习第五课 " + System.nanoTime();
		// The first homework goes to two classes with one picture. The second goes only to the
		// second class, which lets the parent check below tell them apart.
		setHomework(homework, "语文", new String[] { "一年级1班", "一年级2班" }, both, ClassZoneTest.picture("hw.png"));
		setHomework(homework, "语文", new String[] { "一年级2班" }, one);
		HomeworkEntity set = find(homework, both);
		assertEquals("语文", set.getAlias());
		// The single attached picture comes back as exactly one image id on the listed entry.
		assertEquals(1, set.getImageIds().size());
		assertTrue(AppDriver.screen(homework).contains(one));
		// The row lists each class followed by read/total. "0/2" means none of the first class's
		// two recipients have read it, and "0/1" means none of the second class's one recipient
		// has.
		assertTrue(ClassZoneTest.texts(row(homework, set)).contains("一年级1班\n0/2\n一年级2班\n0/1\n"));

		// a parent of 一年级1班: the push's notification opens the homework, which lists the first only
		ClassZoneTest.loginHome(ClassZoneTest.PARENT, ClassZoneTest.PARENT_PW);
		// The push is looked up by the parent's own SN, read after the parent's login.
		deliverPush(GlobalManager.getSN(RuntimeEnvironment.getApplication()));
		// The homework notice is expected under notification id 1.
		Notification notice = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("王芳老师布置了语文作业", shadowOf(notice).getContentText().toString());
		// The notification's content intent is the saved intent of its PendingIntent. It opens
		// HomeActivity, which in turn starts the homework screen that follow and loaded pick up.
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		AppDriver.launch(open);
		Activity parentHomework = loaded(AppDriver.follow(10000));
		assertNotNull(find(parentHomework, both));
		// The second homework was set only for the second class, so the parent of the first class
		// does not see it.
		assertEquals(null, find(parentHomework, one));
		// The list shows the name of the teacher who set the homework.
		assertTrue(AppDriver.screen(parentHomework).contains("王芳"));
	}
	@Test
	public void parentReadsByCourseAndTeacherSeesWhoHasNotThenDeletes() throws Exception
	{
		Activity homework = openHomework(ClassZoneTest.loginHome(ClassZoneTest.TEACHER, ClassZoneTest.TEACHER_PW));
		String first = "口算练习 " + System.nanoTime(), second = "看图写话 " + System.nanoTime();
		// Two homework entries go to the same class, so read marks on one can be checked against
		// the other.
		setHomework(homework, "语文", new String[] { "一年级1班" }, first);
		setHomework(homework, "语文", new String[] { "一年级1班" }, second);

		// the parent: courses of the child's class, homework by course, read marks
		Activity parentHome = ClassZoneTest.loginHome(ClassZoneTest.PARENT, ClassZoneTest.PARENT_PW);
		Activity parent = openHomework(parentHome);
		// The parent gets no publish button, as INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, parent.findViewById(R.id.btn_publish).getVisibility());
		HomeworkEntity item = find(parent, first);
		assertFalse(item.isRead());
		View read = row(parent, item).findViewById(R.id.btn_read);
		assertTrue(read.isEnabled());
		read.performClick();
		// Each poll calls find again, because marking as read reloads the list with new entity
		// objects, and a stale entity would never change.
		AppDriver.idleUntil(() -> find(parent, first).isRead(), 10000);
		// Once read, the row's read button is disabled, and the other homework is still unread.
		assertFalse(row(parent, find(parent, first)).findViewById(R.id.btn_read).isEnabled());
		assertFalse(find(parent, second).isRead());
		// The course filter narrows the list: under "数学" the "语文" homework is absent, and choosing
		// "语文" again brings the entries back.
		course(parent, "数学");
		assertEquals(null, find(parent, first));
		course(parent, "语文");
		assertNotNull(find(parent, second));
		Activity again = openHomework(parentHome);
		// A freshly opened homework screen still shows the mark, so it was stored by the server
		// and not only on screen.
		assertTrue(find(again, first).isRead());

		// the teacher: read counts, who has not read, delete
		Activity teacherHome = ClassZoneTest.loginHome(ClassZoneTest.TEACHER, ClassZoneTest.TEACHER_PW);
		Activity teacher = openHomework(teacherHome);
		View stats = row(teacher, find(teacher, first));
		// After one of the first class's two recipients has read it, the count becomes "1/2".
		assertTrue(ClassZoneTest.texts(stats).contains("一年级1班\n1/2\n"));
		((ViewGroup) stats.findViewById(R.id.ll_sub_class)).getChildAt(0).performClick();
		Activity details = AppDriver.follow(10000);
		assertEquals(HWDetailsActivity.class, details.getClass());
		// The list names a child who has not read it, and leaves out the child whose parent marked
		// it read above.
		AppDriver.idleUntil(() -> AppDriver.screen(details).contains("赵小红"), 10000);
		assertFalse(AppDriver.screen(details).contains("张小明"));
		details.finish();
		row(teacher, find(teacher, second)).findViewById(R.id.ib_delete).performClick();
		// Deleting asks for confirmation first, and ClassZoneTest.confirm accepts it.
		ClassZoneTest.confirm();
		AppDriver.idleUntil(() -> find(teacher, second) == null, 10000);
		// The success toast is checked only after the entry has left the list.
		assertEquals("删除成功", ClassZoneTest.toast());
		// Two new openings reload from the server, showing that only the deleted homework is gone.
		assertNotNull(find(openHomework(teacherHome), first));
		assertEquals(null, find(openHomework(teacherHome), second));
	}

	/** Picks a course in the parent's course filter. */
	static void course(Activity homework, String name)
	{
		// ib_pop opens an AlertDialog, and the course list is read from that dialog's window.
		homework.findViewById(R.id.ib_pop).performClick();
		ListView courses = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.lv);
		// The child's class has exactly two courses.
		assertEquals(2, courses.getAdapter().getCount());
		for (int i = 0; i < courses.getAdapter().getCount(); i++)
		{
			View item = courses.getAdapter().getView(i, null, courses);
			// Each course row is built with getView and clicked when its name matches.
			if (((TextView) item.findViewById(R.id.tv_course)).getText().toString().equals(name)) item.performClick();
		}
		// Picking a course reloads the list, so the helper returns only after the refresh ends.
		AppDriver.idleUntil(() -> !((PullToRefreshListView) homework.findViewById(R.id.ptrl)).isRefreshing(), 10000);
	}
	@Test
	public void homeworkQueuedWhileOfflineStaysAndIsSentLater() throws Exception
	{
		Activity homework = openHomework(ClassZoneTest.loginHome(ClassZoneTest.TEACHER, ClassZoneTest.TEACHER_PW));
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept before being cleared, so it can be restored unchanged later.
		NetworkInfo online = cm.getActiveNetworkInfo();
		String content = "周末阅读 " + System.nanoTime();
		// Clearing the network inside beforeSend means the publish press happens offline, after
		// the form and picture are filled.
		writeHomework(homework, "语文", new String[] { "一年级1班" }, content, () -> shadowOf(cm).setActiveNetworkInfo(null), ClassZoneTest.picture("read.png"));
		// A publish made offline is listed at position 0 with isPublishing set, before it reaches
		// the server.
		AppDriver.idleUntil(() -> list(homework).getCount() > 0 && list(homework).getHomeworkEntity(0).isPublishing(), 10000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // the queue is checked every 15 s
		// PublishNewHWSet.getHomeworkEntity returns the queued homework, showing it is kept rather
		// than dropped.
		assertEquals(content, PublishNewHWSet.getHomeworkEntity(app).getContent());
		// The queued row shows the publishing text "正在发布…".
		assertTrue(ClassZoneTest.texts(list(homework).getView(0, null, null)).contains("正在发布…"));

		// Restoring the network lets the next queue check send the homework.
		shadowOf(cm).setActiveNetworkInfo(online);
		AppDriver.idleUntil(() -> find(homework, content) != null, 30000);
		// Once sent, PublishNewHWSet.getHomeworkEntity returns null, and the set entry keeps its
		// one picture.
		assertEquals(null, PublishNewHWSet.getHomeworkEntity(app));
		assertEquals(1, find(homework, content).getImageIds().size());
	}
}
