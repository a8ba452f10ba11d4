// Stand-in for the NetEase NRTC SDK's proximity sensor watch (com.netease.nrtc.util.ProximityMonitor):
// while started in a video call it tells the callback when something comes near the phone.
package com.netease.nrtc.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.netease.nrtc.sdk.toolbox.ScreenLocker;

public class ProximityMonitor implements SensorEventListener {
    public interface Callback {
        boolean isAudioMode();

        void onProximityChanged(boolean near);
    }

    public ScreenLocker screenLocker;
    private final Callback callback;
    private final Handler handler;
    private final SensorManager sensorManager;
    private final Sensor sensor;
    private boolean started;

    public ProximityMonitor(Context context, Callback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public synchronized void start() {
        if (!started && sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
            started = true;
        }
    }

    public synchronized void stop() {
        if (started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
    }

    public void release(int flags) {
        stop();
        screenLocker = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (callback != null && !callback.isAudioMode()) {
            callback.onProximityChanged(event.values[0] < Math.min(5.0F, sensor.getMaximumRange()));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
