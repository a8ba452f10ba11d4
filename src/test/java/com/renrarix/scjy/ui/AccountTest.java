/*
 * Exercises the app's account features end to end under Robolectric against a stub HTTP server:
 * first start and login, school code search, activation, password recovery, help pages, account
 * switching, settings, version updates, profile editing and splash routing. Before each test a new
 * StubServer is built, and after each test the HTTP and global managers are cleared. Each test
 * clicks real views and types into EditTexts, then moves to the next started activity with
 * AppDriver.follow. It then checks toasts, dialogs, on-screen text and the server's store, which
 * holds persons, accounts, the SMS log, tokens, feedbacks and logos. The static helpers below are
 * package-visible and carry the waiting logic the tests share.
 */
package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.HHAccountSet;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.service.DownloadService;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.account.AboutActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.scjy.ui.activity.DownloadAPPActivity;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.MoreActivity;
import com.renrarix.scjy.ui.activity.SplashActivity;
import com.renrarix.scjy.ui.activity.account.AccountSwitchActivity;
import com.renrarix.scjy.ui.activity.account.ActivateUser_1;
import com.renrarix.scjy.ui.activity.account.ActivateUser_2;
import com.renrarix.scjy.ui.activity.account.ActivateUser_3;
import com.renrarix.scjy.ui.activity.account.AddAccountActivity;
import com.renrarix.scjy.ui.activity.account.FeedbackActivity;
import com.renrarix.scjy.ui.activity.account.FindPasswordActivity;
import com.renrarix.scjy.ui.activity.account.LoginActivity;
import com.renrarix.scjy.ui.activity.account.MoreServiceActivity;
import com.renrarix.scjy.ui.activity.account.SchoolCodeActivity;
import com.renrarix.scjy.ui.activity.account.SettingActivity;
import com.renrarix.scjy.ui.activity.account.UserInfoActivity;
import com.renrarix.scjy.ui.activity.account.WebActivity;
import com.renrarix.scjy.util.network.downloads.image.ImageManager;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.ui.activity.AlbumActivity;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;
import com.renrarix.scjy.util.ui.activity.SysImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;
import util.selectimage.CropActivity;
import util.selectimage.CropOperateView;
import com.renrarix.scjy.util.network.http.HttpManager;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Launch, login and account: school code, activation, password, help pages, accounts, profile,
 *  update, SMS and push switches, logout, about, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	/**
	 * Tests read and change mServer.store directly, both to set up a case (children, tokens, the
	 * published version) and to check what the app sent.
	 */
	private StubServer mServer;

	@Before
	public void setUp() throws Exception
	{
		// Runs before every test, so each test starts from the state StubServer.fresh() builds.
		mServer = StubServer.fresh();
	}

	@After
	public void tearDown()
	{
		// Runs after every test, passing or failing, so one test's login, token and HTTP state are
		// not seen by the next.
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** The text of the latest toast (the app's toasts carry their text in tv_toast). */
	static String toast()
	{
		// Fails with a NullPointerException if no toast has been shown yet, so it is only called
		// right after an action that shows a toast synchronously; waitToast covers toasts that
		// come from a server reply.
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
		return text.getText().toString();
	}

	/** Waits for a toast with this text. */
	static void waitToast(String text)
	{
		// The null check comes first so toast() is only read once a toast exists; the wait is
		// capped at 10000 ms.
		AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null && text.equals(toast()), 10000);
	}

	static AlertDialog waitDialog(int message)
	{
		// Resolves the string resource first, so both overloads match a dialog by its message
		// text.
		return waitDialog(RuntimeEnvironment.getApplication().getString(message));
	}

	static AlertDialog waitDialog(String text)
	{
		// All three conditions must hold at once: there is a latest dialog, it is still showing,
		// and its message equals the text. An earlier dialog with the same message that was
		// already dismissed therefore does not match.
		AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& text.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000);
		// Returns the dialog the condition matched, so callers can click its buttons at once.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Sets the text directly, with no key events; a ClassCastException follows if the id is not an
	 * EditText.
	 */
	static void text(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Hands the finished child's result back to the parent that started it for a result. */
	static void returnResult(Activity parent, Activity child)
	{
		// The child's result code and data are only settled once it is finishing, so the wait
		// comes first.
		AppDriver.idleUntil(child::isFinishing, 10000);
		// Takes the oldest pending for-result start of the parent. When several children return,
		// calls must come in the order the parent started them.
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		// Robolectric does not deliver the result to the parent by itself; this call hands it to
		// onActivityResult with the child's code and intent.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Logs in through the login screen and opens the "me" tab (MoreActivity), as HomeActivity's tab host would. */
	static Activity loginToMe(String user, String password) throws Exception
	{
		Activity home = MessageTest.login(user, password);
		((TabActivity) home).getTabHost().setCurrentTab(3);
		// Selecting tab 3 does not start its activity here, so the tab spec's content intent is
		// read and launched by the test.
		Intent tab = shadowOf(shadowOf(((TabActivity) home).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Activity me = AppDriver.launch(tab);
		// Guards the tab index: if tab 3 stops being the "me" tab, this fails at once instead of
		// later with missing views.
		assertEquals(MoreActivity.class, me.getClass());
		return me;
	}

	@Test
	public void schoolCodeSearchFillsTheLoginScreen() throws Exception
	{
		Activity login = LaunchTest.firstStartToLogin();
		login.findViewById(R.id.btn_school_code_search).performClick();
		Activity search = AppDriver.follow(10000);
		assertEquals(SchoolCodeActivity.class, search.getClass());
		// A single character is refused locally with a toast, before any request is made.
		text(search, R.id.et_search, "人");
		search.findViewById(R.id.btn_search).performClick();
		assertEquals(login.getString(R.string.school_code_must_more_two_char), toast());
		text(search, R.id.et_search, "人人");
		search.findViewById(R.id.btn_search).performClick();
		ListView list = search.findViewById(R.id.lv);
		// Two characters pass the check; the wait lasts until the server's answer fills the list
		// with exactly two schools.
		AppDriver.idleUntil(() -> list.getAdapter().getCount() == 2, 10000);
		String screen = AppDriver.screen(search);
		assertTrue(screen, screen.contains("人人实验小学") && screen.contains("人人第二中学"));
		// Confirming with no row checked only prompts and stays on the search screen.
		search.findViewById(R.id.btn_selected).performClick();
		assertEquals(login.getString(R.string.school_code_check_prompt), toast());
		// getView(1, null, list) builds a fresh view for the second row; clicking it runs the
		// row's own click handler, which marks that school as the choice.
		list.getAdapter().getView(1, null, list).performClick();
		search.findViewById(R.id.btn_selected).performClick();
		// The search screen finishes with the chosen code, and returnResult hands it to the login
		// screen, whose school code field then holds the second school's code.
		returnResult(login, search);
		assertEquals("10002", ((EditText) login.findViewById(R.id.et_school_code)).getText().toString());
	}

	@Test
	public void loginChecksEmptyFieldsAndSavesTheAccount() throws Exception
	{
		Activity login = LaunchTest.firstStartToLogin();
		// Each of the first three attempts leaves one field bad, and each one is rejected by a
		// toast before any request is made.
		LaunchTest.login(login, "", "zhangwei", "zw123456");
		assertEquals(login.getString(R.string.login_school_code_empty), toast());
		LaunchTest.login(login, "10001", "", "zw123456");
		assertEquals(login.getString(R.string.login_username_empty), toast());
		// A three-character password gets the same message as an empty one, so a password that is
		// too short counts as missing.
		LaunchTest.login(login, "10001", "zhangwei", "zw1");
		assertEquals(login.getString(R.string.login_passcode_empty), toast());
		LaunchTest.login(login, "10001", "zhangwei", "zw123456");
		assertEquals(HomeActivity.class, AppDriver.follow(10000).getClass());
		// After a good login, the saved account list holds exactly one account, under the typed
		// user name.
		assertEquals(1, HHAccountSet.getAccounts(login).size());
		assertEquals("zhangwei", HHAccountSet.getAccounts(login).get(0).getAccountName());
		assertEquals("张伟", GlobalManager.getAccount(login).getRealName());
	}

	/** The last SMS the server sent to this mobile. */
	private String lastSms(String mobile)
	{
		String content = null;
		// Scans the whole SMS log and keeps overwriting the match, so the result is the newest SMS
		// to that mobile, or null when it has none.
		for (JSONObject sms : mServer.store.sentSms) if (sms.optString("Mobile").equals(mobile)) content = sms.optString("Content");
		return content;
	}

	/** Login → activate: phone and SMS code, the child, a user name and password; back on login with the school code. */
	@Test
	public void activationSetsUserNameAndPasswordAndFillsTheLogin() throws Exception
	{
		Activity login = LaunchTest.firstStartToLogin();
		// Clears the school code field, so the later check shows that finishing activation fills
		// it.
		text(login, R.id.et_school_code, "");
		HomePageTest.click(login, "激活账号");
		Activity step1 = AppDriver.follow(10000);
		assertEquals(ActivateUser_1.class, step1.getClass());
		// A seven-digit number fails the local phone check, so no request goes out.
		text(step1, R.id.edt_phone, "1390000");
		step1.findViewById(R.id.btn_code).performClick();
		assertEquals(step1.getString(R.string.phone_error), toast());
		text(step1, R.id.edt_phone, "13700000000"); // no parent has it: refused, no code sent
		step1.findViewById(R.id.btn_code).performClick();
		waitDialog("该手机号码不是学校登记的家长号码").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refused number gets no SMS at all, so lastSms returns null.
		assertEquals(null, lastSms("13700000000"));
		text(step1, R.id.edt_phone, "13900000002");
		step1.findViewById(R.id.btn_code).performClick();
		waitDialog(R.string.activate_code_successed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The SMS body is the label followed by the code; removing the label leaves just the code.
		String code = lastSms("13900000002").replace("验证码：", "");
		// Types a code sure to differ from the real one: 000000 unless the real code is 000000, in
		// which case 111111.
		text(step1, R.id.edt_code, code.equals("000000") ? "111111" : "000000");
		step1.findViewById(R.id.btn_next).performClick();
		waitToast(step1.getString(R.string.activate_code_dug));
		// After the wrong code, a new code is asked for. Step 222 then reads the newest SMS, not
		// the first code.
		step1.findViewById(R.id.btn_code).performClick();
		waitDialog(R.string.activate_code_successed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		text(step1, R.id.edt_code, lastSms("13900000002").replace("验证码：", ""));
		step1.findViewById(R.id.btn_next).performClick();
		Activity step2 = AppDriver.follow(10000);
		assertEquals(ActivateUser_2.class, step2.getClass());
		assertTrue(AppDriver.screen(step2).contains("赵小红"));
		ListView students = step2.findViewById(R.id.lv_student);
		// Picks the second row of the student list, the same way as in the school search.
		students.getAdapter().getView(1, null, students).performClick();
		step2.findViewById(R.id.btn_next).performClick();
		Activity step3 = AppDriver.follow(10000);
		assertEquals(ActivateUser_3.class, step3.getClass());
		text(step3, R.id.et_name, "zhaoli");
		// A five-character password is refused with the hint toast; the second try also fills the
		// confirmation field.
		text(step3, R.id.et_password, "zl123");
		step3.findViewById(R.id.btn_complete).performClick();
		assertEquals(step3.getString(R.string.activate_password_hint), toast());
		text(step3, R.id.et_password, "zl123456");
		text(step3, R.id.et_password_again, "zl123456");
		step3.findViewById(R.id.btn_complete).performClick();
		waitDialog(R.string.activate_successed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The success dialog closes all three steps, leaving the login screen on top.
		AppDriver.idleUntil(() -> step1.isFinishing() && step2.isFinishing() && step3.isFinishing(), 10000);
		assertEquals("10001", ((EditText) login.findViewById(R.id.et_school_code)).getText().toString());
		// The server now holds the chosen password for the new user name under that school.
		assertEquals("zl123456", mServer.store.account("10001", "zhaoli").optString("Password"));
		LaunchTest.login(login, "10001", "zhaoli", "zl123456");
		assertEquals(HomeActivity.class, AppDriver.follow(10000).getClass());
		mServer.store.person("10001020002").put("UserName", "").put("Password", ""); // not activated again, for other tests
	}

	/** A mobile whose parent has no child on record finds nothing to activate; one whose child's parent account is
	 *  already active: the password goes out by SMS, back to login. */
	@Test
	public void activatedAccountGetsItsPasswordBySms() throws Exception
	{
		Activity login = LaunchTest.firstStartToLogin();
		login.findViewById(R.id.btn_activate).performClick();
		Activity step1 = AppDriver.follow(10000);
		// Changed after the first step is on screen; the phone number and code are checked before
		// this record matters.
		mServer.store.person("10001020003").put("Children", new JSONArray()); // a parent with no child on record: nothing to activate
		text(step1, R.id.edt_phone, "13900000003");
		step1.findViewById(R.id.btn_code).performClick();
		waitDialog(R.string.activate_code_successed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		text(step1, R.id.edt_code, lastSms("13900000003").replace("验证码：", ""));
		step1.findViewById(R.id.btn_next).performClick();
		waitDialog(R.string.activate_info_error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Puts the child record back, so the rest of this test and later tests see the parent's
		// child again.
		mServer.store.person("10001020003").put("Children", new JSONArray().put("10001000003"));
		text(step1, R.id.edt_phone, "13900000001");
		step1.findViewById(R.id.btn_code).performClick();
		waitDialog(R.string.activate_code_successed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		text(step1, R.id.edt_code, lastSms("13900000001").replace("验证码：", ""));
		step1.findViewById(R.id.btn_next).performClick();
		Activity step2 = AppDriver.follow(10000);
		assertTrue(AppDriver.screen(step2).contains("张小明"));
		// Going on with no student checked is refused with the none-checked toast.
		step2.findViewById(R.id.btn_next).performClick();
		assertEquals(step2.getString(R.string.addressbook_checked_none), toast());
		ListView students = step2.findViewById(R.id.lv_student);
		students.getAdapter().getView(1, null, students).performClick();
		step2.findViewById(R.id.btn_next).performClick();
		// The account for this child's parent is already active, so a success dialog follows
		// instead of step 3.
		waitDialog(R.string.activate_info_successed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> step1.isFinishing() && step2.isFinishing(), 10000);
		// The SMS carries the existing user name and password, in the exact form checked here.
		assertEquals("用户名：zhangwei 密码：zw123456", lastSms("13900000001"));
	}

	/** A user who forgot the password, on a fresh install: login → 忘记密码 with the typed school code (its server
	 *  found first); the SMS holds a new password, which logs in, and the old one no longer does. */
	@Test
	public void findPasswordSendsANewPasswordBySms() throws Exception
	{
		Activity login = LaunchTest.firstStartToLogin();
		// With no school code, the link is refused locally before anything is looked up.
		HomePageTest.click(login, "忘记密码");
		assertEquals(login.getString(R.string.login_school_code_empty), toast());
		text(login, R.id.et_school_code, "10009");
		HomePageTest.click(login, "忘记密码");
		// An unknown code goes to the server and is refused there; the app shows the server's
		// message as a toast.
		waitToast("学校代码不存在");
		text(login, R.id.et_school_code, "10001");
		HomePageTest.click(login, "忘记密码");
		Activity find = AppDriver.follow(10000);
		assertEquals(FindPasswordActivity.class, find.getClass());
		// The recovery screen opens with the school code carried over from the login screen.
		assertEquals("10001", ((EditText) find.findViewById(R.id.edt_orgcode)).getText().toString());
		find.findViewById(R.id.ib_accesspw).performClick();
		// Asking with an empty phone shows the phone hint toast before any request is made.
		assertEquals(find.getString(R.string.phone_hint), toast());
		text(find, R.id.edt_phone, "13700000000");
		find.findViewById(R.id.ib_accesspw).performClick();
		// A number no user has on record is refused by the server.
		waitToast(find.getString(R.string.findpassword_error));
		text(find, R.id.edt_phone, "13800000002");
		find.findViewById(R.id.ib_accesspw).performClick();
		waitDialog(R.string.findpassword_successed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(find::isFinishing, 10000);
		String sms = lastSms("13800000002");
		// The new password must differ from the old one; the later login attempts depend on that.
		assertTrue(sms, sms.startsWith("用户名：liqiang 密码：") && !sms.endsWith("lq123456"));
		LaunchTest.login(login, "10001", "liqiang", "lq123456");
		// The old password is now refused by the server.
		waitToast("用户名或密码错误");
		// indexOf finds the label and +3 skips its three characters, so substring keeps just the
		// new password at the end of the SMS.
		LaunchTest.login(login, "10001", "liqiang", sms.substring(sms.indexOf("密码：") + 3));
		assertEquals(HomeActivity.class, AppDriver.follow(10000).getClass());
	}

	/** The page a WebActivity was asked to show, fetched as its WebView would. */
	private static String page(Activity web) throws Exception
	{
		// The shadow WebView only records the URL it was given, so the page is fetched here over
		// the stub server instead of rendered.
		String url = shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8"))
		{
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body would throw NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		}
	}

	@Test
	public void helpAndRegisterPagesComeFromTheServer() throws Exception
	{
		Activity login = LaunchTest.firstStartToLogin();
		login.findViewById(R.id.btn_help).performClick();
		Activity help = AppDriver.follow(10000);
		assertEquals(WebActivity.class, help.getClass());
		// The screen shows the help title, while the page body, checked next, comes from the
		// server.
		assertTrue(AppDriver.screen(help).contains(login.getString(R.string.login_help)));
		assertTrue(page(help).contains("<title>帮助</title>"));
		login.findViewById(R.id.tv_register).performClick();
		Activity register = AppDriver.follow(10000);
		assertTrue(AppDriver.screen(register).contains(login.getString(R.string.login_register_title)));
		assertTrue(page(register).contains("<title>注册</title>"));
	}

	/** Me → switch: add a second account (a wrong password first), switch back, then delete the other one in edit mode. */
	@Test
	public void accountsAreAddedSwitchedAndRemoved() throws Exception
	{
		Activity me = loginToMe("zhangwei", "zw123456");
		me.findViewById(R.id.btn_switch).performClick();
		Activity switcher = AppDriver.follow(10000);
		assertEquals(AccountSwitchActivity.class, switcher.getClass());
		ListView list = switcher.findViewById(R.id.lv);
		// The footer counts as an adapter item, so footers are subtracted: with one saved account
		// the adapter reports two items.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		// With one account row at position 0, position 1 is the footer.
		list.getAdapter().getView(1, null, list).performClick(); // the footer: add an account
		Activity add = AppDriver.follow(10000);
		assertEquals(AddAccountActivity.class, add.getClass());
		text(add, R.id.et_school_code, "10001");
		text(add, R.id.et_username, "wangfang");
		text(add, R.id.et_passcode, "wf000000");
		add.findViewById(R.id.ib_login).performClick();
		// A wrong password keeps the add screen open with the server's error toast.
		waitToast("用户名或密码错误");
		text(add, R.id.et_passcode, "wf123456");
		add.findViewById(R.id.ib_login).performClick();
		Activity home = AppDriver.follow(10000);
		assertEquals(HomeActivity.class, home.getClass());
		// A successful add closes both the add and switch screens and opens home as the new
		// account.
		assertTrue(add.isFinishing() && switcher.isFinishing());
		assertEquals("王芳", GlobalManager.getAccount(home).getRealName());
		assertEquals(2, HHAccountSet.getAccounts(home).size());

		switcher = AppDriver.launch(new Intent(home, AccountSwitchActivity.class));
		ListView accounts = switcher.findViewById(R.id.lv);
		String screen = AppDriver.screen(switcher);
		assertTrue(screen, screen.contains("zhangwei") && screen.contains("wangfang"));
		// The saved list's order is not fixed, so the row index of the first account is looked up,
		// not assumed.
		int zhangwei = HHAccountSet.getAccounts(home).get(0).getAccountName().equals("zhangwei") ? 0 : 1;
		accounts.getAdapter().getView(zhangwei, null, accounts).performClick();
		assertEquals(HomeActivity.class, AppDriver.follow(10000).getClass());
		assertEquals("张伟", GlobalManager.getAccount(home).getRealName());
		// Switching accounts stops at least one service, which the queue of stopped services
		// records.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() == null);

		switcher = AppDriver.launch(new Intent(home, AccountSwitchActivity.class));
		accounts = switcher.findViewById(R.id.lv);
		// Looked up again, since the order may change after the switch.
		zhangwei = HHAccountSet.getAccounts(home).get(0).getAccountName().equals("zhangwei") ? 0 : 1;
		((CheckBox) switcher.findViewById(R.id.cb_edit)).setChecked(true);
		// The latest dialog is kept, so the next line can show that clicking the current account
		// opens no new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		accounts.getAdapter().getView(zhangwei, null, accounts).performClick(); // the current account: nothing happens
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
		// With two rows, 1 - zhangwei picks the other one: 0 gives 1 and 1 gives 0.
		accounts.getAdapter().getView(1 - zhangwei, null, accounts).performClick();
		waitDialog(R.string.account_switch_del).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> HHAccountSet.getAccounts(home).size() == 1, 10000);
		assertEquals("zhangwei", HHAccountSet.getAccounts(home).get(0).getAccountName());
		// After the delete, the adapter reports one item in all in edit mode.
		assertEquals(1, accounts.getAdapter().getCount());
	}

	/** Publishes a newer version on the server for the test's run; returns the old one, to put back. */
	private JSONObject publishVersion(int updateType) throws Exception
	{
		// The old JSONObject is kept untouched; callers put it back in a finally block, so a
		// failed test does not leave the newer version published.
		JSONObject old = mServer.store.seed.getJSONObject("version");
		// A copy is made through toString, so the saved original is not changed when Code, Memo
		// and UpdateType are overwritten.
		mServer.store.seed.put("version", new JSONObject(old.toString()).put("Code", "5.2.0.scjy.1.0.0").put("Memo", "新版本：修复问题").put("UpdateType", updateType));
		return old;
	}

	/** Runs the download service the app started, as the system would, and waits for the installer it opens. */
	private static String runDownload(Activity from) throws Exception
	{
		// A one-element array lets the lambda store the intent it pulls from the queue.
		Intent[] started = new Intent[1];
		// Each poll removes one started service from the queue, so unrelated services started
		// before DownloadService are skipped and lost.
		AppDriver.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& started[0].getComponent().getClassName().equals(DownloadService.class.getName()), 10000);
		// startCommand(0, 1) passes flags 0 and start id 1, as for the first start of the service.
		Robolectric.buildService(DownloadService.class, started[0]).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// The next activity started after the download is taken as the installer.
		AppDriver.idleUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// Opens the downloaded file as a zip and reads the first line of assets/version.txt, so
		// callers compare the version inside the package, not just its file name.
		try (ZipFile apk = new ZipFile(install[0].getData().getPath()); Scanner in = new Scanner(apk.getInputStream(apk.getEntry("assets/version.txt")), "UTF-8"))
		{
			return in.nextLine();
		}
	}

	/** Me → settings → check version: none at first; once the server has a newer one, the dialog, then the apk download. */
	@Test
	public void checkVersionOffersTheServersNewVersionAndDownloadsIt() throws Exception
	{
		Activity me = loginToMe("zhangwei", "zw123456");
		me.findViewById(R.id.rl_setting).performClick();
		Activity setting = AppDriver.follow(10000);
		assertEquals(SettingActivity.class, setting.getClass());
		setting.findViewById(R.id.rl_check_version).performClick();
		// With the seeded version unchanged, the check finds nothing newer.
		waitDialog(R.string.more_no_new_version).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// UpdateType 2 is the case checked here, in contrast with the forced type 1 below.
		JSONObject old = publishVersion(2);
		try
		{
			setting.findViewById(R.id.rl_check_version).performClick();
			waitDialog("新版本：修复问题").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitDialog(R.string.more_update_err).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // not on WiFi
			// The downloaded package must carry the version just published.
			assertEquals("5.2.0.scjy.1.0.0", runDownload(setting));
		}
		finally
		{
			// Runs even when an assertion fails, so the published version does not remain for
			// later tests.
			mServer.store.seed.put("version", old);
		}
	}

	/** A forced update (UpdateType 1) found by home: the download screen, which can't be left, then its install button. */
	@Test
	public void forcedUpdateFromHomeDownloadsOnItsOwnScreen() throws Exception
	{
		JSONObject old = publishVersion(1);
		try
		{
			LaunchTest.login(LaunchTest.firstStartToLogin(), "10001", "zhangwei", "zw123456");
			Activity home = AppDriver.follow(10000);
			AlertDialog update = waitDialog("新版本：修复问题");
			// Clears the queue of started activities, so the follow below finds the download
			// screen and not something home started earlier.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitDialog(R.string.more_update_err).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Activity download = AppDriver.follow(10000);
			assertEquals(DownloadAPPActivity.class, download.getClass());
			// Back is ignored on this screen: the activity does not start finishing.
			download.onBackPressed();
			assertFalse(download.isFinishing());
			assertEquals("5.2.0.scjy.1.0.0", runDownload(download));
			assertTrue(AppDriver.screen(download).contains(download.getString(R.string.download_app_successed)));
			// After the download the install button is visible, along with the success text.
			assertEquals(View.VISIBLE, download.findViewById(R.id.btn_install).getVisibility());
		}
		finally
		{
			mServer.store.seed.put("version", old);
		}
	}

	/** Settings: the offline-SMS switch as the server keeps it, the push switch (Getui), then logging out. */
	@Test
	public void settingsSwitchesAndLogout() throws Exception
	{
		Activity me = loginToMe("zhangwei", "zw123456");
		me.findViewById(R.id.rl_setting).performClick();
		Activity setting = AppDriver.follow(10000);
		JSONObject person = mServer.store.person("10001020001");
		CheckBox sms = setting.findViewById(R.id.cb_sms_switch);
		AppDriver.idleUntil(() -> !sms.isChecked(), 10000); // GetOnlineSms: off on the server
		// The serial number keys the local SMS switch, which is read back below.
		String sn = GlobalManager.getSN(setting); // each reply taken (the phone's switch set) before the next click
		sms.performClick();
		// Waits for both the server flag and the local setting. The default passed to getSmsSwitch
		// is the opposite of the expected value, so a missing key cannot pass.
		AppDriver.idleUntil(() -> person.optInt("OnlineSms") == 1 && ShareManager.getSmsSwitch(setting, sn, false), 10000);
		assertTrue(sms.isChecked());
		sms.performClick();
		// Same check in reverse: the default is true, so only a stored false passes.
		AppDriver.idleUntil(() -> person.optInt("OnlineSms") == 0 && !ShareManager.getSmsSwitch(setting, sn, true), 10000);
		assertFalse(sms.isChecked());
		String token = GlobalManager.getToken(setting);
		mServer.store.tokens.remove(token); // refused (a stale token): the box goes back to the kept state
		sms.performClick();
		// The box flips at once when clicked, before the reply; the refusal then turns it back.
		assertTrue(sms.isChecked());
		AppDriver.idleUntil(() -> !sms.isChecked(), 10000);
		assertEquals("令牌无效，请重新登录", toast());
		// Puts the token back under the same serial number, so the rest of the test is still
		// authorised.
		mServer.store.tokens.put(token, sn);

		CheckBox push = setting.findViewById(R.id.cb_service_switch);
		assertTrue(push.isChecked());
		push.performClick();
		waitDialog(R.string.more_push_switch_dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // cancelled: push stays on
		AppDriver.idleUntil(push::isChecked, 10000);
		push.performClick();
		waitDialog(R.string.more_push_switch_dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Defaults to true, so only a stored false in the push preferences ends the wait.
		AppDriver.idleUntil(() -> !setting.getSharedPreferences("igexin_push", 0).getBoolean("push_on", true), 10000);
		assertFalse(push.isChecked());
		push.performClick();
		// Turning push back on takes effect at once, with no dialog.
		assertTrue(push.isChecked());
		// Defaults to false here, so only a stored true passes.
		assertTrue(setting.getSharedPreferences("igexin_push", 0).getBoolean("push_on", false));

		setting.findViewById(R.id.ib_exit).performClick();
		// Cleared before the logout is confirmed, so the follow below sees the login screen it
		// opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		waitDialog(R.string.more_logout_dialog_msg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class, AppDriver.follow(10000).getClass());
		// Logging out stops MessageService.
		assertEquals(MessageService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(setting.isFinishing() && me.isFinishing());
		// After logout the saved account list is null, not an empty list.
		assertEquals(null, HHAccountSet.getAccounts(setting));
	}

	/** Me → more service: about (the server's phone and QQ numbers), feedback (empty, then stored on the server), help. */
	@Test
	public void aboutFeedbackAndHelpFromMoreService() throws Exception
	{
		Activity me = loginToMe("zhangwei", "zw123456");
		me.findViewById(R.id.btn_service).performClick();
		Activity service = AppDriver.follow(10000);
		assertEquals(MoreServiceActivity.class, service.getClass());
		service.findViewById(R.id.btn_about).performClick();
		Activity about = AppDriver.follow(10000);
		assertEquals(AboutActivity.class, about.getClass());
		String screen = AppDriver.screen(about);
		// The about screen shows the server's phone and chat numbers and the app's version string.
		assertTrue(screen, screen.contains("4000000000") && screen.contains("800000001") && screen.contains("版本 5.1.0.scjy.1.0.0"));
		about.findViewById(R.id.rl_phone).performClick(); // the service phone opens the dialer
		// Tapping the phone row starts a dial intent for the service number; it does not place a
		// call.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		service.findViewById(R.id.btn_feedback).performClick();
		Activity feedback = AppDriver.follow(10000);
		assertEquals(FeedbackActivity.class, feedback.getClass());
		// An empty submission is refused locally with a toast.
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals(feedback.getString(R.string.feedback_empty), toast());
		// Records how many feedbacks the store held, so the new one is the entry at that index.
		int stored = mServer.store.feedbacks.size();
		text(feedback, R.id.et_content, "消息提醒有时很慢");
		feedback.findViewById(R.id.btn_submit).performClick();
		waitToast(feedback.getString(R.string.feedback_successed));
		assertTrue(feedback.isFinishing());
		JSONObject sent = mServer.store.feedbacks.get(stored);
		assertEquals("消息提醒有时很慢", sent.optString("message"));
		// The stored feedback carries the logged-in user's serial number and a title built from
		// the version.
		assertEquals("10001020001", sent.optString("SN"));
		assertEquals("Android 5.1.0.scjy.1.0.0", sent.optString("Title"));

		service.findViewById(R.id.btn_help).performClick();
		Activity help = AppDriver.follow(10000);
		// The help page opened from here includes the app's version in its body.
		assertTrue(page(help).contains("<p>5.1.0.scjy.1.0.0</p>"));
	}

	/** Types into the edit dialog UserInfoActivity opens for a row and confirms. */
	private static void edit(Activity info, int row, String value)
	{
		// Clicking the row opens a dialog with a custom layout, so its fields are found through
		// the dialog's window.
		info.findViewById(row).performClick();
		android.view.Window dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow();
		((EditText) dialog.findViewById(R.id.et_message)).setText(value);
		// Confirming sends the edit; the toast or server change that follows is checked by the
		// caller.
		dialog.findViewById(R.id.btn_confirm).performClick();
	}

	/** Me → my info (GetUserInfo): the profile; edit the signature (a wrong mobile first); a new avatar picked
	 *  from the gallery and cropped is uploaded, and the screen shows it as the server gives it back. */
	@Test
	public void profileIsShownEditedAndGetsANewAvatar() throws Exception
	{
		PicturesTest.stopImageThreads();
		// The gallery paths are kept, so the crop screen's picture can be checked against them.
		List<String> gallery = PicturesTest.fillGallery();
		Activity me = loginToMe("zhangwei", "zw123456");
		me.findViewById(R.id.rl_info).performClick();
		Activity info = AppDriver.follow(10000);
		assertEquals(UserInfoActivity.class, info.getClass());
		String screen = AppDriver.screen(info);
		assertTrue(screen, screen.contains("张伟") && screen.contains("zhangwei") && screen.contains("人人实验小学") && screen.contains("13900000001"));

		// A seven-digit mobile fails the local check, and no change reaches the server.
		edit(info, R.id.rl_mobile, "1390000");
		assertEquals(info.getString(R.string.phone_error), toast());
		edit(info, R.id.rl_sign, "每天进步一点");
		waitToast(info.getString(R.string.userinfo_successed));
		// The server stores the signature, and the screen updates to show it.
		assertEquals("每天进步一点", mServer.store.person("10001020001").optString("WebSign"));
		assertTrue(AppDriver.screen(info).contains("每天进步一点"));
		edit(info, R.id.rl_sign, ""); // cleared: the reopened profile (GetUserInfo) shows no signature
		AppDriver.idleUntil(() -> mServer.store.person("10001020001").optString("WebSign").isEmpty(), 10000);
		// Leaving and reopening the profile makes it load again from the server, so the cleared
		// signature is checked as the server returns it.
		info.findViewById(R.id.btn_back).performClick();
		me.findViewById(R.id.rl_info).performClick();
		info = AppDriver.follow(10000);
		assertEquals("", ((TextView) info.findViewById(R.id.tv_sign)).getText().toString());

		// The stored logo is removed, so the wait at the end can only pass after a new upload.
		mServer.store.logos.remove("10001020001");
		info.findViewById(R.id.div_avatar).performClick();
		Activity select = AppDriver.follow(10000);
		assertEquals(SelectPicActivity.class, select.getClass());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the gallery
		Activity albums = AppDriver.follow(10000);
		assertEquals(AlbumActivity.class, albums.getClass());
		screen = AppDriver.screen(albums);
		// The album list shows each album's name and its picture count in brackets.
		assertTrue(screen, screen.contains("相机") && screen.contains("(3)") && screen.contains("微信"));
		ListView albumList = albums.findViewById(R.id.lv);
		// performItemClick with a null view still runs the list's item listener, for position 1
		// and id 1.
		albumList.performItemClick(null, 1, 1);
		Activity pictures = AppDriver.follow(10000);
		assertEquals(SysImageActivity.class, pictures.getClass());
		GridView grid = pictures.findViewById(R.id.gv);
		// Picks the first picture of the album, then confirms the choice with the finish button.
		grid.performItemClick(null, 0, 0);
		pictures.findViewById(R.id.btn_finish).performClick();
		// Results go back in order: the picture grid returns to the album list, then the album
		// list returns to the selector.
		returnResult(albums, pictures);
		returnResult(select, albums);
		Activity crop = AppDriver.follow(10000);
		assertEquals(CropActivity.class, crop.getClass());
		// The chosen picture reaches the crop screen as a path, the third entry of the filled
		// gallery.
		assertEquals(gallery.get(2), crop.getIntent().getStringExtra("extra_path"));
		// Crop is only confirmed once the image view is laid out 100 wide and the crop frame
		// accepts touch; confirming earlier might crop nothing.
		AppDriver.idleUntil(() -> PicturesTest.width(crop.findViewById(R.id.civ)) == 100 && ((CropOperateView) crop.findViewById(R.id.cov)).isTouchEnable(), 10000);
		crop.findViewById(R.id.btn_complete).performClick();
		// The crop returns to the selector, and then the selector returns to the profile, which
		// uploads the picture.
		returnResult(select, crop);
		returnResult(info, select);
		// The upload is complete once the server stores a logo for this user again.
		AppDriver.idleUntil(() -> mServer.store.logos.containsKey("10001020001"), 10000);
		DynamicImageView avatar = info.findViewById(R.id.div_avatar);
		AppDriver.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() > 1, 10000); // not the 1x1 placeholder
	}

	/** Open the app with a saved login: the server's new splash image is fetched (by the message service, from
	 *  NeedLoadImage), and the next start shows it before home. */
	@Test
	public void splashShowsTheServersImageOnceFetched() throws Exception
	{
		PicturesTest.stopImageThreads();
		LaunchTest.login(LaunchTest.firstStartToLogin(), "10001", "zhangwei", "zw123456");
		Activity home = AppDriver.follow(10000);
		Intent[] service = new Intent[1];
		// Each poll removes one started service until MessageService is the one taken.
		AppDriver.idleUntil(() -> MessageService.class.getName().equals((service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName()), 10000);
		Robolectric.buildService(MessageService.class, service[0]).create().startCommand(0, 1); // as the system runs it
		Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(home, SplashActivity.class);
		AppDriver.launch(launcher);
		// The service has fetched the new image once it stores a loading-image timestamp above the
		// default 0.
		AppDriver.idleUntil(() -> ShareManager.getLoadingImageTimestamp(home, 0) > 0, 10000);
		assertEquals(HomeActivity.class, AppDriver.follow(10000).getClass());
		// the splash takes the image from memory only: wait until the loader has it (its file thread waits 2 s, in
		// real time, when a second download of the same file has emptied it; the splash's 2 s pass faster here)
		ImageTask fetched = new ImageTask(ShareManager.getHttpHostAddress(home, 8));
		fetched.setGetType(ImageTask.GetType.RAM);
		AppDriver.idleUntil(() -> ImageManager.requestImage(home, fetched) != null, 15000);
		Activity again = AppDriver.launch(launcher);
		// The second start shows the fetched image: the splash view's image is 3 wide.
		AppDriver.idleUntil(() -> PicturesTest.width(again.findViewById(R.id.div)) == 3, 10000);
		assertEquals(HomeActivity.class, AppDriver.follow(10000).getClass());
	}

	/** Open the app with a saved login: a guard's goes to the guard home; once the server no longer knows the
	 *  saved token, to the login screen. */
	@Test
	public void restartRoutesByTheSavedLogin() throws Exception
	{
		// The guard account opens the guard home, not the usual home.
		LaunchTest.login(LaunchTest.firstStartToLogin(), "10001", "baoan", "ba123456");
		Activity guardHome = AppDriver.follow(10000);
		assertEquals(GuardHomeActivity.class, guardHome.getClass());
		// Clears the global manager, so the splash launched next has to route from the saved
		// login.
		GlobalManager.destory();
		Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(guardHome, SplashActivity.class);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the guard home's own (Bluetooth)
		AppDriver.launch(launcher);
		assertEquals(GuardHomeActivity.class, AppDriver.follow(10000).getClass());
		// Removes the saved token from the server, so the next start's token check fails.
		mServer.store.tokens.remove(GlobalManager.getToken(guardHome));
		GlobalManager.destory();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		AppDriver.launch(launcher);
		// With the token rejected, the splash routes to the login screen.
		assertEquals(LoginActivity.class, AppDriver.follow(10000).getClass());
	}
}
