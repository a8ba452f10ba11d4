/*
 * Extends FileTask with image settings: how the image is obtained, its shape type, thumbnail size,
 * a fixed width and an angle value. A task built from a local path is marked FILE and local, so
 * getFullPath returns that path instead of building one under the app folder. equals compares tags
 * only, and copy rebuilds a task through the setters.
 */
package com.renrarix.scjy.util.network.downloads.image;

import android.content.Context;

import com.renrarix.scjy.util.network.downloads.FileTask;

import java.io.Serializable;

public class ImageTask extends FileTask implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mFixWidth;

	public enum ImageType {
		NORMAL, ROUND, FIXWIDTH, CIRCLE, VIDEO
	}

	public enum GetType {
		RAM, FILE, INTERNET
	}

	private GetType mGetType = GetType.INTERNET;
	private ImageType mImageType = ImageType.NORMAL;
	private boolean mReload = false;
	private boolean mLocal = false;
	/**
	 * The thumbnail size defaults to 150 by 150.
	 */
	private float mThumbnailWidth = 150;
	private float mThumbnailHeight = 150;
	private float mAngle = 0.04f;

	public ImageTask() {

	}

	public ImageTask(String tag) {
		super(tag);
	}

	/**
	 * The second argument is not used and only tells this constructor apart from the URL one; the
	 * path serves as the tag, and its hash code as the file name.
	 */
	public ImageTask(String fullpath, String temp) {
		this.mTag = fullpath;
		this.mFileName = fullpath.hashCode() + "";
		this.mGetType = GetType.FILE;
		this.mLocal = true;
	}

	public GetType getGetType() {
		return mGetType;
	}

	public void setGetType(GetType getType) {
		this.mGetType = getType;
	}

	public int getFixWidth() {
		return mFixWidth;
	}

	public void setFixWidth(int mFixWidth) {
		this.mFixWidth = mFixWidth;
	}

	public ImageType getImageType() {
		return mImageType;
	}

	public void setImageType(ImageType type) {
		this.mImageType = type;
	}

	public boolean isReload() {
		return mReload;
	}

	public void setReload(boolean reload) {
		this.mReload = reload;
	}

	public float getThumbnailWidth() {
		return mThumbnailWidth;
	}

	public void setThumbnailWidth(float width) {
		this.mThumbnailWidth = width;
	}

	public float getThumbnailHeight() {
		return mThumbnailHeight;
	}

	public void setThumbnailHeight(float height) {
		this.mThumbnailHeight = height;
	}

	public float getAngle() {
		return mAngle;
	}

	public void setAngle(float angle) {
		this.mAngle = angle;
	}

	@Override
	public String getFullPath(Context context) {
		String fullPath = "";
		// Local tasks skip the superclass path, so no file is created for them.
		if (mLocal) {
			fullPath = mTag;
		} else {
			fullPath = super.getFullPath(context);
		}
		return fullPath;
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		// Tasks with equal tags are equal whatever their other settings.
		if (o != null && o instanceof ImageTask) {
			ImageTask imageTask = (ImageTask) o;
			equals = imageTask.getTag().equals(mTag);
		}
		return equals;
	}

	public ImageTask copy() {
		// The no-argument constructor leaves the file name null, and setTag does not fill it in.
		ImageTask imageTask = new ImageTask();
		imageTask.setTag(this.getTag());
		imageTask.setAngle(this.getAngle());
		imageTask.setFileTaskStatus(this.getFileTaskStatus());
		imageTask.setFileType(this.getFileType());
		imageTask.setGetType(this.getGetType());
		imageTask.setProgress(this.getProgress());
		imageTask.setReload(this.isReload());
		imageTask.setThumbnailHeight(this.getThumbnailHeight());
		imageTask.setThumbnailWidth(this.getThumbnailWidth());
		imageTask.setImageType(this.getImageType());
		imageTask.setNeedToken(this.isNeedToken());
		imageTask.setShowType(this.getShowType());
		imageTask.setFixWidth(this.getFixWidth());
		return imageTask;
	}
}
