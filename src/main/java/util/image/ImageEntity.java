/*
 * Describes one image load request: a URL or local path, how to obtain it, whether to reload or
 * cache it, decode size and shape settings, a download location and the callbacks to notify. Most
 * setters rebuild the inherited tag from every setting, so requests that differ in any of them get
 * different tags. The setters for the download location and the callback list do not call
 * refreshTag. copy duplicates the settings through those setters, and imageCallback delivers one
 * bitmap to every callback.
 */
package util.image;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import util.base.BaseUniqueEntity;

public class ImageEntity extends BaseUniqueEntity {
	public enum ImageType {
		/** 正常模式 */
		NORMAL,
		/** 圆角模式  */
		ROUND,
		/** 圆形模式  */
		CIRCLE,
		/** 视频模式  */
		VIDEO
	}
	/**
	 * The request's source kind, which defaults to INTERNET.
	 */
	public enum GetType {
		RAM,
		FILE,
		INTERNET
	}
	/** 是否重新加载 */
	private boolean reload = false;
	/** 是否保存缓存 */
	private boolean saveCache = true;
	/** 获取方式 */
	private GetType getType = GetType.INTERNET;
	/** 回调列表 */
	private List<ImageCallback> imageCallbacks = new ArrayList<ImageCallback>();

	/** 图片路径 */
	private String urlOrPath = "";
	/** 是否是本地文件 */
	private boolean local;
	/** 最大加载宽度 */
	private float thumbnailWidth = 300;
	/** 最大加载高度 */
	private float thumbnailHeight = 300;
	/** 图片类型 */
	private BitmapDecodeEntity.ImageType imageType = BitmapDecodeEntity.ImageType.NORMAL;
	/** 图片参数1 */
	private float imageTypeParam1 = 0.04f;
	/** 下载图片文件夹 */
	private String downloadFilePath = "";
	/** 下载图片文件名 */
	private String downloadFileName = "";

	/**
	 * Builds the tag at once, so a new entity is keyed by its URL or path, its local flag and the
	 * default settings.
	 */
	public ImageEntity(String urlOrPath, boolean local) {
		this.urlOrPath = urlOrPath;
		this.local = local;
		refreshTag();
	}

	public boolean isReload() {
		return reload;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
		refreshTag();
	}

	public boolean isSaveCache() {
		return saveCache;
	}

	public void setSaveCache(boolean saveCache) {
		this.saveCache = saveCache;
		refreshTag();
	}

	public GetType getGetType() {
		return getType;
	}

	public void setGetType(GetType getType) {
		this.getType = getType;
		refreshTag();
	}

	public List<ImageCallback> getImageCallbacks() {
		return imageCallbacks;
	}

	/**
	 * Replaces the list reference, so add and remove then act on the supplied list.
	 */
	public void setImageCallbacks(List<ImageCallback> imageCallbacks) {
		this.imageCallbacks = imageCallbacks;
	}

	/**
	 * Adding and removing are synchronized on the entity, while imageCallback iterates without
	 * taking that lock.
	 */
	public synchronized void addImageCallback(ImageCallback imageCallback) {
		imageCallbacks.add(imageCallback);
	}

	public synchronized void removeImageCallback(ImageCallback imageCallback) {
		imageCallbacks.remove(imageCallback);
	}

	public String getUrlOrPath() {
		return urlOrPath;
	}

	public void setUrlOrPath(String urlOrPath) {
		this.urlOrPath = urlOrPath;
		refreshTag();
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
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

	public BitmapDecodeEntity.ImageType getImageType() {
		return imageType;
	}

	public void setImageType(BitmapDecodeEntity.ImageType imageType) {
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

	public String getDownloadFilePath() {
		return downloadFilePath;
	}

	public void setDownloadFilePath(String downloadFilePath) {
		this.downloadFilePath = downloadFilePath;
	}

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}

	/**
	 * Booleans and enums print by name. For example, "a.png" with local false and the defaults
	 * gives "a.pngfalsefalsetrueINTERNET300.0300.0NORMAL0.04", followed by the two download
	 * strings.
	 */
	private void refreshTag() {
		tag = urlOrPath + local + reload + saveCache + getType + thumbnailWidth + thumbnailHeight + imageType + imageTypeParam1 + downloadFilePath + downloadFileName;
	}

	public void imageCallback(Bitmap bm) {
		// Iterating from the end calls the newest callback first, and lets one callback remove
		// itself during delivery without another being skipped.
		for(int i = imageCallbacks.size() - 1; i >= 0 ; i--) {
			ImageCallback item = imageCallbacks.get(i);
			item.onImageComplete(this, bm);
		}
	}

	public ImageEntity copy() {
		ImageEntity entity = new ImageEntity(getUrlOrPath(), isLocal());
		// The copy shares this entity's callback list object, so a callback added through either
		// entity is seen by both.
		entity.setImageCallbacks(getImageCallbacks());
		entity.setGetType(getGetType());
		entity.setSaveCache(isSaveCache());
		entity.setReload(isReload());
		entity.setThumbnailHeight(getThumbnailHeight());
		entity.setThumbnailWidth(getThumbnailWidth());
		entity.setImageType(getImageType());
		entity.setImageTypeParam1(getImageTypeParam1());
		entity.setDownloadFilePath(getDownloadFilePath());
		entity.setDownloadFileName(getDownloadFileName());

		return entity;
	}
}
