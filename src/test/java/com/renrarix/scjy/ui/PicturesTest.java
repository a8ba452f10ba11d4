/*
 * Tests the app's picture flows under Robolectric: picking from a gallery or the camera,
 * previewing, cropping, viewing server images, and the share callback screen. The gallery is the
 * Gallery provider, registered under the media authority the pickers query. FramedCamera stands in
 * for the device camera and hands over a frame the test supplies. Pictures are real JPEGs written
 * with AWT and ImageIO, and each has its own size, so a decoded width shows which picture reached
 * a screen or a file. Before and after each test the stub server is reset and the app's image and
 * download threads are stopped.
 */
package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;
import com.renrarix.scjy.wxapi.WXEntryActivity;
import com.renrarix.scjy.util.network.downloads.FileDownloadManager;
import com.renrarix.scjy.util.network.downloads.image.ImageManager;
import com.renrarix.scjy.util.network.http.HttpManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import util.selectimage.CameraView;
import util.selectimage.CropActivity;
import util.selectimage.CropOperateView;
import util.selectimage.TakePhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.StubServer;

/** Pictures: picking from the gallery (MediaStore, filled here) or the camera, cropping, viewing
 *  images from the server through ImageManager, and the WeChat share callback. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest
{
	/** The device's media store as the pickers query it: one row per picture (album id and name, file path). */
	public static class Gallery extends ContentProvider
	{
		/**
		 * Static, so the rows outlive any one provider instance and one test. fillGallery clears
		 * them before adding its rows.
		 */
		static final List<Object[]> sRows = new ArrayList<>();

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// A projection may only name these three columns. Each requested column is copied from
			// its position in this array.
			String[] all = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
			MatrixCursor cursor = new MatrixCursor(projection == null ? all : projection);
			// Selection, arguments and sort order are ignored, so every query returns all rows in
			// the order they were added.
			for (Object[] row : sRows)
			{
				Object[] values = new Object[cursor.getColumnCount()];
				for (int i = 0; i < values.length; i++) values[i] = row[java.util.Arrays.asList(all).indexOf(cursor.getColumnName(i))];
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			// Every inserted picture goes into album 1. The given URI is returned as it came, not
			// a row URI.
			sRows.add(new Object[] { 1, values.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME), values.getAsString(MediaStore.Images.Media.DATA) });
			return uri;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public String getType(Uri uri)
		{
			return "image/jpeg";
		}
	}

	/** A JPEG picture of w x h in one colour, written to the app's storage. */
	static String picture(String name, int w, int h, Color color) throws Exception
	{
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		// Files go under DCIM in the app's external files directory. Writing the same name twice
		// replaces the file.
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/" + name);
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
		return file.getPath();
	}

	/** Fills the gallery: album 相机 with pictures 0, 1 and 3, album 微信 with picture 2; returns their paths. */
	static List<String> fillGallery() throws Exception
	{
		// "media" is MediaStore's authority, so the pickers' MediaStore queries reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.sRows.clear();
		List<String> paths = new ArrayList<>();
		// Widths 120, 90, 100 and 80 tell the four pictures apart after decoding.
		paths.add(picture("a.jpg", 120, 90, Color.RED));
		paths.add(picture("b.jpg", 90, 120, Color.GREEN));
		paths.add(picture("c.jpg", 100, 100, Color.BLUE));
		paths.add(picture("d.jpg", 80, 60, Color.YELLOW));
		Gallery.sRows.add(new Object[] { 11, "相机", paths.get(0) });
		Gallery.sRows.add(new Object[] { 11, "相机", paths.get(1) });
		Gallery.sRows.add(new Object[] { 12, "微信", paths.get(2) });
		// Rows in album 11 (相机) are not next to each other. That album still shows a count of 3,
		// and its pictures keep their insertion order: a, b, then d.
		Gallery.sRows.add(new Object[] { 11, "相机", paths.get(3) });
		return paths;
	}

	/** Stops the app's image and download threads, which outlive a test's application (the image manager
	 *  of an earlier test can't unregister from its gone application: then it is dropped). */
	static void stopImageThreads() throws Exception
	{
		// Running this in both setUp and tearDown means a test never starts with threads left by
		// the one before it.
		AppDriver.resetImageManager();
		FileDownloadManager.destory();
	}

	@Before
	public void setUp() throws Exception
	{
		StubServer.fresh();
		stopImageThreads();
	}

	@After
	public void tearDown() throws Exception
	{
		stopImageThreads();
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** A JPEG's bytes, as the server keeps an uploaded picture. */
	static byte[] jpeg(int w, int h, Color color) throws Exception
	{
		// Uses the fixed name upload.jpg, so each call overwrites the previous file. The bytes are
		// read at once, before the next call.
		return Files.readAllBytes(new File(picture("upload.jpg", w, h, color)).toPath());
	}

	/** The picker as its callers start it (extra_count 2, no crop), from the gallery: the limit, the preview (one
	 *  taken back), and the chosen paths back to the caller. */
	@Test
	public void pickerKeepsTheCountAndReturnsThePaths() throws Exception
	{
		List<String> gallery = fillGallery();
		// extra_count 2 sets the limit of two pictures. extra_crop false makes the picker return
		// the paths without cropping.
		Activity select = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SelectPicActivity.class).putExtra("extra_count", 2).putExtra("extra_crop", false));
		// Item 1 of the picker's source dialog is the gallery; item 0 is the camera, as in
		// cameraPhotoReachesTheCaller.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity albums = AppDriver.follow(10000);
		String screen = AppDriver.screen(albums);
		assertTrue(screen, screen.contains("相机") && screen.contains("(3)") && screen.contains("微信") && screen.contains("(1)"));
		((ListView) albums.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		Activity pictures = AppDriver.follow(10000);
		GridView grid = pictures.findViewById(R.id.gv);
		// The 相机 album is first in the album list and holds three pictures: a, b and d.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 2, 2);
		// The third pick goes past the limit of 2 and is refused with a toast. The button still
		// counts 2.
		assertEquals(pictures.getString(R.string.pic_mun_error, 2), AccountTest.toast());
		assertEquals(pictures.getString(R.string.pic_selected, 2), ((Button) pictures.findViewById(R.id.btn_finish)).getText().toString());

		pictures.findViewById(R.id.btn_preview).performClick();
		Activity preview = AppDriver.follow(10000);
		assertEquals(ViewImageActivity.class, preview.getClass());
		assertTrue(AppDriver.screen(preview).contains("1/2"));
		// Unchecks the first picked picture (a) in the preview. Back in the grid, picking position
		// 2 adds d.
		preview.findViewById(R.id.btn_choice).performClick(); // the first one is taken back
		assertEquals(preview.getString(R.string.pic_selected, 1), ((Button) preview.findViewById(R.id.btn_finish)).getText().toString());
		preview.onBackPressed();
		AccountTest.returnResult(pictures, preview);
		assertEquals(pictures.getString(R.string.pic_selected, 1), ((Button) pictures.findViewById(R.id.btn_finish)).getText().toString());
		grid.performItemClick(null, 2, 2);
		pictures.findViewById(R.id.btn_finish).performClick();
		AccountTest.returnResult(albums, pictures);
		AccountTest.returnResult(select, albums);
		AppDriver.idleUntil(select::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The result joins the picked paths with commas: b (position 1) then d (position 2), after
		// a was removed.
		assertEquals(gallery.get(1) + "," + gallery.get(3), shadowOf(select).getResultIntent().getStringExtra("extra_path"));
	}

	/** The picture pager on the server's pictures (chat images, as the chat opens them): both shown, the page
	 *  title, save to the gallery and share from the long press, and the cache once the server has lost one. */
	@Test
	public void serverPicturesAreViewedSavedAndShared() throws Exception
	{
		StubServer server = StubServer.shared();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device has its storage card
		// The store keys images as "1/p1", which is why the later remove uses that key. The two
		// pictures are 64 and 48 pixels wide, so a width shows which one was loaded.
		server.store.putImage(1, "p1", jpeg(64, 48, Color.RED));
		server.store.putImage(1, "p2", jpeg(48, 64, Color.GREEN));
		LaunchTest.login(LaunchTest.firstStartToLogin(), "10001", "zhangwei", "zw123456");
		Activity home = AppDriver.follow(10000);
		String[] urls = { XxtUtil.getMsgImageUrl(home, "p1", false), XxtUtil.getMsgImageUrl(home, "p2", false) };
		// The viewer takes its URLs as one comma-separated extra, and each page's image view is
		// tagged with its URL.
		Activity view = AppDriver.launch(new Intent(home, ViewImageActivity.class).putExtra("extra_urls", urls[0] + "," + urls[1]));
		ViewPager pager = view.findViewById(R.id.vp);
		assertTrue(AppDriver.screen(view).contains("1/2"));
		// When opened with URLs only, the viewer hides the preview's finish button and title.
		assertFalse(AppDriver.screen(view), view.findViewById(R.id.btn_finish).isShown() || view.findViewById(R.id.tv_title).isShown()); // the preview's bar is hidden
		DynamicImageView first = pager.findViewWithTag(urls[0]);
		AppDriver.idleUntil(() -> width(first) == 64, 10000);
		pager.setCurrentItem(1);
		AppDriver.idleUntil(() -> AppDriver.screen(view).contains("2/2"), 10000);
		DynamicImageView second = pager.findViewWithTag(urls[1]);
		AppDriver.idleUntil(() -> width(second) == 48, 10000);

		int before = second.getWidth();
		pinch(second, 100, 200); // two fingers apart: the picture grows
		assertTrue(second.getWidth() + " after " + before, second.getWidth() > before);

		second.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // save
		assertEquals(view.getString(R.string.view_image_save_successed), AccountTest.toast());
		File[] saved = new File(AppInfoUtil.getAppFilePath(view) + "/renrarix/scjy/images/camera/").listFiles();
		assertEquals(1, saved.length);
		// The one saved file is the second page's picture, 48 wide.
		assertEquals(48, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		second.performLongClick();
		// Long press item 1 opens the share board as another dialog with items.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // share: the share board
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length > 0);
		view.finish();

		server.store.images.remove("1/p1");
		Activity again = AppDriver.launch(new Intent(home, ViewImageActivity.class).putExtra("extra_urls", urls[0]));
		DynamicImageView cached = ((ViewPager) again.findViewById(R.id.vp)).findViewWithTag(urls[0]);
		// After p1 is removed from the server, a new viewer still shows it 64 wide, so it came
		// from the image cache.
		AppDriver.idleUntil(() -> width(cached) == 64, 10000);
		Activity missing = AppDriver.launch(new Intent(home, ViewImageActivity.class).putExtra("extra_urls", XxtUtil.getMsgImageUrl(home, "p9", false)));
		DynamicImageView none = ((ViewPager) missing.findViewById(R.id.vp)).findViewWithTag(XxtUtil.getMsgImageUrl(home, "p9", false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// p9 never existed. After two seconds of main-looper time the view shows no bitmap, or at
		// most one pixel wide.
		assertTrue(width(none) <= 1);
	}

	/** Two fingers on the view, moved from one distance apart to another, then lifted. */
	private static void pinch(View view, float from, float to)
	{
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		// The first finger stays at (100,100). The second starts at x = 100 + from, moves to x =
		// 100 + to, and then lifts; with 100 and 200 the gap doubles.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Putting pointer index 1 into the action bits marks the second finger as the one going
		// down or up.
		for (float[] step : new float[][] { { MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from }, { MotionEvent.ACTION_MOVE, to },
				{ MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to } })
		{
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = 100;
			at[0].y = 100;
			at[1].x = 100 + step[1];
			at[1].y = 100;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) step[0], 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** The width of the bitmap an image view shows, 0 for none. */
	static int width(ImageView view)
	{
		// Drawables that are not BitmapDrawable count as no bitmap, so width returns 0 for them as
		// it does for none.
		Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	/** The device's camera: takes the frame a test hands in (Robolectric's own camera gives an empty picture). */
	@Implements(Camera.class)
	public static class FramedCamera extends ShadowCamera
	{
		/**
		 * Static, so each test sets it before pressing the shutter. Every takePicture call
		 * delivers the current value.
		 */
		static byte[] sFrame;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
		{
			// Only the JPEG callback is called. The shutter and raw callbacks are skipped, and no
			// camera is passed.
			jpeg.onPictureTaken(sFrame, null);
		}
	}

	/** Starts the camera view's preview, as its surface coming up on screen does. */
	private static void showCamera(Activity activity)
	{
		CameraView camera = activity.findViewById(R.id.cv);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera).getFakeSurfaceHolder();
		// Calls surfaceCreated on every callback the camera view registered on the fake holder.
		// Without this the preview never starts, because no real surface is created.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
	}

	/** The picker's camera: a photo taken, then retaken, then confirmed; its path goes back to the caller. */
	@Test
	@Config(shadows = FramedCamera.class)
	public void cameraPhotoReachesTheCaller() throws Exception
	{
		Activity select = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SelectPicActivity.class).putExtra("extra_crop", false));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity camera = AppDriver.follow(10000);
		assertEquals(TakePhotoActivity.class, camera.getClass());
		// Without extra_sysimage, the album button stays hidden.
		assertEquals(View.GONE, camera.findViewById(R.id.btn_sysimage).getVisibility());
		showCamera(camera);
		FramedCamera.sFrame = jpeg(60, 80, Color.RED);
		camera.findViewById(R.id.btn_take_photo).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.btn_complete).getVisibility());
		// Back after a shot retakes the photo instead of leaving: the shutter button returns.
		camera.onBackPressed(); // retake
		assertEquals(View.VISIBLE, camera.findViewById(R.id.btn_take_photo).getVisibility());
		FramedCamera.sFrame = jpeg(30, 40, Color.BLUE);
		camera.findViewById(R.id.btn_take_photo).performClick();
		camera.findViewById(R.id.btn_complete).performClick();
		AccountTest.returnResult(select, camera);
		AppDriver.idleUntil(select::isFinishing, 10000);
		String path = shadowOf(select).getResultIntent().getStringExtra("extra_path");
		// Width 30 shows the second frame was kept and the first (60 wide) was dropped.
		assertEquals(30, BitmapFactory.decodeFile(path).getWidth());
	}

	/** The whiteboard's picture (TakePhotoActivity with extra_sysimage): one from the album through the
	 *  util.selectimage screens and their preview, then cropped after a turn. */
	@Test
	public void albumPictureIsPreviewedAndCropped() throws Exception
	{
		List<String> gallery = fillGallery();
		Activity camera = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class).putExtra("extra_sysimage", true));
		camera.findViewById(R.id.btn_sysimage).performClick();
		Activity albums = AppDriver.follow(10000);
		assertEquals(util.selectimage.AlbumActivity.class, albums.getClass());
		((ListView) albums.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		Activity pictures = AppDriver.follow(10000);
		assertEquals(util.selectimage.SysImageActivity.class, pictures.getClass());
		GridView grid = pictures.findViewById(R.id.gv);
		grid.performItemClick(null, 0, 0);
		// This screen allows one picture, so picking b replaces a. Only b's path, 90 by 120, comes
		// back.
		grid.performItemClick(null, 1, 1); // one picture only: the second replaces the first
		assertEquals(pictures.getString(R.string.selectimage_selected, "1"), ((Button) pictures.findViewById(R.id.btn_finish)).getText().toString());
		pictures.findViewById(R.id.btn_preview).performClick();
		Activity preview = AppDriver.follow(10000);
		assertEquals(util.selectimage.ViewImageActivity.class, preview.getClass());
		assertTrue(AppDriver.screen(preview).contains("1/1"));
		preview.findViewById(R.id.btn_finish).performClick();
		AccountTest.returnResult(pictures, preview);
		AccountTest.returnResult(albums, pictures);
		AccountTest.returnResult(camera, albums);
		AppDriver.idleUntil(camera::isFinishing, 10000);
		ArrayList<String> chosen = shadowOf(camera).getResultIntent().getStringArrayListExtra("extra_urls");
		assertEquals(Arrays.asList(gallery.get(1)), chosen);

		Activity crop = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("extra_path", chosen.get(0)));
		CropOperateView frame = crop.findViewById(R.id.cov);
		// The crop view first shows b at its width of 90, and touch is enabled once it is laid
		// out. Rotating turns the picture, so it is then 120 wide.
		AppDriver.idleUntil(() -> width(crop.findViewById(R.id.civ)) == 90 && frame.isTouchEnable(), 10000);
		crop.findViewById(R.id.btn_rotate).performClick();
		AppDriver.idleUntil(() -> width(crop.findViewById(R.id.civ)) == 120 && frame.isTouchEnable(), 10000);
		crop.findViewById(R.id.btn_complete).performClick();
		AppDriver.idleUntil(crop::isFinishing, 10000);
		Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("extra_path"));
		// The assert requires width times 3 to equal height times 4, a 4:3 landscape shape. For
		// example, 120 by 90 gives 360 on both sides, as for the turned picture.
		assertEquals(cropped.getWidth() + "x" + cropped.getHeight(), cropped.getWidth() * 3, cropped.getHeight() * 4); // the 90x120 picture turned
	}

	/** WeChat hands its share answer (or a request) to WXEntryActivity, which closes. */
	@Test
	public void weChatCallbackCloses() throws Exception
	{
		// One intent carries a response error code of 0 and the other a request transaction. The
		// screen finishes during setup for both.
		Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("_wxapi_baseresp_errcode", 0);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
		Intent request = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("_wxapi_basereq_transaction", "t1");
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, request).setup().get().isFinishing());
	}
}
