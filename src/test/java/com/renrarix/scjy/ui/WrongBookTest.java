/*
 * Drives the wrong-question book from end to end under Robolectric against a stub server. A parent
 * logs in and opens the subject list from the home page, then adds, renames and deletes subjects.
 * The parent records entries with pictures, opens one in the details pager, marks it for review,
 * finds it through the options screen and the month search, and deletes another. Static helpers
 * build each list row from its adapter and collect the visible texts, so assertions compare plain
 * strings. tearDown destroys the MessageService that subjects() creates and resets HttpManager and
 * GlobalManager after every test.
 */
package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.application.wrongbook.AddWrongCourse;
import com.renrarix.scjy.ui.activity.application.wrongbook.WrongBookActivity;
import com.renrarix.scjy.ui.activity.application.wrongbook.WrongBookDetailsActivity;
import com.renrarix.scjy.ui.activity.application.wrongbook.WrongBookOptionActivity;
import com.renrarix.scjy.ui.activity.application.wrongbook.WrongBookSearchActivity;
import com.renrarix.scjy.ui.activity.application.wrongbook.WrongCategoryActivity;
import com.renrarix.scjy.ui.activity.application.wrongbook.WrongPublishActivity;
import com.renrarix.scjy.ui.widget.PullToRefreshListView;
import com.renrarix.scjy.ui.widget.WheelView;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/** The wrong-question book: subjects, entries with pictures, search by month, the review mark. */
@RunWith(RobolectricTestRunner.class)
public class WrongBookTest
{
	/**
	 * Set only by subjects(); a test that fails before calling it leaves this null, which is why
	 * tearDown checks before destroying.
	 */
	private ServiceController<MessageService> mService;

	@Before
	public void setUp() throws Exception
	{
		StubServer.fresh();
	}

	@After
	public void tearDown()
	{
		if (mService != null) mService.destroy();
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** The parent's subjects, as "全部" on the home page opens them (app 16), with the MessageService the home screen starts running. */
	Activity subjects() throws Exception
	{
		Activity home = MessageTest.login("zhangwei", "zw123456");
		// The home screen only asks for MessageService to start, so Robolectric records the intent
		// without running it. The test builds the service from that recorded intent and creates
		// it, so the publisher that sends queued entries really runs.
		mService = Robolectric.buildService(MessageService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		AddressBookTest.drain();
		Activity subjects = HomePageTest.openApp(home, "错题本");
		assertEquals(WrongCategoryActivity.class, subjects.getClass());
		return subjects;
	}

	/** The texts a view shows, space separated. */
	static String texts(View view)
	{
		// A view that is not VISIBLE adds nothing, and its children are never walked because the
		// method returns first.
		if (view.getVisibility() != View.VISIBLE) return "";
		// Only TextView and its subclasses, such as Button and EditText, add text; each ViewGroup
		// is then walked depth first in child order.
		String out = view instanceof TextView ? ((TextView) view).getText() + " " : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out += texts(((ViewGroup) view).getChildAt(i));
		// Runs of spaces collapse to one, so an empty TextView's lone space disappears: "a " + " "
		// + "b " becomes "a b ".
		return out.replaceAll(" +", " ");
	}

	/** The texts of each row of a list, as its adapter makes them, one row a line. */
	static String rows(ListView list)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Each row is built afresh with no convertView, so rows the ListView has not laid out
			// or that sit off screen are read too.
			View row = list.getAdapter().getView(i, null, list);
			// A null row adds no line; each kept row ends in a newline, so two rows give "a\nb\n".
			if (row != null) out.append(texts(row).trim()).append('\n');
		}
		return out.toString();
	}

	/**
	 * Returns the first row in adapter order whose texts contain the text as a substring, so "第3题"
	 * matches "第3题 时态错了". When no row matches, it fails and shows the whole list.
	 */
	static View row(ListView list, String text)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && texts(row).contains(text)) return row;
		}
		throw new AssertionError("no row " + text + " in\n" + rows(list));
	}

	/** Adds (or, from a row's menu, renames) a subject on AddWrongCourse. */
	static void name(Activity form, String name)
	{
		// Guards that the followed screen is the subject form before typing into it.
		assertEquals(AddWrongCourse.class, form.getClass());
		((EditText) form.findViewById(R.id.et_name)).setText(name);
		form.findViewById(R.id.btn_submit).performClick();
	}

	static void addSubject(Activity subjects, String name) throws Exception
	{
		subjects.findViewById(R.id.btn_new).performClick();
		Activity form = AppDriver.follow(10000);
		name(form, name);
		// Waits for the form to finish and then for the list to show the name, because the list is
		// read through its adapter after an asynchronous reload.
		AppDriver.idleUntil(form::isFinishing, 10000);
		ListView list = subjects.findViewById(R.id.lv);
		AppDriver.idleUntil(() -> rows(list).contains(name), 10000);
	}

	@Test
	public void parentOrganisesSubjects() throws Exception
	{
		Activity subjects = subjects();
		ListView list = subjects.findViewById(R.id.lv);
		subjects.findViewById(R.id.btn_new).performClick();
		Activity form = AppDriver.follow(10000);
		// A name of one space is refused with the hint toast, and the same form is then reused for
		// the real name.
		name(form, " ");
		assertEquals(form.getString(R.string.wrong_add_course_hint), AddressBookTest.toast());
		name(form, "语文");
		AppDriver.idleUntil(form::isFinishing, 10000);
		assertEquals(form.getString(R.string.wrong_add_course_success), AddressBookTest.toast());
		AppDriver.idleUntil(() -> rows(list).contains("语文"), 10000);
		addSubject(subjects, "数学");
		// New subjects are appended, so 语文 then 数学 end the list; endsWith tolerates any subjects
		// listed before them.
		assertTrue(rows(list).endsWith("语文\n数学\n"));

		// the same name twice is refused by the server
		subjects.findViewById(R.id.btn_new).performClick();
		form = AppDriver.follow(10000);
		name(form, "语文");
		// This refusal has no string resource, so the literal text is matched, waiting until the
		// toast shows it.
		AppDriver.idleUntil(() -> "该科目已存在".equals(AddressBookTest.toast()), 10000);

		// a row's menu: rename, then delete
		AddressBookTest.row(list, "数学").performLongClick();
		// In the long-press dialog, item 0 opens the rename form with the current name filled in,
		// and item 1 (used below) deletes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		form = AppDriver.follow(10000);
		assertEquals("数学", ((TextView) form.findViewById(R.id.et_name)).getText().toString());
		name(form, "数学错题");
		AppDriver.idleUntil(() -> rows(list).contains("数学错题"), 10000);
		assertEquals(form.getString(R.string.wrong_update_course_success), AddressBookTest.toast());
		AddressBookTest.row(list, "语文").performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Confirms the delete prompt before the list is checked.
		AddressBookTest.confirm();
		AppDriver.idleUntil(() -> !rows(list).contains("语文"), 10000);
		// Either 数学错题 is the last row after other subjects, or it is the only row left.
		assertTrue(rows(list).endsWith("\n数学错题\n") || rows(list).equals("数学错题\n"));
	}

	/** Writes an entry on WrongPublishActivity with pictures picked through SelectPicActivity, and sends it. */
	static void publish(Activity book, String content, String... pictures) throws Exception
	{
		// The picture slot clicked is the last child of the last row of ll_publish_photo.
		book.findViewById(R.id.ib_add).performClick();
		Activity publish = AppDriver.follow(10000);
		assertEquals(WrongPublishActivity.class, publish.getClass());
		((EditText) publish.findViewById(R.id.et_content)).setText(content);
		ViewGroup rows = publish.findViewById(R.id.ll_publish_photo);
		ViewGroup last = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
		last.getChildAt(last.getChildCount() - 1).performClick();
		// Robolectric records the picker launch instead of running it, and the test answers by
		// passing the same intent to receiveResult with RESULT_OK.
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		AddressBookTest.drain();
		assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
		// Paths go back as one comma-joined string with a trailing comma, so two pictures give
		// "a.png,b.png,".
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_path", String.join(",", pictures) + ","));
		publish.findViewById(R.id.btn_submit).performClick();
		// Publishing only closes the form; the entry goes out later through MessageService, so
		// callers wait with sent().
		assertTrue(publish.isFinishing());
	}

	/** Whether the list shows the entry as sent: its row shows its time (a queued one shows none). */
	static boolean sent(ListView list, String content)
	{
		// A row counts as sent only if it contains the content and starts with today's MM.dd
		// followed by the full-width comma "，".
		for (String row : rows(list).split("\n")) if (row.contains(content) && row.startsWith(month() + "，")) return true;
		return false;
	}

	/** Today as an entry's row shows it (MM.dd). */
	static String month()
	{
		// Computed anew on each call with the default locale and time zone.
		return new java.text.SimpleDateFormat("MM.dd").format(new java.util.Date());
	}

	static ListView entries(Activity book)
	{
		// The entries' ListView sits inside the PullToRefreshListView, and its adapter holds the
		// subject's entries.
		return ((PullToRefreshListView) book.findViewById(R.id.ptrl)).getRefreshableView();
	}

	@Test
	public void parentRecordsBrowsesAndReviewsWrongQuestions() throws Exception
	{
		Activity subjects = subjects();
		addSubject(subjects, "英语");
		row(subjects.findViewById(R.id.lv), "英语").performClick();
		Activity book = AppDriver.follow(10000);
		assertEquals(WrongBookActivity.class, book.getClass());
		// The book's title is the name of the subject that was clicked.
		assertEquals("英语", ((TextView) book.findViewById(R.id.tv_title)).getText().toString());
		ListView list = entries(book);

		// an entry needs a picture
		book.findViewById(R.id.ib_add).performClick();
		// Publishing with text but no picture is refused with wrong_publish_empty.
		Activity empty = AppDriver.follow(10000);
		((EditText) empty.findViewById(R.id.et_content)).setText("没有图片");
		empty.findViewById(R.id.btn_submit).performClick();
		assertEquals(empty.getString(R.string.wrong_publish_empty), AddressBookTest.toast());
		// The test closes the refused form itself before publishing for real.
		empty.finish();

		// two entries, queued and sent by MessageService's publisher (pictures uploaded, then AddWrongBook)
		publish(book, "第3题 时态错了", ClassZoneTest.picture("q3a.png"), ClassZoneTest.picture("q3b.png"));
		AppDriver.idleUntil(() -> sent(list, "第3题 时态错了"), 20000);
		publish(book, "第7题 单词拼错", ClassZoneTest.picture("q7.png"));
		AppDriver.idleUntil(() -> sent(list, "第7题 单词拼错"), 20000);
		String shown = rows(list);
		// The newer entry is listed first, and only its row shows a year and month. Each row
		// starts with today's MM.dd, a full-width comma and a time, and ends with the delete
		// button's text 删除.
		assertTrue(shown, shown.matches(month() + "，[0-9:]+ \\d{4}年\\d\\d月 第7题 单词拼错 删除\n" + month() + "，[0-9:]+ 第3题 时态错了 删除\n"));

		// the first entry's picture opens it in the pager; mark it for review
		row(list, "第3题").performClick();
		Activity details = AppDriver.follow(10000);
		assertEquals(WrongBookDetailsActivity.class, details.getClass());
		// The content loads asynchronously, so the test waits for the text before reading the
		// counters; 1/2 is the first of the subject's two entries.
		AppDriver.idleUntil(() -> "第3题 时态错了".contentEquals(((TextView) details.findViewById(R.id.tv_content)).getText()), 10000);
		assertEquals("错题 1/2", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("1/2", ((TextView) details.findViewById(R.id.tv_number)).getText().toString());
		details.findViewById(R.id.btn_bookmark).performClick();
		// After marking, the button's text turns to wrong_book_mark_del, and only then is the
		// success toast checked.
		AppDriver.idleUntil(() -> details.getString(R.string.wrong_book_mark_del).contentEquals(((TextView) details.findViewById(R.id.btn_bookmark)).getText()), 10000);
		assertEquals(details.getString(R.string.wrong_book_mark_add_success), AddressBookTest.toast());
		details.finish();

		// the options: the marked entry, then this month's entries
		book.findViewById(R.id.rl_search).performClick();
		Activity options = AppDriver.follow(10000);
		assertEquals(WrongBookOptionActivity.class, options.getClass());
		// The options screen's bookmark button lists marked entries; 第3题 is the only one marked.
		options.findViewById(R.id.btn_bookmark).performClick();
		Activity marked = AppDriver.follow(10000);
		AppDriver.idleUntil(() -> "第3题 时态错了".contentEquals(((TextView) marked.findViewById(R.id.tv_content)).getText()), 10000);
		marked.finish();
		book.findViewById(R.id.rl_search).performClick();
		options = AppDriver.follow(10000);
		((WheelView) options.findViewById(R.id.month)).setCurrentItem(Calendar.getInstance().get(Calendar.MONTH));
		// The month wheel was set to index Calendar.MONTH, which counts January as 0, so this
		// month's search runs.
		options.findViewById(R.id.btn_select).performClick();
		Activity month = AppDriver.follow(10000);
		assertEquals(WrongBookSearchActivity.class, month.getClass());
		ListView found = month.findViewById(R.id.lv);
		// Both entries were made this month, so the search must find exactly two.
		AppDriver.idleUntil(() -> found.getAdapter().getCount() == 2, 10000);

		// delete an entry from the month's list; the subject's list still shows the other
		row(found, "第7题").findViewById(R.id.btn_del).performClick();
		AddressBookTest.confirm();
		// Once the delete is confirmed, the month's list drops 第7题.
		AppDriver.idleUntil(() -> !rows(found).contains("第7题"), 10000);
		month.finish();
		((PullToRefreshListView) book.findViewById(R.id.ptrl)).setRefreshingInternal(true);
		// The book is left while its list shows the refreshing header.
		book.findViewById(R.id.btn_back).performClick();
		AppDriver.idleUntil(book::isFinishing, 1000);
		row(subjects.findViewById(R.id.lv), "英语").performClick();
		Activity again = AppDriver.follow(10000);
		// Reopening the subject reloads its entries, and the single remaining row shows that the
		// delete made in the month search also applies here.
		AppDriver.idleUntil(() -> rows(entries(again)).contains("第3题"), 10000);
		assertEquals(1, entries(again).getAdapter().getCount());
	}
}
