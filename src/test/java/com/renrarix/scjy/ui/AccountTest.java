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
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.HHAccountSet;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.service.DownloadService;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.account.AboutActivity;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.MoreActivity;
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
import com.renrarix.scjy.util.network.http.HttpManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Launch, login and account jobs (issue 12): school code, activation, password, help pages, accounts, profile,
 *  update, SMS and push switches, logout, about, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	private StubServer mServer;

	@Before
	public void setUp() throws Exception
	{
		mServer = StubServer.shared();
	}

	@After
	public void tearDown()
	{
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** The text of the latest toast (the app's toasts carry their text in tv_toast). */
	static String toast()
	{
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
		return text.getText().toString();
	}

	/** Waits for a toast with this text. */
	static void waitToast(String text)
	{
		AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null && text.equals(toast()), 10000);
	}

	static AlertDialog waitDialog(int message)
	{
		String text = RuntimeEnvironment.getApplication().getString(message);
		AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& text.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void text(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Hands the finished child's result back to the parent that started it for a result. */
	static void returnResult(Activity parent, Activity child)
	{
		AppDriver.idleUntil(child::isFinishing, 10000);
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Logs in through the login screen and opens the "me" tab (MoreActivity), as HomeActivity's tab host would. */
	static Activity loginToMe(String user, String password) throws Exception
	{
		LaunchTest.login(LaunchTest.firstStartToLogin(), "10001", user, password);
		Activity home = AppDriver.follow(10000);
		assertEquals(HomeActivity.class, home.getClass());
		((TabActivity) home).getTabHost().setCurrentTab(3);
		Intent tab = shadowOf(shadowOf(((TabActivity) home).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Activity me = AppDriver.launch(tab);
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
		text(search, R.id.et_search, "人");
		search.findViewById(R.id.btn_search).performClick();
		assertEquals(login.getString(R.string.school_code_must_more_two_char), toast());
		text(search, R.id.et_search, "人人");
		search.findViewById(R.id.btn_search).performClick();
		ListView list = search.findViewById(R.id.lv);
		AppDriver.idleUntil(() -> list.getAdapter().getCount() == 2, 10000);
		String screen = AppDriver.screen(search);
		assertTrue(screen, screen.contains("人人实验小学") && screen.contains("人人第二中学"));
		search.findViewById(R.id.btn_selected).performClick();
		assertEquals(login.getString(R.string.school_code_check_prompt), toast());
		list.getAdapter().getView(1, null, list).performClick();
		search.findViewById(R.id.btn_selected).performClick();
		returnResult(login, search);
		assertEquals("10002", ((EditText) login.findViewById(R.id.et_school_code)).getText().toString());
	}

	@Test
	public void loginChecksEmptyFieldsAndSavesTheAccount() throws Exception
	{
		Activity login = LaunchTest.firstStartToLogin();
		LaunchTest.login(login, "", "zhangwei", "zw123456");
		assertEquals(login.getString(R.string.login_school_code_empty), toast());
		LaunchTest.login(login, "10001", "", "zw123456");
		assertEquals(login.getString(R.string.login_username_empty), toast());
		LaunchTest.login(login, "10001", "zhangwei", "zw1");
		assertEquals(login.getString(R.string.login_passcode_empty), toast());
		LaunchTest.login(login, "10001", "zhangwei", "zw123456");
		assertEquals(HomeActivity.class, AppDriver.follow(10000).getClass());
		assertEquals(1, HHAccountSet.getAccounts(login).size());
		assertEquals("zhangwei", HHAccountSet.getAccounts(login).get(0).getAccountName());
		assertEquals("张伟", GlobalManager.getAccount(login).getRealName());
	}

	/** The last SMS the server sent to this mobile. */
	private String lastSms(String mobile)
	{
		String content = null;
		for (JSONObject sms : mServer.store.sentSms) if (sms.optString("Mobile").equals(mobile)) content = sms.optString("Content");
		return content;
	}

	/** Login → activate: phone and SMS code, the child, a user name and password; back on login with the school code. */
	@Test
	public void activationSetsUserNameAndPasswordAndFillsTheLogin() throws Exception
	{
		Activity login = LaunchTest.firstStartToLogin();
		text(login, R.id.et_school_code, "");
		login.findViewById(R.id.btn_activate).performClick();
		Activity step1 = AppDriver.follow(10000);
		assertEquals(ActivateUser_1.class, step1.getClass());
		text(step1, R.id.edt_phone, "1390000");
		step1.findViewById(R.id.btn_code).performClick();
		assertEquals(step1.getString(R.string.phone_error), toast());
		text(step1, R.id.edt_phone, "13900000002");
		step1.findViewById(R.id.btn_code).performClick();
		waitDialog(R.string.activate_code_successed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String code = lastSms("13900000002").replace("验证码：", "");
		text(step1, R.id.edt_code, code.equals("000000") ? "111111" : "000000");
		step1.findViewById(R.id.btn_next).performClick();
		waitToast(step1.getString(R.string.activate_code_dug));
		step1.findViewById(R.id.btn_code).performClick();
		waitDialog(R.string.activate_code_successed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		text(step1, R.id.edt_code, lastSms("13900000002").replace("验证码：", ""));
		step1.findViewById(R.id.btn_next).performClick();
		Activity step2 = AppDriver.follow(10000);
		assertEquals(ActivateUser_2.class, step2.getClass());
		assertTrue(AppDriver.screen(step2).contains("赵小红"));
		ListView students = step2.findViewById(R.id.lv_student);
		students.getAdapter().getView(1, null, students).performClick();
		step2.findViewById(R.id.btn_next).performClick();
		Activity step3 = AppDriver.follow(10000);
		assertEquals(ActivateUser_3.class, step3.getClass());
		text(step3, R.id.et_name, "zhaoli");
		text(step3, R.id.et_password, "zl123");
		step3.findViewById(R.id.btn_complete).performClick();
		assertEquals(step3.getString(R.string.activate_password_hint), toast());
		text(step3, R.id.et_password, "zl123456");
		text(step3, R.id.et_password_again, "zl123456");
		step3.findViewById(R.id.btn_complete).performClick();
		waitDialog(R.string.activate_successed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> step1.isFinishing() && step2.isFinishing() && step3.isFinishing(), 10000);
		assertEquals("10001", ((EditText) login.findViewById(R.id.et_school_code)).getText().toString());
		assertEquals("zl123456", mServer.store.account("10001", "zhaoli").optString("Password"));
		LaunchTest.login(login, "10001", "zhaoli", "zl123456");
		assertEquals(HomeActivity.class, AppDriver.follow(10000).getClass());
	}

	/** A mobile whose child's parent account is already active: the password goes out by SMS, back to login. */
	@Test
	public void activatedAccountGetsItsPasswordBySms() throws Exception
	{
		Activity login = LaunchTest.firstStartToLogin();
		login.findViewById(R.id.btn_activate).performClick();
		Activity step1 = AppDriver.follow(10000);
		text(step1, R.id.edt_phone, "13900000001");
		step1.findViewById(R.id.btn_code).performClick();
		waitDialog(R.string.activate_code_successed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		text(step1, R.id.edt_code, lastSms("13900000001").replace("验证码：", ""));
		step1.findViewById(R.id.btn_next).performClick();
		Activity step2 = AppDriver.follow(10000);
		assertTrue(AppDriver.screen(step2).contains("张小明"));
		step2.findViewById(R.id.btn_next).performClick();
		assertEquals(step2.getString(R.string.addressbook_checked_none), toast());
		ListView students = step2.findViewById(R.id.lv_student);
		students.getAdapter().getView(1, null, students).performClick();
		step2.findViewById(R.id.btn_next).performClick();
		waitDialog(R.string.activate_info_successed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> step1.isFinishing() && step2.isFinishing(), 10000);
		assertEquals("用户名：zhangwei 密码：zw123456", lastSms("13900000001"));
	}

	/** A user who forgot the password (the login screen has found the school's server) asks for it (FindPasswordActivity has no caller: started as one would). */
	@Test
	public void findPasswordSendsTheAccountsBySms() throws Exception
	{
		Activity login = LaunchTest.firstStartToLogin();
		LaunchTest.login(login, "10001", "liqiang", "forgot12");
		waitToast("用户名或密码错误");
		Activity find = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class).putExtra("extra_code", "10001"));
		assertEquals("10001", ((EditText) find.findViewById(R.id.edt_orgcode)).getText().toString());
		find.findViewById(R.id.ib_accesspw).performClick();
		assertEquals(find.getString(R.string.phone_hint), toast());
		text(find, R.id.edt_phone, "13700000000");
		find.findViewById(R.id.ib_accesspw).performClick();
		waitToast(find.getString(R.string.findpassword_error));
		text(find, R.id.edt_phone, "13800000002");
		find.findViewById(R.id.ib_accesspw).performClick();
		waitDialog(R.string.findpassword_successed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(find::isFinishing, 10000);
		assertEquals("用户名：liqiang 密码：lq123456", lastSms("13800000002"));
	}

	/** The page a WebActivity was asked to show, fetched as its WebView would. */
	private static String page(Activity web) throws Exception
	{
		String url = shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8"))
		{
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
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		list.getAdapter().getView(1, null, list).performClick(); // the footer: add an account
		Activity add = AppDriver.follow(10000);
		assertEquals(AddAccountActivity.class, add.getClass());
		text(add, R.id.et_school_code, "10001");
		text(add, R.id.et_username, "wangfang");
		text(add, R.id.et_passcode, "wf000000");
		add.findViewById(R.id.ib_login).performClick();
		waitToast("用户名或密码错误");
		text(add, R.id.et_passcode, "wf123456");
		add.findViewById(R.id.ib_login).performClick();
		Activity home = AppDriver.follow(10000);
		assertEquals(HomeActivity.class, home.getClass());
		assertTrue(add.isFinishing() && switcher.isFinishing());
		assertEquals("王芳", GlobalManager.getAccount(home).getRealName());
		assertEquals(2, HHAccountSet.getAccounts(home).size());

		switcher = AppDriver.launch(new Intent(home, AccountSwitchActivity.class));
		ListView accounts = switcher.findViewById(R.id.lv);
		String screen = AppDriver.screen(switcher);
		assertTrue(screen, screen.contains("zhangwei") && screen.contains("wangfang"));
		int zhangwei = HHAccountSet.getAccounts(home).get(0).getAccountName().equals("zhangwei") ? 0 : 1;
		accounts.getAdapter().getView(zhangwei, null, accounts).performClick();
		assertEquals(HomeActivity.class, AppDriver.follow(10000).getClass());
		assertEquals("张伟", GlobalManager.getAccount(home).getRealName());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() == null);

		switcher = AppDriver.launch(new Intent(home, AccountSwitchActivity.class));
		accounts = switcher.findViewById(R.id.lv);
		zhangwei = HHAccountSet.getAccounts(home).get(0).getAccountName().equals("zhangwei") ? 0 : 1;
		((CheckBox) switcher.findViewById(R.id.cb_edit)).setChecked(true);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		accounts.getAdapter().getView(zhangwei, null, accounts).performClick(); // the current account: nothing happens
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
		accounts.getAdapter().getView(1 - zhangwei, null, accounts).performClick();
		waitDialog(R.string.account_switch_del).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> HHAccountSet.getAccounts(home).size() == 1, 10000);
		assertEquals("zhangwei", HHAccountSet.getAccounts(home).get(0).getAccountName());
		assertEquals(1, accounts.getAdapter().getCount());
	}
}
