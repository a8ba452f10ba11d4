/*
 * Holds a named, numbered group of image entries and tracks which are chosen. The choice lives in
 * each entry's own flag: clearSelected resets every flag, setSelected marks one entry by path, and
 * getSelectPaths gathers the marked paths in list order.
 */
package com.renrarix.scjy.util.entity.sysimage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹实体
 */
public class AlbumEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mId;
	private String mName;
	private List<SysImageEntity> mImages = new ArrayList<SysImageEntity>();

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public List<SysImageEntity> getImages() {
		return mImages;
	}

	public void setImages(List<SysImageEntity> images) {
		mImages = images;
	}

	/**
	 * 清空所有选中
	 */
	public void clearSelected() {
		for (SysImageEntity entity : mImages) {
			entity.setSelect(false);
		}
	}

	/**
	 * 设置选中指定内容
	 * 
	 * @param path
	 *            路径
	 */
	public void setSelected(String path) {
		for (SysImageEntity item : mImages) {
			// Only the first entry with a matching path is marked, so a duplicate path later in
			// the list stays unselected; an entry whose path is null throws here.
			if (item.getPath().equals(path)) {
				item.setSelect(true);
				break;
			}
		}
	}

	/**
	 * 所有选中内容的路径
	 */
	public ArrayList<String> getSelectPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (SysImageEntity item : mImages) {
			if (item.isSelect()) {
				paths.add(item.getPath());
			}
		}
		return paths;
	}

}
