/*
 * Groups the state kept for one image: a list of WBPath objects, a second list of removed paths, a
 * saving flag, and the image width and height.
 */
package renrarix.whiteboard.entity;

import renrarix.whiteboard.ui.widget.WBPath;

import java.util.ArrayList;
import java.util.List;

public class ImagePathEntity {
	/**
	 * The getters return these lists themselves, not copies, so callers that add or remove paths
	 * change this entity directly.
	 */
	private List<WBPath> imagePaths = new ArrayList<WBPath>();
	private List<WBPath> removedPaths = new ArrayList<WBPath>();
	private boolean saving = false;

	/**
	 * Public fields that also have accessors. Both start at 0.
	 */
	public int width = 0;
	public int height = 0;

	public List<WBPath> getImagePaths() {
		return imagePaths;
	}

	public void setImagePaths(List<WBPath> imagePaths) {
		this.imagePaths = imagePaths;
	}

	public List<WBPath> getRemovedPaths() {
		return removedPaths;
	}

	public void setRemovedPaths(List<WBPath> removedPaths) {
		this.removedPaths = removedPaths;
	}

	public boolean isSaving() {
		return saving;
	}

	public void setSaving(boolean saving) {
		this.saving = saving;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
