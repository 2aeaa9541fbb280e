// The device's part under Robolectric: it starts the launcher activity as the system does, plays
// the GL surface (which Robolectric never makes) with a GL10 stand-in, reports the device's
// accelerometer, and runs the main thread's queue while the app's own threads work.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.drarolix.ctl.AWActivity;
import com.drarolix.ctl.AWRenderer;
import com.drarolix.sudokuotd.MainActivity;

import engine.Engine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

public final class AppHost {

    public static ActivityController<MainActivity> controller;

    /**
     * A GL10 that answers glGetString as a GL ES 1.1 driver does; other calls go to more, if
     * given.
     */
    public static GL10 gl(InvocationHandler more) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGetString")) {
                        switch ((Integer) args[0]) {
                            case GL10.GL_VERSION: return "OpenGL ES-CM 1.1";
                            case GL10.GL_RENDERER: return "Host";
                            default: return "GL_OES_draw_texture GL_OES_point_sprite";
                        }
                    }
                    return more == null ? null : more.invoke(proxy, method, args);
                });
    }

    /**
     * Starts the launcher activity: created, started, resumed, visible and focused. With an
     * accelerometer y reading the device has an accelerometer that reports it once the app
     * listens; with null it has none. The GL surface is then created at the game view's size.
     */
    public static MainActivity launch(Float accelerometerY) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        if (accelerometerY != null) {
            shadowOf(sensors).addSensor(accelerometer);
        }
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        controller.windowFocusChanged(true);
        MainActivity activity = controller.get();
        runMainThread(10);
        if (accelerometerY != null && AWActivity.m_accelerometer != null) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0.5f, accelerometerY, 0.5f}).build());
        }
        if (activity.gameView != null) {
            GL10 gl = gl(null);
            AWRenderer renderer = activity.gameView.getRenderer();
            int width = activity.gameView.getWidth();
            int height = activity.gameView.getHeight();
            activity.gameView.queueEvent(() -> {
                renderer.onSurfaceCreated(gl, null);
                renderer.onSurfaceChanged(gl, width, height);
            });
        }
        return activity;
    }

    /** Launches the app held upright and waits until the engine runs. */
    public static MainActivity launched() {
        MainActivity activity = launch(9.81f);
        waitFor(() -> started(activity));
        return activity;
    }

    /** The engine has started, the loading screen has gone and the heartbeat ticks. */
    public static boolean started(AWActivity activity) {
        return activity.startupComplete && activity.defaultView == null && !Engine.calls("runTimer").isEmpty();
    }

    /** Asks the renderer for a frame on the GL thread, as the surface does after a render request. */
    public static void drawFrame(AWActivity activity, GL10 gl) {
        AWRenderer renderer = activity.gameView.getRenderer();
        activity.gameView.queueEvent(() -> renderer.onDrawFrame(gl));
    }

    /** Runs the main thread's queue for the given time, the clock moving with it. */
    public static void runMainThread(long millis) {
        for (long waited = 0; waited < millis; waited += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main thread until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; ++i) {
            if (condition.getAsBoolean()) {
                return;
            }
            runMainThread(10);
        }
        throw new IllegalStateException("timed out waiting for the app");
    }

    /**
     * Pauses, stops and destroys the activity unless it is already destroyed, then clears what
     * the engine recorded.
     */
    public static void close() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        controller = null;
        runMainThread(10);
        Engine.reset();
    }
}
