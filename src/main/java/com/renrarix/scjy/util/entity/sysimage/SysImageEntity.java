/*
 * Pairs an image path with a selection flag, which the album type sets and reads to track the
 * chosen paths.
 */
package com.renrarix.scjy.util.entity.sysimage;

import java.io.Serializable;

/**
 * 系统数据库读取的图片对象
 */
public class SysImageEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mPath;
	private boolean mSelect;

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public boolean isSelect() {
		return mSelect;
	}

	public void setSelect(boolean select) {
		mSelect = select;
	}

}
