/*
 * Captures camera video, sends it to the media engine, and shows a local preview. startSend
 * creates a capturer; processFrame takes each raw frame, drops frames to match the target rate,
 * and rebuilds buffers and re-registers the native codec when the input geometry or the crop
 * settings change. It then runs native processing into sourceFrame and encodeFrame under
 * bufferLock, packs the encoded frame and sends it. When previewPending allows, it builds a
 * rotated previewFrame and queues a PreviewTask. Camera work runs on a camera thread created in
 * the constructor; stopSend and dispose block on latches until that thread finishes.
 */
package com.netease.nrtc.video2.sender;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.netease.nrtc.engine.AudioSession;
import com.netease.nrtc.engine.EngineUtil;
import com.netease.nrtc.engine.MediaEngine;
import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.util.DeviceLevel;
import com.netease.nrtc.util.ResultHolder;
import com.netease.nrtc.util.ResultTask;
import com.netease.nrtc.util.ScreenResolution;
import com.netease.nrtc.util.bitrate.NetworkStateDispatcher;
import com.netease.nrtc.video2.BitrateStats;
import com.netease.nrtc.video2.CaptureProfile;
import com.netease.nrtc.video2.SenderExecutor;
import com.netease.nrtc.video2.SenderListener;
import com.netease.nrtc.video2.VideoFrame2;
import com.netease.nrtc.video2.VideoNative;
import com.netease.nrtc.video2.capture.CameraHandler;
import com.netease.nrtc.video2.capture.CameraHandlerHolder;
import com.netease.nrtc.video2.capture.CameraSwitchCallback;
import com.netease.nrtc.video2.capture.Capturer;
import com.netease.nrtc.video2.capture.CapturerCallback;
import com.netease.nrtc.video2.capture.FrameCallback;
import com.netease.nrtc.video2.capture.ReleaseCameraTask;
import com.netease.nrtc.video2.capture.StopCaptureTask;
import com.netease.nrtc.video2.capture.SwitchCameraTask;
import com.netease.nrtc.video2.frame.FramePacker;
import com.netease.nrtc.video2.packet.SeiPacket;
import com.netease.nrtc.video2.render.RenderCallback;
import com.netease.nrtc.video2.render.SurfaceRenderer;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class VideoSender extends SenderBase implements NetworkStateDispatcher.Listener, RenderCallback {

    Context context;
    private MediaEngine engine;
    long channelId;
    Capturer capturer;

    // processed local frame, source for the preview
    private VideoFrame2 sourceFrame;
    // encoded frame handed to the engine
    private VideoFrame2 encodeFrame;
    // rotated copy of sourceFrame for the local renderer
    VideoFrame2 previewFrame;

    /**
     * Geometry of the last accepted input frame; any change makes processFrame recompute the
     * output size and reallocate buffers.
     */
    private int inputWidth, inputHeight, inputRotation;
    /**
     * Size sent to the encoder: the input size with width and height swapped for 90 or 270 degree
     * rotation, then optionally cropped to the remote aspect ratio.
     */
    private int outputWidth, outputHeight;
    /**
     * Write lock is held while sourceFrame and encodeFrame are replaced or filled; read lock while
     * sourceFrame is copied into previewFrame.
     */
    private ReadWriteLock bufferLock;
    private AtomicBoolean disposed;

    private int frameRate;
    private int bitrate;
    /**
     * Replaced from the profile selector at each codec registration and on network changes.
     */
    private int maxBitrate = 600000;

    final Object renderLock = new Object();
    SurfaceRenderer renderer = null;
    /**
     * True when no PreviewTask is outstanding; processFrame claims it with compareAndSet,
     * PreviewTask sets it back after drawing, and dispose sets it false.
     */
    AtomicBoolean previewPending;
    private AtomicBoolean renderingEnabled;
    private AtomicBoolean sendingEnabled;
    private int codecType = 5;
    private int protocolVersion = 2;
    private int seiFlag = 0;
    /**
     * Reused packing buffer; it only grows, when a larger encoded frame needs it.
     */
    private byte[] encodedBuf;

    private VideoNative videoNative;
    private BitrateStats bitrateStats;
    private NetworkStateDispatcher profileSelector;
    /**
     * Filled by localFrameProcess: source length, encoded length, key frame flag, layer, in that
     * order.
     */
    private int[] frameInfo = new int[4];
    /**
     * Advanced on each sent key frame and wrapped to zero on reaching 0x7f, so it stays within 0
     * to 126.
     */
    private byte frameCounter = 0;
    private volatile long sentFrameCount = 0;
    SenderListener listener = null;
    private boolean firstFrameNotified = false;
    private ScreenResolution remoteFitSize = null;
    /**
     * volatile so a change made by setRemoteFitSize or setAutoCrop is seen by the next
     * processFrame, which clears it after rebuilding.
     */
    private volatile boolean remoteFitSizeChanged = false;
    private AtomicInteger deviceOrientation = new AtomicInteger(0);
    private AtomicBoolean autoCropEnabled = new AtomicBoolean(true);
    private FrameCallback frameCallback = new FrameCallbackAdapter(VideoSender.this);
    private CapturerCallback capturerCallback = new CapturerCallbackAdapter(VideoSender.this);
    private CameraSwitchCallback cameraSwitchCallback = new CameraSwitchAdapter(VideoSender.this);
    private CameraHandlerHolder cameraHandlerHolder;

    /**
     * Set by requestSnapshotIfRendering and consumed by the next PreviewTask.
     */
    AtomicBoolean snapshotPending = new AtomicBoolean(false);
    int cameraId = -1;
    private SurfaceView surfaceView;

    public VideoSender(Context context, MediaEngine engine, SenderListener listener) {
        bitrateStats = new BitrateStats();
        inputWidth = inputHeight = inputRotation = 0;
        frameRate = 15;
        sourceFrame = null;
        encodeFrame = null;
        renderer = null;
        previewFrame = null;
        renderingEnabled = new AtomicBoolean(true);
        sendingEnabled = new AtomicBoolean(true);
        bufferLock = new ReentrantReadWriteLock();
        disposed = new AtomicBoolean(false);
        profileSelector = null;
        encodedBuf = null;
        this.context = context;
        this.engine = engine;
        this.listener = listener;
        previewPending = new AtomicBoolean(true);
        videoNative = new VideoNative();
        // The reference taken here with true is the one dispose releases; every other native call
        // brackets itself with acquireRef(false) and releaseRef.
        videoNative.acquireRef(true);

        // camera worker thread
        HandlerThread cameraThread = new HandlerThread("camera_thread");
        cameraThread.start();
        // The holder is built by a task posted to the camera thread, and the constructor waits on
        // the latch, so cameraHandlerHolder is read from result only after that task has run.
        Handler cameraHandler = new Handler(cameraThread.getLooper());
        CameraHandler main = new CameraHandler(cameraHandler);
        ResultHolder<CameraHandlerHolder> result = new ResultHolder<>();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        cameraHandler.post(new ResultTask<>(result, main, countDownLatch));
        EngineUtil.awaitLatch(countDownLatch);
        cameraHandlerHolder = result.value;
    }

    private void applyClosestProfile() {
        if (profileSelector != null) {
            profileSelector.setScenario(closestProfile(outputWidth, outputHeight));
        }
    }

    /**
     * Returns the index, among entries 1 to 9 of the resolution table, whose pixel area is nearest
     * width times height. It starts from index 4 with distance equal to the area itself, so an
     * entry wins only if strictly closer, and ties keep the lower index. For a zero area, no
     * distance is below zero and 4 is returned.
     */
    private int closestProfile(int width, int height) {
        AudioSession.initResolutions();
        long area = width * height;
        int id = 4;
        long distMin = area;
        for (int i = 1; i <= 9; i++) {
            CaptureProfile cp = (CaptureProfile) AudioSession.resolutionProfiles.get(i);
            long dist = Math.abs(cp.width * cp.height - area);
            if (dist < distMin) {
                distMin = dist;
                id = i;
            }
        }
        return id;
    }

    /**
     * Fails if the sender is disposed or a capturer already exists. Only after capture starts does
     * it record fps as the target rate used for frame dropping in processFrame.
     */
    @Override
    public final synchronized boolean startSend(boolean front, int width, int height, int fps) {
        OrcTrace.info("Video2Sender", "start");
        if (disposed.get()) {
            OrcTrace.error("Video2Sender", "startSend : Sender is dispose !");
            return false;
        }

        if (capturer != null) {
            OrcTrace.error("Video2Sender", "startSend : Capturer is running!");
            return false;
        }

        String camera = EngineUtil.getCameraName(front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        OrcTrace.info("Video2Sender", "startSend on camera : " + camera);
        capturer = Capturer.create(camera, capturerCallback);
        if (capturer == null) {
            OrcTrace.error("Video2Sender", "startSend : create capturer failed");
            return false;
        }

        int ret = capturer.start(context, cameraHandlerHolder, surfaceView, width, height, fps, frameCallback);
        if (ret != 0) {
            OrcTrace.error("Video2Sender", "startSend : start capture failed");
            return false;
        }
        frameRate = fps;
        bitrateStats.targetFps = frameRate;
        return true;
    }

    /**
     * Returns false when the frame is dropped by rate control or native processing yields nothing;
     * otherwise the frame may be sent, previewed, or both, depending on the enable flags.
     */
    boolean processFrame(byte[] data, int length, int width, int height,
                         int rotation, boolean mirror, long timestamp) {
        // measure the incoming frame rate over the last two seconds
        BitrateStats stats = bitrateStats;
        long now = SystemClock.elapsedRealtime();
        // frameTimes holds arrival times with the newest at index 0; the loop shifts entries 0 to
        // 88 back one slot, dropping slot 89, and is skipped until the first time is stored.
        if (stats.frameTimes[0] != 0L) {
            for (int k = 88; k >= 0; k--) {
                stats.frameTimes[k + 1] = stats.frameTimes[k];
            }
        }
        stats.frameTimes[0] = now;
        int recent = 0;
        int index;
        // Counts earlier arrivals in slots 1 to 88 that are non-zero and no more than 2000 ms old.
        for (index = 1; index < 89 && stats.frameTimes[index] > 0L && now - stats.frameTimes[index] <= 2000L; index++) {
            recent++;
        }
        // Rate is the count divided by the age of the oldest counted arrival; for example, 20
        // arrivals with the oldest 1900 ms back give about 10.5 fps. With none counted, fps is 0.
        if (index > 1) {
            index--;
            long span = now - stats.frameTimes[index];
            stats.fps = 1.0F;
            if (span > 0L) {
                stats.fps = recent * 1000.0F / span;
            }
        } else {
            stats.fps = recent;
        }

        // drop frames to keep the input close to the target frame rate
        boolean discard;
        // With no measured rate, the frame is kept; with a target of 0, every measured frame is
        // dropped.
        if (stats.fps <= 0.0F) {
            discard = false;
        } else {
            int fps = (int) (stats.fps + 0.5F);
            if (stats.targetFps == 0) {
                discard = true;
            } else {
                discard = false;
                if (fps > stats.targetFps) {
                    int excess = stats.frameDebt + (fps - stats.targetFps);
                    // frameDebt may be negative from an earlier small-excess drop; if it cancels
                    // the excess, both are cleared and the frame is kept by the branch below,
                    // since dropLimit is then 0.
                    if (excess < 0) {
                        excess = 0;
                        stats.frameDebt = 0;
                    }
                    // Small excess, under half the rate: drop one frame after every interval kept
                    // frames. At 20 fps against a target of 15, excess 5 gives interval 4, so one
                    // frame in four is dropped, leaving about 15 fps.
                    if (excess != 0 && excess * 2 < fps) {
                        // A drop streak left from the large-excess branch is ended with one more
                        // drop.
                        if (stats.dropStreak != 0) {
                            stats.dropStreak = 0;
                            discard = true;
                        } else {
                            int interval = fps / excess;
                            if (stats.keepStreak >= interval) {
                                discard = true;
                                // The remainder carries into the next excess as negative debt; for
                                // example, 23 fps against 15 gives excess 8, interval 2 and debt
                                // -(7)/3 = -2.
                                stats.frameDebt = -(fps % excess) / 3;
                                stats.keepStreak = 1;
                            } else {
                                stats.keepStreak++;
                            }
                        }
                    } else {
                        // Large excess: drop up to excess / target frames in a row, then keep one.
                        // At 30 fps against 15, dropLimit is 1, so drops and keeps alternate and
                        // the rate halves; the remainder becomes frameDebt.
                        stats.keepStreak = 0;
                        int dropLimit = excess / stats.targetFps;
                        if (stats.dropStreak < dropLimit) {
                            discard = true;
                            stats.dropStreak++;
                        } else {
                            stats.frameDebt = excess % stats.targetFps;
                            discard = false;
                            stats.dropStreak = 0;
                        }
                    }
                }
            }
        }
        if (discard) {
            return false;
        }
        // A pending remote fit size or auto-crop change forces a rebuild even when the input
        // geometry is the same.
        if (inputWidth != width || inputHeight != height || inputRotation != rotation
                || remoteFitSizeChanged) {
            inputWidth = width;
            inputHeight = height;
            inputRotation = rotation;
            outputWidth = inputWidth;
            outputHeight = inputHeight;
            if (inputRotation == 90 || inputRotation == 270) {
                outputWidth = height;
                outputHeight = width;
            }
            if (remoteFitSize != null && autoCropEnabled.get()) {
                int remoteWidth = remoteFitSize.width;
                int remoteHeight = remoteFitSize.height;
                int orgWidth = outputWidth;
                int orgHeight = outputHeight;
                // Crop only when the output and the remote size have the same orientation, with a
                // square counting as either. The relatively longer side is cut to match the remote
                // aspect ratio and rounded down to an even value; for example, 640x480 against
                // 1280x720 keeps width 640 and cuts height to 640*720/1280 = 360.
                if ((remoteHeight >= remoteWidth && outputHeight >= outputWidth)
                        || (remoteHeight <= remoteWidth && outputHeight <= outputWidth)) {
                    if (outputWidth * remoteHeight > outputHeight * remoteWidth) {
                        outputWidth = (outputHeight * remoteWidth / remoteHeight) & ~1;
                    } else {
                        outputHeight = (outputWidth * remoteHeight / remoteWidth) & ~1;
                    }
                }
                OrcTrace.info("Video2Sender", "enable video crop: (" + orgWidth + "," + orgHeight + "->" + outputWidth + "," + outputHeight + ")");
            }
            remoteFitSizeChanged = false;
            try {
                bufferLock.writeLock().lock();
                // Both frames are replaced under the write lock, so a preview copy holding the
                // read lock never sees them swapped mid-copy.
                int sourceSize = EngineUtil.frameSize(0, outputWidth, outputHeight);
                int encodeSize = EngineUtil.frameSize(999, outputWidth, outputHeight);
                sourceFrame = new VideoFrame2();
                sourceFrame.data = ByteBuffer.allocateDirect(sourceSize).array();
                sourceFrame.format = 0;
                sourceFrame.width = outputWidth;
                sourceFrame.height = outputHeight;
                encodeFrame = new VideoFrame2();
                encodeFrame.data = ByteBuffer.allocateDirect(encodeSize).array();
                encodeFrame.format = 999;
                encodeFrame.width = outputWidth;
                encodeFrame.height = outputHeight;
            } finally {
                bufferLock.writeLock().unlock();
            }
            applyClosestProfile();
            // Re-registers the send codec for the new output size; device levels 1 and 2 map to 0,
            // levels 3 and 4 to 1, and any other level to 2.
            if (videoNative.acquireRef(false)) {
                int leveled;
                switch (DeviceLevel.getLevel()) {
                    case 1:
                    case 2:
                        leveled = 0;
                        break;
                    case 3:
                    case 4:
                        leveled = 1;
                        break;
                    default:
                        leveled = 2;
                        break;
                }
                String customSei = "";
                // An SEI template is built and seiFlag is turned on only for codec type 5 with a
                // protocol version above 0.
                if (protocolVersion > 0 && codecType == 5) {
                    seiFlag = 1;
                    SeiPacket sei = new SeiPacket();
                    sei.payloadType = 4;
                    sei.payloadSize = 16;
                    sei.reserved = -1;
                    customSei = sei.build();
                }
                // profileSelector must be set before the first accepted frame reaches this point.
                // Bitrate defaults to 80 percent of the maximum when setBitrate was never called,
                // for example 480000 for 600000. The start value passed is capped at the maximum.
                maxBitrate = profileSelector.video.currentEncoding.height;
                bitrate = bitrate == 0 ? maxBitrate * 80 / 100 : bitrate;
                videoNative.registerSendCodec(codecType, outputWidth, outputHeight, frameRate,
                        bitrate < maxBitrate ? bitrate : maxBitrate, maxBitrate, leveled, customSei);
                videoNative.releaseRef();
            }
        }
        // Native processing fills both buffers in one call under the write lock; a size of zero or
        // less means the frame is discarded before anything is sent or previewed.
        boolean frameComplete = true;
        try {
            bufferLock.writeLock().lock();
            sourceFrame.timestamp = timestamp;
            encodeFrame.timestamp = timestamp;
            int size = -1;
            if (videoNative.acquireRef(false)) {
                size = videoNative.localFrameProcess(data, 0, length, timestamp, inputWidth,
                        inputHeight, rotation, mirror, outputWidth, outputHeight, encodeFrame.data, sourceFrame.data, frameInfo);
                videoNative.releaseRef();
            }
            if (size <= 0) {
                frameComplete = false;
            } else {
                sourceFrame.dataLen = frameInfo[0];
                encodeFrame.dataLen = frameInfo[1];
                encodeFrame.keyFrame = (byte) frameInfo[2];
                encodeFrame.layer = (byte) frameInfo[3];
            }
        } finally {
            bufferLock.writeLock().unlock();
        }

        if (!frameComplete) {
            return false;
        }

        // Reported once per sender, even when sending is disabled.
        if (!firstFrameNotified && listener != null) {
            listener.onFirstFrameSent(channelId);
            firstFrameNotified = true;
        }

        // With sending off, frames are still processed, so the preview keeps running.
        if (sendingEnabled.get()) {
            if (encodeFrame.keyFrame == 1) {
                if (0x7f == ++frameCounter) {
                    frameCounter = 0x00;
                }
            }
            encodeFrame.counter = frameCounter;
            encodeFrame.seiFlag = seiFlag;
            encodeFrame.withSei = false;
            encodeFrame.rotate = deviceOrientation.get();
            // SEI goes on every key frame and, when SEI is enabled and the protocol version is
            // above 0, on layer 0 and 1 frames; it travels to the engine as flag 2.
            if (encodeFrame.keyFrame == 1 || (protocolVersion > 0
                    && (seiFlag & 1) != 0
                    && (encodeFrame.layer == 0 || encodeFrame.layer == 1))) {
                encodeFrame.withSei = true;
            }
            // Leaves 24 bytes beyond the encoded data for whatever FramePacker adds.
            if (encodedBuf == null || encodedBuf.length < encodeFrame.data.length + 24) {
                encodedBuf = new byte[encodeFrame.data.length + 24];
            }
            int size = FramePacker.pack(encodeFrame, encodedBuf, protocolVersion);
            if (engine != null) {
                engine.sendEncodedFrame(encodedBuf, size, encodeFrame.withSei ? 2 : 0x00);
                sentFrameCount++;
            }
        }

        // compareAndSet lets only one PreviewTask be queued at a time, so previewFrame is not
        // rewritten while a task may still be reading it.
        if (renderingEnabled.get() && previewPending.compareAndSet(true, false)) {
            if (previewFrame == null) {
                previewFrame = new VideoFrame2();
            }
            try {
                bufferLock.readLock().lock();
                // Counter-rotates by the display rotation: 0 stays 0 and 90 becomes 270; for 90 or
                // 270 the preview width and height swap.
                int rotate = (360 - EngineUtil.getRotation(context)) % 360;
                previewFrame.width = sourceFrame.width;
                previewFrame.height = sourceFrame.height;
                previewFrame.timestamp = sourceFrame.timestamp;
                previewFrame.format = 7;
                // Stays -1 unless the native rotate runs, and the task is queued only for a
                // positive length.
                previewFrame.dataLen = -1;
                if (rotate == 90 || rotate == 270) {
                    previewFrame.width = sourceFrame.height;
                    previewFrame.height = sourceFrame.width;
                }
                // The preview buffer grows when the format 7 size for the new dimensions exceeds
                // it, and is otherwise reused.
                if (previewFrame.data == null ||
                        previewFrame.data.length < EngineUtil.frameSize(7, previewFrame.width, previewFrame.height)) {
                    previewFrame.data = ByteBuffer.allocateDirect(EngineUtil.frameSize(7, previewFrame.width, previewFrame.height)).array();
                }
                if (videoNative.acquireRef(false)) {
                    previewFrame.dataLen = videoNative.rotateAndCropFrame(sourceFrame.data, sourceFrame.dataLen, sourceFrame.width,
                            sourceFrame.height, rotate, previewFrame.width, previewFrame.height, previewFrame.data, previewFrame.keyFrame);
                    videoNative.releaseRef();
                }
            } finally {
                bufferLock.readLock().unlock();
            }
            if (previewFrame.dataLen > 0) {
                SenderExecutor executor = SenderExecutor.instance();
                PreviewTask task = new PreviewTask(VideoSender.this);
                executor.executor.execute(task);
            }
        }

        return true;
    }

    @Override
    public final synchronized boolean switchCamera() {
        OrcTrace.info("Video2Sender", "switchCamera");
        if (disposed.get()) {
            OrcTrace.error("Video2Sender", "switchCamera : Sender is dispose !");
        }
        if (this.capturer == null) {
            OrcTrace.error("Video2Sender", "switchCamera : capturer is null");
            return false;
        }
        Capturer capturer = this.capturer;
        CameraSwitchCallback callback = cameraSwitchCallback;
        // With fewer than two cameras the error goes to the callback, yet the call still returns
        // true; only a missing capturer returns false.
        if (Camera.getNumberOfCameras() < 2) {
            if (callback != null) {
                callback.onCameraSwitchError("No camera to switch to.");
            }
            return true;
        }
        // switchPending, guarded by the capturer's switchLock, rejects a second switch while one
        // is in flight; it is set before the task is posted.
        synchronized (capturer.switchLock) {
            if (capturer.switchPending) {
                OrcTrace.error("VideoCapturer", "switchCamera: ignoring camera switch request.");
                if (callback != null) {
                    callback.onCameraSwitchError("switchCamera: Pending camera switch already in progress.");
                }
                return true;
            }
            capturer.switchPending = true;
        }
        // the switch itself runs on the camera thread
        if (!capturer.postOnCameraThread(0, new SwitchCameraTask(capturer, callback)) && callback != null) {
            callback.onCameraSwitchError("Camera is stopped.");
        }
        return true;
    }

    /**
     * The flag is set even when rendering is off, but it is only consumed by a PreviewTask, so the
     * return value tells whether a snapshot can follow soon.
     */
    @Override
    public final boolean requestSnapshotIfRendering() {
        snapshotPending.set(true);
        return renderingEnabled.get();
    }

    /**
     * Without a running capturer it only checks that more than one camera exists; otherwise it
     * asks EngineUtil about the current camera by name.
     */
    @Override
    public final boolean canSwitchCamera() {
        if (capturer == null) {
            return Camera.getNumberOfCameras() > 1;
        }
        return EngineUtil.isCameraSupported(capturer.getCameraName());
    }

    @Override
    public final int getCameraId() {
        return cameraId;
    }

    @Override
    public final void onProtocolVersionSet(int value) {
        OrcTrace.info("Video2Sender", "set protocol ver -> " + value);
        protocolVersion = value;
    }

    @Override
    public final void onChannelIdSet(long value) {
        channelId = value;
    }

    /**
     * Returns -1 when the native reference cannot be acquired.
     */
    @Override
    public final int requestKeyFrame() {
        int ret = -1;
        OrcTrace.info("Video2Sender", "request key frame");
        if (videoNative.acquireRef(false)) {
            ret = videoNative.requestKeyFrame();
            videoNative.releaseRef();
        }
        return ret;
    }

    /**
     * The stored value also becomes the starting bitrate at the next codec registration in
     * processFrame.
     */
    @Override
    public final void setBitrate(int val) {
        bitrate = val;
        OrcTrace.info("Video2Sender", "set bitrate -> " + val);
        if (videoNative.acquireRef(false)) {
            videoNative.setBitrate(val);
            videoNative.releaseRef();
        }
    }

    @Override
    public final void onRectChanged(Rect val) {
        if (listener != null) {
            listener.onEvent(channelId, 20, val.flattenToString());
        }
    }

    @Override
    public final void onDstRectChanged(Rect val) {
        if (listener != null) {
            listener.onEvent(channelId, 21, val.flattenToString());
        }
    }

    @Override
    public final void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * Swapping under renderLock makes a running PreviewTask finish with the old renderer before it
     * is released; null just detaches rendering.
     */
    @Override
    public final void setRenderView(final SurfaceView view) {
        synchronized (renderLock) {
            if (renderer != null) {
                renderer.release();
            }
            if (view == null) {
                renderer = null;
            } else {
                renderer = new SurfaceRenderer(view, VideoSender.this);
            }
        }
    }

    @Override
    public final void setRenderingEnabled(boolean enabled) {
        OrcTrace.info("Video2Sender", " enable rending -> " + enabled);
        renderingEnabled.set(enabled);
    }

    @Override
    public final void setSendingEnabled(boolean enabled) {
        OrcTrace.info("Video2Sender", " enable sending -> " + enabled);
        sendingEnabled.set(enabled);
    }

    @Override
    public final boolean isSendingEnabled() {
        return sendingEnabled.get();
    }

    @Override
    public final void setRecTransport(long val) {
        OrcTrace.info("Video2Sender", "set rec engine");
        if (videoNative.acquireRef(false)) {
            videoNative.setRecTransport(val);
            videoNative.releaseRef();
        }
    }

    @Override
    public final void setCodecType(int val) {
        OrcTrace.info("Video2Sender", "set codec -> " + val);
        codecType = val;
    }

    @Override
    public final void setProfileSelector(NetworkStateDispatcher profileSelector) {
        this.profileSelector = profileSelector;
        if (this.profileSelector != null) {
            this.profileSelector.updateListener(this, true);
        }
    }

    /**
     * Acts only when wifi or autoFlag is set; the new maximum goes to native code now and is read
     * again at the next codec registration.
     */
    @Override
    public final void onNetworkChanged(boolean wifi, boolean autoFlag) {
        if ((wifi || autoFlag) && profileSelector != null) {
            int max = profileSelector.video.currentEncoding.height;
            maxBitrate = max;
            OrcTrace.info("Video2Sender", "set max bitrate -> " + max);
            if (videoNative.acquireRef(false)) {
                videoNative.setMaxBitrate(max);
                videoNative.releaseRef();
            }
        }
    }

    /**
     * Marks the settings changed so the next accepted frame recomputes the crop, even with the
     * same input size.
     */
    @Override
    public final void setRemoteFitSize(ScreenResolution size) {
        this.remoteFitSize = size;
        this.remoteFitSizeChanged = true;
        OrcTrace.info("Video2Sender", "set remote fit size -> " + (size == null ? "null" : size.toString()));
    }

    /**
     * compareAndSet(!enable, enable) succeeds only on a real change, so repeating the current
     * setting does not force a rebuild.
     */
    @Override
    public final void setAutoCrop(boolean enable) {
        if (autoCropEnabled.compareAndSet(!enable, enable)) {
            this.remoteFitSizeChanged = true;
            OrcTrace.info("Video2Sender", "set video auto crop->" + autoCropEnabled.get());
        }
    }

    /**
     * Stamped into the rotate field of each frame sent afterwards.
     */
    @Override
    public final void onDeviceOrientationChanged(int val) {
        deviceOrientation.set(val);
        OrcTrace.info("Video2Sender", "device orientation->" + deviceOrientation.get());
    }

    @Override
    public final void onReady() {
        if (listener != null) {
            listener.onEvent(channelId, 22, " ");
        }
    }

    @Override
    public final void onError(String error) {
        if (listener != null) {
            listener.onEvent(channelId, 23, error);
        }
    }

    @Override
    public final void onFps(int fps) {
        if (listener != null) {
            listener.onFps(channelId, fps);
        }
    }

    /**
     * Posts the stop to the camera thread and waits up to 7000 ms, reporting a timeout through the
     * capturer's events. Whatever happens, it then marks the capturer released and clears the
     * field so startSend can create a new one; an interrupt is printed and the release continues.
     */
    @Override
    public final synchronized void stopSend() {
        OrcTrace.info("Video2Sender", "stop");
        if (disposed.get()) {
            OrcTrace.error("Video2Sender", "stopSend : Sender is dispose !");
        }
        if (this.capturer == null) {
            OrcTrace.error("Video2Sender", "stopSend : capturer is null");
            return;
        }
        Capturer capturer = this.capturer;
        try {
            OrcTrace.info("VideoCapturer", "stopCapture");
            CountDownLatch latch = new CountDownLatch(1);
            if (!capturer.postOnCameraThread(0, new StopCaptureTask(capturer, latch))) {
                OrcTrace.error("VideoCapturer", "Calling stopCapture() for already stopped camera.");
            } else {
                if (!latch.await(7000L, TimeUnit.MILLISECONDS)) {
                    OrcTrace.error("VideoCapturer", "Camera stop timeout");
                    if (capturer.events != null) {
                        capturer.events.onCameraError("Camera stop timeout");
                    }
                }
                OrcTrace.info("VideoCapturer", "stopCapture done");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        OrcTrace.info("VideoCapturer", "release");
        if (capturer.released) {
            OrcTrace.error("VideoCapturer", "Already released");
        }
        synchronized (capturer.stateLock) {
            if (capturer.session != null) {
                OrcTrace.error("VideoCapturer", "dispose() called while camera is running");
            }
        }
        capturer.released = true;
        this.capturer = null;
    }

    /**
     * Order matters: the renderer is released first, capture is stopped, previews are blocked, the
     * selector listener is removed, and then the constructor's native reference is dropped. The
     * camera holder is released directly when already on its looper thread, since waiting there on
     * a posted task would block that thread forever. Otherwise it is posted to the front of the
     * queue and awaited.
     */
    @Override
    public final synchronized void dispose() {
        if (disposed.get()) {
            OrcTrace.error("Video2Sender", "is already dispose");
            disposed.set(true);
            return;
        }
        setRenderView(null);//release surface view render
        if (capturer != null) {
            stopSend();
        }
        previewPending.set(false);
        if (profileSelector != null) {
            profileSelector.updateListener(this, false);
            profileSelector = null;
        }
        videoNative.releaseRef();
        CameraHandlerHolder holder = cameraHandlerHolder;
        if (holder.handler.getLooper().getThread() == Thread.currentThread()) {
            holder.released = true;
            holder.release();
        } else {
            CountDownLatch latch = new CountDownLatch(1);
            holder.handler.postAtFrontOfQueue(new ReleaseCameraTask(holder, latch));
            EngineUtil.awaitLatch(latch);
        }
        OrcTrace.info("Video2Sender", "statistics -> (send:" + sentFrameCount + ")");
        disposed.set(true);
    }

}
