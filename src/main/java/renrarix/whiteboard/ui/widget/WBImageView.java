/*
 * Shows one bitmap and draws freehand strokes over it, with the strokes for each imageId held by
 * ImagePathManager rather than by the view. A touch builds a WBPath on ACTION_DOWN, extends it on
 * each move and closes it on up, and the view redraws after every event. onDraw replays the stored
 * paths into an offscreen layer so that eraser and clear paths remove only ink, never the bitmap.
 * setImageBitmap reads the max bounds and imageId, so both must be set before it; it sizes the
 * view inside the bounds and reports that size to the manager. Local strokes and clears also go to
 * an optional WBListViewListener as fractions of the view size.
 */
package renrarix.whiteboard.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import renrarix.whiteboard.entity.ImagePathEntity;
import renrarix.whiteboard.manager.ImagePathManager;
import renrarix.whiteboard.util.DPUtil;

import java.util.List;

import util.widget.DynamicImageView;

public class WBImageView extends DynamicImageView implements View.OnTouchListener, ImagePathManager.WBImageViewOperation {
    //图片编号
    private int imageId = 0;
    //本地笔迹ID号
    private int localPathIndex = (int) (15 * Math.pow(2, 20));
    //画笔颜色
    private int penColor = Color.BLACK;
    //笔宽
    private float penWidth = 2;
    //是否擦除
    private boolean eraserEnable = false;
    //是否滚动
    private boolean scrollEnable;
    //是否画
    private boolean drawEnable = false;

    /**
     * Optional receiver of touch-down notices and of local strokes and clears; when null nothing
     * is sent.
     */
    private WBListViewListener wbListViewListener;
    //ImageView 最大宽、高
    private int maxWidth = 0;
    private int maxHeight = 0;

    public WBListViewListener getWbListViewListener() {
        return wbListViewListener;
    }

    public void setWbListViewListener(WBListViewListener wbListViewListener) {
        this.wbListViewListener = wbListViewListener;
    }

    public WBImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
        refreshView();
    }

    public void setDrawEnable(boolean drawEnable) {
        this.drawEnable = drawEnable;
    }

    /**
     * The bounds are kept here for setImageBitmap and are not passed to the superclass.
     */
    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public WBImageView(Context context) {
        this(context, null);
    }

    public WBImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Makes the view take touch focus, routes its own touches to onTouch and registers it with
     * ImagePathManager as the WBImageViewOperation whose refreshView and clearScreen this class
     * implements.
     */
    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        ImagePathManager.setWbImageViewOperation(this);
    }

    /**
     * Fits the bitmap inside maxWidth by maxHeight while keeping its aspect ratio, then writes
     * that size into the layout params and records it with ImagePathManager for imageId; a bitmap
     * already inside the bounds keeps its own size. With 800 by 600 bounds, 1600 by 900 becomes
     * 800 by 450, while 1600 by 1600 first gives height 800, which is over 600, so it becomes 600
     * by 600. A null or recycled bitmap skips sizing, and the cast requires RelativeLayout params.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            int bmWidth = bm.getWidth();
            int bmHeight = bm.getHeight();
            if (bmWidth > maxWidth) {
                int bmHeightTemp = (int) (maxWidth * bmHeight * 1.0f / bmWidth);
                if (bmHeightTemp > maxHeight) {
                    bmWidth = (int) (maxHeight * bmWidth * 1.0f / bmHeight);
                    bmHeight = maxHeight;
                } else {
                    bmHeight = bmHeightTemp;
                    bmWidth = maxWidth;
                }
            } else if (bmHeight > maxHeight) {
                bmWidth = (int) (maxHeight * bmWidth * 1.0f / bmHeight);
                bmHeight = maxHeight;
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.width = bmWidth;
            lp.height = bmHeight;
            ImagePathManager.setWidth(getContext(), imageId, bmWidth);
            ImagePathManager.setHeight(getContext(), imageId, bmHeight);
        }
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes go into an offscreen layer so that the CLEAR-mode eraser and clear paths punch
        // holes only in the ink; restore then composites that layer over the bitmap the superclass
        // just drew.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        List<WBPath> wbPaths = ImagePathManager.getWBPaths(getContext(), imageId);
        drawLines(canvas, wbPaths);
        canvas.restore();
    }

    //画线条
    private void drawLines(Canvas canvas, List<WBPath> wbPaths) {
        // Paths draw in list order, so later strokes cover earlier ones and a clear rect wipes
        // only what came before it; each path gets a fresh paint.
        if (wbPaths != null && wbPaths.size() > 0) {
            WBPath wbPath;
            Paint paint;
            for (int i = 0; i < wbPaths.size(); i++) {
                wbPath = wbPaths.get(i);
                paint = getPaint(wbPath.getColor(), wbPath.getStrokeWidth());
                // An eraser stroke keeps its stroke shape but draws in CLEAR mode, so it removes
                // ink along the path instead of adding color.
                if (wbPath.isEraser()) {
                    paint.setAlpha(0);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                // A clear-screen path ignores its stroke and fills its clear rect in CLEAR mode.
                if (wbPath.isClearScreen()) {
                    paint.setAlpha(0);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(wbPath.getClearRect(), paint);
                } else if (wbPath.isPoint()) {
                    canvas.drawPoint(wbPath.getDownX(), wbPath.getDownY(), paint);
                } else {
                    canvas.drawPath(wbPath.getPath(), paint);
                }
            }
        }
    }

    //获取画笔
    private Paint getPaint(int color, float strokeWidth) {
        // Stored widths are in dp and are multiplied by the density, so width 2 on a density-3
        // screen draws 6 px. SRC_OVER is the normal mode, which drawLines overrides for erasers.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DPUtil.getDensity(getContext()) * strokeWidth);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        return paint;
    }

    /**
     * Every ACTION_DOWN is first reported to the listener, whatever the mode. In scroll mode, or
     * with drawing off, the event is left unconsumed. Otherwise DOWN starts a path with the
     * current pen color, width and eraser flag, and UP, CANCEL and OUTSIDE all end it as ACTION_UP
     * and advance localPathIndex, so the next DOWN gets a fresh id. Every handled event then
     * redraws and is consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result;
        if (wbListViewListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            wbListViewListener.onTouch();
        }
        if (scrollEnable) {
            result = false;
        } else if (!drawEnable) {
            result = false;
        } else {
            //加入事件
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    WBPath wbPath = new WBPath(penColor, penWidth, eraserEnable);
                    wbPath.setId("local_image" + localPathIndex);
                    ImagePathManager.addWBPath(getContext(), imageId, wbPath);
                    addEvent("local_image" + localPathIndex, event.getAction(), x, y, true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    addEvent("local_image" + localPathIndex, MotionEvent.ACTION_UP, x, y, true);
                    localPathIndex++;
                    break;
                case MotionEvent.ACTION_MOVE:
                    addEvent("local_image" + localPathIndex, event.getAction(), x, y, true);
                    break;
            }
            refreshView();
            result = true;
        }
        return result;
    }

    /**
     * Invalidates only when the entity for imageId reports a positive width and height; before
     * that nothing is redrawn.
     */
    @Override
    public void refreshView() {
        ImagePathEntity imagePathEntity = ImagePathManager.getImagePathEntity(getContext(), imageId);
        if (imagePathEntity.getWidth() > 0 && imagePathEntity.getHeight() > 0) invalidate();
    }

    //清除一块区域画线
    @Override
    public void clearScreen(float left, float top, float right, float bottom) {
        // Coordinates are in view pixels. Each path for which clear(top, bottom) returns true is
        // removed, and the i-- rechecks the slot that the shift refilled. A clear-rect path, drawn
        // by drawLines as a CLEAR fill, is then appended and uses up one local id.
        WBPath wbPath = new WBPath();
        wbPath.setClearRectF(left, top, right, bottom);
        wbPath.setId("local_image" + localPathIndex);
        List<WBPath> wbPaths = ImagePathManager.getWBPaths(getContext(), imageId);
        WBPath item;
        for (int i = 0; i < wbPaths.size(); i++) {
            item = wbPaths.get(i);
            if (item.clear(top, bottom)) {
                wbPaths.remove(item);
                i--;
            }
        }
        wbPaths.add(wbPath);
        localPathIndex++;
        refreshView();
    }

    /**
     * Adds the point to the path with that id. When send is set and a listener exists, the point
     * is reported with x and y divided by the layout width and height, so 400,225 in an 800 by 450
     * view is sent as 0.5, 0.5. Events whose id has no path, such as a move with no DOWN before
     * it, are dropped.
     */
    private void addEvent(String id, int action, float x, float y, boolean send) {
        WBPath wbPath = getWBPath(id);
        //笔迹不存在时(如按下时未处于绘画状态)忽略事件
        if (wbPath == null) {
            return;
        }
        wbPath.addPoint(action, x, y);
        if (send && wbListViewListener != null) {
            ImagePathEntity imagePathEntity = ImagePathManager.getImagePathEntity(getContext(), imageId);
            wbListViewListener.onTouchEvent(imageId, localPathIndex, action, x / getLayoutParams().width, y / getLayoutParams().height, wbPath.getColor(), wbPath.getStrokeWidth(), wbPath.isEraser(), imagePathEntity.getWidth(), imagePathEntity.getHeight());
        }
    }

    /**
     * Linear search of this image's paths by id; returns null when none matches.
     */
    private WBPath getWBPath(String id) {
        List<WBPath> wbPaths = ImagePathManager.getWBPaths(getContext(), imageId);
        for (int i = 0; i < wbPaths.size(); i++) {
            if (id.equals(wbPaths.get(i).getId())) {
                return wbPaths.get(i);
            }
        }
        return null;
    }

    /**
     * 设置画笔颜色
     *
     * @param color
     */
    public void setPenColor(int color) {
        // Picking a color leaves scroll mode and turns the eraser off, which also resets the width
        // to 2, before the color is stored.
        this.scrollEnable = false;
        setEraserEnable(false);
        this.penColor = color;
    }

    /**
     * 设置是否擦除
     *
     * @param eraserEnable
     */
    public void setEraserEnable(boolean eraserEnable) {
        // Any change to the eraser also leaves scroll mode.
        this.scrollEnable = false;
        this.eraserEnable = eraserEnable;
        //擦除时笔宽为16，否则为2
        penWidth = eraserEnable ? 16 : 2;
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }

    /**
     * 清屏
     */
    public void clearScreen() {
        // Clears the whole view in pixels on this side, but sends the listener the rect 0,0 to
        // 1,1, the whole image in fractions, together with the current pen width and the entity
        // size.
        clearScreen(0, 0, getWidth(), getHeight());
        if (wbListViewListener != null) {
            ImagePathEntity imagePathEntity = ImagePathManager.getImagePathEntity(getContext(), imageId);
            wbListViewListener.onClearScreen(imageId, 0, 0, 1, 1, penWidth, imagePathEntity.getWidth(), imagePathEntity.getHeight());
        }
    }
}
