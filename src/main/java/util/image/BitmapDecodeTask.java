/*
 * Decodes image files into bitmaps on a worker loop fed by a keyed queue. addEntity stores each
 * request in the shared orderSet under its tag and wakes the loop. taskExecute takes the next
 * entity, picks a decoding path from its image type, removes it from the queue and hands the
 * bitmap to its callbacks. Queue access is synchronized on this task, so get waits on the same
 * monitor that addEntity notifies.
 */
package util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import util.base.ApplicationUtil;
import util.base.BaseTask;
import util.base.BitmapUtil;
import util.base.IOUtil;
import util.base.OrderSet;

public class BitmapDecodeTask extends BaseTask {
	private OrderSet<String, BitmapDecodeEntity> orderSet = new OrderSet<String, BitmapDecodeEntity>();
	private Context context;

	public BitmapDecodeTask(Context context) {
		this.context = context;
	}

	@Override
	protected void taskExecute() {
		while (!interrupt) {
			BitmapDecodeEntity entity = get();
			// A null entry means get returned after waiting, so the loop goes back to get instead
			// of decoding.
			if(entity == null) {
				remove(entity);
				continue;
			}

			Bitmap bm = null;
			if(!IOUtil.isEmptyFile(entity.getPath())) {
				switch (entity.getImageType()) {
				case NORMAL:
					bm = getNormalBitmap(entity);
					break;
				case ROUND:
	                bm = getNormalBitmap(entity);
	                if (bm != null && !bm.isRecycled()) {
	                    Bitmap bmRound = BitmapUtil.getRoundBitmap(bm, entity.getImageTypeParam1());
	                    // The rounded copy replaces the source, so the source is recycled to free
	                    // its pixels before the swap.
	                    bm.recycle();
	                    bm = bmRound;
	                }
					break;
				case CIRCLE:
	                bm = getNormalBitmap(entity);
	                if (bm != null && !bm.isRecycled()) {
	                    Bitmap bmCircle = BitmapUtil.getCircleBitmap(bm);
	                    bm.recycle();
						bm = bmCircle;
	                }
					break;
				case VIDEO:
					bm = ThumbnailUtils.createVideoThumbnail(entity.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
					break;
				case CENTER_CROP:
					bm = getCenterCropBitmap(entity);
					break;
				default:
					break;
				}
			}

			// Removal comes before the callback even when bm is null, so each dequeued entity gets
			// a callback, with null when the file is empty or the type is unhandled.
			remove(entity);
			entity.bitmapDecodeCallback(bm);
		}
	}

	private Bitmap getNormalBitmap(BitmapDecodeEntity entity) {
		Bitmap bm;

		bm = BitmapUtil.getEqualRatioThumbnailBitmap(entity.getPath(), entity.getThumbnailWidth(), entity.getThumbnailHeight());

		int rotate = BitmapUtil.getBitmapRotate(entity.getPath());
		if (rotate != 0) {
			bm = BitmapUtil.rotateBitmap(bm, rotate);
		}

		return bm;
	}

	private Bitmap getCenterCropBitmap(BitmapDecodeEntity entity) {
		Bitmap bm;
		// Cached crops are named by the tag's hashCode under the app file path. A file already
		// there is decoded instead of the source.
		String path = ApplicationUtil.getAppFilePath(context) + "/image/centercrop/" + entity.getTag().hashCode() + ".jpg";
		if (!IOUtil.isEmptyFile(path)) {
			bm = BitmapUtil.getCenterCropThumbnailBitmap(path, entity.getThumbnailWidth(), entity.getThumbnailHeight());
		} else {
			bm = BitmapUtil.getCenterCropThumbnailBitmap(entity.getPath(), entity.getThumbnailWidth(), entity.getThumbnailHeight());
		}

		int rotate = BitmapUtil.getBitmapRotate(entity.getPath());
		// Only a fresh decode from the source is rotated and saved. A cached file was written
		// after rotation, so it is used as is.
		if (rotate != 0 && IOUtil.isEmptyFile(path)) {
			bm = BitmapUtil.rotateBitmap(bm, rotate);
		}

		if(IOUtil.isEmptyFile(path)) {
			BitmapUtil.saveBitmapToFile(bm, path, 100);
		}

		return bm;
	}

	private synchronized BitmapDecodeEntity offer(BitmapDecodeEntity entity) {
		return orderSet.offer(entity.getTag(), entity);
	}

	private synchronized BitmapDecodeEntity get() {
		BitmapDecodeEntity entity = orderSet.get();
		if(entity == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return entity;
	}

	private synchronized void remove(BitmapDecodeEntity entity) {
		orderSet.remove(entity);
	}

	private synchronized boolean isEmpty() {
		return orderSet.size() <= 0;
	}

	public synchronized void addEntity(BitmapDecodeEntity entity) {
		BitmapDecodeEntity bitmapDecodeEntity = offer(entity);
		// Callbacks of the entity that offer returns are copied onto the new one, so listeners
		// from an earlier request for the same tag still get this decode's result.
		if(bitmapDecodeEntity != null) {
			for(int i=0; i<bitmapDecodeEntity.getBitmapDecodeCallbacks().size(); i++) {
				entity.addBitmapDecodeCallback(bitmapDecodeEntity.getBitmapDecodeCallbacks().get(i));
			}
		}

		if(!isEmpty()) {
			notifyAll();
		}
	}
}
