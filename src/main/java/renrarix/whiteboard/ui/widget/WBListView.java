/*
 * A vertically scrolling whiteboard of PAGE_SIZE pages that keeps every stroke in one list in
 * document coordinates, where y includes the scroll position. Only three WBView children exist:
 * refreshWBViews gives them consecutive page indices from scrollY and shifts the layout by the
 * offset inside the top page, so they stand in for whichever pages are visible. In scroll mode,
 * touches feed a GestureDetector for drag and fling, and the fling is stepped by MSG_SCROLL
 * messages; otherwise touches build strokes that are handed to every child. Local strokes, clears
 * and page changes go to an optional listener in page units, while touchEvent and
 * clearScreenPercent replay remote ones.
 */
package renrarix.whiteboard.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import util.base.HandlerCallback;
import util.base.NormalHandler;

public class WBListView extends LinearLayout implements View.OnTouchListener, HandlerCallback {
    private static final int MSG_SCROLL = 1;
    private static final float TOUCH_TOLERANCE = 4;
    public static final int PAGE_SIZE = 15;

    /**
     * Created in init with this as its callback; it carries the MSG_SCROLL steps of a fling, which
     * handleMessage handles.
     */
    protected NormalHandler<HandlerCallback> handler;
    //画笔颜色
    private int penColor = Color.BLACK;
    //笔宽
    private float penWidth = 2;
    //是否擦除
    private boolean eraserEnable = false;
    //是否画
    private boolean drawEnable = false;
    //是否滚动
    private boolean scrollEnable;
    //笔迹路径
    private List<WBPath> wbPaths = new ArrayList<>();
    //本地笔迹ID号
    private int localPathIndex = (int) (15 * Math.pow(2, 20));
    //页面宽度
    private int pageWidth;
    //页面高度
    private int pageHeight;
    //滚动位置
    private int scrollY = 0;
    //滚动偏移量
    private int scrollOffset;

    /**
     * Optional; with none set, strokes, clears and page changes are not reported.
     */
    private WBListViewListener wbListViewListener;
    /**
     * Last Scroller y seen by handleMessage; it is reset to 0 at each fling, because every fling
     * starts from 0.
     */
    private int lastScrollY;
    /**
     * Only simulates the fling and never moves the view itself; handleMessage copies its progress
     * into scrollY.
     */
    private Scroller scroller;

    public void setDrawEnable(boolean drawEnable) {
        this.drawEnable = drawEnable;
    }

    public WBListViewListener getWbListViewListener() {
        return wbListViewListener;
    }

    public void setWbListViewListener(WBListViewListener wbListViewListener) {
        this.wbListViewListener = wbListViewListener;
    }

    public WBListView(Context context) {
        super(context);
        init();
    }

    public WBListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WBListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WBListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Builds three full-width page views, whose height onLayout later sets to pageHeight. They are
     * the only children, which the WBView casts in this class rely on.
     */
    private void init() {
        handler = new NormalHandler<>(this);
        scroller = new Scroller(getContext());
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        setOrientation(LinearLayout.VERTICAL);
        //加入三个页面视图
        for (int i = 0; i < 3; i++) {
            WBView wbView = new WBView(getContext());
            wbView.setPageIndex(i);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(wbView, lp);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }

    /**
     * Used only in scroll mode. Field initializers run before init, but the callbacks use scroller
     * and handler only once touches arrive, by which time init has created them.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        // dy is the distance since the last callback and is positive when the finger moves up, so
        // adding it scrolls further down the pages; steps of 4 px or less are ignored.
        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float dx, float dy) {
            if (Math.abs(dy) > TOUCH_TOLERANCE) {
                scrollY += dy;
                scrollLimite();
                refreshWBViews();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        // Starts the fling from 0 with the negated y velocity, so the Scroller's y grows in the
        // same direction as scrollY; any pending step is removed before the MSG_SCROLL loop
        // starts.
        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            lastScrollY = 0;
            scroller.fling(0, 0, 0, (int) -v1, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            handler.removeMessages(MSG_SCROLL);
            handler.sendEmptyMessage(MSG_SCROLL);
            return true;
        }
    });

    /**
     * Page size is set only when the view is wider than tall. A page is full width at 16:9, so a
     * 1600 by 1000 view gets 900 px pages and a scrollOffset of 100, the part of the view below
     * one page. In portrait, the page fields keep their earlier values, 0 before any landscape
     * layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //初始化页面尺寸
        if (getWidth() > getHeight()) {
            pageWidth = getWidth();
            pageHeight = (int) (getWidth() * 9.0f / 16);
            scrollOffset = getHeight() - pageHeight;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                v.getLayoutParams().height = pageHeight;
            }
        }
    }

    /**
     * Reports progress in pages, so scrollY 2250 over 900 px pages is 2.5, together with the
     * 1-based page that holds the top edge.
     */
    private void onScrollChanged() {
        if (wbListViewListener != null) {
            wbListViewListener.onPageChanged(scrollY * 1.0f / pageHeight, getPageIndex(scrollY) + 1, PAGE_SIZE, false);
        }
    }

    /**
     * While drawing, y adds scrollY so that strokes are stored across all pages. In scroll mode,
     * events go to the gesture detector, and with drawing off they are left unconsumed. UP, CANCEL
     * and OUTSIDE all close the stroke as ACTION_UP and advance localPathIndex, so the next DOWN
     * gets a new id.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result;
        if (wbListViewListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            wbListViewListener.onTouch();
        }
        if (scrollEnable) {
            result = gestureDetector.onTouchEvent(event);
        } else if (!drawEnable) {
            result = false;
        } else {
            //加入事件
            float x = event.getX();
            float y = event.getY() + scrollY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    WBPath wbPath = new WBPath(penColor, penWidth, eraserEnable);
                    wbPath.setId("local" + localPathIndex);
                    wbPaths.add(wbPath);
                    addEvent("local" + localPathIndex, event.getAction(), x, y, true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    addEvent("local" + localPathIndex, MotionEvent.ACTION_UP, x, y, true);
                    localPathIndex++;
                    break;
                case MotionEvent.ACTION_MOVE:
                    addEvent("local" + localPathIndex, event.getAction(), x, y, true);
                    break;
            }
            refreshWBViews();
            result = true;
        }
        return result;
    }

    /**
     * Sends x divided by pageWidth and y divided by pageHeight, so y is in pages: 2250 with 900 px
     * pages is 2.5, halfway down the third page. Each call hands the whole list to every child,
     * and events whose id has no path are ignored.
     */
    private void addEvent(String id, int action, float x, float y, boolean send) {
        WBPath wbPath = getWBPath(id);
        if (wbPath != null) {
            wbPath.addPoint(action, x, y);
            if (send && wbListViewListener != null) {
                wbListViewListener.onTouchEvent(localPathIndex, action, x / pageWidth, y / pageHeight, wbPath.getColor(), wbPath.getStrokeWidth(), wbPath.isEraser());
            }
            for (int i = 0; i < getChildCount(); i++) {
                WBView wbView = (WBView) getChildAt(i);
                wbView.setPaths(wbPaths);
            }
        }
    }

    //刷新画布
    private void refreshWBViews() {
        // Splits scrollY into a page index and an offset inside that page: with 900 px pages and
        // scrollY 2000, the children show pages 2, 3 and 4 and the layout scrolls by 200, so its
        // own scroll stays under one page.
        int minY = scrollY;
        int minPageIndex = getPageIndex(minY);
        scrollTo(0, minY - pageHeight * minPageIndex);
        for (int i = 0; i < getChildCount(); i++) {
            WBView wbView = (WBView) getChildAt(i);
            wbView.setPageIndex(minPageIndex + i);
            wbView.refreshView();
        }
    }

    //获取页面索引
    private int getPageIndex(float y) {
        //页面尺寸未初始化时视为第一页
        if (pageHeight == 0) {
            return 0;
        }
        // y is cast to int before the division, so for non-negative y the result rounds down.
        return (int) y / pageHeight;
    }

    /**
     * 设置画笔颜色
     *
     * @param color
     */
    public void setPenColor(int color) {
        // Also stops any running fling; the eraser reset restores width 2 before the color is
        // stored.
        this.scrollEnable = false;
        scroller.forceFinished(true);
        setEraserEnable(false);
        this.penColor = color;
    }

    /**
     * 设置是否擦除
     *
     * @param eraserEnable
     */
    public void setEraserEnable(boolean eraserEnable) {
        this.scrollEnable = false;
        scroller.forceFinished(true);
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
        // Clears the visible band in document pixels, from scrollY down one view height, and sends
        // its top and bottom in page units together with the current pen width.
        clearScreen(0, scrollY, pageWidth, scrollY + getHeight());
        if (wbListViewListener != null) {
            wbListViewListener.onClearScreen(0, scrollY * 1.0f / pageHeight, pageWidth * 1.0f, (scrollY + getHeight()) * 1.0f / pageHeight, penWidth);
        }
    }

    /**
     * Arguments are in document pixels. Paths for which clear(top, bottom) is true are removed,
     * with the i-- rechecking the slot refilled by the shift. A clear-rect path then takes one
     * local id, and the list is pushed to every child before the redraw.
     */
    public void clearScreen(float left, float top, float right, float bottom) {
        //加入清屏笔迹
        WBPath wbPath = new WBPath();
        wbPath.setClearRectF(left, top, right, bottom);
        wbPath.setId("local" + localPathIndex);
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
        for (int i = 0; i < getChildCount(); i++) {
            WBView wbView = (WBView) getChildAt(i);
            wbView.setPaths(wbPaths);
        }
        refreshWBViews();
    }

    /**
     * 清屏(界面百分比)
     *
     * @param left   0~1
     * @param top    0~1
     * @param right  0~1
     * @param bottom 0~1
     */
    public void clearScreenPercent(float left, float top, float right, float bottom) {
        // top and bottom are scaled by pageHeight, so values above 1 reach later pages, the same
        // page units that clearScreen sends.
        clearScreen(pageWidth * left, pageHeight * top, pageWidth * right, pageHeight * bottom);
    }

    /**
     * 界面触摸事件
     *
     * @param pathIndex   画笔编号
     * @param action      动作类型
     * @param x           画笔位置X(界面百分比)
     * @param y           画笔位置Y(界面百分比)
     * @param color       画笔颜色
     * @param strokeWidth 画笔宽度
     * @param eraser      是否擦除
     */
    public void touchEvent(int pathIndex, int action, float x, float y, int color, float strokeWidth, boolean eraser) {
        // Replays a remote stroke event by turning its fractions back into document pixels with
        // this view's page size. The path id is the bare pathIndex, which keeps it apart from the
        // "local" ids, and nothing is sent back because send is false.
        x *= pageWidth;
        y *= pageHeight;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                WBPath wbPath = new WBPath(color, strokeWidth, eraser);
                wbPath.setId(pathIndex + "");
                wbPaths.add(wbPath);
                addEvent(pathIndex + "", action, x, y, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                addEvent(pathIndex + "", MotionEvent.ACTION_UP, x, y, false);
                break;
            case MotionEvent.ACTION_MOVE:
                addEvent(pathIndex + "", action, x, y, false);
                break;
        }
        refreshWBViews();
    }

    /**
     * Linear search by id; returns null when the id is absent.
     */
    private WBPath getWBPath(String id) {
        for (int i = 0; i < wbPaths.size(); i++) {
            if (id.equals(wbPaths.get(i).getId())) {
                return wbPaths.get(i);
            }
        }
        return null;
    }

    /**
     * 上一页
     */
    public void pageUp() {
        // Steps from the page that getCurrentPageIndex counts as current. scrollLimite inside
        // pageTo already notifies with smooth false, and this call then sends a second notice with
        // smooth true.
        int pageIndex = getCurrentPageIndex();
        pageTo(pageIndex - 1);
        if (wbListViewListener != null) {
            wbListViewListener.onPageChanged(scrollY * 1.0f / pageHeight, getPageIndex(scrollY) + 1, PAGE_SIZE, true);
        }
    }

    /**
     * 下一页
     */
    public void pageDown() {
        int pageIndex = getCurrentPageIndex();
        pageTo(pageIndex + 1);
        if (wbListViewListener != null) {
            wbListViewListener.onPageChanged(scrollY * 1.0f / pageHeight, getPageIndex(scrollY) + 1, PAGE_SIZE, true);
        }
    }

    /**
     * 转到指定页
     *
     * @param pageIndex 页面索引
     */
    public void pageTo(int pageIndex) {
        // Clamps the index to the range 0 to 14 and scrolls to that page's top. scrollLimite may
        // pull the position back, because the last page's top lies past maxScroll whenever the
        // view is taller than a page.
        if (pageIndex < 0) {
            pageIndex = 0;
        } else if (pageIndex > PAGE_SIZE - 1) {
            pageIndex = PAGE_SIZE - 1;
        }
        scrollY = pageHeight * pageIndex;
        scrollLimite();
        refreshWBViews();
    }

    public void pageTo(float scrollY) {
        // The argument is in pages, so 2.5 with 900 px pages gives scrollY 2250.
        this.scrollY = (int) (pageHeight * scrollY);
        scrollLimite();
        refreshWBViews();
    }

    //滚动极限值
    private void scrollLimite() {
        // The lower limit works out to pageHeight times PAGE_SIZE minus the view height: with 900
        // px pages and a 1000 px view, 13500 minus 1000 is 12500. Every call also reports the
        // position to the listener.
        if (scrollY < 0) {
            scrollY = 0;
        }
        int maxScroll = pageHeight * (PAGE_SIZE - 1) - scrollOffset;
        if (scrollY > maxScroll) scrollY = maxScroll;
        onScrollChanged();
    }

    /**
     * 获取当前页索引
     *
     * @return
     */
    public int getCurrentPageIndex() {
        // Moves on to the next page once less than half a view height of the top page is still
        // visible. With 900 px pages and a 1000 px view, scrollY 2000 leaves 700 px of page 2 and
        // stays on page 2, while 2500 leaves 200 px and gives page 3.
        int page;
        if (pageHeight == 0) {
            page = 0;
        } else {
            page = scrollY / pageHeight;
            int offset = scrollY - pageHeight * page;
            if (pageHeight - offset < getHeight() / 2) {
                page++;
            }
        }
        return page;
    }

    /**
     * Each MSG_SCROLL step moves scrollY by how far the Scroller advanced since the last step,
     * then clamps, redraws and reposts itself until the fling ends; coming within 1 px of the
     * final y ends it early. A step that finds the Scroller already finished does nothing, which
     * ends the loop.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SCROLL:
                if (scroller.computeScrollOffset()) {
                    int currY = scroller.getCurrY();
                    int delta = lastScrollY - currY;
                    lastScrollY = currY;
                    scrollY -= delta;
                    scrollLimite();
                    refreshWBViews();
                    //接近终点时直接结束滚动
                    if (Math.abs(currY - scroller.getFinalY()) < 1) {
                        scroller.forceFinished(true);
                    }
                    if (!scroller.isFinished()) {
                        handler.sendEmptyMessage(msg.what);
                    }
                }
                break;
        }
    }
}
