package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.GridView;
import android.widget.ListView;

import com.renrarix.scjy.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import util.image.ImageManager;
import util.selectimage.SysImageActivity;
import util.selectimage.TakePhotoActivity;
import util.widget.DynamicImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The whiteboard's album grid, under native graphics so that a picture's pixels are drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTurnTest
{
	@After
	public void tearDown()
	{
		ImageManager.destory();
	}

	/** A photo whose EXIF tag turns it a quarter shows turned in the grid, and the same way again from the grid's
	 *  cached thumbnail (the grid's memory cache emptied in between). */
	@Test
	public void turnedPhotoShowsTheSameWayFromTheCache() throws Exception
	{
		String path = PicturesTest.fillGallery().get(0);
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 60, 90);
		g.setColor(java.awt.Color.BLUE);
		g.fillRect(60, 0, 60, 90);
		ImageIO.write(image, "jpg", new File(path));
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		for (int i = 0; i < 2; i++)
		{
			Bitmap shown = gridPicture();
			// turned clockwise: the left (red) half is on top
			assertEquals("open " + i, Color.RED, colour(shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 4)));
			assertEquals("open " + i, Color.BLUE, colour(shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() * 3 / 4)));
			ImageManager.destory();
		}
	}

	/** The first picture of the first album as the grid draws it: camera, album button, album, grid. */
	private static Bitmap gridPicture() throws Exception
	{
		Activity camera = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class).putExtra("extra_sysimage", true));
		camera.findViewById(R.id.btn_sysimage).performClick();
		Activity albums = AppDriver.follow(10000);
		((ListView) albums.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		Activity pictures = AppDriver.follow(10000);
		assertEquals(SysImageActivity.class, pictures.getClass());
		GridView grid = pictures.findViewById(R.id.gv);
		DynamicImageView cell = (DynamicImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.div);
		AppDriver.idleUntil(() -> cell.getDrawable() instanceof BitmapDrawable && colour(((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(1, 1)) != 0, 10000);
		return ((BitmapDrawable) cell.getDrawable()).getBitmap();
	}

	/** Red, blue or 0 for any other colour (JPEG blurs the values a little). */
	private static int colour(int pixel)
	{
		int r = Color.red(pixel), b = Color.blue(pixel), g = Color.green(pixel);
		if (r > 200 && g < 60 && b < 60) return Color.RED;
		if (b > 200 && r < 60 && g < 60) return Color.BLUE;
		return 0;
	}
}
