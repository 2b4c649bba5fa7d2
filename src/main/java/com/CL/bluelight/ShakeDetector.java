/*
 * Keeps one static instance that owns the sensor registration. create stops any earlier detector
 * and registers a new one at game rate. stop unregisters it and clears the reference. Each reading
 * becomes a total acceleration in units of gravity, which is compared to the threshold.
 * lastShakeTime debounces the burst of readings that one shake produces.
 */
package com.CL.bluelight;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and calls OnShake for each shake: a total acceleration past
 * SHAKE_THRESHOLD_GRAVITY times gravity. Readings less than SHAKE_SLOP_TIME_MS after a shake belong
 * to that shake.
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * A phone at rest reads about 1 g, so only movement well above the resting pull counts.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final int SHAKE_SLOP_TIME_MS = 200;

    private static ShakeDetector instance;

    private final SensorManager sensorManager;
    private final OnShakeListener listener;
    private long lastShakeTime;

    public interface OnShakeListener {
        void OnShake();
    }

    private ShakeDetector(SensorManager sensorManager, OnShakeListener listener) {
        this.sensorManager = sensorManager;
        this.listener = listener;
    }

    /**
     * Starts listening for the one listener; a detector already running is stopped first.
     */
    public static void create(Context context, OnShakeListener listener) {
        stop();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        instance = new ShakeDetector(sensorManager, listener);
        sensorManager.registerListener(instance, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public static void stop() {
        if (instance != null) {
            instance.sensorManager.unregisterListener(instance);
            instance = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing each axis by gravity makes gForce unitless. Readings of 0, 0 and 9.81 give 1.0.
        // Readings of 15, 20 and 5 m/s² give about 2.6, which is below 2.7 and not a shake.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // A second peak 150 ms after the last shake is dropped. One 250 ms after it counts as
            // a new shake.
            if (now - lastShakeTime < SHAKE_SLOP_TIME_MS) {
                return;
            }
            lastShakeTime = now;
            listener.OnShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
