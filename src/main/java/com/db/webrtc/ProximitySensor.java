/*
 * Wraps the device's proximity sensor. start registers for readings, each reading updates the near
 * flag that isNear returns, and the given callback runs after every reading. stop unregisters, and
 * both do nothing when the device has no such sensor.
 */
package com.db.webrtc;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Android's proximity sensor: reports near/far and runs the given callback on every change.
 */
public class ProximitySensor implements SensorEventListener {
    private final Runnable onSensorStateListener;
    private final SensorManager sensorManager;
    private final Sensor proximitySensor;
    private boolean lastStateReportIsNear = false;

    private ProximitySensor(Context context, Runnable sensorStateListener) {
        onSensorStateListener = sensorStateListener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service or a missing sensor leaves proximitySensor null, which start
        // and stop check.
        proximitySensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public static ProximitySensor create(Context context, Runnable sensorStateListener) {
        return new ProximitySensor(context, sensorStateListener);
    }

    /**
     * Does nothing when the device has no proximity sensor.
     */
    public void start() {
        if (proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (proximitySensor != null) {
            sensorManager.unregisterListener(this, proximitySensor);
        }
    }

    public boolean isNear() {
        return lastStateReportIsNear;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            Log.e("ProximitySensor", "The values returned by this sensor cannot be trusted");
        }
    }

    /**
     * Nearer than the sensor's maximum range counts as near.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float distanceInCentimeters = event.values[0];
        // A reading below the sensor's maximum range counts as near: with a 5 cm range, 0 is near
        // and 5 is far.
        lastStateReportIsNear = distanceInCentimeters < proximitySensor.getMaximumRange();
        // The callback runs on every reading, even when the near state is unchanged, and it may be
        // null.
        if (onSensorStateListener != null) {
            onSensorStateListener.run();
        }
    }
}
