// Stand-in for the NetEase NRTC SDK's orientation watch (com.netease.nrtc.util.SensorController):
// RtcEngineImpl registers its listener on the accelerometer; the listener turns the gravity
// direction into a rotation index 0..3 and reports each change.
package com.netease.nrtc.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public abstract class SensorController {
    public final Object lock = new Object();
    public SensorManager sensorManager;
    public Sensor sensor;
    public boolean registered;
    public int delay = SensorManager.SENSOR_DELAY_NORMAL;
    public Handler handler;
    public RotationListener listener = new RotationListener();

    public SensorController(Context context, Handler handler) {
        this.handler = handler;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public abstract void onRotationChanged(int rotation);

    public final class RotationListener implements SensorEventListener {
        private int rotation = -1;

        public void reset() {
            rotation = -1;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            int index;
            if (Math.abs(y) >= Math.abs(x)) {
                index = y >= 0 ? 0 : 2;
            } else {
                index = x >= 0 ? 1 : 3;
            }
            if (index != rotation) {
                rotation = index;
                onRotationChanged(index);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
