package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alipay.android.app.sdk.AliPay;
import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.activity.application.onlinepay.OnlinePayActivity;
import com.renrarix.scjy.ui.activity.application.onlinepay.OnlinePayDetailsActivity;
import com.renrarix.scjy.ui.activity.application.onlinepay.OnlinePayLogActivity;
import com.renrarix.scjy.ui.activity.application.onlinepay.OnlinePaySuccessActivity;
import com.renrarix.scjy.util.network.http.HttpManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.StubServer;

/** School fees: bills, Alipay (stand-in: unpaid unless the test says paid), receipt and log. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePayTest
{
	/**
	 * Each test of this class gets its own server, and payState reads the pay state from this same
	 * instance.
	 */
	private StubServer mServer;

	@Before
	public void setUp() throws Exception
	{
		mServer = StubServer.fresh();
	}

	@After
	public void tearDown()
	{
		// Tests assume the cashier answers unpaid unless told otherwise, so a paid answer must not
		// carry into the next test.
		AliPay.setPaid(false);
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** Logs in through the login screen and opens an application of the name from "全部" on the home page. */
	static Activity openApp(String user, String password, String app) throws Exception
	{
		return HomePageTest.openApp(MessageTest.login(user, password), app);
	}

	/** Waits until the list shows at least n rows (the footer not counted), returns it. */
	static ListView rows(Activity activity, int id, int n)
	{
		ListView lv = activity.findViewById(id);
		// The adapter's count includes footer rows. For example, a count of 3 with one footer
		// means 2 bill rows.
		AppDriver.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() >= n, 10000);
		return lv;
	}

	static String rowText(ListView lv, int i)
	{
		StringBuilder out = new StringBuilder();
		// A null convertView makes the adapter build a new row from its data, so this works for
		// rows that are off screen too.
		android.view.View row = lv.getAdapter().getView(i, null, lv);
		collect(row, out);
		return out.toString();
	}

	private static void collect(android.view.View view, StringBuilder out)
	{
		// Text is collected depth-first, with '|' after each TextView (buttons and edit fields
		// included). A row of a title and a number reads "title|3|".
		if (view instanceof android.widget.TextView) out.append(((android.widget.TextView) view).getText()).append('|');
		if (view instanceof android.view.ViewGroup)
		{
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
		}
	}

	/** Idles the main looper for ms of real time while the app's threads work. */
	static void idleFor(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		// The timeout is 5 s longer than the wait itself, so the clock check ends the wait rather
		// than the timeout.
		AppDriver.idleUntil(() -> System.currentTimeMillis() > end, ms + 5000);
	}

	private String payState(String orderId) throws Exception
	{
		String url = "http://" + mServer.getAddress() + "/Pay.svc/GetPayState?Token=" + GlobalManager.getToken(RuntimeEnvironment.getApplication()) + "&OrderId=" + orderId;
		try (InputStream in = new URL(url).openStream())
		{
			// "\\A" matches only at the start of input, so next() returns the whole body as one
			// token. An empty body throws NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void payABillUnpaidThenPaidThenInTheLog() throws Exception
	{
		Activity list = openApp("zhangwei", "zw123456", "在线缴费");
		assertEquals(OnlinePayActivity.class, list.getClass());
		ListView lv = rows(list, R.id.lv, 2);
		assertEquals(2, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		assertTrue(rowText(lv, 0), rowText(lv, 0).contains("学生平安保险"));
		assertTrue(rowText(lv, 1), rowText(lv, 1).contains("2026年12月午餐费"));

		// the cashier answers unpaid: the bill stays open, the server still says unpaid
		lv.getAdapter().getView(1, null, lv).performClick();
		Activity details = AppDriver.follow(10000);
		assertEquals(OnlinePayDetailsActivity.class, details.getClass());
		assertTrue(AppDriver.screen(details), AppDriver.screen(details).contains("午餐费"));
		details.findViewById(R.id.ib_pay).performClick();
		// An unpaid answer opens no screen, so the test waits in real time for the app's threads
		// before checking that nothing closed.
		idleFor(2000);
		assertFalse(details.isFinishing());
		// PayState 0 means unpaid and 1 means paid, as the two checks around the payment expect.
		assertTrue(payState("P2026090002"), payState("P2026090002").contains("\"PayState\":0"));

		// the test pays: receipt, the bill leaves the open list and shows in the log
		AliPay.setPaid(true);
		details.findViewById(R.id.ib_pay).performClick();
		Activity receipt = AppDriver.follow(10000);
		assertEquals(OnlinePaySuccessActivity.class, receipt.getClass());
		assertTrue(AppDriver.screen(receipt), AppDriver.screen(receipt).contains("P2026090002"));
		assertTrue(details.isFinishing());
		assertTrue(payState("P2026090002"), payState("P2026090002").contains("\"PayState\":1"));
		// from the list not yet refreshed, the paid bill again: the cashier answers unpaid, the server's pay state decides
		AliPay.setPaid(false);
		// The list still holds the stale row for the paid bill. Only the server's pay state can
		// lead this second attempt to the receipt.
		lv.getAdapter().getView(1, null, lv).performClick();
		Activity again = AppDriver.follow(10000);
		again.findViewById(R.id.ib_pay).performClick();
		assertEquals(OnlinePaySuccessActivity.class, AppDriver.follow(10000).getClass());

		// Android hands the details screen's result back to the list (request code REQUEST_PAY)
		ReflectionHelpers.callInstanceMethod(Activity.class, list, "onActivityResult", ClassParameter.from(int.class, OnlinePayActivity.REQUEST_PAY),
			ClassParameter.from(int.class, shadowOf(details).getResultCode()), ClassParameter.from(Intent.class, shadowOf(details).getResultIntent()));
		// Of the two open bills, only the unpaid one is left once the result comes back.
		assertEquals(1, lv.getAdapter().getCount() - lv.getFooterViewsCount());

		list.findViewById(R.id.btn_history).performClick();
		Activity log = AppDriver.follow(10000);
		assertEquals(OnlinePayLogActivity.class, log.getClass());
		// The log lists the bill just paid first, then the one paid earlier.
		ListView paid = rows(log, R.id.lv, 2);
		assertTrue(rowText(paid, 0), rowText(paid, 0).contains("2026年12月午餐费"));
		assertTrue(rowText(paid, 1), rowText(paid, 1).contains("2026秋季校服费"));
	}
}
