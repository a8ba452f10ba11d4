package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import com.renrarix.scjy.util.network.downloads.FileDownloadManager;
import com.renrarix.scjy.util.network.downloads.image.ImageManager;
import com.renrarix.scjy.util.network.http.HttpManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.StubServer;

/** Pictures (issue 25): picking from the gallery (MediaStore, filled here) or the camera, cropping, viewing
 *  images from the server through ImageManager, and the WeChat share callback. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest
{
	/** The device's media store as the pickers query it: one row per picture (album id and name, file path). */
	public static class Gallery extends ContentProvider
	{
		static final List<Object[]> sRows = new ArrayList<>();

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			String[] all = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
			MatrixCursor cursor = new MatrixCursor(projection == null ? all : projection);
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
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/" + name);
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
		return file.getPath();
	}

	/** Fills the gallery: album 相机 with pictures 0, 1 and 3, album 微信 with picture 2; returns their paths. */
	static List<String> fillGallery() throws Exception
	{
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.sRows.clear();
		List<String> paths = new ArrayList<>();
		paths.add(picture("a.jpg", 120, 90, Color.RED));
		paths.add(picture("b.jpg", 90, 120, Color.GREEN));
		paths.add(picture("c.jpg", 100, 100, Color.BLUE));
		paths.add(picture("d.jpg", 80, 60, Color.YELLOW));
		Gallery.sRows.add(new Object[] { 11, "相机", paths.get(0) });
		Gallery.sRows.add(new Object[] { 11, "相机", paths.get(1) });
		Gallery.sRows.add(new Object[] { 12, "微信", paths.get(2) });
		Gallery.sRows.add(new Object[] { 11, "相机", paths.get(3) });
		return paths;
	}

	/** Stops the app's image and download threads, which outlive a test's application. */
	static void stopImageThreads()
	{
		ImageManager.destory();
		FileDownloadManager.destory();
	}

	@Before
	public void setUp() throws Exception
	{
		StubServer.shared();
		stopImageThreads();
	}

	@After
	public void tearDown()
	{
		stopImageThreads();
		HttpManager.destory();
		GlobalManager.destory();
	}

	/** A JPEG's bytes, as the server keeps an uploaded picture. */
	static byte[] jpeg(int w, int h, Color color) throws Exception
	{
		return Files.readAllBytes(new File(picture("upload.jpg", w, h, color)).toPath());
	}

	/** The picker as its callers start it (extra_count 2, no crop), from the gallery: the limit, the preview (one
	 *  taken back), and the chosen paths back to the caller. */
	@Test
	public void pickerKeepsTheCountAndReturnsThePaths() throws Exception
	{
		List<String> gallery = fillGallery();
		Activity select = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SelectPicActivity.class).putExtra("extra_count", 2).putExtra("extra_crop", false));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity albums = AppDriver.follow(10000);
		String screen = AppDriver.screen(albums);
		assertTrue(screen, screen.contains("相机") && screen.contains("(3)") && screen.contains("微信") && screen.contains("(1)"));
		((ListView) albums.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		Activity pictures = AppDriver.follow(10000);
		GridView grid = pictures.findViewById(R.id.gv);
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 2, 2);
		assertEquals(pictures.getString(R.string.pic_mun_error, 2), AccountTest.toast());
		assertEquals(pictures.getString(R.string.pic_selected, 2), ((Button) pictures.findViewById(R.id.btn_finish)).getText().toString());

		pictures.findViewById(R.id.btn_preview).performClick();
		Activity preview = AppDriver.follow(10000);
		assertEquals(ViewImageActivity.class, preview.getClass());
		assertTrue(AppDriver.screen(preview).contains("1/2"));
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
		assertEquals(gallery.get(1) + "," + gallery.get(3), shadowOf(select).getResultIntent().getStringExtra("extra_path"));
	}

	/** The picture pager on the server's pictures (chat images, as the chat opens them): both shown, the page
	 *  title, save to the gallery and share from the long press, and the cache once the server has lost one. */
	@Test
	public void serverPicturesAreViewedSavedAndShared() throws Exception
	{
		StubServer server = StubServer.shared();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device has its storage card
		server.store.putImage(1, "p1", jpeg(64, 48, Color.RED));
		server.store.putImage(1, "p2", jpeg(48, 64, Color.GREEN));
		LaunchTest.login(LaunchTest.firstStartToLogin(), "10001", "zhangwei", "zw123456");
		Activity home = AppDriver.follow(10000);
		String[] urls = { XxtUtil.getMsgImageUrl(home, "p1", false), XxtUtil.getMsgImageUrl(home, "p2", false) };
		Activity view = AppDriver.launch(new Intent(home, ViewImageActivity.class).putExtra("extra_urls", urls[0] + "," + urls[1]));
		ViewPager pager = view.findViewById(R.id.vp);
		assertTrue(AppDriver.screen(view).contains("1/2"));
		DynamicImageView first = pager.findViewWithTag(urls[0]);
		AppDriver.idleUntil(() -> width(first) == 64, 10000);
		pager.setCurrentItem(1);
		AppDriver.idleUntil(() -> AppDriver.screen(view).contains("2/2"), 10000);
		DynamicImageView second = pager.findViewWithTag(urls[1]);
		AppDriver.idleUntil(() -> width(second) == 48, 10000);

		second.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // save
		assertEquals(view.getString(R.string.view_image_save_successed), AccountTest.toast());
		File[] saved = new File(AppInfoUtil.getAppFilePath(view) + "/renrarix/scjy/images/camera/").listFiles();
		assertEquals(1, saved.length);
		assertEquals(48, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		second.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // share: the share board
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length > 0);
		view.finish();

		server.store.images.remove("1/p1");
		Activity again = AppDriver.launch(new Intent(home, ViewImageActivity.class).putExtra("extra_urls", urls[0]));
		DynamicImageView cached = ((ViewPager) again.findViewById(R.id.vp)).findViewWithTag(urls[0]);
		AppDriver.idleUntil(() -> width(cached) == 64, 10000);
		Activity missing = AppDriver.launch(new Intent(home, ViewImageActivity.class).putExtra("extra_urls", XxtUtil.getMsgImageUrl(home, "p9", false)));
		DynamicImageView none = ((ViewPager) missing.findViewById(R.id.vp)).findViewWithTag(XxtUtil.getMsgImageUrl(home, "p9", false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(width(none) <= 1);
	}

	/** The width of the bitmap an image view shows, 0 for none. */
	static int width(ImageView view)
	{
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}
}
