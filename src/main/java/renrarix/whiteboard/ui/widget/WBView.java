/*
 * Draws one page of a whiteboard whose strokes all share one tall coordinate space: page n shows y
 * from n times the view height up to the next multiple. onDraw draws the page number and, on
 * screens of size 6.9 or less, a dashed bottom edge. It then draws the WBPath list in order inside
 * an offscreen layer, so erasers and clear rectangles remove earlier strokes without touching what
 * lies under the layer.
 */
package renrarix.whiteboard.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import renrarix.whiteboard.util.DPUtil;

import java.util.ArrayList;
import java.util.List;

import util.base.LogUtil;
import util.base.MobilePhoneUtil;

public class WBView extends View {
	private int pageIndex;
	private List<WBPath> wbPaths = new ArrayList<>();

	public WBView(Context context) {
		super(context);
	}

	public WBView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WBView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private Paint getPaint(int color, float strokeWidth) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 设置抗锯齿
		paint.setDither(true);// 设置防抖动
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);// 填充模式--空心(描边)
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);// 设置画笔的圆角
		// Stroke widths are stored unscaled and are multiplied here by the density from DPUtil.
		paint.setStrokeWidth(DPUtil.getDensity(getContext()) * strokeWidth);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		return paint;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2f);

		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 5);
		paint.setPathEffect(effects);

		if (MobilePhoneUtil.getScreenSizeOfDevice(getContext()) <= 6.9) {
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
		}

		canvas.drawText((pageIndex + 1) + "", 50, 50, paint);

		// The layer keeps the CLEAR transfer mode confined to stroke pixels; restore composites
		// the layer back onto the canvas.
		canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		// With a height of 1000 and pageIndex 2, the shift is -2000, so a stroke at y 2500 is
		// drawn at 500.
		canvas.translate(0, -pageIndex * getHeight());

		drawLines(canvas, wbPaths);
		canvas.restore();
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	private void drawLines(Canvas canvas, List<WBPath> paths) {
		if (paths != null && paths.size() > 0) {
			LogUtil.e("size", paths.size() + "");
			for (int i = 0; i < paths.size(); i++) {
				WBPath wbPath = paths.get(i);

				// Skips entries that lie wholly above or below this page by their recorded top and
				// bottom; for example, bottom 1800 on page 2 with height 1000.
				if (wbPath.getBottom() <= (pageIndex * getHeight()) || wbPath.getTop() >= ((pageIndex + 1) * getHeight())) {
					continue;
				}

				Paint paint = getPaint(wbPath.getColor(), wbPath.getStrokeWidth());

				// Eraser strokes are drawn along their path with CLEAR, so they erase entries
				// earlier in the list but not later ones.
				if (wbPath.isEraser()) {
					paint.setAlpha(0);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				}

				if (wbPath.isClearScreen()) {
					paint.setAlpha(0);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(wbPath.getClearRect(), paint);
				} else {
					if (wbPath.isPoint()) {
						// With the round cap, a point draws a dot as wide as the stroke.
						canvas.drawPoint(wbPath.getDownX(), wbPath.getDownY(), paint);// 画点
					} else {
						canvas.drawPath(wbPath.getPath(), paint);// 画线
					}
				}
			}
		}
	}

	/**
	 * Keeps the caller's list reference, so changes to that list appear on the next draw after
	 * refreshView.
	 */
	public void setPaths(List<WBPath> paths) {
		wbPaths = paths;
	}

	/**
	 * 刷新视图
	 */
	public void refreshView() {
		invalidate();
	}
}
