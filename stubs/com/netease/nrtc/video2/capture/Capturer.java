// Stand-in for the NetEase NRTC SDK's camera capturer (com.netease.nrtc.video2.capture.Capturer): a
// camera device; here it opens nothing and delivers no frames, it keeps the camera it was given,
// runs its tasks on the camera thread and reports the camera as opened.
package com.netease.nrtc.video2.capture;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.netease.nrtc.engine.EngineUtil;

public class Capturer {
    public final Object switchLock = new Object();
    public final Object stateLock = new Object();
    public boolean switchPending;
    public boolean released;
    public CapturerCallback events;
    public Object session;
    String cameraName;
    int cameraIndex = -1;
    private CameraHandlerHolder holder;

    private Capturer(String cameraName, CapturerCallback events) {
        this.cameraName = cameraName;
        this.events = events;
    }

    public static Capturer create(String cameraName, CapturerCallback events) {
        return cameraName == null ? null : new Capturer(cameraName, events);
    }

    public int start(Context context, CameraHandlerHolder holder, SurfaceView preview, int width, int height, int fps, FrameCallback frames) {
        if (holder == null || holder.released) {
            return -1;
        }
        this.holder = holder;
        cameraIndex = indexOf(cameraName);
        if (cameraIndex < 0) {
            return -1;
        }
        synchronized (stateLock) {
            session = cameraName;
        }
        if (events != null) {
            events.onCameraOpened(cameraIndex);
        }
        return 0;
    }

    static int indexOf(String name) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            if (name != null && name.equals(EngineUtil.describeCamera(i))) {
                return i;
            }
        }
        return -1;
    }

    public boolean postOnCameraThread(int delayMs, Runnable task) {
        return holder != null && !holder.released && holder.handler.postDelayed(task, delayMs);
    }

    public String getCameraName() {
        return cameraName;
    }
}
