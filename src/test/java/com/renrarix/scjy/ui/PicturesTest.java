package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.network.downloads.FileDownloadManager;
import com.renrarix.scjy.util.network.downloads.image.ImageManager;
import com.renrarix.scjy.util.network.http.HttpManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	/** Fills the gallery: album 相机 with two pictures, album 微信 with one; returns their paths in that order. */
	static List<String> fillGallery() throws Exception
	{
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.sRows.clear();
		List<String> paths = new ArrayList<>();
		paths.add(picture("a.jpg", 120, 90, Color.RED));
		paths.add(picture("b.jpg", 90, 120, Color.GREEN));
		paths.add(picture("c.jpg", 100, 100, Color.BLUE));
		Gallery.sRows.add(new Object[] { 11, "相机", paths.get(0) });
		Gallery.sRows.add(new Object[] { 11, "相机", paths.get(1) });
		Gallery.sRows.add(new Object[] { 12, "微信", paths.get(2) });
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
}
