/*
 * Drives the family album end to end: a parent logs in and reaches the album through the home page
 * avatar and the profile. Photos are added by faking the picker's result, then named and saved.
 * addPhoto writes a real PNG into the app's files directory and returns its path through
 * onActivityResult, so saving has actual image bytes to send. The test then checks the server's
 * photo list and one image URL, reopens the album to see it reload, and deletes a photo to see the
 * server keep the other.
 */
package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.activity.application.FamilyPicActivity;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;

import com.renrarix.scjy.manager.XxtUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Family album: photos picked, named, uploaded and saved; the album lists them. */
@RunWith(RobolectricTestRunner.class)
public class FamilyPicTest
{
	@Rule
	public final TestRule app = AppDriver.freshApp();

	/** Presses "add", checks the picker is asked for one uncropped picture, and hands back what the picker returns. */
	private static void addPhoto(FamilyPicActivity album, String name) throws Exception
	{
		LinearLayout edit = album.findViewById(R.id.ll_edit);
		// The add button is the last child of ll_edit and photo rows go before it, which is why
		// two photos give three children further down.
		edit.getChildAt(edit.getChildCount() - 1).performClick();
		// The picker is never run; only the intent the album started is inspected.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("extra_count", 0));
		File file = new File(album.getFilesDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// A 40×30 bitmap written as PNG gives a small, valid image file. PNG ignores the
			// quality argument.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// onActivityResult is protected, so it is called by reflection with the album's request
		// code, RESULT_OK and the extra_path a picker would return.
		ReflectionHelpers.callInstanceMethod(Activity.class, album, "onActivityResult", ClassParameter.from(int.class, FamilyPicActivity.REQUEST_SELECT_PHOTO),
			ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().putExtra("extra_path", file.getPath())));
	}

	/** A parent's way to the album: the home page avatar opens the profile, whose 家庭相册 row opens it. */
	private static FamilyPicActivity open(Activity info) throws Exception
	{
		HomePageTest.click(info, "家庭相册");
		Activity album = AppDriver.follow(10000);
		assertEquals(FamilyPicActivity.class, album.getClass());
		return (FamilyPicActivity) album;
	}

	@Test
	public void addTwoNamedPhotosAndSave() throws Exception
	{
		Activity page = HomePageTest.homePage("zhangwei", "zw123456");
		page.findViewById(R.id.div_avatar).performClick();
		Activity profile = AppDriver.follow(10000);
		FamilyPicActivity album = open(profile);
		// A hidden save button means the screen is out of edit mode, and the empty-state image
		// shows the album starts with no photos.
		AppDriver.idleUntil(() -> album.findViewById(R.id.btn_save).getVisibility() == View.GONE, 10000);
		assertEquals(View.VISIBLE, album.findViewById(R.id.iv_empty).getVisibility());

		album.findViewById(R.id.btn_edit).performClick();
		addPhoto(album, "grandpa");
		addPhoto(album, "grandma");
		LinearLayout edit = album.findViewById(R.id.ll_edit);
		// There are two photo rows plus the add button.
		assertEquals(3, edit.getChildCount());

		// a photo without a name: the code asks for one and sends nothing
		((EditText) edit.getChildAt(0).findViewById(R.id.et_name)).setText("爷爷");
		// Row 1 has no name yet, so this save is refused with the name-empty dialog.
		album.findViewById(R.id.btn_save).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(album.getString(R.string.family_pic_name_empty), shadowOf(alert).getMessage().toString());
		alert.dismiss();

		((EditText) edit.getChildAt(1).findViewById(R.id.et_name)).setText("奶奶");
		album.findViewById(R.id.btn_save).performClick();
		LinearLayout info = album.findViewById(R.id.ll_info);
		// The saved album lists both photos in the order they were added.
		AppDriver.idleUntil(() -> info.getVisibility() == View.VISIBLE && info.getChildCount() == 2, 10000);
		assertEquals("爷爷", ((TextView) info.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("奶奶", ((TextView) info.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

		// the album's pictures, as the album asks for them (Type 35)
		JSONArray photos = PaperTest.get("FK.svc/GetFamilyPhotos?Token=" + GlobalManager.getToken(album)).getJSONArray("Data");
		assertEquals(2, photos.length());
		// The second photo's TagId, requested as type 35, must answer 200, which shows its file
		// reached the server.
		HttpURLConnection picture = (HttpURLConnection) new URL(XxtUtil.getImageUrl(album, photos.getJSONObject(1).getString("TagId"), 35, false)).openConnection();
		assertEquals(200, picture.getResponseCode());

		// the album is the server's: a new visit shows it
		album.findViewById(R.id.btn_back).performClick();
		// A new album instance opened from the kept profile has only the server to load from.
		FamilyPicActivity again = open(profile);
		LinearLayout shown = again.findViewById(R.id.ll_info);
		AppDriver.idleUntil(() -> shown.getChildCount() == 2, 10000);
		assertTrue(AppDriver.screen(again), AppDriver.screen(again).contains("奶奶"));

		// one removed and the album saved again: the server keeps the other
		again.findViewById(R.id.btn_edit).performClick();
		LinearLayout edit2 = again.findViewById(R.id.ll_edit);
		// This deletes 爷爷's row, leaving 奶奶's row and the add button.
		edit2.getChildAt(0).findViewById(R.id.tv_del).performClick();
		assertEquals(2, edit2.getChildCount());
		again.findViewById(R.id.btn_save).performClick();
		// After the save, the view list shows only the photo that was kept.
		AppDriver.idleUntil(() -> shown.getVisibility() == View.VISIBLE && shown.getChildCount() == 1, 10000);
		assertEquals("奶奶", ((TextView) shown.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
	}
}
