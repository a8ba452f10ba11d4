/*
 * Drives BitmapDecodeTask and BitmapCompressTask on their own threads, using JPEGs written to a
 * temporary folder. It checks sizes, turning by the EXIF orientation tag, cropping and pixel
 * colors. Results come back through callbacks into one-slot queues polled for up to 10 s, and
 * native graphics mode runs the encoding, decoding and pixel reads on real graphics code.
 */
package util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapTaskTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	/** a 800x400 JPEG, red on the left half, blue on the right */
	private String writeImage(String name, int exifOrientation) throws Exception {
		Bitmap bm = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		for (int x = 400; x < 800; x++)
			for (int y = 0; y < 400; y++)
				bm.setPixel(x, y, Color.BLUE);
		File file = new File(folder.getRoot(), name);
		FileOutputStream fos = new FileOutputStream(file);
		// Quality 100 keeps the two halves close to pure red and pure blue despite JPEG loss.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		// The tag is written after encoding, so the pixels stay landscape and only the tag asks
		// for the turn.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + exifOrientation);
		exif.saveAttributes();
		return file.getPath();
	}

	private static void assertRed(boolean red, int pixel) {
		// The thresholds 200 and 60 leave room for JPEG color drift near the red/blue border.
		assertTrue(red ? Color.red(pixel) > 200 && Color.blue(pixel) < 60 : Color.blue(pixel) > 200 && Color.red(pixel) < 60);
	}

	private Bitmap decode(BitmapDecodeTask task, String path, BitmapDecodeEntity.ImageType type) throws Exception {
		final BlockingQueue<Bitmap[]> done = new ArrayBlockingQueue<>(1);
		BitmapDecodeEntity entity = new BitmapDecodeEntity(path);
		// With a 200x200 bound, the 800x400 image fits as 200x100, keeping its 2:1 ratio.
		entity.setThumbnailWidth(200);
		entity.setThumbnailHeight(200);
		entity.setImageType(type);
		entity.addBitmapDecodeCallback(new BitmapDecodeCallback() {
			@Override
			public void onBitmapDecodeComplete(BitmapDecodeEntity bitmapDecodeEntity, Bitmap bm) {
				// The bitmap is wrapped in an array because the queue refuses null, and a missing
				// file yields a null bitmap.
				done.add(new Bitmap[] { bm });
			}
		});
		task.addEntity(entity);
		return done.poll(10, TimeUnit.SECONDS)[0];
	}

	@Test
	public void decodeTaskScalesTurnsAndCrops() throws Exception {
		String path = writeImage("a.jpg", ExifInterface.ORIENTATION_NORMAL);
		String turned = writeImage("b.jpg", ExifInterface.ORIENTATION_ROTATE_90);
		BitmapDecodeTask task = new BitmapDecodeTask(context);
		task.start();
		try {
			Bitmap bm = decode(task, path, BitmapDecodeEntity.ImageType.NORMAL);
			assertEquals(200, bm.getWidth());
			assertEquals(100, bm.getHeight());
			bm = decode(task, turned, BitmapDecodeEntity.ImageType.NORMAL);
			// ROTATE_90 turns the 200x100 thumbnail into 100x200. Turned clockwise, the red left
			// half moves to the top, so (50,20) is red and (50,180) is blue.
			assertEquals(100, bm.getWidth());
			assertEquals(200, bm.getHeight());
			assertRed(true, bm.getPixel(50, 20));
			assertRed(false, bm.getPixel(50, 180));
			bm = decode(task, path, BitmapDecodeEntity.ImageType.CENTER_CROP);
			// Center crop fills 200x200: the image is scaled to 400x200 and cut from its middle,
			// so the color border falls at x 100, leaving x 50 red and x 150 blue.
			assertEquals(200, bm.getWidth());
			assertEquals(200, bm.getHeight());
			assertRed(true, bm.getPixel(50, 100));
			assertRed(false, bm.getPixel(150, 100));
			bm = decode(task, path, BitmapDecodeEntity.ImageType.CIRCLE);
			// The circle's side is 100, the shorter side of the 200x100 thumbnail. The corner
			// outside the circle is transparent and the center is opaque.
			assertEquals(100, bm.getWidth());
			assertEquals(Color.TRANSPARENT, bm.getPixel(0, 0));
			assertEquals(255, Color.alpha(bm.getPixel(50, 50)));
			// A missing file still produces a callback, with a null bitmap.
			assertNull(decode(task, folder.getRoot() + "/missing.jpg", BitmapDecodeEntity.ImageType.NORMAL));
		} finally {
			task.interrupt();
		}
	}

	@Test
	public void compressTaskShrinksAndTurnsUpright() throws Exception {
		String out = folder.getRoot() + "/out/c.jpg";
		BitmapCompressEntity entity = new BitmapCompressEntity(writeImage("c.jpg", ExifInterface.ORIENTATION_ROTATE_90), out);
		// A limit of 2, which the final check reads as KB.
		entity.setCompressMaxrSize(2);
		final BlockingQueue<BitmapCompressEntity> done = new ArrayBlockingQueue<>(1);
		BitmapCompressTask task = new BitmapCompressTask(context, Collections.singletonList(entity));
		task.setBitmapCompressCallback(new BitmapCompressCallback() {
			@Override
			public void onBitmapCompressComplete(BitmapCompressEntity bitmapCompressEntity) {
				done.add(bitmapCompressEntity);
			}
		});
		task.start();
		assertEquals(entity, done.poll(10, TimeUnit.SECONDS));
		FileInputStream fis = new FileInputStream(out);
		Bitmap bm = BitmapFactory.decodeStream(fis);
		fis.close();
		// The output is portrait, so the turn was applied to the pixels; 150x300 keeps the 1:2
		// ratio of the turned 400x800 image.
		assertEquals(150, bm.getWidth());
		assertEquals(300, bm.getHeight());
		// Red lies at the top after the turn, as in the decode test.
		assertRed(true, bm.getPixel(75, 20));
		// at quality 100 the file would take 2.2 KB
		assertTrue(new File(out).length() <= 2 * 1024);
	}
}
