/*
 * Listens to the device accelerometer and keeps the latest raw reading, a low-pass baseline per
 * axis, and an amplitude built from the peaks of each axis's deviation from that baseline. enable
 * registers or unregisters the listener, onSensorChanged updates every array on each event, and
 * getAmplitude and getValues read the results.
 */
package com.drarolix.ctl.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.drarolix.ctl.util.AWTools;

import proguard.annotation.Keep;

public class AWAccelerometer implements SensorEventListener {
    public SensorManager sensorManager;
    public Sensor sensor;

    public float[] smoothed = new float[3];
    public float[] peak = new float[3];
    public float[] previousDelta = new float[3];
    public float amplitude = 0.0f;
    public float[] rawValues = new float[3];
    /**
     * Weight of each new reading in the baseline: from a baseline of 0, a reading of 10 moves it
     * to 1.0.
     */
    public float alpha = 0.1f;

    public boolean enabled;
    public boolean shaking = false;

    @Keep
    public int enable(boolean en) {
        // Returns -1 only when registration fails; a call that matches the current state does
        // nothing and returns 0.
        if (en && !enabled) {
            if (!sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)) {
                return -1;
            }

            amplitude = 0.0f;
            AWTools.getTicks();    // result is unused
            enabled = true;
        } else if (!en && enabled) {
            sensorManager.unregisterListener(this);
            enabled = false;
        }
        return 0;
    }

    @Keep
    public AWAccelerometer() {
        // If no activity or sensor service is available, sensorManager and sensor stay null.
        try {
            sensorManager = (SensorManager) AWTools.getActivity().getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } catch (NullPointerException e) {
            // No usable activity or sensor service; the accelerometer stays unset.
        }
    }

    // Takes the previous delta as the new peak once the motion turns back after it.
    public float updatePeak(float p, float prev, float d) {
        // A new peak is taken only when no peak exists yet or the old peak and previous delta
        // differ in sign. Example: p=0, prev=2, d=1 gives sign 1, and since 1<2, 2 becomes the
        // peak. p=2, prev=-3, d=-1 gives sign -1, and since 1<3, -3 becomes the peak.
        if (p == 0 || (p * prev) < 0) {
            float sign;

            if (prev < 0) sign = -1; else sign = 1;
            if ((sign * d) < (sign * prev))
                return prev;
        }

        return p;
    }

    @Keep
    public float getAmplitude() {
        return amplitude;
    }

    @Keep
    public void getValues(float[] values) {
        values[0] = rawValues[0];
        values[1] = rawValues[1];
        values[2] = rawValues[2];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        rawValues[0] = x;
        rawValues[1] = y;
        rawValues[2] = z;

        // Exponential smoothing tracks the slow part of the signal, mostly gravity.
        smoothed[0] = (float) ((1.0 - alpha) * smoothed[0] + alpha * x);
        smoothed[1] = (float) ((1.0 - alpha) * smoothed[1] + alpha * y);
        smoothed[2] = (float) ((1.0 - alpha) * smoothed[2] + alpha * z);

        // Subtracting the baseline leaves only the quick motion that the peaks and the shake check
        // use.
        x -= smoothed[0];
        y -= smoothed[1];
        z -= smoothed[2];

        peak[0] = updatePeak(peak[0], previousDelta[0], x);
        peak[1] = updatePeak(peak[1], previousDelta[1], y);
        peak[2] = updatePeak(peak[2], previousDelta[2], z);

        previousDelta[0] = x;
        previousDelta[1] = y;
        previousDelta[2] = z;

        // Length of the peak vector: peaks of (3, 4, 0) give 5.
        amplitude = (float) Math.sqrt(peak[0] * peak[0] + peak[1] * peak[1] + peak[2] * peak[2]);

        // Needs a nonzero deviation on all three axes; nothing in this class sets it back to
        // false.
        if (x != 0 && y != 0 && z != 0)
            shaking = true;
    }
}
