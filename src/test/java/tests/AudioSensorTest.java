package tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.drarolix.aurora.AuAndroidAudioDevice;
import com.drarolix.ctl.sensor.AWAccelerometer;

import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AudioSensorTest {

    @After
    public void close() {
        AppHost.close();
    }

    @Test
    public void audioLoopRunsOnItsThreadAndFeedsTheTrack() {
        AuAndroidAudioDevice device = new AuAndroidAudioDevice();
        device.start(44100, 2);
        device.enable(true);
        Thread thread = device.m_audioThread;
        assertEquals("AuroraThread", thread.getName());
        AppHost.waitFor(() -> device.m_framesWritten >= 2048);
        device.enable(false);
        assertFalse(thread.isAlive());
        assertNull(device.m_audioThread);
        int written = device.m_framesWritten;
        device.write();
        assertEquals(written, device.m_framesWritten);
        device.stop();
        assertNull(device.m_audioTrack);
    }

    @Test
    public void stopReturnsWhileTheAudioThreadWaitsInWrite() throws InterruptedException {
        AuAndroidAudioDevice device = new AuAndroidAudioDevice();
        device.start(44100, 2);
        device.enable(true);
        Thread audio = device.m_audioThread;
        Thread stopper = new Thread(device::stop);
        synchronized (device) {
            // The audio thread has passed write()'s unlocked checks and waits for the lock.
            AppHost.waitFor(() -> audio.getState() == Thread.State.BLOCKED);
            stopper.start();
            AppHost.waitFor(() -> stopper.getState() == Thread.State.BLOCKED);
        }
        stopper.join(5000);
        assertFalse(stopper.isAlive());
        assertFalse(audio.isAlive());
    }

    private static void sense(AWAccelerometer accelerometer, float x, float y, float z) {
        accelerometer.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z}).build());
    }

    @Test
    public void sensorEventsSetRawValuesAmplitudeAndShaking() {
        AppHost.launched();
        AWAccelerometer accelerometer = new AWAccelerometer();
        sense(accelerometer, 0, 0, 0);
        assertFalse(accelerometer.shaking);
        sense(accelerometer, 10, 0, 0);
        sense(accelerometer, 2, 1, 1);
        float[] values = new float[3];
        accelerometer.getValues(values);
        assertArrayEquals(new float[] {2, 1, 1}, values, 0f);
        assertTrue(accelerometer.shaking);
        // The motion along x turned back after a delta of 9, which becomes its peak.
        assertEquals(9f, accelerometer.peak[0], 0.001f);
        assertEquals(Math.sqrt(81 + accelerometer.peak[1] * accelerometer.peak[1] + accelerometer.peak[2] * accelerometer.peak[2]),
                accelerometer.getAmplitude(), 0.001);
    }

    @Test
    public void enableRegistersWithTheSensorServiceUnlessItRefuses() {
        SensorManager sensors = (SensorManager) AppHost.launched().getSystemService(Context.SENSOR_SERVICE);
        AWAccelerometer accelerometer = new AWAccelerometer();
        assertEquals(0, accelerometer.enable(true));
        assertTrue(shadowOf(sensors).hasListener(accelerometer));
        accelerometer.enable(false);
        assertFalse(shadowOf(sensors).hasListener(accelerometer));
        shadowOf(sensors).setForceListenersToFail(true);
        assertEquals(-1, accelerometer.enable(true));
    }
}
