/*
 * Describes one bitmap decode request: the source path, a maximum size, a shape mode with one
 * numeric parameter, and the callbacks waiting for the result. Every setter except the
 * callback-list one rebuilds the inherited tag from all decode settings. BitmapDecodeTask uses
 * that tag as its queue key, and its addEntity carries callbacks over between entities with the
 * same key. When decoding ends, bitmapDecodeCallback hands the same bitmap to every registered
 * callback.
 */
package util.image;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.base.BaseUniqueEntity;

public class BitmapDecodeEntity extends BaseUniqueEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * BitmapDecodeTask caches CENTER_CROP results on disk, and ROUND is the only mode that reads
	 * imageTypeParam1.
	 */
	public enum ImageType {
		/** 正常模式 */
		NORMAL,
		/** 圆角模式  */
		ROUND,
		/** 圆形模式  */
		CIRCLE,
		/** 视频模式  */
		VIDEO,
		/**
		 * 按比例裁剪模式
		 */
		CENTER_CROP
	}

	/** 最大加载宽度 */
	private float thumbnailWidth = 300;
	/** 最大加载高度 */
	private float thumbnailHeight = 300;
	/** 图片类型 */
	private ImageType imageType = ImageType.NORMAL;
	/** 图片参数1 */
	private float imageTypeParam1 = 0.04f;
	/** 图片路径 */
	private String path = "";
	/** 回调列表 */
	private List<BitmapDecodeCallback> bitmapCallbacks = new ArrayList<BitmapDecodeCallback>();

	public BitmapDecodeEntity(String path) {
		this.path = path;
		refreshTag();
	}

	public float getThumbnailWidth() {
		return thumbnailWidth;
	}

	public void setThumbnailWidth(float thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
		refreshTag();
	}

	public float getThumbnailHeight() {
		return thumbnailHeight;
	}

	public void setThumbnailHeight(float thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
		refreshTag();
	}

	public ImageType getImageType() {
		return imageType;
	}

	public void setImageType(ImageType imageType) {
		this.imageType = imageType;
		refreshTag();
	}

	public float getImageTypeParam1() {
		return imageTypeParam1;
	}

	public void setImageTypeParam1(float imageTypeParam1) {
		this.imageTypeParam1 = imageTypeParam1;
		refreshTag();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		refreshTag();
	}

	public List<BitmapDecodeCallback> getBitmapDecodeCallbacks() {
		return bitmapCallbacks;
	}

	public void setBitmapDecodeCallbacks(List<BitmapDecodeCallback> bitmapCallbacks) {
		this.bitmapCallbacks = bitmapCallbacks;
	}

	public synchronized void addBitmapDecodeCallback(BitmapDecodeCallback bitmapCallback) {
		bitmapCallbacks.add(bitmapCallback);
	}

	public synchronized void removeBitmapDecodeCallback(BitmapDecodeCallback bitmapCallback) {
		bitmapCallbacks.remove(bitmapCallback);
	}

	/**
	 * Floats print with a decimal point, so "/a.jpg", 300, 300, NORMAL and 0.04 give
	 * "/a.jpg300.0300.0NORMAL0.04".
	 */
	private void refreshTag() {
		tag = path + thumbnailWidth + thumbnailHeight + imageType + imageTypeParam1 ;
	}

	public void bitmapDecodeCallback(Bitmap bm) {
		// Walking from the end calls callbacks in reverse order of addition, and lets a callback
		// remove itself during delivery without the next one being skipped.
		for(int i = bitmapCallbacks.size() - 1; i >= 0 ; i--) {
			BitmapDecodeCallback item = bitmapCallbacks.get(i);
			item.onBitmapDecodeComplete(this, bm);
		}
	}
}
