/*
 * Records one whiteboard stroke, or one clear-screen rectangle. addPoint takes touch actions in
 * order: a down starts the Path, a move adds smoothed quadratic segments, and an up, outside or
 * cancel ends the stroke and sets finish. The object also keeps the down point, a point flag that
 * stays true while the touch stays within 0.5 of that point, and the vertical extent in top and
 * bottom. WBView uses that extent to skip strokes that are off its page, and clear trims it.
 */
package renrarix.whiteboard.ui.widget;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

public class WBPath {
	/**
	 * A move must change x or y by at least this much before it adds a segment; smaller moves only
	 * widen top and bottom.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	private String id = "";
	private Path path = new Path();
	private int color;
	private float strokeWidth;
	private boolean eraser;
	private boolean finish;
	private float lastX;
	private float lastY;
	private float downX;
	private float downY;
	private float top;
	private float bottom;
	/**
	 * Starts true and is cleared once a later touch lands more than 0.5 from the down point;
	 * WBView then draws the path instead of a single dot.
	 */
	private boolean point = true;
	private RectF clearRect = new RectF();
	private boolean clearScreen = false;

	public WBPath() {

	}

	public WBPath(int color, float strokeWidth, boolean eraser) {
		this.color = color;
		this.strokeWidth = strokeWidth;
		this.eraser = eraser;
	}

	public float getBottom() {
		return bottom;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getColor() {
		return color;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public boolean isEraser() {
		return eraser;
	}

	public boolean isFinish() {
		return finish;
	}

	public boolean isPoint() {
		return point;
	}

	public Path getPath() {
		return path;
	}

	public float getDownX() {
		return downX;
	}

	public float getDownY() {
		return downY;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getLastX() {
		return lastX;
	}

	public float getLastY() {
		return lastY;
	}

	public boolean isClearScreen() {
		return clearScreen;
	}

	public RectF getClearRect() {
		return clearRect;
	}

	/**
	 * 添加点
	 *
	 * @param action 触摸事件动作
	 * @param x
	 * @param y
	 */
	public void addPoint(int action, float x, float y) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			lastX = x;
			lastY = y;
			downX = x;
			downY = y;
			top = downY;
			bottom = downY;
			break;

		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - lastX) >= TOUCH_TOLERANCE || Math.abs(y - lastY) >= TOUCH_TOLERANCE) {
				// The last accepted point is the control point and the midpoint is the end, which
				// smooths the curve: from last (10,10), a touch at (16,10) gives
				// quadTo(10,10,13,10).
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				lastX = x;
				lastY = y;
				if (Math.abs(x - downX) > 0.5f || Math.abs(y - downY) > 0.5f) {
					point = false;
				}
			}

			if (y < top) {
				top = y;
			}

			if (y > bottom) {
				bottom = y;
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			// The last segment ends exactly at the lift point, and it is a straight line when that
			// point is within tolerance of the last accepted point.
			if (Math.abs(x - lastX) >= TOUCH_TOLERANCE || Math.abs(y - lastY) >= TOUCH_TOLERANCE) {
				path.quadTo(lastX, lastY, x, y);
			} else {
				path.lineTo(x, y);
			}

			if (Math.abs(x - downX) > 0.5f || Math.abs(y - downY) > 0.5f) {
				point = false;
			}

			if (y < top) {
				top = y;
			}

			if (y > bottom) {
				bottom = y;
			}

			finish = true;
			break;
		}
	}

	/**
	 * Marks the entry as a clear-screen rectangle and copies its top and bottom into the extent,
	 * so WBView culls it by page like a stroke.
	 */
	public void setClearRectF(float left, float top, float right, float bottom) {
		clearRect.set(left, top, right, bottom);
		this.top = top;
		this.bottom = bottom;
		clearScreen = true;
	}

	/**
	 * Trims the extent against an erased band [top, bottom] and returns true only when the band
	 * covers the whole stroke. With an extent of 100..300, clear(50,150) sets top to 150 and
	 * clear(200,400) sets bottom to 200. clear(150,250), or a band outside the extent, changes
	 * nothing; all three of these calls return false.
	 */
	public boolean clear(float top, float bottom) {
		boolean isPoint = false;

		/**
		 * 情况1
		 */
		if (top <= this.top && bottom >= this.bottom) {
			isPoint = true;

			/*
			 * 情况2
			 */
		} else if (top <= this.top && bottom > this.top) {
			isPoint = false;
			this.top = bottom;

			/*
			 * 情况3
			 */
		} else if (top > this.top && top < this.bottom && bottom >= this.bottom) {
			isPoint = false;
			this.bottom = top;
		}

		return isPoint;
	}
}
