package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.scjy.util.network.http.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The address book and contacts (issue 17, jobs 30-34). */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest
{
	@Before
	public void setUp() throws Exception
	{
		StubServer.shared();
	}

	@After
	public void tearDown()
	{
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** Logs in through the login screen and returns the home screen. */
	static Activity home(String user, String password) throws Exception
	{
		LaunchTest.login(LaunchTest.firstStartToLogin(), "10001", user, password);
		Activity home = AppDriver.follow(10000);
		assertEquals(HomeActivity.class, home.getClass());
		return home;
	}

	/** Starts the home screen's tab (Robolectric's TabHost starts none) and returns its activity. */
	static Activity tab(Activity home, int index) throws Exception
	{
		TabHost tabs = ((TabActivity) home).getTabHost();
		tabs.setCurrentTab(index);
		return AppDriver.launch(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
	}

	/** The texts a list shows, after laying out its rows. */
	static String rows(ListView list)
	{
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
			if (tv != null && name.contentEquals(tv.getText())) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + name + " in\n" + rows(list));
	}

	/** The list of the address book's tab (0 departments/teachers, 1 classes/classmates, 2 personal). */
	static ListView list(Activity book, int type)
	{
		ViewGroup item = (ViewGroup) ((ViewGroup) book.findViewById(R.id.rl_content)).getChildAt(type);
		return (ListView) ((ViewGroup) item.getChildAt(1)).getChildAt(1);
	}

	static void waitRows(ListView list, String text)
	{
		AppDriver.idleUntil(() -> rows(list).contains(text), 10000);
	}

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
		ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 600; y += 20) ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	@Test
	public void teacherBrowsesSearchesAndRefreshesTheSchoolBook() throws Exception
	{
		Activity book = tab(home("wangfang", "wf123456"), 2);
		assertEquals(AddressBookActivity.class, book.getClass());
		ListView depts = list(book, 0);
		waitRows(depts, "数学组");
		assertEquals("语文组\n数学组\n后勤处\n", rows(depts));
		row(depts, "数学组").performClick();
		waitRows(depts, "李强");
		assertEquals("语文组\n数学组\n李强\n后勤处\n", rows(depts));
		// pull to refresh loads the departments again, closed
		pull(depts);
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
		Activity book = tab(home("zhangwei", "zw123456"), 2);
		assertEquals(book.getString(R.string.addressbook_teacher), ((TextView) book.findViewById(R.id.rb_department)).getText().toString());
		ListView teachers = list(book, 0);
		waitRows(teachers, "李强");
		assertEquals("王芳\n李强\n", rows(teachers));
		String screen = AppDriver.screen(book);
		assertTrue(screen, screen.contains("语文") && screen.contains("数学"));
		book.findViewById(R.id.rb_class).performClick();
		ListView parents = list(book, 1);
		waitRows(parents, "赵丽");
		assertEquals("赵丽\n", rows(parents));
	}
}
