/*
 * Shows an image that moves and scales itself inside its parent by calling layout and setFrame on
 * its own bounds. The first layout records the start frame, limited by screen_W and screen_H when
 * they are set. Pinch zoom grows the view up to twice the frame width and shrinks it to a third of
 * it. isControlX and isControlY mark the axes on which the image covers the frame, and only those
 * axes can then be dragged. Dragging is clamped so the image edges never enter the frame.
 * OnDragedListener hears whether the image is wider than the frame. When a shrink leaves neither
 * axis covering, lifting one finger grows the view back through a background task that needs
 * setmActivity called first.
 */
package com.renrarix.scjy.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renrarix.scjy.util.ui.widget.DynamicImageView;

/**
 * 基于touch事件的左右拉动控件
 */
public class DragImageView extends DynamicImageView {

    /**
     * Used only to post animation frames to the UI thread. It must be set before doScaleAnim runs.
     */
    private Activity mActivity;

    /** 可见区域（屏幕除去状态栏）的宽高，图片框不超出此范围 */
    private int screen_W;
    /**
     * Both screen sizes must be set before the first layout, because they are read only then.
     */
    private int screen_H;

    /**
     * -1 until the first onLayout. After that the start bounds stay fixed, even though dragging
     * and zooming call layout again.
     */
    private int startLeft = -1;
    private int startRight = -1;
    private int startTop = -1;
    private int startBottom = -1;
    private int scaleLeft;
    private int scaleRight;
    private int scaleTop;
    private int scaleBottom;
    /**
     * The width and height of the region the image must cover. Zoom limits and coverage checks are
     * measured against it.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Updated after each applied zoom step, so each scale rate is relative to the last step and
     * not to the start of the pinch.
     */
    private float beforeLenght;//两触点距离
    private float afterLenght;//两触点距离
    /**
     * Set when shrinking leaves neither axis covering the frame, and read when the second finger
     * lifts.
     */
    private boolean isScaleAnim = false;//标记是否处于缩放动画

    private enum MODE {
        NONE, DRAG, ZOOM
    }

    private MODE mode = MODE.NONE;

    public void setmActivity(Activity mActivity){
        this.mActivity=mActivity;
    }

    public void setScreen_W(int screen_W){
        this.screen_W=screen_W;
    }

    public void setScreen_H(int screen_H){
        this.screen_H=screen_H;
    }

    public interface OnDragedListener {
        public void drag(boolean isFullScreen);
    }

    /**
     * The down point in view coordinates. It stays valid as the drag anchor because the view moves
     * with the finger.
     */
    private int x;

    private int y;
    /**
     * True when the image spans the frame on that axis, which allows dragging along it. These
     * flags are only set by setScale.
     */
    private boolean isControlX = false;
    private boolean isControlY = false;

    public DragImageView(Context context) {
        super(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragedListener(OnDragedListener onDragedListener) {
        this.onDragedListener = onDragedListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs once. Later calls, including those caused by setPosition, keep the recorded start
        // frame.
        if (startLeft == -1) {
            startLeft = left;
            startRight = right;
            startTop = top;
            startBottom = bottom;
            frameWidth = startRight - startLeft;
            frameHeight = startBottom - startTop;
            if (screen_W > 0 && frameWidth > screen_W) {
                frameWidth = screen_W;
            }
            if (screen_H > 0 && frameHeight > screen_H) {
                frameHeight = screen_H;
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking separates the action type from the pointer index, so second-finger events are
        // recognised.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: // 手指压下屏幕
            // A new gesture starts as a possible tap until it moves more than 3 px.
            moved = false;
            onTouchDown(event);
            // Passes the down event to the base view so a tap without movement can still be
            // handled there.
            super.onTouchEvent(event);
            break;
        case MotionEvent.ACTION_POINTER_DOWN: // 手指在一个下按下
            onPointerDown(event);
            break;
        case MotionEvent.ACTION_MOVE: // 移动事件
            onTouchMove(event);
            break;
        case MotionEvent.ACTION_UP:
            // 最后一个触点离开屏幕
            mode = MODE.NONE;
            // Lets the base view finish a tap. After movement it has already received a cancel.
            super.onTouchEvent(event);
            break;

        case MotionEvent.ACTION_POINTER_UP:
            // 当屏幕上还有触点(finger)，并且有一个点从屏幕移开
        	//缩放模式无法作处理,交给moving管理拖动
            mode = MODE.NONE;
            // The grow-back animation runs only after a shrink left neither axis covering the
            // frame.
            if (isScaleAnim) {
                doScaleAnim();
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            super.onTouchEvent(event);
            break;
        }

        // Returns true for every action, so the view keeps the whole gesture.
        return true;
    }

    void onTouchDown(MotionEvent event) { // 设置拖动模式
        mode = MODE.DRAG;
        x = (int) event.getX();
        y = (int) event.getY();
    }

    void onPointerDown(MotionEvent event) // 当双指在一个上放下
    {
        // Zoom starts only when exactly two pointers are down, so a third finger does not reset
        // the distance.
        if (event.getPointerCount() == 2) {
            mode = MODE.ZOOM;
            beforeLenght = getDistance(event);
        }
    }

    private boolean moved;

    void onTouchMove(MotionEvent event) {
        // A move of more than 3 px on either axis marks the gesture as moved. From then on each
        // move is passed to the base view as a cancel, so the base view does not treat the gesture
        // as a tap.
        if (Math.abs((int) event.getX() - x) > 3 || Math.abs((int) event.getY() - y) > 3) {
            moved = true;
        }
        if (moved) {
            event.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(event);
        }
        if (mode == MODE.DRAG) {
            // The event position is relative to the view, so the offset from the anchor is the
            // finger's travel since the last move. For example, a down at x = 100 and a move to
            // 110 shift the view 10 px right.
            int left = this.getLeft() + (int) event.getX() - x;
            int right = left + this.getWidth();
            int top = this.getTop() + (int) event.getY() - y;
            int bottom = top + this.getHeight();
            // Keeps the frame covered. With startLeft 0, startRight 500 and a width of 800, left
            // can range from -300 to 0.
            if (isControlX) {
                if (left >= startLeft) {
                    left = startLeft;
                    right = left + this.getWidth();
                }
                if (right <= startRight) {
                    right = startRight;
                    left = right - this.getWidth();
                }
            } else {
                // An axis that does not cover the frame keeps its current position, so the image
                // cannot be dragged along it.
                left = this.getLeft();
                right = this.getRight();
            }

            if (isControlY) {
                if (top >= startTop) {
                    top = startTop;
                    bottom = top + this.getHeight();
                }
                if (bottom <= startBottom) {
                    bottom = startBottom;
                    top = bottom - this.getHeight();
                }
            } else {
                top = this.getTop();
                bottom = this.getBottom();
            }

            if (onDragedListener != null) {
                if (right - left > frameWidth) {
                    onDragedListener.drag(true);
                } else {
                    onDragedListener.drag(false);
                }
            }
            
            // Moves the view only when at least one axis can be dragged.
            if (isControlX || isControlY) {
                setPosition(left, top, right, bottom);
            }

        } else if (mode == MODE.ZOOM) {
            afterLenght = getDistance(event);// 获取两点的距离
            float gapLenght = afterLenght - beforeLenght;// 变化的长度

            // Changes of 5 px or less are ignored. For example, a change from 200 to 210 gives a
            // scale rate of 1.05 and sets the new reference to 210.
            if (Math.abs(gapLenght) > 5f) {
                float scaleRate = afterLenght / beforeLenght;// 求的缩放的比例

                setScale(scaleRate);
                beforeLenght = afterLenght;
            }
        }
    }

    /**
     * 计算两触点之间的距离
     */
    float getDistance(MotionEvent event) {
        // Uses pointers 0 and 1 only, so it must be called while two pointers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private OnDragedListener onDragedListener;

    /**
     * 仅限此view中layout发生改变时
     */
    private void setPosition(int left, int top, int right, int bottom) {
        // Moves the view without changing its size, using bounds already clamped by onTouchMove.
        layout(left, top, right, bottom);
    }

    void setScale(float scale) {

        // 与中心相距的x y偏移
        int disX = (int) (this.getWidth() * Math.abs(1 - scale)) / 4;
        int disY = (int) (this.getHeight() * Math.abs(1 - scale)) / 4;

        // Growth stops once the width is more than twice the frame width.
        if (scale > 1f && this.getWidth() <= frameWidth * 2f) {

            scaleLeft = this.getLeft() - disX;
            scaleRight = this.getRight() + disX;
            scaleTop = this.getTop() - disY;
            scaleBottom = this.getBottom() + disY;

            setFrame(scaleLeft, scaleTop, scaleRight, scaleBottom);

            // Y is covered when the top is at or above the frame top and the bottom reaches the
            // frame bottom. The same rule is applied to X below.
            if (scaleTop - startTop <= 0 && scaleBottom - startTop >= frameHeight) {
                isControlY = true;
            } else {
                isControlY = false;
            }

            if (scaleLeft - startLeft <= 0 && scaleRight - startLeft >= frameWidth) {
                isControlX = true;
            } else {
                isControlX = false;
            }

            if (onDragedListener != null) {
                if (scaleRight - scaleLeft > frameWidth) {
                    onDragedListener.drag(true);
                } else {
                    onDragedListener.drag(false);
                }
            }

        } else if (scale < 1f && this.getWidth() >= frameWidth / 3f) {

            // Shrinks evenly around the centre first. The blocks below then pin covered axes to
            // the frame edges.
            scaleLeft = this.getLeft() + disX;
            scaleRight = this.getRight() - disX;
            scaleTop = this.getTop() + disY;
            scaleBottom = this.getBottom() - disY;

            // 如果一直仅水平方向充满view才允许view宽度压缩
            if (isControlY && scaleTop >= startTop) {
                // When the top would enter the frame, it is pinned to the frame top and the whole
                // vertical shrink is taken from the bottom. If the bottom then reaches the frame
                // bottom, it is pinned too and Y stops covering.
                scaleTop = startTop;
                scaleBottom = this.getBottom() - disY * 2;
                // 如果此时缩放可能会穿透底部 只能以底部为理论依据
                if (scaleBottom <= startTop + frameHeight) {
                    scaleBottom = startTop + frameHeight;
                    isControlY = false;
                }
            }

            if (isControlY && scaleBottom <= startTop + frameHeight) {
                // This is the mirror case. The bottom is pinned and the whole vertical shrink is
                // taken from the top.
                scaleBottom = startTop + frameHeight;
                scaleTop = this.getTop() + disY * 2;
                // 如果此时缩放可能会穿透底部 只能以顶部为理论依据
                if (scaleTop >= startTop) {
                    scaleTop = startTop;
                    isControlY = false;
                }
            }

            // 同上 水平方向
            if (isControlX && scaleLeft >= startLeft) {
                // Applies the same pinning on the horizontal axis.
                scaleLeft = startLeft;
                scaleRight = this.getRight() - disX * 2;
                if (scaleRight <= startLeft + frameWidth) {
                    scaleRight = startLeft + frameWidth;
                    isControlX = false;
                }
            }

            if (isControlX && scaleRight <= startLeft + frameWidth) {
                scaleRight = startLeft + frameWidth;
                scaleLeft = this.getLeft() + disX * 2;
                if (scaleLeft >= startLeft) {
                    scaleLeft = startLeft;
                    isControlX = false;
                }
            }

            // Applies the shrunk bounds after all the pinning, in a single setFrame call.
            setFrame(scaleLeft, scaleTop, scaleRight, scaleBottom);

            // 以上针对的是缩小情况 如果缩小最终大小和frame宽高一样 只能以充满或充满一方的状态进行松手处理
            if (!isControlX && !isControlY) {
                // Neither axis covers the frame any more, so the next lift of the second finger
                // grows the image back.
                isScaleAnim = true;
            }

            if (onDragedListener != null) {
                if (scaleRight - scaleLeft > frameWidth) {
                    onDragedListener.drag(true);
                } else {
                    onDragedListener.drag(false);
                }
            }
        }
    }

    /**
     * 复位动画
     */
    public void doScaleAnim() {

        // Copies the current bounds into the task, so the animation starts from what is on screen.
        ScaleAsyncTask asyncTask = new ScaleAsyncTask(frameWidth, this.getWidth(), this.getHeight());
        asyncTask.setLTRB(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());

        asyncTask.execute();

        // Cleared here, so the next lift of the second finger does not start a second animation.
        isScaleAnim = false;
    }

    /**
     * 逐步放大回到原始边框的动画任务
     */
    class ScaleAsyncTask extends AsyncTask<Void, Integer, Void> {
        /**
         * These fields hold the task's own copy of the bounds. Each loop step widens them and
         * clamps them to the start frame.
         */
        private int left;

        private int top;

        private int right;

        private int bottom;

        private int width;

        private int frameWidth;

        private float stepX;

        private float stepY;

        /**
         * Pixels added to each side per tick on the X axis.
         */
        private float step = 8f;

        public ScaleAsyncTask(int frameWidth, int width, int height) {
            this.frameWidth = frameWidth;
            this.width = width;

            stepX = step;
            // Keeps the aspect ratio. A height of 300 and a width of 400 give a stepY of 6.
            stepY = (float) height / width * step;
        }

        public void setLTRB(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The width grows by 16 px per tick while it is at most the frame width. From 200 with
            // a frame of 500, this takes 19 ticks of about 10 ms, ending at 504.
            while (width <= frameWidth) {
                left = (int) (left - stepX);
                top = (int) (top - stepY);
                right = (int) (right + stepX);
                bottom = (int) (bottom + stepY);
                width = (int) (width + 2 * stepX);

                // The bounds never extend past the start frame, so the image settles exactly on
                // it.
                left = Math.max(left, startLeft);
                top = Math.max(top, startTop);
                right = Math.min(right, startRight);
                bottom = Math.min(bottom, startBottom);
                // Called directly on the background thread rather than through publishProgress,
                // which is why the update method posts to the UI thread itself.
                onProgressUpdate(left, top, right, bottom);

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
            // Needs mActivity from setmActivity. The view's own bounds may only be changed on the
            // UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setFrame(values[0], values[1], values[2], values[3]);
                }
            });
        }

    }
}
