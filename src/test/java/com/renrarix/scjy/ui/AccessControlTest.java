/*
 * Drives the access-control screens end to end under Robolectric against a stub server, logging in
 * as the parent, teacher and guard accounts in turn and checking both what the screens show and
 * the records the server stores. The static helpers form a small driver: loginAs, open, answer and
 * runForResult move between screens and hand results back, while row, pulledRow, pulledUntil and
 * settle wait on lists whose replies arrive asynchronously. Every test starts from a fresh stub
 * server and has the HTTP and global managers torn down after it. Server records are read through
 * AccessControlModule, and the tests compare counts against a baseline taken before acting, so
 * fixture records present at the start don't upset them.
 */
package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.activity.account.LoginActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ACTeacherInfoList;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ACVisitorActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.GuardReserveDetailActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.GuardVisitorListActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ACVisitorDetailActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.AddMailActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ExpressListActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.MailInfoActivity;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ACStudentDetail;
import com.renrarix.scjy.ui.activity.application.accesscontrol.StudentInOrOutActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ReasonDetailActivity;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.xys.libzxing.zxing.encoding.EncodingUtils;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ReasonActivity;
import com.renrarix.scjy.util.ui.activity.BluetoothPrintActivity;
import com.renrarix.scjy.util.ui.activity.IDCardInfoActivity;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.OrderDetailActiviry;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ReserveDetailsActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ReserveHistoryActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ReserveTeacherActivity;
import com.renrarix.scjy.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.scjy.util.network.http.HttpManager;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccessControlModule;
import server.StubServer;

/** Access control: bookings, approvals, the gate, students, mail. */
@RunWith(RobolectricTestRunner.class)
public class AccessControlTest
{
	/**
	 * Teacher serial numbers handed to picked() as the picker's answer, so they become the
	 * addressee of bookings, visitors and letters sent to the server.
	 */
	static final String WANGFANG = "10001010001";
	static final String LIQIANG = "10001010002";

	/**
	 * Static so it spans every helper call within one test; setUp resets it, so each test passes
	 * the first-start guide once, on its first loginAs.
	 */
	private static boolean sLoggedIn;

	@Before
	public void setUp() throws Exception
	{
		// A fresh stub server per test means the record lists read through server() hold only its
		// fixtures plus what this test adds.
		StubServer.fresh();
		sLoggedIn = false;
	}

	@After
	public void tearDown()
	{
		// Runs after every test, failed or not, so the managers are torn down before the next
		// test's fresh server.
		HttpManager.destory();
		GlobalManager.destory();
	}

	/**
	 * Throws checked exceptions, which applies(), others(), students() and express() turn into
	 * AssertionError so they can be called inside idleUntil's lambda conditions.
	 */
	static AccessControlModule server() throws Exception
	{
		return AccessControlModule.of(StubServer.shared());
	}

	/**
	 * Number of booking records on the server; tests take it before acting and poll until it grows
	 * by the number of bookings they made.
	 */
	static int applies()
	{
		try
		{
			return server().applies.size();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** Logs in through the login screen (the first time after the first-start guide) and returns the home reached. */
	static Activity loginAs(String user, String password) throws Exception
	{
		// Clears start requests nobody followed, so the follow at the end returns the screen this
		// login opens and not a stale one.
		drain();
		// The first login of a test goes through the first-start guide; later ones launch
		// LoginActivity directly, since the guide has already been passed.
		Activity login = sLoggedIn ? AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)) : LaunchTest.firstStartToLogin();
		sLoggedIn = true;
		LaunchTest.login(login, "10001", user, password);
		// Waits up to 10 s for the screen the login opens; for the guard account that is
		// GuardHomeActivity, as guardRegistersVisitorsAndTeacherAgrees asserts.
		return AppDriver.follow(10000);
	}

	/** Forgets the screens the app asked for and nobody followed (e.g. the system's Bluetooth prompt). */
	static void drain()
	{
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	/**
	 * Launches a screen directly rather than navigating to it, used for GuardHomeActivity once a
	 * guard is logged in.
	 */
	static Activity start(Class<? extends Activity> cls) throws Exception
	{
		return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Clicks the view and follows the screen it opens. */
	static Activity open(Activity activity, int id) throws Exception
	{
		// Draining first ensures follow picks up the screen this click starts rather than one
		// queued earlier, such as the system's Bluetooth prompt.
		drain();
		activity.findViewById(id).performClick();
		return AppDriver.follow(10000);
	}

	/** Clicks the view that opens a screen for a result, checks the screen asked for, and answers it with data. */
	static Intent answer(Activity activity, int id, Class<? extends Activity> expected, Intent data)
	{
		activity.findViewById(id).performClick();
		// Takes the start request from the activity's own queue; the target screen never runs, the
		// answer below stands in for it.
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The same start also sits in the application's queue; removing it keeps a later drain or
		// follow from opening the screen that was answered here.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), asked.getComponent().getClassName());
		// Delivers RESULT_OK with data straight into the caller's onActivityResult, as if the
		// picked screen had finished.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
		// Returned so the caller can check extras of the request, as the student test checks
		// extra_type.
		return asked;
	}

	/** What the teacher picker (AddressBookActivity extra_type 2) answers for one picked person. */
	static Intent picked(String sn, String name)
	{
		// One SN and one name, each set as a single value, wrapped under "extra_sends" as the
		// picker's result extra.
		SendEntity sends = new SendEntity();
		sends.setSNs(sn);
		sends.setNames(name);
		return new Intent().putExtra("extra_sends", sends);
	}

	/**
	 * Empty when no toast has been shown yet; otherwise the text is read from tv_toast, because
	 * the app's toasts carry a custom view rather than a plain message.
	 */
	static String toast()
	{
		if (ShadowToast.getLatestToast() == null) return "";
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	static void waitToast(String text)
	{
		// Only the latest toast is compared, and exactly, so a later toast with other text hides
		// the one waited for.
		AppDriver.idleUntil(() -> toast().equals(text), 10000);
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String dialogMessage()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * which is a DialogInterface.BUTTON_* constant; idling the main looper lets the work the click
	 * posts run before the caller goes on.
	 */
	static void pressDialog(int which)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds one line per adapter position, such as "0: A B\n1: C D\n" for two rows, used as the
	 * assertion message and for contains checks.
	 */
	static String rowsText(ListView list)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// A null convertView makes the adapter build a fresh view for every position, so rows
			// scrolled off screen are included too.
			View row = list.getAdapter().getView(i, null, list);
			out.append(i).append(':');
			texts(row, out);
			out.append('\n');
		}
		return out.toString();
	}

	/**
	 * Walks the view tree depth first and appends the text of every non-empty TextView, each
	 * preceded by a space.
	 */
	private static void texts(View view, StringBuilder out)
	{
		// A hidden view returns before its children are visited, so texts inside a GONE or
		// INVISIBLE container are left out even when the children are VISIBLE themselves.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(' ').append(((TextView) view).getText());
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
	}

	/** Books a visit on the booking screen: teacher from the picker, the date and times through the pickers, a note. */
	static void book(Activity reserve, String teacherSN, String teacherName, int daysAhead, int begin, int end, String note)
	{
		// The teacher picker is answered without running AddressBookActivity.
		answer(reserve, R.id.rl_teacher, AddressBookActivity.class, picked(teacherSN, teacherName));
		reserve.findViewById(R.id.rl_date).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysAhead);
		// Calendar months start at 0, as DatePicker.updateDate expects; daysAhead past the month's
		// end rolls into the next month through Calendar.add.
		find(ShadowAlertDialog.getLatestAlertDialog(), DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		// begin and end are whole hours and setTime zeroes the minutes, so 9 and 10 give the 09:00
		// and 10:00 the teacher test later reads.
		setTime(reserve, R.id.tv_start_time, begin);
		setTime(reserve, R.id.tv_end_time, end);
		((EditText) reserve.findViewById(R.id.et_reserve_note)).setText(note);
		// Nothing is awaited here: callers wait for the success toast or for the server's record
		// count to grow.
		reserve.findViewById(R.id.btn_submit).performClick();
	}

	static void setTime(Activity activity, int id, int hour)
	{
		activity.findViewById(id).performClick();
		// The time dialog is searched by view type, so no id of the dialog's layout is needed.
		TimePicker picker = find(ShadowAlertDialog.getLatestAlertDialog(), TimePicker.class);
		picker.setHour(hour);
		picker.setMinute(0);
		pressDialog(DialogInterface.BUTTON_POSITIVE);
	}

	static <T extends View> T find(AlertDialog dialog, Class<T> cls)
	{
		// Searches from the dialog window's decor view, so the dialog must already be showing.
		return find(dialog.getWindow().getDecorView(), cls);
	}

	static <T extends View> T find(View view, Class<T> cls)
	{
		// Checks the view itself before its children, so the first match in depth-first child
		// order wins; null when nothing matches.
		if (cls.isInstance(view)) return cls.cast(view);
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) return found;
			}
		}
		return null;
	}

	static ListView list(Activity activity)
	{
		// The first ListView in the screen; screens with several lists use lists() instead.
		return find(activity.getWindow().getDecorView(), ListView.class);
	}

	/** The list views of the screen, in layout order. */
	static java.util.List<ListView> lists(Activity activity)
	{
		java.util.List<ListView> found = new java.util.ArrayList<>();
		collect(activity.getWindow().getDecorView(), found);
		return found;
	}

	private static void collect(View view, java.util.List<ListView> found)
	{
		// Does not descend into a ListView, so the list's own rows are never collected.
		if (view instanceof ListView) found.add((ListView) view);
		else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
	}

	/** Waits for a row of the list that shows all the texts, and returns its view. */
	static View row(ListView list, String... texts)
	{
		// A one-element array lets the lambda hand the matched row out of idleUntil.
		View[] found = new View[1];
		// findRow runs again on every poll against the adapter's current data, so rows from a
		// reply that arrives later are seen.
		AppDriver.idleUntil(() -> (found[0] = findRow(list, texts)) != null, 10000);
		return found[0];
	}

	/** As row, on a pull-to-refresh list: pulls it again (as a user who does not see the row would) while the row is not
	 *  there. The screen skips a reload while another request of the list is loading, and every screen takes every
	 *  list reply, so an older reply that comes back last can leave the newest row out until the next pull. */
	static View pulledRow(ListView list, String... texts)
	{
		View[] found = new View[1];
		pulledUntil(list, () -> (found[0] = findRow(list, texts)) != null);
		return found[0];
	}

	/** Waits for done, pulling the list to refresh every 2 s as a user would (the lists skip a reload while one is loading). */
	static void pulledUntil(ListView list, java.util.function.BooleanSupplier done)
	{
		// Starts at 0 so the first poll that finds the condition unmet pulls at once, then at most
		// every 2 s within the 20 s budget.
		long[] next = { 0 };
		AppDriver.idleUntil(() -> {
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > next[0]) { AddressBookTest.pull(list); next[0] = System.currentTimeMillis() + 2000; }
			return false;
		}, 20000);
	}

	/**
	 * Returns null while the adapter is not set, before the list's first reply.
	 */
	private static View findRow(ListView list, String... texts)
	{
		if (list.getAdapter() == null) return null;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder out = new StringBuilder();
			texts(row, out);
			boolean all = true;
			// A row matches when its collected text contains every given string, anywhere and in
			// any order; with no texts the first row matches.
			for (String text : texts) all &= out.toString().contains(text);
			if (all) return row;
		}
		return null;
	}

	/** The custom prompt dialog (util_prompt_alert_dialog): types the text and presses its confirm button. */
	static void prompt(String text)
	{
		// The prompt is the latest AlertDialog; its window holds the custom layout with et_message
		// and btn_confirm.
		android.view.Window window = ShadowAlertDialog.getLatestAlertDialog().getWindow();
		((EditText) window.findViewById(R.id.et_message)).setText(text);
		window.findViewById(R.id.btn_confirm).performClick();
		// Idles so the confirm's toast or request starts before the caller waits on it; tests pass
		// an empty text to reach the screens' validation.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's requests still under way come back (a list skips a reload while it is loading). */
	static void settle()
	{
		// A fixed 1.5 s of idling; the 5 s limit lies above it, so the elapsed time, not the
		// limit, ends the wait.
		long end = System.currentTimeMillis() + 1500;
		AppDriver.idleUntil(() -> System.currentTimeMillis() > end, 5000);
	}

	/** Clicks the view that opens a screen of the app for a result, runs that screen (use), and hands its result back. */
	static Activity runForResult(Activity caller, int id, java.util.function.Consumer<Activity> use) throws Exception
	{
		// Unlike answer, the screen asked for really runs, so its own loading and validation take
		// part.
		caller.findViewById(id).performClick();
		Intent asked = shadowOf(caller).getNextStartedActivityForResult().intent;
		Activity screen = AppDriver.follow(10000);
		// Checks that the screen followed is the one the click asked for, not one started
		// elsewhere.
		assertEquals(asked.getComponent().getClassName(), screen.getClass().getName());
		use.accept(screen);
		// The screen must call finish itself, for instance from its submit button in use.
		AppDriver.idleUntil(screen::isFinishing, 10000);
		// Hands back the screen's actual result code and intent, whatever it set, including a
		// cancelled result.
		shadowOf(caller).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	/** A photo as the picture picker (SelectPicActivity) answers it: extra_path, comma separated. */
	static Intent photo(String name) throws Exception
	{
		// A 40x30 PNG in the cache directory; a distinct name per call keeps two photos of one
		// test from overwriting each other.
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file))
		{
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// One path followed by a comma, the comma-separated form extra_path carries for a list of
		// pictures.
		return new Intent().putExtra("extra_path", file.getPath() + ",");
	}

	/** Ticks the reason option with this text on ReasonActivity. */
	static void tick(Activity reasons, String text)
	{
		// Waits because the reason options appear only once the list is loaded from the server.
		AppDriver.idleUntil(() -> optionBox(reasons, text) != null, 10000);
		optionBox(reasons, text).setChecked(true);
	}

	private static android.widget.CheckBox optionBox(Activity reasons, String text)
	{
		java.util.List<View> found = new java.util.ArrayList<>();
		// findViewsWithText compares text ignoring case and also matches a longer option
		// containing it; the first match is taken and cast to CheckBox.
		reasons.findViewById(R.id.ll_option).findViewsWithText((java.util.ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : (android.widget.CheckBox) found.get(0);
	}

	static String decodeQr(android.graphics.Bitmap bitmap) throws Exception
	{
		// Reads the ARGB pixels into ZXing's RGBLuminanceSource, binarizes them with
		// HybridBinarizer and decodes with QRCodeReader, which throws when no code is found.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	/** The parent books two visits (after a booking without a teacher is refused), sees them, and cancels one. */
	@Test
	public void parentBooksTracksAndCancelsVisits() throws Exception
	{
		// Opens the access-control app from the parent's home page by its tile name.
		Activity home = HomePageTest.openApp(loginAs("zhangwei", "zw123456"), "访客预约");
		Activity reserve = open(home, R.id.btn_order_teacher);
		assertEquals(ReserveTeacherActivity.class, reserve.getClass());
		// Submitting the empty form must stop at the dialog about the missing teacher, before any
		// request.
		reserve.findViewById(R.id.btn_submit).performClick();
		assertEquals(reserve.getString(R.string.ac_apply_teacher_err), dialogMessage());

		int before = server().applies.size();
		book(reserve, WANGFANG, "王芳", 1, 9, 10, "谈谈孩子的学习");
		waitToast(reserve.getString(R.string.ac_add_apply_successed));
		// A successful booking closes the booking screen.
		assertTrue(reserve.isFinishing());
		// The second booking goes to the other teacher, two days ahead, so the two rows of the
		// history differ.
		book(open(home, R.id.btn_order_teacher), LIQIANG, "李强", 2, 14, 15, "数学作业");
		AppDriver.idleUntil(() -> applies() == before + 2, 10000);

		Activity history = open(home, R.id.btn_order_history);
		assertEquals(ReserveHistoryActivity.class, history.getClass());
		ListView list = list(history);
		// The count equals before + 2 only while every booking already on the server belongs to
		// this parent.
		AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == before + 2, 10000);
		String rows = rowsText(list);
		assertTrue(rows, rows.contains("等待 李强 老师处理") && rows.contains("等待 王芳 老师处理"));

		// Row 1 is the first booking, as the screen's text then asserts, so the history shows the
		// newest first.
		list.getAdapter().getView(1, null, list).performClick();
		Activity details = AppDriver.follow(10000);
		assertEquals(ReserveDetailsActivity.class, details.getClass());
		String screen = AppDriver.screen(details);
		assertTrue(screen, screen.contains("等待 王芳 老师处理") && screen.contains("谈谈孩子的学习"));
		details.findViewById(R.id.btn_cancel).performClick();
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		waitToast(details.getString(R.string.ac_cancle_apply_successed));
		// The first booking was appended at index before, and cancelling it sets its STATE to -1.
		JSONObject cancelled = server().applies.get(before);
		assertEquals(-1, cancelled.getInt("STATE"));

		// the teacher sees the cancellation on her to-do list until she says "I know"
		Activity todo = open(HomePageTest.openApp(loginAs("wangfang", "wf123456"), "访客预约"), R.id.btn_reserve_info);
		// The first list of the teacher's to-do screen holds the cancelled booking under the
		// parent's name.
		row(lists(todo).get(0), "张伟", todo.getString(R.string.ac_apply_cancel)).performClick();
		Activity seen = AppDriver.follow(10000);
		assertEquals(View.VISIBLE, seen.findViewById(R.id.ib_know).getVisibility());
		assertFalse(AppDriver.screen(seen), seen.findViewById(R.id.tv_time).isShown()); // no agreed time: its row is hidden
		seen.findViewById(R.id.ib_know).performClick();
		// The test polls the same record object, so this relies on the stub server updating its
		// records in place.
		AppDriver.idleUntil(() -> cancelled.optInt("TEACHERSTATE") == 1, 10000);

		// the guard scans the cancelled booking's code (no agreed time) and presses 打印: asked for a printer, no crash
		loginAs("baoan", "ba123456");
		// The code is "002;" followed by the booking ID, the same text the parent's QR carries in
		// the next test.
		scan(start(GuardHomeActivity.class), "002;" + cancelled.getLong("ID"));
		Activity guardSeen = AppDriver.follow(10000);
		AppDriver.idleUntil(() -> text(guardSeen, R.id.tv_state).equals(guardSeen.getString(R.string.ac_apply_cancel)), 10000);
		// Remembering the dialog shown before printing lets the assertion prove that printing
		// raised a new one.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		guardSeen.findViewById(R.id.btn_print).performClick();
		// No printer is set up in this test, so printing must ask for one with the bluetooth_empty
		// message instead of failing.
		assertTrue(shown != ShadowAlertDialog.getLatestAlertDialog() && dialogMessage().equals(guardSeen.getString(R.string.bluetooth_empty)));
	}

	/** The teacher sees two new bookings, refuses one (a refusal without a reason is stopped) and agrees to the other;
	 *  the parent then sees the agreement and the booking's QR code for the gate. */
	@Test
	public void teacherApprovesBookingsAndParentSeesTheQrCode() throws Exception
	{
		Activity home = HomePageTest.openApp(loginAs("zhangwei", "zw123456"), "访客预约");
		// Each booking is awaited on the server before the next, so the two records sit at before
		// and before + 1 in booking order.
		int before = applies();
		book(open(home, R.id.btn_order_teacher), WANGFANG, "王芳", 1, 9, 10, "开家长会");
		AppDriver.idleUntil(() -> applies() == before + 1, 10000);
		book(open(home, R.id.btn_order_teacher), WANGFANG, "王芳", 2, 10, 11, "请假");
		AppDriver.idleUntil(() -> applies() == before + 2, 10000);
		// The first booking is the one later agreed, the second the one refused.
		JSONObject agreed = server().applies.get(before);
		JSONObject refused = server().applies.get(before + 1);

		Activity list = open(HomePageTest.openApp(loginAs("wangfang", "wf123456"), "访客预约"), R.id.btn_reserve_info);
		assertEquals(ACTeacherInfoList.class, list.getClass());
		row(lists(list).get(0), "张伟", list.getString(R.string.ac_t_apply_untreated));
		// Taken once the new bookings are listed, so a refused booking is seen leaving the pending
		// list.
		int pending = lists(list).get(0).getAdapter().getCount();
		// Row 0 is the newer booking, whose note the next line checks.
		Activity detail = openRow(lists(list).get(0), 0);
		assertEquals(OrderDetailActiviry.class, detail.getClass());
		assertTrue(AppDriver.screen(detail).contains("请假"));
		// Opening the detail marks the booking as read on the server.
		AppDriver.idleUntil(() -> refused.optInt("TEACHERISREAD") == 1, 10000);
		detail.findViewById(R.id.ib_refuse).performClick();
		// An empty reason is refused with a toast and no request; the prompt is then answered
		// again with text.
		prompt("");
		waitToast(detail.getString(R.string.ac_teacher_reason_err));
		prompt("那天有课");
		waitToast(detail.getString(R.string.ac_apply_treated_successed));
		assertEquals(2, refused.getInt("STATE"));
		// The refusal's reason is stored as the record's MEMO.
		assertEquals("那天有课", refused.getString("MEMO"));

		// Pulls until the refused booking has left the pending list, one row fewer than before.
		pulledUntil(lists(list).get(0), () -> lists(list).get(0).getAdapter().getCount() == pending - 1);
		detail = openRow(lists(list).get(0), 0);
		assertEquals("09:00", text(detail, R.id.tv_start_time));
		detail.findViewById(R.id.ib_agree).performClick();
		AppDriver.idleUntil(() -> agreed.optInt("STATE") == 1, 10000);
		// Agreeing without changing the times keeps the booked end hour, stored as
		// CONFIRMEDENDTIME.
		assertEquals("10:00", agreed.getString("CONFIRMEDENDTIME"));
		// Lets list replies still under way come back before switching tabs, since a list skips a
		// reload while loading.
		settle();
		((android.widget.RadioButton) list.findViewById(R.id.rb_finish)).setChecked(true);
		// The finished tab's list is the second list of the screen and holds both the agreed and
		// the refused booking.
		row(lists(list).get(1), list.getString(R.string.ac_t_apply_agree));
		row(lists(list).get(1), list.getString(R.string.ac_t_apply_refuse));

		Activity history = open(HomePageTest.openApp(loginAs("zhangwei", "zw123456"), "访客预约"), R.id.btn_order_history);
		row(list(history), "王芳 老师已同意").performClick();
		Activity details = AppDriver.follow(10000);
		assertTrue(AppDriver.screen(details).contains("时间：09:00-10:00"));
		android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) details.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
		// The parent's QR must carry "002;" and the booking ID, the text the guard's scanner
		// expects.
		assertEquals("002;" + agreed.getLong("ID"), decodeQr(qr));
	}

	/** Clicks the row at position and follows the screen it opens. */
	static Activity openRow(ListView list, int position) throws Exception
	{
		list.getAdapter().getView(position, null, list).performClick();
		return AppDriver.follow(10000);
	}

	/** The guard registers two visitors: one from the ID-card reader with a reason from the list and an ID photo,
	 *  one typed in with a reason of his own (a missing name and a wrong ID number are stopped); the visited teacher
	 *  agrees to the first. */
	@Test
	public void guardRegistersVisitorsAndTeacherAgrees() throws Exception
	{
		// The guard account's login lands on GuardHomeActivity directly.
		assertEquals(GuardHomeActivity.class, loginAs("baoan", "ba123456").getClass());
		int before = server().others.size();
		// A fresh guard home is launched so open follows the visitor screen from it.
		Activity visitor = open(AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), GuardHomeActivity.class)), R.id.btn_visitor);
		assertEquals(ACVisitorActivity.class, visitor.getClass());
		// An empty form is stopped by the missing-name toast before anything else.
		visitor.findViewById(R.id.ib_agree).performClick();
		waitToast(visitor.getString(R.string.ac_visitor_name_err));

		// The ID-card reader answers "name,ID number" in extra_entity and the photo bytes in
		// extra_entity_photo.
		answer(visitor, R.id.btn_id_card, IDCardInfoActivity.class, new Intent().putExtra("extra_entity", "赵建华,11010519491231002X")
				.putExtra("extra_entity_photo", new byte[1024]));
		assertEquals("赵建华", text(visitor, R.id.et_name));
		// The reason screen really runs: its options load from the server and the ticked one comes
		// back to the visitor screen.
		Activity reasons = runForResult(visitor, R.id.rl_reason, r -> { tick(r, "送货维修"); r.findViewById(R.id.btn_submit).performClick(); });
		assertEquals(ReasonActivity.class, reasons.getClass());
		assertEquals("送货维修", text(visitor, R.id.tv_memo));
		answer(visitor, R.id.div_photo, SelectPicActivity.class, photo("idcard"));
		answer(visitor, R.id.rl_teacher, AddressBookActivity.class, picked(WANGFANG, "王芳"));
		((EditText) visitor.findViewById(R.id.et_phone)).setText("13700000001");
		((EditText) visitor.findViewById(R.id.et_company)).setText("顺达物流");
		visitor.findViewById(R.id.ib_agree).performClick();
		AppDriver.idleUntil(() -> others() == before + 1, 10000);
		JSONObject first = server().others.get(before);
		assertEquals("送货维修", first.getString("REASON"));
		assertEquals("11010519491231002X", first.getString("IDCARD"));
		// Both pictures were uploaded first, and the record holds their attachment IDs under
		// PERSONIMGURL and IDCARDIMGURL.
		assertTrue(server().attachs.containsKey(first.getLong("PERSONIMGURL")));
		assertTrue(server().attachs.containsKey(first.getLong("IDCARDIMGURL")));

		visitor = open(AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), GuardHomeActivity.class)), R.id.btn_visitor);
		((EditText) visitor.findViewById(R.id.et_name)).setText("钱多多");
		answer(visitor, R.id.rl_teacher, AddressBookActivity.class, picked(WANGFANG, "王芳"));
		((EditText) visitor.findViewById(R.id.et_id_card)).setText("110105194912310021");
		visitor.findViewById(R.id.ib_agree).performClick();
		waitToast(visitor.getString(R.string.ac_id_card_err));
		((EditText) visitor.findViewById(R.id.et_id_card)).setText("");
		// Ticking and unticking an option, then typing a reason, makes the typed reason go up as
		// OTHERREASON.
		runForResult(visitor, R.id.rl_reason, r -> { tick(r, "家长来访"); optionBox(r, "家长来访").setChecked(false); ((EditText) r.findViewById(R.id.et_reason)).setText("面试"); r.findViewById(R.id.btn_submit).performClick(); });
		visitor.findViewById(R.id.ib_agree).performClick();
		AppDriver.idleUntil(() -> others() == before + 2, 10000);
		assertEquals("面试", server().others.get(before + 1).getString("OTHERREASON"));

		// The teacher's temporary-visitor list holds the visitor registered for her.
		Activity list = open(HomePageTest.openApp(loginAs("wangfang", "wf123456"), "访客预约"), R.id.btn_temporary);
		row(lists(list).get(0), "赵建华").performClick();
		Activity detail = AppDriver.follow(10000);
		assertTrue(AppDriver.screen(detail).contains("送货维修"));
		detail.findViewById(R.id.ib_agree).performClick();
		// Agreeing asks for a message first; the record then gets STATE 1 and is marked read.
		prompt("请到三楼办公室");
		AppDriver.idleUntil(() -> first.optInt("STATE") == 1, 10000);
		assertEquals(1, first.getInt("TEACHERISREAD"));
	}

	static int others()
	{
		try
		{
			return server().others.size();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** A booking the parent made and the teacher (wangfang) agreed to, through their screens. */
	static JSONObject agreedBooking(String note) throws Exception
	{
		// Logs in as the parent each time, so a test can call this first.
		Activity home = loginAs("zhangwei", "zw123456");
		int before = applies();
		// Books one day ahead from 08:00 to 09:00 with the given note, so tests can find the
		// booking by it.
		book(open(HomePageTest.openApp(home, "访客预约"), R.id.btn_order_teacher), WANGFANG, "王芳", 1, 8, 9, note);
		AppDriver.idleUntil(() -> applies() == before + 1, 10000);
		JSONObject booking = server().applies.get(before);
		Activity list = open(HomePageTest.openApp(loginAs("wangfang", "wf123456"), "访客预约"), R.id.btn_reserve_info);
		// Takes the first row showing the parent's name, which assumes no other pending booking of
		// this parent is listed first.
		row(lists(list).get(0), "张伟").performClick();
		AppDriver.follow(10000).findViewById(R.id.ib_agree).performClick();
		AppDriver.idleUntil(() -> booking.optInt("STATE") == 1, 10000);
		// Returns the server's own record, so callers can poll its STATE as the guard acts on it.
		return booking;
	}

	/** The guard registers a visitor for wangfang with a reason from the list. */
	static JSONObject registerVisitor(Activity guardHome, String name, String reason) throws Exception
	{
		// Only a name, the teacher and a listed reason are given, with no ID number or photos.
		int before = others();
		Activity visitor = open(guardHome, R.id.btn_visitor);
		((EditText) visitor.findViewById(R.id.et_name)).setText(name);
		answer(visitor, R.id.rl_teacher, AddressBookActivity.class, picked(WANGFANG, "王芳"));
		runForResult(visitor, R.id.rl_reason, r -> { tick(r, reason); r.findViewById(R.id.btn_submit).performClick(); });
		visitor.findViewById(R.id.ib_agree).performClick();
		AppDriver.idleUntil(() -> others() == before + 1, 10000);
		// The new visitor is the record appended at the baseline index.
		return server().others.get(before);
	}

	/** Holds a QR code with this text in front of the guard home's scanner. */
	static void scan(Activity guardHome, String text) throws Exception
	{
		// Hands a 300x300 QR of the text to CaptureActivity before the capture screen starts, so
		// its scan reads this code.
		CaptureActivity.showToCamera(EncodingUtils.createQRCode(text, 300, 300, null));
		// The capture screen finishes by itself after reading, and its result goes back to the
		// guard home, which then opens the screen for the code.
		runForResult(guardHome, R.id.btn_code, capture -> { });
	}

	/** The guard scans a wrong code (refused) and a booking's QR, lets the booked visitor in and out, and sees
	 *  two visitors in school in the gate log, opens one (and its reason), and checks him out. */
	@Test
	public void guardScansBookingsAndChecksVisitorsOut() throws Exception
	{
		JSONObject booking = agreedBooking("送材料");
		loginAs("baoan", "ba123456");
		Activity home = start(GuardHomeActivity.class);
		JSONObject first = registerVisitor(home, "孙悟", "公务洽谈");
		JSONObject second = registerVisitor(home, "周八", "家长来访");

		// A text that is not a booking code opens a screen showing qrcode_err.
		scan(home, "http://example.invalid/x");
		Activity result = AppDriver.follow(10000);
		assertTrue(AppDriver.screen(result).contains(home.getString(R.string.qrcode_err)));
		scan(home, "002;abc"); // the booking mark without a number: refused the same way
		assertTrue(AppDriver.screen(AppDriver.follow(10000)).contains(home.getString(R.string.qrcode_err)));
		scan(home, "002;" + booking.getLong("ID"));
		Activity reserve = AppDriver.follow(10000);
		// A valid booking code opens the guard's booking detail.
		assertEquals(GuardReserveDetailActivity.class, reserve.getClass());
		AppDriver.idleUntil(() -> AppDriver.screen(reserve).contains("送材料"), 10000);
		assertTrue(AppDriver.screen(reserve).contains(home.getString(R.string.ac_t_apply_agree)));
		reserve.findViewById(R.id.btn_in).performClick();
		// the screen closes on the reply, which every open screen takes: wait for it before the next one opens
		AppDriver.idleUntil(reserve::isFinishing, 10000);
		// Letting the visitor in sets the booking's STATE to 3; letting him out later sets it to
		// 4.
		assertEquals(3, booking.getInt("STATE"));
		scan(home, "002;" + booking.getLong("ID"));
		Activity again = AppDriver.follow(10000);
		// The second scan of the same booking shows the out button once the detail has loaded.
		AppDriver.idleUntil(() -> again.findViewById(R.id.btn_out).getVisibility() == View.VISIBLE, 10000);
		again.findViewById(R.id.btn_out).performClick();
		AppDriver.idleUntil(again::isFinishing, 10000);
		assertEquals(4, booking.getInt("STATE"));

		Activity gate = open(home, R.id.btn_homepage);
		assertEquals(GuardVisitorListActivity.class, gate.getClass());
		// The gate log's first list holds visitors in school, marked as temporary visitors.
		row(lists(gate).get(0), "孙悟", home.getString(R.string.ac_temporary));
		row(lists(gate).get(0), "周八").performClick();
		Activity detail = AppDriver.follow(10000);
		assertEquals(ACVisitorDetailActivity.class, detail.getClass());
		AppDriver.idleUntil(() -> text(detail, R.id.tv_teacher_reason).equals("家长来访"), 10000);
		Activity reason = open(detail, R.id.rl_reason);
		assertEquals(ReasonDetailActivity.class, reason.getClass());
		assertTrue(AppDriver.screen(reason).contains("家长来访"));
		// Checking the visitor out sets his STATE to 3, while the other registered visitor stays
		// at 0.
		detail.findViewById(R.id.ib_agree).performClick();
		waitToast(home.getString(R.string.ac_teacher_successed));
		assertEquals(3, second.getInt("STATE"));
		assertEquals(0, first.getInt("STATE"));
		((android.widget.RadioButton) gate.findViewById(R.id.rb_out)).setChecked(true);
		row(lists(gate).get(1), "周八", home.getString(R.string.ac_temporary));
		row(lists(gate).get(1), "张伟", home.getString(R.string.ac_order_teacher));

		// the visited teacher acknowledges the visitor who left without her answer; he moves to her processed list
		Activity visits = open(HomePageTest.openApp(loginAs("wangfang", "wf123456"), "访客预约"), R.id.btn_temporary);
		// The visitor who left without the teacher's answer is shown to her as gone out.
		row(lists(visits).get(0), "周八", home.getString(R.string.ac_apply_out)).performClick();
		AppDriver.follow(10000).findViewById(R.id.ib_know).performClick();
		AppDriver.idleUntil(() -> second.optInt("TEACHERSTATE") == 1, 10000);
		// Lets replies under way come back before the tab switch.
		settle();
		((android.widget.RadioButton) visits.findViewById(R.id.rb_finish)).setChecked(true);
		row(lists(visits).get(1), "周八", home.getString(R.string.ac_apply_out));
	}

	/** The guard logs a student leaving (photo, reason from the list) and another coming back (own reason); a log without
	 *  a student is stopped. The guard sees it in the gate log; the class teacher sees both, refuses the exit (a refusal
	 *  without a reason is stopped) and confirms the return. */
	@Test
	public void guardLogsStudentsAndClassTeacherConfirms() throws Exception
	{
		loginAs("baoan", "ba123456");
		Activity home = start(GuardHomeActivity.class);
		// Baseline of the student records, so the new ones are found by index.
		int before = server().students.size();
		Activity out = open(home, R.id.btn_student_out);
		assertEquals(StudentInOrOutActivity.class, out.getClass());
		// Submitting with no student is stopped by the toast.
		out.findViewById(R.id.btn_submit).performClick();
		waitToast(out.getString(R.string.ac_student_empty));
		Intent asked = answer(out, R.id.rl_student, AddressBookActivity.class, picked("10001000001", "张小明"));
		// The student picker is asked for with extra_type 3.
		assertEquals(3, asked.getIntExtra("extra_type", 0));
		answer(out, R.id.div_photo, SelectPicActivity.class, photo("leave"));
		runForResult(out, R.id.rl_reason, r -> { tick(r, "生病就医"); r.findViewById(R.id.btn_submit).performClick(); });
		out.findViewById(R.id.btn_submit).performClick();
		AppDriver.idleUntil(() -> students() == before + 1, 10000);
		JSONObject leave = server().students.get(before);
		// A student leaving is stored with TYPE 2, with the listed reason and the uploaded photo's
		// attachment ID.
		assertEquals(2, leave.getInt("TYPE"));
		assertEquals("生病就医", leave.getString("REASON"));
		assertTrue(server().attachs.containsKey(leave.getLong("STUDENTIMAGEURL")));

		Activity in = open(home, R.id.btn_student_in);
		answer(in, R.id.rl_student, AddressBookActivity.class, picked("10001000002", "赵小红"));
		// the reason list does not load (a stale session): the reason typed still comes back
		String token = GlobalManager.getToken(in), sn = StubServer.shared().store.tokens.remove(token);
		// the app shows every toast through one Toast object, so a later toast hides this one's text: the list's
		// loading ends with no reason in it
		runForResult(in, R.id.rl_reason, r -> { Dialog loading = ShadowDialog.getLatestDialog();
			// Waits for the loading dialog to close, then checks no option was added.
			AppDriver.idleUntil(() -> !loading.isShowing(), 10000);
			assertEquals(0, ((ViewGroup) r.findViewById(R.id.ll_option)).getChildCount());
			((EditText) r.findViewById(R.id.et_reason)).setText("忘带书包"); r.findViewById(R.id.btn_submit).performClick(); });
		assertEquals("忘带书包", text(in, R.id.tv_reason));
		StubServer.shared().store.tokens.put(token, sn);
		// Ticking and unticking an option before typing sends the typed reason up as OTHERREASON.
		runForResult(in, R.id.rl_reason, r -> { tick(r, "迟到"); optionBox(r, "迟到").setChecked(false);
			((EditText) r.findViewById(R.id.et_reason)).setText("补交作业"); r.findViewById(R.id.btn_submit).performClick(); });
		in.findViewById(R.id.btn_submit).performClick();
		AppDriver.idleUntil(() -> students() == before + 2, 10000);
		JSONObject back = server().students.get(before + 1);
		assertEquals("补交作业", back.getString("OTHERREASON"));

		Activity gate = open(home, R.id.btn_homepage);
		row(lists(gate).get(0), "赵小红", home.getString(R.string.ac_guard_student_in)).performClick();
		Activity seen = AppDriver.follow(10000);
		assertEquals(ACStudentDetail.class, seen.getClass());
		AppDriver.idleUntil(() -> text(seen, R.id.tv_state).equals(seen.getString(R.string.ac_student_detail_wait)), 10000);
		// The guard sees the student's state as waiting and gets no agree button, which is the
		// teacher's.
		assertEquals(View.GONE, seen.findViewById(R.id.ib_agree).getVisibility());

		Activity list = open(HomePageTest.openApp(loginAs("wangfang", "wf123456"), "访客预约"), R.id.btn_student_info);
		row(lists(list).get(0), "张小明", list.getString(R.string.ac_apply_out)).performClick();
		Activity detail = AppDriver.follow(10000);
		// Waits until opening the detail has marked the record read and the refuse button has
		// appeared.
		AppDriver.idleUntil(() -> leave.optInt("TEACHERISREAD") == 1 && detail.findViewById(R.id.ib_refuse).getVisibility() == View.VISIBLE, 10000);
		detail.findViewById(R.id.ib_refuse).performClick();
		prompt("");
		waitToast(detail.getString(R.string.ac_teacher_reason_err));
		prompt("家长还没到");
		// Refusing sets TEACHERSTATE to 2; agreeing to the other record sets it to 1.
		AppDriver.idleUntil(() -> leave.optInt("TEACHERSTATE") == 2, 10000);
		settle();
		row(lists(list).get(0), "赵小红", list.getString(R.string.ac_apply_enter)).performClick();
		Activity detail2 = AppDriver.follow(10000);
		AppDriver.idleUntil(() -> detail2.findViewById(R.id.ib_agree).getVisibility() == View.VISIBLE, 10000);
		detail2.findViewById(R.id.ib_agree).performClick();
		AppDriver.idleUntil(() -> back.optInt("TEACHERSTATE") == 1, 10000);
	}

	static int students()
	{
		try
		{
			return server().students.size();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** Runs the MessageService the guard home started (Robolectric starts no service), for its upload queues. */
	static org.robolectric.android.controller.ServiceController<MessageService> runMessageService()
	{
		// Consumes every started service request, skipping those for other services, until the
		// MessageService one is found.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
		{
			if (started.getComponent() != null && started.getComponent().getClassName().equals(MessageService.class.getName()))
			{
				// Builds the service from the app's own intent, creates it and delivers one start
				// command with flags 0 and start ID 1.
				return org.robolectric.Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
			}
		}
		// Fails the test when the guard home started no MessageService.
		throw new AssertionError("no MessageService started");
	}

	/** The guard logs two letters (one without an addressee is stopped), they go up through the queue; the guard
	 *  hands one to someone else for the teacher (a missing name is refused); the other teacher reads and takes hers. */
	@Test
	public void guardLogsMailAndTeacherTakesIt() throws Exception
	{
		loginAs("baoan", "ba123456");
		Activity home = start(GuardHomeActivity.class);
		// Kept in a finally block so the service is destroyed even when an assertion fails.
		org.robolectric.android.controller.ServiceController<MessageService> service = runMessageService();
		try
		{
			int before = server().express.size();
			Activity mail = open(home, R.id.btn_mail);
			assertEquals(ExpressListActivity.class, mail.getClass());
			Activity add = open(mail, R.id.ib_add);
			assertEquals(AddMailActivity.class, add.getClass());
			answer(add, R.id.btn_photo, SelectPicActivity.class, photo("letter1"));
			add.findViewById(R.id.btn_submit).performClick();
			// A letter with a photo but no addressee is stopped by the toast.
			waitToast(add.getString(R.string.wrong_publish_person_empty));
			answer(add, R.id.rl_teacher, AddressBookActivity.class, picked(WANGFANG, "王芳"));
			add.findViewById(R.id.btn_submit).performClick();
			// 20 s rather than 10, as letters go up through the service's upload queue.
			AppDriver.idleUntil(() -> express() == before + 1, 20000);
			add = open(mail, R.id.ib_add);
			answer(add, R.id.btn_photo, SelectPicActivity.class, photo("letter2"));
			answer(add, R.id.rl_teacher, AddressBookActivity.class, picked(LIQIANG, "李强"));
			add.findViewById(R.id.btn_submit).performClick();
			AppDriver.idleUntil(() -> express() == before + 2, 20000);
			JSONObject toWang = server().express.get(before);
			JSONObject toLi = server().express.get(before + 1);
			// The letter's IMGURL holds the attachment ID as a string.
			assertTrue(server().attachs.containsKey(Long.parseLong(toWang.getString("IMGURL"))));

			mail = open(home, R.id.btn_mail);
			// pulledRow pulls again while the list misses a letter, since an older reply can
			// arrive last.
			pulledRow(list(mail), "王芳", mail.getString(R.string.ac_express_un_get));
			pulledRow(list(mail), "李强", mail.getString(R.string.ac_express_un_get)).performClick();
			Activity info = AppDriver.follow(10000);
			assertEquals(MailInfoActivity.class, info.getClass());
			info.findViewById(R.id.btn_get_other).performClick();
			prompt("");
			// An empty name for the person taking the letter is refused with this toast text.
			waitToast("请填写代领人");
			info.findViewById(R.id.btn_get_other).performClick();
			prompt("李强的同事");
			AppDriver.idleUntil(() -> toLi.optInt("STATE") == 1, 10000);
			// Handing a letter to someone else stores TYPE "3"; the teacher taking hers stores
			// TYPE "1".
			assertEquals("3", toLi.getString("TYPE"));
			// The other teacher's letter is still unread at this point.
			assertEquals(0, toWang.getInt("TEACHERISREAD"));
		}
		finally
		{
			service.destroy();
		}

		Activity mail = open(HomePageTest.openApp(loginAs("wangfang", "wf123456"), "访客预约"), R.id.btn_mail_info);
		// The two letters were the last ones appended, so size - 2 is the first letter, addressed
		// to this teacher.
		JSONObject toWang = server().express.get(server().express.size() - 2);
		// The teacher's row shows the guard's name with his role and the not-yet-taken state.
		row(list(mail), "刘建国[保安]", mail.getString(R.string.ac_teacher_express_un_get)).performClick();
		Activity info = AppDriver.follow(10000);
		// Opening the letter marks it read on the server.
		AppDriver.idleUntil(() -> toWang.optInt("TEACHERISREAD") == 1, 10000);
		info.findViewById(R.id.btn_get).performClick();
		AppDriver.idleUntil(() -> toWang.optInt("STATE") == 1, 10000);
		assertEquals("1", toWang.getString("TYPE"));
		// After taking the letter the list shows it as taken, pulled again if an older reply
		// leaves it out.
		pulledRow(list(mail), mail.getString(R.string.ac_express_get_teacher));
	}

	static int express()
	{
		try
		{
			return server().express.size();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** With Bluetooth on and a paired printer, the guard is asked to choose a printer on the first start, picks it
	 *  in BluetoothPrintActivity, and the guard home connects to it (SPP); a visitor's slip then prints on it. */
	@Test
	public void guardChoosesPrinterAndPrintsVisitorSlip() throws Exception
	{
		// Bluetooth on with one bonded printer, so the guard home finds no chosen printer yet and
		// asks for one.
		android.bluetooth.BluetoothAdapter bluetooth = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		android.bluetooth.BluetoothDevice printer = bluetooth.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(printer).setName("GP-58MB");
		shadowOf(bluetooth).setBondedDevices(new java.util.HashSet<>(java.util.Arrays.asList(printer)));

		Activity home = loginAs("baoan", "ba123456");
		// The request to choose a printer shows right after the guard logs in.
		assertEquals(home.getString(R.string.bluetooth_empty), dialogMessage());
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		Activity choose = AppDriver.follow(10000);
		assertEquals(BluetoothPrintActivity.class, choose.getClass());
		ListView devices = list(choose);
		View item = devices.getAdapter().getView(0, null, devices);
		// A device row shows its name and address on two lines.
		assertEquals("GP-58MB\n00:11:22:33:44:55", ((TextView) item).getText().toString());
		devices.performItemClick(item, 0, 0);
		// The stored printer value is split at ';', and its second field is the picked address.
		assertEquals("00:11:22:33:44:55", com.renrarix.scjy.manager.ShareManager.getBlueToothPrint(choose, "").split(";")[1]);
		// The guard home connects to the chosen printer by itself once it has been picked.
		AppDriver.idleUntil(() -> socket() != null && socket().isConnected(), 10000);

		Activity visitor = open(home, R.id.btn_visitor);
		((EditText) visitor.findViewById(R.id.et_name)).setText("吴九");
		answer(visitor, R.id.rl_teacher, AddressBookActivity.class, picked(WANGFANG, "王芳"));
		visitor.findViewById(R.id.ib_print).performClick();
		// Everything the app writes to the printer's socket comes out of this stream.
		java.io.InputStream paper = shadowOf(socket()).getOutputStreamSink();
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		AppDriver.idleUntil(() -> {
			try
			{
				while (paper.available() > 0) printed.write(paper.read());
				// The slip is decoded as GB2312, in which the app writes it, and waited for until
				// the visited teacher's line is complete.
				return new String(printed.toByteArray(), "GB2312").contains("访问对象：王芳");
			}
			catch (java.io.IOException e)
			{
				throw new AssertionError(e);
			}
		}, 10000);
		String slip = new String(printed.toByteArray(), "GB2312");
		assertTrue(slip, slip.contains("访客登记单") && slip.contains("访客姓名：吴九"));
	}

	/** The SPP socket Robolectric's Bluetooth device hands out (one for the run). */
	static android.bluetooth.BluetoothSocket socket()
	{
		// Reads Robolectric's private static socket of ShadowBluetoothDevice by reflection; null
		// until a device hands one out.
		return org.robolectric.util.ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowBluetoothDevice.class, "bluetoothSocket");
	}
}
