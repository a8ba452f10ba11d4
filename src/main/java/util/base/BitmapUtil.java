/*
 * Loads, scales, crops, rotates, rounds and saves images with Android's Bitmap APIs. Loading
 * decodes twice: first only the bounds, then the pixels with a power-of-two sample size from
 * getSampleSize, and exact scaling follows. compressBitmap chains equal-ratio loading, EXIF
 * rotation and a JPEG quality loop. Methods that build a new bitmap from an input bitmap recycle
 * the input when a different object comes back, so callers must not use that argument afterwards;
 * getRoundBitmap and getCircleBitmap leave their input untouched.
 */
package util.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * 按原比例加载图片，宽高不超过maxWidth*maxHeight
	 */
	public static Bitmap getEqualRatioThumbnailBitmap(String path, float maxWidth, float maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		decodeFile(path, options);
		// An unreadable or non-image file leaves the bounds unset and returns null.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;
		// Example: 4000x3000 limited to 1000x1000 gives scale = min(0.25, 0.333) = 0.25.
		float scale = Math.min(maxWidth / srcWidth, maxHeight / srcHeight);
		// For the same image the ratio is max(4, 3) = 4, so the sample size is 4 and the decode is
		// 1000x750.
		options.inSampleSize = getSampleSize(Math.max(srcWidth / maxWidth, srcHeight / maxHeight));
		options.inJustDecodeBounds = false;
		Bitmap bm = decodeFile(path, options);
		// A scale of 1 or more means the image already fits, and it is returned at the decoded
		// size without enlarging.
		if (bm == null || scale >= 1) {
			return bm;
		}
		int w = Math.max(1, Math.round(srcWidth * scale));
		int h = Math.max(1, Math.round(srcHeight * scale));
		// The sampled decode can already match the target; in the example the target is
		// round(4000*0.25) x round(3000*0.25) = 1000x750, so no rescale is needed.
		if (bm.getWidth() == w && bm.getHeight() == h) {
			return bm;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bm, w, h, true);
		// createScaledBitmap can return the same object, which must not be recycled.
		if (scaled != bm) {
			bm.recycle();
		}
		return scaled;
	}

	/**
	 * 按width:height的比例居中裁剪，大于width*height时缩小到width*height
	 */
	public static Bitmap getCenterCropThumbnailBitmap(String path, float width, float height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// The smaller ratio keeps both decoded sides at least the requested size. Example:
		// 3000x2000 for 300x300 gives min(10, 6.67), so sample 4 and a 750x500 decode.
		options.inSampleSize = getSampleSize(Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap bm = decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		int w = bm.getWidth();
		int h = bm.getHeight();
		// Fits the largest box of width:height into the decode; 750x500 at 1:1 becomes a 500x500
		// box.
		if (w > h * width / height) {
			w = Math.max(1, Math.round(h * width / height));
		} else {
			h = Math.max(1, Math.round(w * height / width));
		}
		// The box already has the target aspect ratio, so width alone sets the scale; min with 1
		// prevents enlarging, so 300/500 gives 0.6 and 300x300 output.
		float scale = Math.min(1, width / w);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Half of the surplus on each axis centres the box: (750-500)/2 = 125 from the left.
		Bitmap cropped = Bitmap.createBitmap(bm, (bm.getWidth() - w) / 2, (bm.getHeight() - h) / 2, w, h, matrix, true);
		if (cropped != bm) {
			bm.recycle();
		}
		return cropped;
	}

	/**
	 * Returns null both for a missing file and for a failed decode; in the bounds-only pass the
	 * result is always null and callers read options instead.
	 */
	private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			return BitmapFactory.decodeStream(fis, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the largest power of two not above ratio, with a minimum of 1: 4.0 gives 4, 6.67
	 * gives 4, 0.5 gives 1.
	 */
	private static int getSampleSize(float ratio) {
		int sampleSize = 1;
		while (sampleSize * 2 <= ratio) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * 图片文件EXIF中记录的旋转角度
	 */
	public static int getBitmapRotate(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Only the three plain rotations map to degrees; mirrored and other orientations give
			// 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 顺时针旋转图片，原图被回收
	 */
	public static Bitmap rotateBitmap(Bitmap bm, int degree) {
		if (bm == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// A 90 or 270 degree turn swaps width and height in the result.
		Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		if (rotated != bm) {
			bm.recycle();
		}
		return rotated;
	}

	/**
	 * 圆角图片，圆角半径为短边乘以ratio
	 */
	public static Bitmap getRoundBitmap(Bitmap bm, float ratio) {
		Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		// Example: 200x100 with ratio 0.1 gives a corner radius of 10 pixels.
		float radius = Math.min(bm.getWidth(), bm.getHeight()) * ratio;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the source pixels only where the rounded rectangle was drawn, leaving the
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, rect, rect, paint);
		return output;
	}

	/**
	 * 以短边为直径居中截取的圆形图片
	 */
	public static Bitmap getCircleBitmap(Bitmap bm) {
		int size = Math.min(bm.getWidth(), bm.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the square source window: for 300x200 the size is 200, left 50, top 0.
		int left = (bm.getWidth() - size) / 2;
		int top = (bm.getHeight() - size) / 2;
		canvas.drawBitmap(bm, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	public static boolean saveBitmapToFile(Bitmap bm, String path, int quality) {
		// The bitmap is not recycled by this overload.
		return saveBitmapToFile(bm, path, quality, false);
	}

	/**
	 * 以JPEG保存图片到文件
	 * @param recycle 保存后是否回收图片
	 */
	public static boolean saveBitmapToFile(Bitmap bm, String path, int quality, boolean recycle) {
		// Nothing is written for a null or already recycled bitmap.
		if (bm == null || bm.isRecycled()) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			File file = IOUtil.createFile(path);
			fos = new FileOutputStream(file);
			return bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Recycling sits in finally, so a requested recycle also happens when saving fails.
			if (recycle) {
				bm.recycle();
			}
		}
	}

	/**
	 * 压缩图片：按比例缩到maxWidth*maxHeight以内并按EXIF转正，再降低JPEG质量直到不超过maxSize(KB)，保存到compressPath
	 */
	public static boolean compressBitmap(Context context, String path, String compressPath, int maxWidth, int maxHeight, int maxSize) {
		Bitmap bm = getEqualRatioThumbnailBitmap(path, maxWidth, maxHeight);
		if (bm == null) {
			return false;
		}
		// The rotation is read from the original file because bitmap decoding does not apply EXIF
		// orientation.
		int rotate = getBitmapRotate(path);
		if (rotate != 0) {
			bm = rotateBitmap(bm, rotate);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int quality = 100;
		bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		// Quality drops 100, 90 … 10 while the output is over maxSize KB, for example over 204800
		// bytes for 200; at 10 the loop stops, so the file can still be larger.
		while (bos.size() > maxSize * 1024 && quality > 10) {
			quality -= 10;
			bos.reset();
			bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		}
		// The bitmap is freed once the JPEG bytes are in memory; the file is written from the
		// buffer.
		bm.recycle();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(IOUtil.createFile(compressPath));
			bos.writeTo(fos);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
