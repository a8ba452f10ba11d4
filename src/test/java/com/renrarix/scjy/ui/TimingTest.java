package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.scjy.ui.activity.application.timing.CreateTimingActivity;
import com.renrarix.scjy.ui.activity.application.timing.TimingActivity;
import com.renrarix.scjy.ui.activity.application.timing.TimingHistoryActivity;
import com.renrarix.scjy.util.network.http.HttpManager;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** Scheduled messages, with the address book as their receivers' picker. */
@RunWith(RobolectricTestRunner.class)
public class TimingTest
{
	private StubServer mServer;

	@Before
	public void setUp() throws Exception
	{
		// A fresh server per test, so stored() counts only messages this test created.
		mServer = StubServer.fresh();
	}

	@After
	public void tearDown()
	{
		// The managers are singletons: dropping them lets the next test log in from nothing.
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** How many copies of the text the server keeps for that owner (a receiver's copy is what his phone fetches). */
	int stored(String owner, String content)
	{
		int count = 0;
		// The store is locked while iterating, so a concurrent add to messages can't disturb the
		// loop.
		synchronized (mServer.store)
		{
			for (JSONObject message : mServer.store.messages)
			{
				if (message.optString("Owner").equals(owner) && message.optString("SmsContent").equals(content)) count++;
			}
		}
		return count;
	}

	/** Picks the receivers on the address book CreateTimingActivity opens (picker, extra_type 1) and hands them back. */
	static void pickReceivers(Activity create, int tab, String group, String... names) throws Exception
	{
		create.findViewById(R.id.rl_choose_user).performClick();
		// The click must have started the picker for a result; the intent is kept to hand the
		// result back under the same request.
		Intent started = shadowOf(create).getNextStartedActivityForResult().intent;
		AddressBookTest.drain();
		assertEquals(1, started.getIntExtra("extra_type", 0));
		Activity book = AppDriver.launch(started);
		assertEquals(AddressBookActivity.class, book.getClass());
		if (tab == 1) book.findViewById(R.id.rb_class).performClick();
		ListView depts = AddressBookTest.list(book, tab);
		AddressBookTest.waitRows(depts, group);
		// Clicking the group only when the first name is hidden, so an earlier pick's open group
		// is not folded again.
		if (!AddressBookTest.rows(depts).contains(names[0])) AddressBookTest.row(depts, group).performClick(); // the book keeps groups open
		AddressBookTest.waitRows(depts, names[0]);
		for (String name : names) AddressBookTest.row(depts, name).performClick();
		book.findViewById(R.id.btn_complete).performClick();
		assertTrue(book.isFinishing());
		// Delivers the picker's result to CreateTimingActivity as onActivityResult would; without
		// it the receivers never reach the form.
		shadowOf(create).receiveResult(started, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
	}

	/** Sets the send time on the time dialog, as a user turns it. */
	static void time(Activity create, int hour, int minute)
	{
		create.findViewById(R.id.rl_time).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime alone fires no listener: the positive button is what hands the time to the
		// activity.
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's posted work so the chosen time shows before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void teacherSchedulesMessagesThatTheServerSendsInTime() throws Exception
	{
		Activity home = MessageTest.login("wangfang", "wf123456");
		Activity timing = HomePageTest.openApp(home, "定时消息");
		assertEquals(TimingActivity.class, timing.getClass());
		ListView waiting = timing.findViewById(R.id.lv);

		// a message for later: checked for content and time first
		timing.findViewById(R.id.btn_create).performClick();
		// first is a fixed copy for the lambdas below, since create is reassigned for the second
		// message.
		Activity create = AppDriver.follow(10000), first = create;
		assertEquals(CreateTimingActivity.class, create.getClass());
		pickReceivers(create, 1, "一年级2班", "陈小刚");
		// 陈小刚 is all of 一年级2班: the whole class is picked
		AppDriver.idleUntil(() -> AppDriver.screen(first).contains("一年级2班"), 2000);
		// Validation order: content is checked before time, so each toast shows only after the
		// earlier field is filled.
		create.findViewById(R.id.btn_complete).performClick();
		assertEquals(create.getString(R.string.create_timing_content_err), AddressBookTest.toast());
		((EditText) create.findViewById(R.id.et_content)).setText("明天八点开教研会");
		create.findViewById(R.id.btn_complete).performClick();
		assertEquals(create.getString(R.string.create_timing_time_err), AddressBookTest.toast());
		Calendar later = Calendar.getInstance();
		// Ten minutes ahead, so the message is still waiting when the list is checked; the date is
		// taken from the same Calendar, so a time past midnight also moves to the next day.
		later.add(Calendar.MINUTE, 10);
		create.findViewById(R.id.rl_date).performClick();
		DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
		day.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
		day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		time(create, later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
		create.findViewById(R.id.btn_complete).performClick();
		AppDriver.idleUntil(first::isFinishing, 10000);
		assertEquals(create.getString(R.string.create_timing_success), AddressBookTest.toast());

		// a message for this minute, to a student and a class: its time has come, the server sends it to each
		timing.findViewById(R.id.btn_create).performClick();
		create = AppDriver.follow(10000);
		pickReceivers(create, 1, "一年级1班", "张小明");
		pickReceivers(create, 1, "一年级2班", "陈小刚");
		((EditText) create.findViewById(R.id.et_content)).setText("请到校门口接收教材");
		Calendar now = Calendar.getInstance();
		// The hour and minute of now make the message due at once, so the server sends it within
		// the wait below.
		time(create, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		create.findViewById(R.id.btn_complete).performClick();
		Activity second = create;
		AppDriver.idleUntil(second::isFinishing, 10000);
		// One stored copy per receiving owner; the wait ends only once both copies exist.
		AppDriver.idleUntil(() -> stored("10001000001", "请到校门口接收教材") == 1 && stored("10001000003", "请到校门口接收教材") == 1, 10000);
		assertEquals(0, stored("10001000002", "请到校门口接收教材"));
		// The later message has not been sent to anyone.
		assertEquals(0, stored("10001000003", "明天八点开教研会"));

		// the waiting list holds the later one; a tap previews it; deleting it keeps it from being sent
		AppDriver.idleUntil(() -> waiting.getAdapter() != null && rows(waiting).equals("一年级2班 明天八点开教研会\n"), 10000);
		first(waiting).performClick();
		Activity preview = AppDriver.follow(10000);
		assertEquals(CreateTimingActivity.TYPE_PREVIEW, preview.getIntent().getIntExtra("extra_type", 0));
		AppDriver.idleUntil(() -> AppDriver.screen(preview).contains("一年级2班"), 2000);
		assertEquals("明天八点开教研会", ((TextView) preview.findViewById(R.id.et_content)).getText().toString());
		// %tF gives year-month-day and %<tH:%<tM the 24-hour time of the same Calendar, matching
		// the preview's one-line date and time.
		assertEquals(String.format("%tF %<tH:%<tM", later), ((TextView) preview.findViewById(R.id.tv_date_time)).getText().toString());
		assertFalse(AppDriver.screen(preview), preview.findViewById(R.id.tv_date).isShown()); // the date picker's row is the new message's
		preview.finish();
		// A long press needs the row attached to the list, which first() arranges.
		first(waiting).performLongClick();
		// Item 0 of the long-press menu, then the confirmation dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AddressBookTest.confirm();
		AppDriver.idleUntil(() -> rows(waiting).isEmpty(), 10000);
		assertEquals(timing.getString(R.string.timing_delete_success), AddressBookTest.toast());

		// the history: the sent one, which can be deleted too
		timing.findViewById(R.id.btn_history).performClick();
		Activity history = AppDriver.follow(10000);
		assertEquals(TimingHistoryActivity.class, history.getClass());
		ListView sent = history.findViewById(R.id.lv);
		AppDriver.idleUntil(() -> sent.getAdapter().getCount() == 1, 10000);
		assertTrue(rows(sent), rows(sent).contains("请到校门口接收教材"));
		first(sent).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AddressBookTest.confirm();
		AppDriver.idleUntil(() -> sent.getAdapter().getCount() == 0, 10000);

		// a token the server did not issue is refused
		GlobalManager.getAccount(history).setToken("0123456789abcdef");
		timing.findViewById(R.id.btn_history).performClick();
		AppDriver.follow(10000);
		AppDriver.idleUntil(() -> "令牌无效，请重新登录".equals(AddressBookTest.toast()), 10000);
	}

	/** The rows of a timing list: receivers and content, one row a line. */
	static String rows(ListView list)
	{
		StringBuilder out = new StringBuilder();
		// getView with no convertView builds a fresh row each time, so this works without the list
		// being laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			out.append(((TextView) row.findViewById(R.id.tv_name)).getText()).append(' ').append(((TextView) row.findViewById(R.id.tv_content)).getText()).append('\n');
		}
		return out.toString();
	}

	/** The list's first row, laid out in it (a long press needs its parent). */
	static View first(ListView list)
	{
		// populateItems lays out the rows; without it getChildAt(0) is null. An empty list also
		// gives null.
		shadowOf(list).populateItems();
		return list.getChildAt(0);
	}
}
