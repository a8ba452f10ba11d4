/*
 * Image helpers for the app, mostly direct calls into the shared util.base BitmapUtil. The one
 * with logic of its own is compressBitmap: it places the compressed copy beside camera photos
 * under a timestamped name, with the size limits held in this class.
 */
package com.renrarix.scjy.util.io;

import android.content.Context;
import android.graphics.Bitmap;

import com.renrarix.scjy.util.UtilConstants;
import com.renrarix.scjy.util.android.AppInfoUtil;

/**
 * 图片处理
 */
public class BitmapUtil
{
	/**
	 * 压缩后图片的最大边长
	 */
	private static final int COMPRESS_MAX_SIZE = 1280;

	/**
	 * 压缩后图片的最大大小（KB）
	 */
	private static final int COMPRESS_MAX_KB = 300;

	/**
	 * 压缩图片（缩到最大边长以内、按拍摄方向转正），保存到照片目录，返回新路径；失败返回原路径
	 */
	public static String compressBitmap(Context context, String path)
	{
		// Uses the same directory and naming scheme as the camera launcher, so each call creates a
		// new file.
		String compressPath = AppInfoUtil.getAppFilePath(context) + UtilConstants.CAMERA_PHOTO_FILE_DIR + System.currentTimeMillis() + ".jpg";
		// Passes 1280 as both the width and height limit and 300 KB as the size limit. When the
		// helper reports failure, the original path is returned, so callers always get a usable
		// path.
		return util.base.BitmapUtil.compressBitmap(context, path, compressPath, COMPRESS_MAX_SIZE, COMPRESS_MAX_SIZE, COMPRESS_MAX_KB) ? compressPath : path;
	}

	public static int getBitmapRotate(String path)
	{
		return util.base.BitmapUtil.getBitmapRotate(path);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int rotate)
	{
		return util.base.BitmapUtil.rotateBitmap(bitmap, rotate);
	}

	public static Bitmap getEqualRatioThumbnailBitmap(String path, float width, float height)
	{
		return util.base.BitmapUtil.getEqualRatioThumbnailBitmap(path, width, height);
	}

	public static Bitmap getRoundBitmap(Bitmap bitmap, float angle)
	{
		return util.base.BitmapUtil.getRoundBitmap(bitmap, angle);
	}

	public static Bitmap getCircleBitmap(Bitmap bitmap)
	{
		return util.base.BitmapUtil.getCircleBitmap(bitmap);
	}

	public static boolean saveBitmapToFile(Bitmap bitmap, String path, int quality)
	{
		return util.base.BitmapUtil.saveBitmapToFile(bitmap, path, quality);
	}
}
