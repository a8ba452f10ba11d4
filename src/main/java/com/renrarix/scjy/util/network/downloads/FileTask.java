/*
 * Describes one file to download: a source tag, a local file name derived from it, a file type
 * that picks the storage folder, and a progress value that also sets the status. Download code
 * reads and updates these fields. getFullPath joins the app file path, the type's folder and the
 * name.
 */
package com.renrarix.scjy.util.network.downloads;

import android.content.Context;

import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.io.FileUtil;

import java.io.Serializable;

public class FileTask implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum ShowType {
		NONE, BARS
	}

	public enum FileTaskStatus {
		NONE, WAITING, DOWNLOADING, SUCCESS, FAIL
	}

	public enum FileType {
		IMAGE, AUDIO, VIDEO
	}

	protected String mTag;
	protected String mFileName;

	private int mProgress;
	private boolean mNeedToken = true;
	private ShowType mShowType = ShowType.NONE;
	private FileTaskStatus mFileTaskStatus = FileTaskStatus.NONE;
	private FileType mFileType = FileType.IMAGE;

	/**
	 * Leaves the tag and the file name null until they are set.
	 */
	public FileTask() {

	}

	/**
	 * The file name is the decimal string of the tag's hash code, so tag "a" gives "97"; hash
	 * codes can be negative, so a name may start with a minus sign.
	 */
	public FileTask(String tag) {
		this.mTag = tag;
		this.mFileName = tag.hashCode() + "";
	}

	public boolean isNeedToken() {
		return mNeedToken;
	}

	public void setNeedToken(boolean needToken) {
		this.mNeedToken = needToken;
	}

	public ShowType getShowType() {
		return mShowType;
	}

	public void setShowType(ShowType showType) {
		this.mShowType = showType;
	}

	public FileTaskStatus getFileTaskStatus() {
		return mFileTaskStatus;
	}

	public void setFileTaskStatus(FileTaskStatus fileTaskStatus) {
		this.mFileTaskStatus = fileTaskStatus;
	}

	public FileType getFileType() {
		return mFileType;
	}

	public void setFileType(FileType fileType) {
		this.mFileType = fileType;
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		// Values of 100 or more are clamped to 100 and mark the task SUCCESS, and anything lower,
		// including negatives, marks it DOWNLOADING: 150 stores 100 with SUCCESS, while 40 stores
		// 40 with DOWNLOADING.
		if (progress >= 100) {
			progress = 100;
			mFileTaskStatus = FileTaskStatus.SUCCESS;
		} else {
			mFileTaskStatus = FileTaskStatus.DOWNLOADING;
		}
		this.mProgress = progress;
	}

	public String getTag() {
		return mTag;
	}

	public void setTag(String tag) {
		this.mTag = tag;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getFullPath(Context context) {
		String fullPath = AppInfoUtil.getAppFilePath(context) + getDirPath() + mFileName;
		// On every call, the path is passed to FileUtil.createFile before it is returned.
		FileUtil.createFile(fullPath);
		return fullPath;
	}

	private String getDirPath() {
		String path = "";
		switch (mFileType) {
		case IMAGE:
			path = "/renrarix/scjy/images/download/";
			break;

		case AUDIO:
			path = "/renrarix/scjy/audio/download/";
			break;

		case VIDEO:
			path = "/renrarix/scjy/videos/download/";
			break;

		default:
			path = "/renrarix/scjy/";
			break;
		}
		return path;
	}

}
