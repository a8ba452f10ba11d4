package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.database.message.MessageNoRemindSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.scjy.ui.activity.addressbook.PersonInfoActivity;
import com.renrarix.scjy.ui.activity.addressbook.StudentInfoActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ReserveTeacherActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.StudentInOrOutActivity;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.message.MessageActivity;
import com.renrarix.scjy.ui.activity.message.SendMessageActivity;
import com.renrarix.scjy.ui.widget.PullToRefreshBaseView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.MessageModule;
import server.Store;
import server.StubServer;

/** The address book and contacts. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest
{
	@Rule
	public final TestRule app = AppDriver.freshApp();

	/** Starts the home screen's tab (Robolectric's TabHost starts none) and returns its activity. */
	static Activity tab(Activity home, int index) throws Exception
	{
		TabHost tabs = ((TabActivity) home).getTabHost();
		tabs.setCurrentTab(index);
		// Robolectric's TabHost never starts a tab's activity, so the content intent of the
		// current spec is launched by hand; the drain after it keeps that start from being what a
		// later follow returns.
		Activity tab = AppDriver.launch(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
		drain();
		return tab;
	}

	/** Forgets the activities started so far (the next one followed is the next one started). */
	static void drain()
	{
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	/** The texts a list shows, after laying out its rows. */
	static String rows(ListView list)
	{
		// Rows only exist as children once they are laid out. Rows without a tv_name are skipped.
		shadowOf(list).populateItems();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			View row = list.getChildAt(i);
			TextView name = row.findViewById(R.id.tv_name);
			if (name != null) out.append(name.getText()).append('\n');
		}
		return out.toString();
	}

	/** The row of a list whose tv_name shows the text. */
	static View row(ListView list, String name)
	{
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
			// getText is a CharSequence, so the text is compared with contentEquals rather than
			// equals.
			if (tv != null && name.contentEquals(tv.getText())) return list.getChildAt(i);
		}
		// The failure message lists the rows that were shown.
		throw new AssertionError("no row " + name + " in\n" + rows(list));
	}

	/** The list of the address book's tab (0 departments/teachers, 1 classes/classmates, 2 personal). */
	static ListView list(Activity book, int type)
	{
		// Found by position: child "type" of rl_content, then its child 1, which is the
		// pull-to-refresh view (pull relies on that parent), then that view's child 1. Reordering
		// the layout breaks every test here.
		ViewGroup item = (ViewGroup) ((ViewGroup) book.findViewById(R.id.rl_content)).getChildAt(type);
		return (ListView) ((ViewGroup) item.getChildAt(1)).getChildAt(1);
	}

	static void waitRows(ListView list, String text)
	{
		AppDriver.idleUntil(() -> rows(list).contains(text), 10000);
	}

	/**
	 * Reads the app's own toast layout. It fails when no toast has been shown.
	 */
	static String toast()
	{
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** Pulls the list down past its header and lets go, as a finger would. */
	static void pull(ListView list)
	{
		View ptrl = (View) list.getParent();
		ViewGroup root = (ViewGroup) ((ViewGroup) ((android.app.Activity) ptrl.getContext()).findViewById(android.R.id.content)).getChildAt(0);
		long t = android.os.SystemClock.uptimeMillis();
		// All events share one timestamp. The finger goes down at y 10, moves in steps of 20 from
		// 30 to 590, and lifts at 600, a drag of 590.
		ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 600; y += 20) ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	@Test
	public void teacherBrowsesSearchesAndRefreshesTheSchoolBook() throws Exception
	{
		Activity book = tab(MessageTest.login("wangfang", "wf123456"), 2);
		assertEquals(AddressBookActivity.class, book.getClass());
		ListView depts = list(book, 0);
		waitRows(depts, "数学组");
		assertEquals("语文组\n数学组\n后勤处\n", rows(depts));
		row(depts, "数学组").performClick();
		waitRows(depts, "李强");
		assertEquals("语文组\n数学组\n李强\n后勤处\n", rows(depts));
		// pull to refresh loads the departments again, closed
		pull(depts);
		// The refresh reloads the departments with all of them closed, so the expanded teacher
		// disappears.
		AppDriver.idleUntil(() -> !rows(depts).contains("李强"), 10000);
		assertEquals("语文组\n数学组\n后勤处\n", rows(depts));

		// search the teachers: an empty name is refused, a name finds its teacher
		book.findViewById(R.id.btn_search).performClick();
		assertEquals(book.getString(R.string.search_person_hint), toast());
		((TextView) book.findViewById(R.id.et_search)).setText("王");
		book.findViewById(R.id.btn_search).performClick();
		ListView found = book.findViewById(R.id.lv);
		AppDriver.idleUntil(() -> found.getAdapter().getCount() > 0, 10000);
		assertEquals("王芳\n", rows(found));
		book.findViewById(R.id.ib_search_clear).performClick();
		// Clearing the search hides the result list.
		assertFalse(found.isShown());

		// the classes she teaches, their students, and a search over them
		book.findViewById(R.id.rb_class).performClick();
		ListView classes = list(book, 1);
		waitRows(classes, "一年级2班");
		row(classes, "一年级1班").performClick();
		waitRows(classes, "赵小红");
		assertEquals("一年级1班\n张小明\n赵小红\n一年级2班\n", rows(classes));
		((TextView) book.findViewById(R.id.et_search)).setText("小");
		book.findViewById(R.id.btn_search).performClick();
		AppDriver.idleUntil(() -> rows(found).contains("陈小刚"), 10000);
		assertEquals("张小明\n赵小红\n陈小刚\n", rows(found));
		assertTrue(AppDriver.screen(book).contains("陈小刚"));
	}

	@Test
	public void parentSeesHisChildsTeachersAndTheOtherParents() throws Exception
	{
		Activity book = tab(MessageTest.login("zhangwei", "zw123456"), 2);
		// For a parent, the first tab is labelled as teachers rather than departments.
		assertEquals(book.getString(R.string.addressbook_teacher), ((TextView) book.findViewById(R.id.rb_department)).getText().toString());
		ListView teachers = list(book, 0);
		waitRows(teachers, "李强");
		assertEquals("王芳\n李强\n", rows(teachers));
		String screen = AppDriver.screen(book);
		assertTrue(screen, screen.contains("语文") && screen.contains("数学"));
		book.findViewById(R.id.rb_class).performClick();
		ListView parents = list(book, 1);
		waitRows(parents, "赵丽");
		assertFalse(rows(parents), rows(parents).contains("张伟") || rows(parents).contains("陈静")); // not himself, not another class's

		// a token the server did not issue is refused: pulling to refresh shows the server's reason
		GlobalManager.getAccount(book).setToken("0123456789abcdef");
		pull(parents);
		// The null check comes first because toast() fails when no toast has been shown yet.
		AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null && "令牌无效，请重新登录".equals(toast()), 10000);
	}
	/** The phone's contacts, as Android's contacts provider answers XxtUtil.getContact: id -> name, mobile. */
	public static class PhoneContacts extends ContentProvider
	{
		static final String[][] ROWS = { { "7", "周杰", "13700000007" }, { "8", "吴敏", "13700000008" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			String path = uri.getPath();
			MatrixCursor cursor;
			if (path.equals("/contacts")) cursor = new MatrixCursor(new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.HAS_PHONE_NUMBER });
			else if (path.equals("/data/phones")) cursor = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE });
			else return new MatrixCursor(new String[] { "_id" });
			for (String[] row : ROWS)
			{
				// args[0] must hold the contact id for either path; a query without selection
				// arguments throws here. Only rows with that id are returned, so an unknown id
				// gives an empty cursor.
				if (!row[0].equals(args[0])) continue;
				if (path.equals("/contacts")) cursor.addRow(new Object[] { row[0], row[1], 1 });
				else cursor.addRow(new Object[] { row[0], row[2], Phone.TYPE_MOBILE });
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Presses the shown dialog's positive button. */
	static void confirm()
	{
		// The click posts its work, so the main looper is idled before anything is asserted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The "+" button's choice: 0 import from the phone's contacts, 1 type in. */
	static void add(Activity book, int choice)
	{
		book.findViewById(R.id.btn_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	/** Picks the phone contact in the system picker the book started, and returns the contact screen it opens. */
	static Activity importContact(Activity book, String id) throws Exception
	{
		// The picker is the book's start-for-result. It is drained so that follow returns the
		// contact screen opened after the result.
		Intent pick = shadowOf(book).getNextStartedActivityForResult().intent;
		drain();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// The picked contact comes back as the contacts URI with the id appended, which
		// PhoneContacts then answers.
		shadowOf(book).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
		return AppDriver.follow(10000);
	}

	static void fill(Activity card, String name, String mobile)
	{
		((TextView) card.findViewById(R.id.et_name)).setText(name);
		((TextView) card.findViewById(R.id.et_mobile)).setText(mobile);
	}

	@Test
	public void teacherKeepsHerPersonalContacts() throws Exception
	{
		// Registered under the contacts authority so the app's contact queries reach PhoneContacts
		// instead of the system provider.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		Activity book = tab(MessageTest.login("wangfang", "wf123456"), 2);
		book.findViewById(R.id.rb_personal).performClick();
		ListView mine = list(book, 2);
		// An empty list only counts once btn_add is visible and the refresh is done; before that,
		// empty could just mean not loaded yet.
		AppDriver.idleUntil(() -> book.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE && !((PullToRefreshBaseView<?>) mine.getParent()).isRefreshing(), 10000);
		assertEquals("", rows(mine));

		// typed in: an empty name is refused, then it is added
		add(book, 1);
		Activity card = AppDriver.follow(10000);
		assertEquals(PersonInfoActivity.class, card.getClass());
		// A name of only a space counts as empty.
		fill(card, " ", "13700000001");
		card.findViewById(R.id.btn_complete).performClick();
		assertEquals(card.getString(R.string.person_info_name_prompt), toast());
		fill(card, "孙老师", "13700000001");
		card.findViewById(R.id.btn_complete).performClick();
		AppDriver.idleUntil(card::isFinishing, 10000);
		assertEquals(card.getString(R.string.person_info_add_success), toast());
		waitRows(mine, "孙老师");

		// imported from the phone's contacts, twice: the second time its mobile is already a contact
		add(book, 0);
		card = importContact(book, "7");
		assertEquals("周杰", ((TextView) card.findViewById(R.id.et_name)).getText().toString());
		assertEquals("13700000007", ((TextView) card.findViewById(R.id.et_mobile)).getText().toString());
		card.findViewById(R.id.btn_complete).performClick();
		waitRows(mine, "周杰");
		assertEquals("孙老师\n周杰\n", rows(mine));
		add(book, 0);
		Intent pick = shadowOf(book).getNextStartedActivityForResult().intent;
		drain();
		shadowOf(book).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// The second import of the same mobile opens no card, only this toast.
		assertEquals(book.getString(R.string.addressbook_same_mobil_prompt, "周杰"), toast());

		// the card (GetContact), edited, then deleted
		row(mine, "周杰").findViewById(R.id.div_avatar).performClick();
		card = AppDriver.follow(10000);
		assertEquals("13700000007", ((TextView) card.findViewById(R.id.tv_mobile)).getText().toString());
		// Pressed once before the fields are filled and once after; the second press saves the
		// edit.
		card.findViewById(R.id.btn_complete).performClick();
		fill(card, "周杰伦", "13700000007");
		card.findViewById(R.id.btn_complete).performClick();
		// card is reassigned above, so the lambdas below need this effectively final copy.
		Activity edited = card;
		AppDriver.idleUntil(() -> "周杰伦".contentEquals(((TextView) edited.findViewById(R.id.tv_name)).getText()), 10000);
		assertTrue(AppDriver.screen(card).contains("周杰伦"));
		waitRows(mine, "周杰伦");
		// Pressed again before ib_send_message; with the confirmation this removes the contact, as
		// the rows below show.
		card.findViewById(R.id.btn_complete).performClick();
		card.findViewById(R.id.ib_send_message).performClick();
		confirm();
		AppDriver.idleUntil(edited::isFinishing, 10000);
		AppDriver.idleUntil(() -> !rows(mine).contains("周杰伦"), 10000);
		assertEquals("孙老师\n", rows(mine));
	}

	@Test
	public void personCardCallsTextsAndSilences() throws Exception
	{
		Activity book = tab(MessageTest.login("wangfang", "wf123456"), 2);
		ListView depts = list(book, 0);
		waitRows(depts, "数学组");
		row(depts, "数学组").performClick();
		waitRows(depts, "李强");
		row(depts, "李强").findViewById(R.id.div_avatar).performClick();
		Activity card = AppDriver.follow(10000);
		assertEquals(StudentInfoActivity.class, card.getClass());
		String screen = AppDriver.screen(card);
		// The card shows the mobile masked, while the dial intent below carries the full number.
		assertTrue(screen, screen.contains("李强") && screen.contains("138****0002"));

		card.findViewById(R.id.iv_user1_call).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());

		card.findViewById(R.id.ib_send_sms).performClick();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SendMessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10001010002", ((SendEntity) chat.getSerializableExtra("extra_sends")).getSNs());

		// "don't remind": asked first, then it sticks for this sender; unchecking takes it off
		CheckBox noRemind = card.findViewById(R.id.cb_sms_noremind);
		noRemind.performClick();
		// The first tap leaves it unchecked until the confirmation is accepted.
		assertFalse(noRemind.isChecked());
		confirm();
		assertTrue(noRemind.isChecked());
		assertTrue(MessageNoRemindSet.isExist(card, "10001010002"));
		noRemind.performClick();
		assertFalse(noRemind.isChecked());
		assertFalse(MessageNoRemindSet.isExist(card, "10001010002"));

		// a student's card shows his parents' phones, reached by SN as a chat's avatar opens it
		Activity student = AppDriver.launch(new Intent(card, StudentInfoActivity.class).putExtra("extra_sn", "10001000001").putExtra("extra_type_send_sms", true));
		AppDriver.idleUntil(() -> AppDriver.screen(student).contains("张小明"), 10000);
		screen = AppDriver.screen(student);
		assertTrue(screen, screen.contains("张伟") && screen.contains("139****0001"));
		// Hidden when opened with extra_type_send_sms.
		assertEquals(View.INVISIBLE, student.findViewById(R.id.ib_send_sms).getVisibility());

		// a number the server does not know, opened by SN as the person search opens it: 发短信 does nothing
		Activity unknown = AppDriver.launch(new Intent(card, StudentInfoActivity.class).putExtra("extra_sn", "10001099999"));
		AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null && "没有找到该用户".equals(toast()), 10000);
		// Drained first, so the null below shows that the tap started nothing.
		drain();
		unknown.findViewById(R.id.ib_send_sms).performClick();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
	/** How many copies of the text the server keeps for that owner (a receiver's copy is what his phone fetches). */
	static int stored(String owner, String content) throws Exception
	{
		int count = 0;
		// The store is read under its own lock, the same lock taken when delivering below.
		synchronized (StubServer.shared().store)
		{
			for (JSONObject message : StubServer.shared().store.messages)
			{
				// optString gives "" for a missing key, so messages without Owner or SmsContent
				// are simply not counted.
				if (message.optString("Owner").equals(owner) && message.optString("SmsContent").equals(content)) count++;
			}
		}
		return count;
	}

	@Test
	public void teacherSendsOneMessageToSeveralPickedPeople() throws Exception
	{
		Activity book = tab(MessageTest.login("wangfang", "wf123456"), 2);
		book.findViewById(R.id.btn_send_message).performClick();
		assertEquals(book.getString(R.string.addressbook_checked_none), toast());

		// a student of one class and the whole of another
		book.findViewById(R.id.rb_class).performClick();
		ListView classes = list(book, 1);
		waitRows(classes, "一年级2班");
		// The class may already show its students from the earlier load, so it is clicked only
		// when 赵小红 is missing.
		if (!rows(classes).contains("赵小红")) row(classes, "一年级1班").performClick();
		waitRows(classes, "赵小红");
		row(classes, "赵小红").performClick();
		// ib_check picks the whole class, while tapping a row picks one student.
		row(classes, "一年级2班").findViewById(R.id.ib_check).performClick();
		book.findViewById(R.id.btn_send_message).performClick();
		Activity chat = AppDriver.follow(10000);
		assertEquals(SendMessageActivity.class, chat.getClass());
		// SNs are comma-joined in the order they were picked: the student, then the class.
		assertEquals("10001000002,1000180102", ((SendEntity) chat.getIntent().getSerializableExtra("extra_sends")).getSNs());
		((TextView) chat.findViewById(R.id.et_content)).setText("明天春游，请带好午餐");
		chat.findViewById(R.id.btn_send).performClick();
		// stored throws a checked exception, which the lambda cannot pass on. Waiting for one copy
		// for a member of the picked class shows the send reached the server.
		AppDriver.idleUntil(() -> { try { return stored("10001000003", "明天春游，请带好午餐") == 1; } catch (Exception e) { throw new AssertionError(e); } }, 10000);
		assertEquals(1, stored("10001000002", "明天春游，请带好午餐"));
		// A classmate of the picked student who was not picked gets nothing.
		assertEquals(0, stored("10001000001", "明天春游，请带好午餐"));
		// The sender keeps a copy of her own message as well.
		assertEquals(1, stored("10001010001", "明天春游，请带好午餐"));
	}

	/** The picker hands the caller back what was picked (extra_sends), as a result. */
	static void returnPick(Activity caller, Activity book)
	{
		assertTrue(book.isFinishing());
		// The result has to answer the intent the caller started for it. The drain stops that
		// start from being followed later.
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		drain();
		shadowOf(caller).receiveResult(started, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
	}

	@Test
	public void guardPicksAStudentForTheGate() throws Exception
	{
		LaunchTest.login(LaunchTest.firstStartToLogin(), "10001", "baoan", "ba123456");
		Activity guard = AppDriver.follow(10000);
		// as StudentInOrOutActivity opens it (its student field)
		Activity book = AppDriver.launch(new Intent(guard, AddressBookActivity.class).putExtra("extra_type", 3));
		// With extra_type 3 the tab bar is hidden and only the class list is used.
		assertEquals(View.INVISIBLE, book.findViewById(R.id.rg).getVisibility());
		ListView classes = list(book, 1);
		waitRows(classes, "一年级2班");
		row(classes, "一年级2班").performClick();
		waitRows(classes, "陈小刚");
		row(classes, "陈小刚").performClick();
		// In this mode tapping a student finishes the book at once with the pick as its result.
		assertTrue(book.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
		SendEntity picked = (SendEntity) shadowOf(book).getResultIntent().getSerializableExtra("extra_sends");
		assertEquals("10001000003", picked.getSNs());
		assertEquals("陈小刚", picked.getNames());
		assertEquals("一年级2班", picked.getClassNames());
	}

	@Test
	public void parentPicksATeacherToReserve() throws Exception
	{
		Activity home = MessageTest.login("zhangwei", "zw123456");
		Activity ac = HomePageTest.openApp(home, "访客预约");
		ac.findViewById(R.id.btn_order_teacher).performClick();
		Activity reserve = AppDriver.follow(10000);
		assertEquals(ReserveTeacherActivity.class, reserve.getClass());
		reserve.findViewById(R.id.rl_teacher).performClick();
		Activity book = AppDriver.follow(10000);
		// getIntExtra falls back to 0 here, so a missing extra fails the assertion.
		assertEquals(2, book.getIntent().getIntExtra("extra_type", 0));
		ListView teachers = list(book, 0);
		waitRows(teachers, "李强");
		row(teachers, "李强").performClick();
		returnPick(reserve, book);
		assertEquals("李强", ((TextView) reserve.findViewById(R.id.tv_teacher_name)).getText().toString());
	}
	/** The unread count the conversation list keeps for the conversation with that person. */
	static int unread(Activity activity, String sn)
	{
		// Returns -1 when no conversation with that SN exists, which is different from 0 unread.
		for (MessageEntity conversation : LastMessageSet.getMessageEntitys(activity)) if (conversation.getRecObject().equals(sn)) return conversation.getMsgCount();
		return -1;
	}

	@Test
	public void dontRemindKeepsThatSendersMessagesFromCountingAsNew() throws Exception
	{
		// A static field can keep its value from an earlier test in the same JVM, so it is cleared
		// before this one logs in.
		MessageService.mMsgRequesting = false;
		// a parent's card, as a chat's avatar opens it
		Activity card = AppDriver.launch(new Intent(tab(MessageTest.login("wangfang", "wf123456"), 2), StudentInfoActivity.class).putExtra("extra_sn", "10001020002"));
		AppDriver.idleUntil(() -> AppDriver.screen(card).contains("赵丽"), 10000);
		card.findViewById(R.id.cb_sms_noremind).performClick();
		confirm();
		// 赵丽 (silenced) and 陈静 each send her a message from their phones
		Store store = StubServer.shared().store;
		synchronized (store)
		{
			MessageModule.deliver(store, store.person("10001020002"), "10001010001", "周五交教案", 1, System.currentTimeMillis());
			MessageModule.deliver(store, store.person("10001020003"), "10001010001", "孩子今天请假", 1, System.currentTimeMillis());
		}
		Activity list = AppDriver.launch(new Intent(card, MessageActivity.class));
		// Both conversations must be listed; the silenced sender's counts 0 and the other's 1.
		AppDriver.idleUntil(() -> unread(list, "10001020003") == 1 && unread(list, "10001020002") == 0, 10000);
		// Silencing only stops the count; the message itself is still shown.
		AppDriver.idleUntil(() -> AppDriver.screen(list).contains("周五交教案"), 10000);
	}
}
