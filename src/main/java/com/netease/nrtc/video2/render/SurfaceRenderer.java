/*
 * Draws raw frames onto a SurfaceView. A caller gets a direct buffer from prepareBuffer sized for
 * the frame and fills it, then calls render. render copies the buffer into an RGB_565 bitmap and
 * draws it scaled, cropped or letterboxed according to computeLayout. Surface callbacks update the
 * destination rectangle, recompute the layout and post follow-up tasks to a main-looper handler.
 * The first render starts a FreezeWatchdog on that handler, which reads and resets the
 * stats.frames count that render increments; release stops it.
 */
package com.netease.nrtc.video2.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.netease.nrtc.engine.EngineUtil;
import com.netease.nrtc.trace.OrcTrace;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class SurfaceRenderer implements SurfaceHolder.Callback {
    /**
     * Shared across instances only to give each renderer a number for log messages.
     */
    private static AtomicInteger instanceCount = new AtomicInteger(0);
    private SurfaceHolder holder;
    private Bitmap bitmap = null;
    private ByteBuffer buffer = null;
    private Rect srcRect = new Rect();
    Rect dstRect = new Rect();
    private AtomicBoolean dirty = new AtomicBoolean(false);
    /**
     * offsetX and offsetY inset the source rectangle to crop it. letterboxX and letterboxY inset
     * the destination and size the bars. computeLayout resets all four before setting at most one.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int letterboxX = 0;
    private int letterboxY = 0;
    private int rendererId;
    /**
     * Only modes 1 and 2 change the layout; any other value leaves all insets zero, so the frame
     * is stretched to fill.
     */
    private int scaleMode = 1;
    private Rect drawSrc = new Rect();
    private Rect drawDst = new Rect();
    Handler handler = new Handler(Looper.getMainLooper());
    RenderStats stats = new RenderStats();
    /**
     * Tells render whether the watchdog is already posted. release clears it, so the next render
     * starts the watchdog again.
     */
    private boolean scheduled = false;
    private final Runnable freezeWatchdog = new FreezeWatchdog(this);
    RenderCallback callback;

    public SurfaceRenderer(SurfaceView surfaceView, RenderCallback callback) {
        this.holder = surfaceView.getHolder();
        Rect frame = this.holder.getSurfaceFrame();
        // Before the surface exists its frame may be empty, which makes computeLayout skip until a
        // surface callback supplies a size.
        if (!frame.isEmpty()) {
            this.dstRect.set(frame);
        }

        this.rendererId = instanceCount.addAndGet(1);
        OrcTrace.info("SurfaceRenderer", "create SurfaceRenderer(" + this.rendererId + ")");
        if (Build.VERSION.SDK_INT <= 11) {
            this.holder.setType(0);
        }

        this.holder.addCallback(this);
        this.scheduled = false;
        this.callback = callback;
    }

    /**
     * Paints full-height strips letterboxX wide at both sides and full-width strips letterboxY
     * tall at top and bottom. Returns false for a null canvas or a drawing failure, though render
     * ignores the result.
     */
    private boolean drawLetterbox(Canvas canvas) {
        if (canvas != null) {
            try {
                Paint paint = new Paint();
                paint.setColor(-16777216);
                if (this.letterboxX != 0) {
                    canvas.drawRect(0.0F, 0.0F, (float)this.letterboxX, (float)this.dstRect.bottom, paint);
                    canvas.drawRect((float)this.dstRect.right - (float)this.letterboxX, 0.0F, (float)this.dstRect.right, (float)this.dstRect.bottom, paint);
                }

                if (this.letterboxY != 0) {
                    canvas.drawRect(0.0F, 0.0F, (float)this.dstRect.right, (float)this.letterboxY, paint);
                    canvas.drawRect(0.0F, (float)this.dstRect.bottom - (float)this.letterboxY, (float)this.dstRect.right, (float)this.dstRect.bottom, paint);
                }

                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    private Bitmap createBitmap(int width, int height) {
        OrcTrace.info("SurfaceRenderer", "SurfaceRenderer(" + this.rendererId + ") CreateByteBitmap " + width + ":" + height);
        // Raises the calling thread's priority when no bitmap is held. That includes every resize,
        // since prepareBuffer nulls the old bitmap first.
        if (this.bitmap == null) {
            try {
                android.os.Process.setThreadPriority(-4);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        this.srcRect.left = 0;
        this.srcRect.top = 0;
        this.srcRect.bottom = height;
        this.srcRect.right = width;
        return this.bitmap;
    }

    // Mode 1 crops the source when both share an orientation and letterboxes otherwise; mode 2 always letterboxes.
    private void computeLayout() {
        // Both rectangles must be non-empty, which also keeps the divisions below away from zero;
        // otherwise the previous insets stay.
        if (!this.srcRect.isEmpty() && !this.dstRect.isEmpty()) {
            this.letterboxY = this.letterboxX = this.offsetY = this.offsetX = 0;
            int srcWidth = this.srcRect.width();
            int srcHeight = this.srcRect.height();
            int dstWidth = this.dstRect.width();
            int dstHeight = this.dstRect.height();
            boolean vp = false;
            // Integer division is positive when height is at least width, so square frames count
            // as portrait.
            if (srcHeight / srcWidth > 0) {
                vp = true;
            }

            boolean v = false;
            if (dstHeight / dstWidth > 0) {
                v = true;
            }

            float growX = (float)dstWidth / (float)srcWidth;
            float growY = (float)dstHeight / (float)srcHeight;
            // Example for mode 1: src 640x480 into dst 1920x1080. Both are landscape and growX 3 >
            // growY 2.25, so offsetY = (480 - 360)/2 = 60 rows cropped top and bottom.
            if (this.scaleMode == 1) {
                if (vp == v) {
                    if (growX <= growY) {
                        this.offsetX = (int)((float)((srcWidth - (int)((float)dstWidth / growY + 0.5F)) / 2) + 0.5F);
                    } else {
                        this.offsetY = (int)((float)((srcHeight - (int)((float)dstHeight / growX + 0.5F)) / 2) + 0.5F);
                    }
                } else if (growX <= growY) {
                    this.letterboxY = (int)((float)((dstHeight - (int)((double)(srcHeight * growX) + 0.5D)) / 2) + 0.5F);
                } else {
                    this.letterboxX = (int)((float)((dstWidth - (int)((double)(srcWidth * growY) + 0.5D)) / 2) + 0.5F);
                }
            } else if (this.scaleMode == 2) {
                if (growX <= growY) {
                    this.letterboxY = (int)((float)((dstHeight - (int)((double)(srcHeight * growX) + 0.5D)) / 2) + 0.5F);
                } else {
                    this.letterboxX = (int)((float)((dstWidth - (int)((double)(srcWidth * growY) + 0.5D)) / 2) + 0.5F);
                }
            }

            this.dirty.set(false);
            OrcTrace.info("SurfaceRenderer", "SurfaceRenderer(" + this.rendererId + ") offset (" + "sx=" + this.offsetX + ",sy=" + this.offsetY + ",dx=" + this.letterboxX + ",dy=" + this.letterboxY + ")");
        }
    }

    private void setDstSize(int width, int height) {
        this.dstRect.right = this.dstRect.left + width;
        this.dstRect.bottom = this.dstRect.top + height;
        this.computeLayout();
    }

    public final ByteBuffer prepareBuffer(int width, int height) {
        // A new bitmap and buffer are made only when the size changes; otherwise the same buffer
        // is handed back each frame.
        if (this.bitmap == null || this.bitmap.getWidth() != width || this.bitmap.getHeight() != height) {
            if (this.bitmap != null) {
                OrcTrace.info("SurfaceRenderer", "Render(" + this.rendererId + ") Change (" + this.bitmap.getWidth() + "," + this.bitmap.getHeight() + "->" + width + "," + height + ")");
                this.bitmap.recycle();
                this.bitmap = null;
            }

            this.bitmap = this.createBitmap(width, height);
            // The direct buffer is sized by EngineUtil.frameSize for these dimensions, and render
            // later copies its contents into the bitmap.
            this.buffer = ByteBuffer.allocateDirect(EngineUtil.frameSize(7, width, height));
            this.computeLayout();
        }

        ((Buffer) this.buffer).clear();
        return this.buffer;
    }

    public final void release() {
        if (this.holder != null) {
            this.holder.removeCallback(this);
        }

        // Stops the watchdog and resets scheduled so a later render restarts it; the bitmap and
        // buffer are kept.
        this.handler.removeCallbacks(this.freezeWatchdog);
        this.scheduled = false;
        OrcTrace.info("SurfaceRenderer", "release SurfaceRenderer(" + this.rendererId + ")");
    }

    public final void render() {
        if (this.buffer != null) {
            if (!this.scheduled) {
                // Removing first keeps at most one watchdog queued on the handler.
                this.handler.removeCallbacks(this.freezeWatchdog);
                this.handler.post(this.freezeWatchdog);
                this.scheduled = true;
            }

            try {
                ((Buffer) this.buffer).rewind();
                // The rewind just above makes the copy start at the first pixel, wherever the
                // caller left the position.
                this.bitmap.copyPixelsFromBuffer(this.buffer);
                if (this.bitmap == null || !this.holder.getSurface().isValid()) {
                    return;
                }

                // The source shrinks by the crop offsets and the destination by the bar widths;
                // drawBitmap then scales one into the other.
                this.drawSrc.set(this.srcRect);
                this.drawSrc.inset(this.offsetX, this.offsetY);
                this.drawDst.set(this.dstRect);
                this.drawDst.inset(this.letterboxX, this.letterboxY);
                Canvas canvas = this.holder.lockCanvas();
                if (canvas != null) {
                    this.drawLetterbox(canvas);
                    canvas.drawBitmap(this.bitmap, this.drawSrc, this.drawDst, null);
                    // A frame is counted only when a canvas was obtained, so the watchdog sees
                    // frames actually posted. Any exception drops the frame silently.
                    ++this.stats.frames;
                    this.holder.unlockCanvasAndPost(canvas);
                }
            } catch (Exception ex) {
            }

        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The destination is resized before the task is posted, so the layout already reflects the
        // new size when the task runs.
        this.setDstSize(width, height);
        OrcTrace.info("SurfaceRenderer", "SurfaceRender(" + this.rendererId + ") surfaceChanged width:" + width + " height:" + height + " src.left:" + this.srcRect.left + " src.top:" + this.srcRect.top + " src.right:" + this.srcRect.right + " src.bottom:" + this.srcRect.bottom + " dst.left:" + this.dstRect.left + " dst.top:" + this.dstRect.top + " dst.right:" + this.dstRect.right + " dst.bottom:" + this.dstRect.bottom);
        this.handler.post(new SurfaceChangedTask(this));
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // The canvas lock only checks that the surface is drawable; nothing is drawn before the
        // canvas is posted back.
        Canvas canvas = this.holder.lockCanvas();
        if (canvas != null) {
            Rect surfaceRect = this.holder.getSurfaceFrame();
            if (surfaceRect != null) {
                this.setDstSize(surfaceRect.right - surfaceRect.left, surfaceRect.bottom - surfaceRect.top);
                OrcTrace.info("SurfaceRenderer", "SurfaceRenderer(" + this.rendererId + ") surfaceCreated surface.left:" + surfaceRect.left + " surface.top:" + surfaceRect.top + " surface.right:" + surfaceRect.right + " surface.bottom:" + surfaceRect.bottom);
            }

            this.handler.post(new SurfaceCreatedTask(this));
            this.holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        OrcTrace.info("SurfaceRenderer", "SurfaceRender(" + this.rendererId + ") surfaceDestroyed");
        this.handler.post(new SurfaceDestroyedTask(this));
    }

    /**
     * Counter written by render and read and reset every two seconds by FreezeWatchdog.
     */
    static final class RenderStats {
        int frames = 0;

        RenderStats() {
        }
    }
}
