/*
 * Runs two attendance journeys under Robolectric against the seeded stub server, each wrapped by
 * AppDriver's fresh-app rule: clock-in by location, and the card-swipe list by date. The Places
 * shadow replaces Geocoder for the whole class, so the clock screen's reverse lookups return
 * whatever addresses a test has put in its static list. The first test sets a simulated GPS
 * location and those places before the app opens. Both tests sign in and reach their screen
 * through OnlinePayTest.openApp, then poll with AppDriver.idleUntil while the app's HTTP threads
 * answer, and read results back from views, dialogs and popups.
 */
package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.ui.activity.application.BrushCardActivity;
import com.renrarix.scjy.ui.activity.application.register.ClockActivity;
import com.renrarix.scjy.ui.activity.application.register.ClockHistoryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

/** Attendance: clock-in by location and the card-swipe records. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttendanceTest.Places.class)
public class AttendanceTest
{
	/** The places the run's geocoder knows (Robolectric's own geocoder shadow keeps them per instance). */
	@Implements(Geocoder.class)
	public static class Places
	{
		/**
		 * Static, so one list serves every Geocoder instance the app creates; a test assigns it
		 * before the clock screen makes its first lookup.
		 */
		static List<Address> sPlaces = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent()
		{
			// Reporting a geocoder as present lets code that checks Geocoder.isPresent() go on to
			// reverse lookups.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
		{
			// Ignores the coordinates: each lookup returns the first maxResults places in list
			// order, copied into a new list so callers' changes never reach sPlaces. With
			// maxResults 1 and the clock test's two places, only the school comes back; with
			// maxResults 0 or an empty list, the result is empty.
			return new ArrayList<Address>(sPlaces.subList(0, Math.min(maxResults, sPlaces.size())));
		}
	}

	/**
	 * Each test starts on a freshly seeded stub server, and afterwards HttpManager and
	 * GlobalManager are torn down.
	 */
	@Rule
	public final TestRule app = AppDriver.freshApp();

	/**
	 * The feature name is what the clock screen shows after its label, as the asserts below
	 * expect; the address line only prefixes a fixed district to that name.
	 */
	private static Address place(String name, double lat, double lng)
	{
		Address address = new Address(Locale.CHINA);
		address.setFeatureName(name);
		address.setAddressLine(0, "北京市东城区" + name);
		address.setLatitude(lat);
		address.setLongitude(lng);
		return address;
	}

	private static String dialogText()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog.getWindow().findViewById(R.id.tv_message);
		// Gives an empty string when the latest dialog has no tv_message view, so polling lambdas
		// can call startsWith before the expected dialog appears.
		return message == null ? "" : message.getText().toString();
	}

	private static void dialogButton(int id)
	{
		// Assumes a dialog is showing and that it holds a view with this id.
		ShadowDialog.getLatestDialog().getWindow().findViewById(id).performClick();
	}

	/** The device is at the school's main point; the geocoder finds the school (in range) and a bookshop 2 km off. */
	@Test
	public void clockInInRangeRefusedOutsideThenHistory() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted before the screen starts, so its location requests
		// are not refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9088);
		fix.setLongitude(116.3976);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		// The shadow LocationManager takes this as the GPS provider's latest location; the exact
		// coordinates hardly matter, because the Places shadow ignores them.
		shadowOf(lm).simulateLocation(fix);
		// The school is listed first, so a lookup that takes one result names the school. The
		// bookshop is 0.0234 degrees of longitude east, which at this latitude (0.0234 × 111.3 km
		// × cos 39.9°) comes to about 2 km.
		Places.sPlaces = (Arrays.asList(place("人人实验小学", 39.9089, 116.3977), place("图书大厦", 39.9087, 116.4210)));

		Activity clock = OnlinePayTest.openApp("wangfang", "wf123456", "定位考勤");
		assertEquals(ClockActivity.class, clock.getClass());
		TextView where = clock.findViewById(R.id.tv_add);
		// the fix has been placed, and the school's clock-in points have come
		AppDriver.idleUntil(() -> where.getVisibility() == View.VISIBLE && !((List<?>) ReflectionHelpers.getField(clock, "mGetAttends")).isEmpty(), 10000);
		assertEquals("当前位置：人人实验小学", where.getText().toString());

		// the bookshop is outside every set range: the code refuses, and "locate again" submits nothing
		clock.findViewById(R.id.tv_revise).performClick();
		// The revise button opens a popup listing the geocoder's places, so the latest popup
		// window is that list.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView pois = popup.getContentView().findViewById(R.id.lv);
		assertEquals(2, pois.getAdapter().getCount());
		// Position 1 picks the bookshop without any layout pass; the null view and id 0 are all
		// the screen's item listener is given.
		pois.performItemClick(null, 1, 0);
		assertEquals("当前位置：图书大厦", where.getText().toString());
		clock.findViewById(R.id.ll_clock).performClick();
		// The refusal is already showing once the click returns, so it is asserted without idling.
		assertEquals("不在考勤范围内，无法打卡", dialogText());
		dialogButton(R.id.btn_cancel);
		// Cancelling replaces the address text with the out-of-range notice, so a later pick has
		// to set the place again.
		assertEquals("不在考勤范围内", where.getText().toString());

		// back to the school: clocked in; at once again: too soon
		clock.findViewById(R.id.tv_revise).performClick();
		// The list view from the first popup is clicked again; position 0 picks the school.
		pois.performItemClick(null, 0, 0);
		clock.findViewById(R.id.ll_clock).performClick();
		// The clock-in goes to the server, so this polls for the success dialog instead of
		// asserting at once.
		AppDriver.idleUntil(() -> dialogText().startsWith("打卡成功"), 10000);
		dialogButton(R.id.btn_confirm);
		clock.findViewById(R.id.ll_clock).performClick();
		assertEquals("打卡太频繁，请30秒后再试", dialogText());
		dialogButton(R.id.btn_confirm);

		// after 30 s the user clocks in at the bookshop anyway, confirming the range warning
		// (the app's code reads the real clock: its record of the last clock-in is set 31 s back)
		String sn = GlobalManager.getSN(clock);
		// Moves the stored last clock-in time back 31000 ms, one second past the 30 s limit, so
		// the next attempt passes the frequency check without waiting in real time.
		ShareManager.setLocationTime(clock, sn, ShareManager.getLocationTime(clock, sn) - 31000);
		clock.findViewById(R.id.tv_revise).performClick();
		pois.performItemClick(null, 1, 0);
		clock.findViewById(R.id.ll_clock).performClick();
		// This time the out-of-range dialog is confirmed, and the clock-in is sent anyway.
		dialogButton(R.id.btn_confirm);
		AppDriver.idleUntil(() -> dialogText().startsWith("打卡成功"), 10000);

		clock.findViewById(R.id.tv_history).performClick();
		Activity history = AppDriver.follow(10000);
		assertEquals(ClockHistoryActivity.class, history.getClass());
		// Row 0 holds the later clock-in at the bookshop and row 1 the earlier one at the school,
		// so the list is newest first.
		ListView records = OnlinePayTest.rows(history, R.id.lv, 2);
		assertEquals(2, records.getAdapter().getCount());
		assertTrue(OnlinePayTest.rowText(records, 0), OnlinePayTest.rowText(records, 0).contains("图书大厦"));
		assertTrue(OnlinePayTest.rowText(records, 1), OnlinePayTest.rowText(records, 1).contains("人人实验小学"));
		// The title is the current year and month, formatted from the test machine's clock in the
		// same yyyy-MM pattern.
		String month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
		assertEquals(month, ((TextView) history.findViewById(R.id.tv_title)).getText().toString());
	}

	/** A parent sees the gate swipes of the child: today's two, the month's (the 40-day-old one in none). */
	@Test
	public void cardSwipesByDate() throws Exception
	{
		// Signs in with the parent account and opens the card-swipe entry.
		Activity cards = OnlinePayTest.openApp("zhangwei", "zw123456", "刷卡记录");
		assertEquals(BrushCardActivity.class, cards.getClass());
		// rl_all holds one page for each date range: TODAY picks the page, and that page's child
		// at index 1 is its list.
		ListView today = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) cards.findViewById(R.id.rl_all)).getChildAt(BrushCardActivity.TODAY)).getChildAt(1);
		// Footer views are subtracted, so the count covers only swipe records.
		AppDriver.idleUntil(() -> today.getAdapter().getCount() - today.getFooterViewsCount() >= 2, 10000);
		assertEquals(2, today.getAdapter().getCount() - today.getFooterViewsCount());
		assertTrue(OnlinePayTest.rowText(today, 0), OnlinePayTest.rowText(today, 0).contains("16:32:47"));
		assertTrue(OnlinePayTest.rowText(today, 1), OnlinePayTest.rowText(today, 1).contains("南门闸机"));

		((android.widget.RadioButton) cards.findViewById(R.id.rb_month)).setChecked(true);
		// The MONTH page's list is looked up only after the month button is checked.
		ListView month = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) cards.findViewById(R.id.rl_all)).getChildAt(BrushCardActivity.MONTH)).getChildAt(1);
		AppDriver.idleUntil(() -> month.getAdapter().getCount() - month.getFooterViewsCount() >= 2, 10000);
		// Idles another 500 ms so that a late extra row, such as the 40-day-old swipe, would have
		// arrived before the count is held to exactly two.
		OnlinePayTest.idleFor(500);
		assertEquals(2, month.getAdapter().getCount() - month.getFooterViewsCount());
	}
}
