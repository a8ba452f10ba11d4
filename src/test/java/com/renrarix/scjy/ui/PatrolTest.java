/*
 * Drives the patrol screens end to end under Robolectric, checking what the app shows and what the
 * patrol module of the shared stub server stores. Each test logs in, opens the guard home and
 * moves from screen to screen with AppDriver.follow. Before it acts, each test notes the size of
 * the server's records or points lists, then waits for that count to grow. Signing a checkpoint
 * goes through the helpers: popup picks the sign method, signByQr or signByNfc feeds in a code or
 * a tag, runForResultOf hands a child screen's result back to its caller, and upload fills in and
 * submits the note screen.
 */
package com.renrarix.scjy.ui;

import static com.renrarix.scjy.ui.AccessControlTest.answer;
import static com.renrarix.scjy.ui.AccessControlTest.list;
import static com.renrarix.scjy.ui.AccessControlTest.lists;
import static com.renrarix.scjy.ui.AccessControlTest.loginAs;
import static com.renrarix.scjy.ui.AccessControlTest.open;
import static com.renrarix.scjy.ui.AccessControlTest.photo;
import static com.renrarix.scjy.ui.AccessControlTest.row;
import static com.renrarix.scjy.ui.AccessControlTest.runForResult;
import static com.renrarix.scjy.ui.AccessControlTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.application.accesscontrol.AddPatrolActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.PatrolPointListActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.PatrolTwoCodeActivity;
import com.renrarix.scjy.util.ui.activity.Write2NfcActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.PatrolDetailActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.PatrolNFCActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.PatrolTodayDetailActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.PatrolUploadActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.PatrolUploadInfoActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.SignPatrolListActivity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.xys.libzxing.zxing.encoding.EncodingUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import server.PatrolModule;
import server.StubServer;

/** Patrol rounds and checkpoints. */
@RunWith(RobolectricTestRunner.class)
public class PatrolTest
{
	@Before
	public void setUp() throws Exception
	{
		// Runs AccessControlTest's set-up on a throwaway instance, so these tests start from the
		// same prepared state as that class.
		new AccessControlTest().setUp();
	}

	@After
	public void tearDown()
	{
		// Destroys both static managers after every test, so the next test builds them again and
		// does not reuse this test's ones.
		HttpManager.destory();
		GlobalManager.destory();
	}

	static PatrolModule server()
	{
		try
		{
			// Any checked exception from PatrolModule.of becomes an AssertionError. Callers,
			// including the lambdas given to idleUntil, then need no exception handling.
			return PatrolModule.of(StubServer.shared());
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** Picks a way to sign a checkpoint in the patrol screen's popup (rl_code or rl_nfc). */
	static View popup(Activity patrol, int id)
	{
		// The click has to come first, because getLatestPopupWindow returns the popup shown most
		// recently. Each call therefore opens a new popup and searches that one.
		patrol.findViewById(R.id.btn_code).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	/** Signs the point by holding its QR code in front of the scanner; returns the note screen the app opens. */
	static Activity signByQr(Activity patrol, String code) throws Exception
	{
		// Queues a 300x300 QR bitmap of the code for the scanner to read. Then rl_code is pressed
		// and the scanner's result is handed back to the patrol screen.
		CaptureActivity.showToCamera(EncodingUtils.createQRCode(code, 300, 300, null));
		runForResultOf(patrol, popup(patrol, R.id.rl_code));
		// After the scan, the patrol screen opens its next screen. For a valid checkpoint this is
		// the note screen; for a malformed code it is the screen showing the error.
		return AppDriver.follow(10000);
	}

	/** Holds an NFC tag reading text to the phone from the popup's NFC pick; returns the screen the app opens. */
	static Activity signByNfc(Activity patrol, String text) throws Exception
	{
		popup(patrol, R.id.rl_nfc).performClick();
		// rl_nfc starts PatrolNFCActivity for a result. The intent is taken here, so the reader
		// can be built by hand with the same extras.
		Intent asked = shadowOf(patrol).getNextStartedActivityForResult().intent;
		AccessControlTest.drain();
		ActivityController<PatrolNFCActivity> reader = org.robolectric.Robolectric.buildActivity(PatrolNFCActivity.class, asked).setup();
		NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("en", text));
		// Gives the reader the intent the system delivers when a tag is read: NDEF_DISCOVERED
		// carrying one message with a single text record.
		reader.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { tag }));
		// Hands the reader's result code and intent to the patrol screen, as the system would when
		// the reader finishes.
		shadowOf(patrol).receiveResult(asked, shadowOf(reader.get()).getResultCode(), shadowOf(reader.get()).getResultIntent());
		return AppDriver.follow(10000);
	}

	static void runForResultOf(Activity caller, View view) throws Exception
	{
		// The click must start an activity for a result. Otherwise getNextStartedActivityForResult
		// returns null and the next line fails.
		view.performClick();
		Intent asked = shadowOf(caller).getNextStartedActivityForResult().intent;
		Activity screen = AppDriver.follow(10000);
		// A screen sets its result before it finishes, so reading the result before isFinishing
		// holds could miss it.
		AppDriver.idleUntil(screen::isFinishing, 10000);
		shadowOf(caller).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The note screen: a note, photos from the picker (its add button), submit. */
	static void upload(Activity info, String note, String... photos) throws Exception
	{
		assertEquals(PatrolUploadInfoActivity.class, info.getClass());
		for (String name : photos)
		{
			// The photo row is the first child of ll_publish_photo, and its last child is the add
			// button. The button is looked up again for each photo, because every added photo is
			// placed in front of it.
			ViewGroup row = (ViewGroup) ((ViewGroup) info.findViewById(R.id.ll_publish_photo)).getChildAt(0);
			View add = row.getChildAt(row.getChildCount() - 1);
			add.performClick();
			Intent asked = shadowOf(info).getNextStartedActivityForResult().intent;
			AccessControlTest.drain();
			assertEquals(SelectPicActivity.class.getName(), asked.getComponent().getClassName());
			// Answers the picker with RESULT_OK and the picture given by photo(name). With "gate1"
			// and "gate2" this runs twice, and the record's attachid then holds two
			// comma-separated ids.
			shadowOf(info).receiveResult(asked, Activity.RESULT_OK, photo(name));
		}
		((EditText) info.findViewById(R.id.et_content)).setText(note);
		info.findViewById(R.id.btn_submit).performClick();
	}

	/** The guard signs one checkpoint by QR (with two photos) and one by NFC (after being told to turn NFC on);
	 *  a code or tag with no checkpoint number is refused; a code of no checkpoint fails and is deleted from the upload
	 *  list; today's tasks are done; today's task and the history record show their details; with a task fewer after a
	 *  pull, the reused row shows no second task. */
	@Test
	public void guardSignsCheckpointsByQrAndNfc() throws Exception
	{
		loginAs("baoan", "ba123456");
		Activity home = start(GuardHomeActivity.class);
		// The message service runs for the whole test and is destroyed in the finally block, even
		// when an assertion fails.
		ServiceController<MessageService> service = AccessControlTest.runMessageService();
		try
		{
			// The stub server is shared, so earlier tests may already have stored records. Every
			// later check counts from this baseline.
			int before = server().records.size();
			Activity patrol = open(home, R.id.btn_inspect);
			assertEquals(SignPatrolListActivity.class, patrol.getClass());
			ListView today = lists(patrol).get(0);
			// Today's list starts with the task not yet done.
			row(today, "东门全天巡查", patrol.getString(R.string.ac_sign_patrol_undo));

			// "001;1" has the form the point screen puts into its QR codes, "001;" followed by the
			// checkpoint's ID (as the second test asserts). It signs checkpoint 1, which belongs
			// to the task 东门全天巡查.
			upload(signByQr(patrol, "001;1"), "门锁完好", "gate1", "gate2");
			AppDriver.idleUntil(() -> server().records.size() == before + 1, 20000);
			JSONObject first = server().records.get(before);
			assertEquals("东门全天巡查", first.getString("TaskName"));
			assertEquals(2, first.getString("attachid").split(",").length);

			// With the NFC feature declared, getDefaultAdapter returns an adapter. It starts
			// disabled, so picking NFC shows the dialog ac_patrol_nfc_err2 instead of opening the
			// reader.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
			ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(patrol));
			nfc.setEnabled(false);
			popup(patrol, R.id.rl_nfc).performClick();
			assertEquals(patrol.getString(R.string.ac_patrol_nfc_err2), AccessControlTest.dialogMessage());
			nfc.setEnabled(true);
			popup(patrol, R.id.rl_nfc).performClick();
			Intent asked = shadowOf(patrol).getNextStartedActivityForResult().intent;
			AccessControlTest.drain();
			ActivityController<PatrolNFCActivity> reader = org.robolectric.Robolectric.buildActivity(PatrolNFCActivity.class, asked).setup();
			NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("en", "001;2"));
			reader.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { tag }));
			// The reader finishes as soon as it has read a tag, so its result is ready here.
			assertTrue(reader.get().isFinishing());
			shadowOf(patrol).receiveResult(asked, shadowOf(reader.get()).getResultCode(), shadowOf(reader.get()).getResultIntent());
			// Uploads a note with no photos. Checkpoint 2 belongs to the second task, which the
			// next assertion checks.
			upload(AppDriver.follow(10000), "消防通道畅通");
			AppDriver.idleUntil(() -> server().records.size() == before + 2, 20000);
			assertEquals("教学楼全天巡查", server().records.get(before + 1).getString("TaskName"));

			// A code whose checkpoint part is not a number ("abc") is refused with qrcode_err. The
			// same kind of tag text ("x") is refused with nfc_err, and no upload is made for
			// either.
			assertTrue(AppDriver.screen(signByQr(patrol, "001;abc")).contains(patrol.getString(R.string.qrcode_err)));
			assertTrue(AppDriver.screen(signByNfc(patrol, "001;x")).contains(patrol.getString(R.string.nfc_err)));
			// 999 is a number, so the note is accepted and the upload is sent, but the server has
			// no such checkpoint. The entry is kept in the upload list as failed.
			upload(signByQr(patrol, "001;999"), "不存在的点");
			((RadioButton) patrol.findViewById(R.id.rb_patrol_history)).setChecked(true);
			// The upload count appears on the history tab once there is an entry to show.
			AppDriver.idleUntil(() -> patrol.findViewById(R.id.rl_upload_count).getVisibility() == View.VISIBLE, 20000);
			Activity uploads = open(patrol, R.id.rl_upload_count);
			assertEquals(PatrolUploadActivity.class, uploads.getClass());
			View failed = row(list(uploads), uploads.getString(R.string.ac_patrol_fail));
			failed.performClick();
			// Clicking the failed entry shows the server's reason inside ac_patrol_upload_err.
			assertEquals(uploads.getString(R.string.ac_patrol_upload_err, "巡更点不存在"), AccessControlTest.dialogMessage());
			AppDriver.idleUntil(() -> list(uploads).getChildCount() > 0, 10000);
			list(uploads).getChildAt(0).performLongClick();
			// Long-press and confirm deletes the failed entry. The server still has only the two
			// good records, so the failed sign was never stored.
			AccessControlTest.pressDialog(DialogInterface.BUTTON_POSITIVE);
			AppDriver.idleUntil(() -> list(uploads).getAdapter().getCount() == 0, 10000);
			assertEquals(before + 2, server().records.size());

			// The history list is pulled to refresh. Its record for 教学楼一楼 opens the detail that
			// shows the note uploaded by NFC.
			AccessControlTest.pulledRow(lists(patrol).get(1), "教学楼一楼").performClick();
			Activity record = AppDriver.follow(10000);
			assertEquals(PatrolDetailActivity.class, record.getClass());
			AppDriver.idleUntil(() -> AppDriver.screen(record).contains("消防通道畅通"), 10000);
			((RadioButton) patrol.findViewById(R.id.rb_patrol_today)).setChecked(true);
			// The upload count belongs to the history tab only, so switching back to today hides
			// it.
			assertFalse(AppDriver.screen(patrol), patrol.findViewById(R.id.tv_upload_count).isShown()); // the upload count: the history's only
			// Both tasks now show as done and no row is still undone. The first cell, div1, opens
			// today's task detail.
			View done = row(today, "东门全天巡查", "教学楼全天巡查", patrol.getString(R.string.ac_sign_patrol_do));
			assertTrue(!AccessControlTest.rowsText(today).contains(patrol.getString(R.string.ac_sign_patrol_undo)));
			done.findViewById(R.id.div1).performClick();
			Activity task = AppDriver.follow(10000);
			assertEquals(PatrolTodayDetailActivity.class, task.getClass());
			// The detail lists each task with its checkpoints indented below it, and its repeat
			// rule.
			AppDriver.idleUntil(() -> AppDriver.screen(task).contains("教学楼全天巡查\n  教学楼一楼\n"), 10000);
			assertTrue(AppDriver.screen(task).contains("每天"));

			server().tasks.remove(0); // 东门全天巡查 (the row's second cell) is gone: today's one task is drawn in the row the list reuses
			// Waits until the pulled list has dropped the removed task and finished its layout.
			// Only then does the reused first row reflect the new data.
			AccessControlTest.pulledUntil(today, () -> !AccessControlTest.rowsText(today).contains("东门全天巡查") && !today.isLayoutRequested());
			// The first data row sits just after the list's header views.
			View shown = today.getChildAt(today.getHeaderViewsCount());
			assertEquals("", ((TextView) shown.findViewById(R.id.tv_name2)).getText().toString());
			shown.findViewById(R.id.div2).performClick();
			// With one task left, the row's second cell must be empty. Clicking it must start
			// nothing, rather than the task that was there before the pull.
			assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
		finally
		{
			service.destroy();
		}
	}

	/** The guard (who may manage checkpoints) adds two checkpoints with a photo and a memo (a nameless one and a
	 *  taken code are stopped), edits one, sees its QR code (and saves it), and opens the NFC tag writer with its payload. */
	@Test
	public void guardManagesCheckpoints() throws Exception
	{
		loginAs("baoan", "ba123456");
		Activity home = start(GuardHomeActivity.class);
		int before = server().points.size();
		Activity patrol = open(home, R.id.btn_inspect);
		// Waits until the stored permission to manage checkpoints is in place for this user. Only
		// then does btn_add on the patrol screen lead to the point list.
		AppDriver.idleUntil(() -> com.renrarix.scjy.manager.ShareManager.havePatrolPointPower(patrol, GlobalManager.getSN(patrol)), 10000);
		Activity points = open(patrol, R.id.btn_add);
		assertEquals(PatrolPointListActivity.class, points.getClass());
		row(list(points), "东门", "P001");

		Activity add = open(points, R.id.btn_add);
		assertEquals(AddPatrolActivity.class, add.getClass());
		add.findViewById(R.id.ib_submit).performClick();
		// Submitting without a name is stopped with ac_patrol_name_err.
		AccessControlTest.waitToast(add.getString(R.string.ac_patrol_name_err));
		((EditText) add.findViewById(R.id.et_name)).setText("操场");
		((EditText) add.findViewById(R.id.et_code)).setText("P001");
		// P001 is already used by 东门. After the request settles, the point count is unchanged.
		add.findViewById(R.id.ib_submit).performClick();
		AccessControlTest.settle();
		assertEquals(before, server().points.size());
		((EditText) add.findViewById(R.id.et_code)).setText("P003");
		// Answers the photo picker and the reason screen the way a user would. The memo entered on
		// the reason screen is saved as MEMO.
		answer(add, R.id.btn_photo, SelectPicActivity.class, photo("playground"));
		runForResult(add, R.id.rl_reason, r -> { ((EditText) r.findViewById(R.id.et_content)).setText("检查器材室"); r.findViewById(R.id.ib_confirm).performClick(); });
		add.findViewById(R.id.ib_submit).performClick();
		AppDriver.idleUntil(() -> server().points.size() == before + 1, 10000);
		JSONObject playground = server().points.get(before);
		assertEquals("检查器材室", playground.getString("MEMO"));
		// IMG holds the id of the uploaded picture, which the access-control server keeps in its
		// attachs map.
		assertTrue(AccessControlTest.server().attachs.containsKey(Long.parseLong(playground.getString("IMG"))));
		// A second point with neither photo nor memo is also accepted.
		add = open(points, R.id.btn_add);
		((EditText) add.findViewById(R.id.et_name)).setText("食堂");
		((EditText) add.findViewById(R.id.et_code)).setText("P004");
		add.findViewById(R.id.ib_submit).performClick();
		AppDriver.idleUntil(() -> server().points.size() == before + 2, 10000);

		points = open(patrol, R.id.btn_add);
		row(list(points), "食堂", "P004");
		row(list(points), "操场", "P003").performClick();
		Activity see = AppDriver.follow(10000);
		assertEquals("操场", AccessControlTest.text(see, R.id.et_name));
		// The detail opens read-only, and btn_edit makes the name editable.
		assertTrue(!see.findViewById(R.id.et_name).isEnabled());
		see.findViewById(R.id.btn_edit).performClick();
		((EditText) see.findViewById(R.id.et_name)).setText("大操场");
		see.findViewById(R.id.ib_save).performClick();
		// playground is the server's own entry and is updated in place, so the test waits on its
		// NAME. Changing the name leaves CODE as it was.
		AppDriver.idleUntil(() -> "大操场".equals(playground.optString("NAME")), 10000);
		assertEquals("P003", playground.getString("CODE"));

		Activity qr = open(see, R.id.rl_look);
		assertEquals(PatrolTwoCodeActivity.class, qr.getClass());
		android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) qr.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
		// The QR code holds "001;" followed by the point's ID, the same form the signing test
		// scans.
		assertEquals("001;" + playground.getLong("ID"), AccessControlTest.decodeQr(code));
		// Saving needs mounted external storage. The picture is written as a .jpg into the app's
		// images/camera folder.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		qr.findViewById(R.id.btn_save).performClick();
		AccessControlTest.waitToast(qr.getString(R.string.view_image_save_successed));
		java.io.File saved = new java.io.File(com.renrarix.scjy.util.android.AppInfoUtil.getAppFilePath(qr) + "/renrarix/scjy/images/camera/");
		assertTrue(saved.list((dir, name) -> name.endsWith(".jpg")).length > 0);

		// With NFC present and enabled, rl_nfc opens the tag writer. Its extra_entity carries the
		// same payload as the QR code.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(see)).setEnabled(true);
		Activity writer = open(see, R.id.rl_nfc);
		assertEquals(Write2NfcActivity.class, writer.getClass());
		assertEquals("001;" + playground.getLong("ID"), writer.getIntent().getStringExtra("extra_entity"));
	}
}
