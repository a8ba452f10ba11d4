/*
 * Checks that DateTimePickDialogUtil opens a picker seeded from the given text and writes the
 * chosen value back to the TextView when the positive button is clicked. The text keeps the same
 * form it came in: "yyyy-MM-dd" for the date case and "HH:mm" for the time case. find walks the
 * dialog's view tree to reach the picker.
 */
package com.renrarix.scjy.util.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickDialogUtilTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void aDateIsPickedAndWrittenBackInTheSameForm() {
		TextView tv = new TextView(activity);
		tv.setText("2026-12-01");
		AlertDialog dialog = new DateTimePickDialogUtil(activity, tv.getText().toString()).dateTimePicKDialog(tv);
		DatePicker picker = find(dialog, DatePicker.class);
		assertEquals(2026, picker.getYear());
		// DatePicker months are zero-based, so December in "2026-12-01" reads back as 11.
		assertEquals(11, picker.getMonth());
		assertEquals(1, picker.getDayOfMonth());
		// Month 0 is January, so the expected text is "2027-01-15", with month and day both
		// zero-padded.
		picker.updateDate(2027, 0, 15);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work posted to the main looper before the text is read, so a write made through
		// a posted message has landed.
		ShadowLooper.idleMainLooper();
		assertEquals("2027-01-15", tv.getText().toString());
	}

	@Test
	public void aTimeIsPickedOnTheTwentyFourHourClock() {
		TextView tv = new TextView(activity);
		AlertDialog dialog = new DateTimePickDialogUtil(activity, "08:30").dateTimePicKDialog(tv);
		TimePicker picker = find(dialog, TimePicker.class);
		assertEquals(8, picker.getHour());
		assertEquals(30, picker.getMinute());
		// Hour 17 checks the 24-hour clock: the text must read "17:05", not "05:05", with the
		// minute zero-padded.
		picker.setHour(17);
		picker.setMinute(5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("17:05", tv.getText().toString());
	}

	private static <T> T find(AlertDialog dialog, Class<T> type) {
		return type.cast(findIn(dialog.getWindow().getDecorView(), type));
	}

	/**
	 * Depth-first search that returns the first view of the given type, testing the root itself
	 * first; returns null when there is none.
	 */
	private static android.view.View findIn(android.view.View v, Class<?> type) {
		if (type.isInstance(v))
			return v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.view.View found = findIn(g.getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
