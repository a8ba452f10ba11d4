/*
 * Draws a cropping window over an image: only the part of the source bitmap under a selection
 * rectangle is painted, and that same region can be cut out and saved as a JPEG. refreshRect must
 * be called first with the displayed image bounds and the selection, both in view coordinates.
 * onDraw and getCropImageFilePath then map view points to bitmap pixels through those bounds.
 * Setting or rotating the bitmap reports its size to an optional BitmapSizeListener, and the
 * bitmap is recycled when the view leaves its window.
 */
package util.selectimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import util.base.ApplicationUtil;
import util.base.BitmapUtil;
import util.widget.DynamicImageView;

public class CropImageView extends DynamicImageView {
	private BitmapSizeListener bitmapSizeListener;

	public BitmapSizeListener getBitmapSizeListener() {
		return bitmapSizeListener;
	}

	public void setBitmapSizeListener(BitmapSizeListener bitmapSizeListener) {
		this.bitmapSizeListener = bitmapSizeListener;
	}

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Recycling frees the pixels on detach; onDraw later sees the recycled bitmap and calls
		// getImage when imageEntity is set.
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
		}
	}

	private PointF imageStartPoint, imageEndPoint, viewStartPoint, viewEndPoint;

	/**
	 * Only stores the four points and invalidates; the cropped window is drawn only once all four
	 * are non-null.
	 */
	public void refreshRect(PointF imageStartPoint, PointF imageEndPoint,
			PointF viewStartPoint, PointF viewEndPoint) {
		this.imageStartPoint = imageStartPoint;
		this.imageEndPoint = imageEndPoint;
		this.viewStartPoint = viewStartPoint;
		this.viewEndPoint = viewEndPoint;
		this.invalidate();
	}

	/**
	 * [把裁剪区域转换成文件路径]
	 */
	public String getCropImageFilePath(PointF startPoint, PointF endPoint) {
		// View distance maps to pixels by bitmap width over displayed width; e.g. a 1000 px bitmap
		// shown from x=100 to x=600 gives a scale of 2, so a start x of 200 becomes pixel 200.
		// Vertical values reuse this scale, so the image is taken as uniformly scaled.
		float widthScale = srcBitmap.getWidth()
				/ (imageEndPoint.x - imageStartPoint.x);
		int x = (int) ((startPoint.x - imageStartPoint.x) * widthScale);
		int y = (int) ((startPoint.y - imageStartPoint.y) * widthScale);
		int w = (int) ((endPoint.x - startPoint.x) * widthScale);
		int h = (int) ((endPoint.y - startPoint.y) * widthScale);
		// The points are not clamped here, so the region must lie inside the image bounds or
		// createBitmap throws IllegalArgumentException.
		Bitmap whiteRectBitmap = Bitmap.createBitmap(srcBitmap, x, y, w, h);
		Bitmap bm = Bitmap.createScaledBitmap(whiteRectBitmap,
				(int) (endPoint.x - startPoint.x),
				(int) (endPoint.y - startPoint.y), true);
		String path = ApplicationUtil.getAppFilePath(getContext())
				+ "/selectimage/crop/" + System.currentTimeMillis() + ".jpg";
		BitmapUtil.saveBitmapToFile(bm, path, 100, false);
		return path;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (srcBitmap != null && srcBitmap.isRecycled()) {
			if (imageEntity != null) {
				getImage();
			}
		} else if (srcBitmap != null && viewStartPoint != null
				&& viewEndPoint != null && imageStartPoint != null
				&& imageEndPoint != null) {
			RectF rect = new RectF(viewStartPoint.x, viewStartPoint.y,
					viewEndPoint.x, viewEndPoint.y);
			// Clamps the selection to the image bounds; a selection starting at x=50 over an image
			// starting at x=100 is drawn from x=100.
			if (viewStartPoint.x < imageStartPoint.x) {
				rect.left = imageStartPoint.x;
			}
			if (viewEndPoint.x > imageEndPoint.x) {
				rect.right = imageEndPoint.x;
			}
			if (viewStartPoint.y < imageStartPoint.y) {
				rect.top = imageStartPoint.y;
			}
			if (viewEndPoint.y > imageEndPoint.y) {
				rect.bottom = imageEndPoint.y;
			}

			float widthScale = srcBitmap.getWidth()
					/ (imageEndPoint.x - imageStartPoint.x);
			int x = (int) ((rect.left - imageStartPoint.x) * widthScale);
			int y = (int) ((rect.top - imageStartPoint.y) * widthScale);
			int w = (int) ((rect.right - rect.left) * widthScale);
			int h = (int) ((rect.bottom - rect.top) * widthScale);
			Bitmap whiteRectBitmap = Bitmap.createBitmap(srcBitmap, x, y, w, h);
			Bitmap bm = Bitmap
					.createScaledBitmap(whiteRectBitmap,
							(int) (rect.right - rect.left),
							(int) (rect.bottom - rect.top), true);
			// super.onDraw is never called, so the full image is not painted; only this cropped
			// window appears.
			canvas.drawBitmap(bm, null, rect, null);
		}
	}

	public void rotateBitmap() {
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap = BitmapUtil.rotateBitmap(srcBitmap, 90);
			setImageBitmap(srcBitmap);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The listener hears only about non-null, unrecycled bitmaps; rotateBitmap reaches it
		// through this method too.
		if (bm != null && !bm.isRecycled()) {
			if (bitmapSizeListener != null) {
				bitmapSizeListener.notifyBitmapSize(bm.getWidth(),
						bm.getHeight());
			}
		}
	}

	public interface BitmapSizeListener {
		void notifyBitmapSize(int width, int height);
	}
}
