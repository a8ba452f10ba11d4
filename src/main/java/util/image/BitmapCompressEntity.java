/*
 * Describes one compression job: a source path, a destination path, maximum decode dimensions and
 * a target size, all of which BitmapCompressTask reads. The inherited tag is rebuilt from the two
 * paths whenever either path changes, so two jobs with equal paths carry equal tags.
 */
package util.image;

import java.io.Serializable;

import util.base.BaseUniqueEntity;

public class BitmapCompressEntity extends BaseUniqueEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 最大加载宽度 */
	private float thumbnailWidth = 300;
	/** 最大加载高度 */
	private float thumbnailHeight = 300;
	/** 图片路径 */
	private String path = "";
	/** 压缩图片路径 */
	private String compressPath = "";
	/** 压缩后预期大小 */
	public int compressMaxrSize = 200;

	public BitmapCompressEntity(String path, String compressPath) {
		this.path = path;
		this.compressPath = compressPath;
		refreshTag();
	}

	public float getThumbnailWidth() {
		return thumbnailWidth;
	}

	public void setThumbnailWidth(float thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
	}

	public float getThumbnailHeight() {
		return thumbnailHeight;
	}

	public void setThumbnailHeight(float thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		refreshTag();
	}

	public String getCompressPath() {
		return compressPath;
	}

	public void setCompressPath(String compressPath) {
		this.compressPath = compressPath;
		refreshTag();
	}

	public int getCompressMaxrSize() {
		return compressMaxrSize;
	}

	public void setCompressMaxrSize(int compressMaxrSize) {
		this.compressMaxrSize = compressMaxrSize;
	}

	/**
	 * Concatenates without a separator, so "/a.jpg" and "/b.jpg" give "/a.jpg/b.jpg"; dimensions
	 * and target size are not part of the tag.
	 */
	private void refreshTag() {
		tag = path + compressPath ;
	}
}
