/*
 * Runs a batch of compression jobs in list order on the task's thread. Each entity's settings go
 * to BitmapUtil.compressBitmap, and then the optional callback is told about that entity before
 * the next one starts.
 */
package util.image;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import util.base.BaseTask;
import util.base.BitmapUtil;

public class BitmapCompressTask extends BaseTask {
	private Context context;
	private BitmapCompressCallback bitmapCompressCallback;
	private List<BitmapCompressEntity> bitmapCompressEntities = new ArrayList<BitmapCompressEntity>();

	public BitmapCompressCallback getBitmapCompressCallback() {
		return bitmapCompressCallback;
	}

	public void setBitmapCompressCallback(BitmapCompressCallback bitmapCompressCallback) {
		this.bitmapCompressCallback = bitmapCompressCallback;
	}

	/**
	 * Keeps the caller's list itself, replacing the empty default list.
	 */
	public BitmapCompressTask(Context context, List<BitmapCompressEntity> bitmapCompressEntities) {
		this.context = context;
		this.bitmapCompressEntities = bitmapCompressEntities;
	}

	@Override
	protected void taskExecute() {
		for (int i=0;i<bitmapCompressEntities.size();i++) {
			BitmapCompressEntity bitmapCompressEntity = bitmapCompressEntities.get(i);
			// Width and height are truncated to int, so 300.7 becomes 300. The call's result is
			// ignored, so the callback fires whatever the outcome.
			BitmapUtil.compressBitmap(context, bitmapCompressEntity.getPath(), bitmapCompressEntity.getCompressPath(), (int)bitmapCompressEntity.getThumbnailWidth(), (int)bitmapCompressEntity.getThumbnailHeight(), bitmapCompressEntity.getCompressMaxrSize());
			if(bitmapCompressCallback != null) {
				bitmapCompressCallback.onBitmapCompressComplete(bitmapCompressEntity);
			}
		}
	}
}
