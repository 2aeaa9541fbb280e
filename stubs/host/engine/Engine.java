// Stand-in for the native engine, the C++ library behind every `native` method: Robolectric
// shadows of the classes that declare the natives Java calls. It records each call that reaches
// it, returns the startApp and runTimer statuses that a run or a test sets (0 unless set), and
// does what the engine does towards Java: once startApp succeeds it takes the loading screen away,
// its audio loop feeds the audio device, and it keeps each ad provider's state.
package engine;

import android.app.Activity;
import android.content.res.AssetManager;

import com.drarolix.aurora.AuAndroidAudioDevice;
import com.drarolix.ctl.AWActivity;
import com.drarolix.ctl.AWAdManager;
import com.drarolix.ctl.AWAdProvider;
import com.drarolix.ctl.AWFreshdesk;
import com.drarolix.ctl.AWNDKLib;
import com.drarolix.ctl.AppStore;
import com.drarolix.ctl.util.AWTools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public final class Engine {

    /** One call into the engine: the native's name and its arguments. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    public static final List<Call> calls = new CopyOnWriteArrayList<>();
    public static volatile int startAppStatus;
    public static volatile int runTimerStatus;

    static void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    /** The calls made to one native, in order. */
    public static List<Call> calls(String name) {
        return calls.stream().filter(c -> c.name.equals(name)).collect(Collectors.toList());
    }

    public static void reset() {
        calls.clear();
        startAppStatus = 0;
        runTimerStatus = 0;
    }

    @Implements(AWNDKLib.class)
    public static class NDKLib {
        @Implementation
        protected static int startApp(Activity parent, AssetManager resources, String[] startupParams) {
            record("startApp", (Object) startupParams);
            if (startAppStatus >= 0) {
                // The first screen is ready.
                AWActivity.removeDefaultView();
            }
            return startAppStatus;
        }

        @Implementation
        protected static void init(int width, int height) {
            record("init", width, height);
        }

        @Implementation
        protected static void resize(int width, int height) {
            record("resize", width, height);
        }

        @Implementation
        protected static void glInit() {
            record("glInit");
        }

        @Implementation
        protected static void onPaint() {
            record("onPaint");
        }

        @Implementation
        protected static void onPowerEvent(boolean plugged) {
            record("onPowerEvent", plugged);
        }

        @Implementation
        protected static int runTimer() {
            record("runTimer");
            return runTimerStatus;
        }

        @Implementation
        protected static void onStop() {
            record("onStop");
        }

        @Implementation
        protected static void onDestroy() {
            record("onDestroy");
        }

        @Implementation
        protected static void onKeyEvent(char c) {
            record("onKeyEvent", c);
        }

        @Implementation
        protected static void onTouchEvent(int pid, int eventType, int x, int y) {
            record("onTouchEvent", pid, eventType, x, y);
        }

        @Implementation
        protected static String getAppInfo() {
            // Returns this fixed string in every run, whatever the native engine itself would
            // report.
            return "Engine stand-in";
        }

        @Implementation
        protected static void setGDPRConsent(int gdprConsent) {
            record("setGDPRConsent", gdprConsent);
        }
    }

    @Implements(AppStore.class)
    public static class Store {
        @Implementation
        protected static void nativeOnReceivedProductList(boolean queryState, Object[] products) {
            record("nativeOnReceivedProductList", queryState, products);
        }

        @Implementation
        protected static void nativeOnReceivedPurchaseList(Object[] products) {
            record("nativeOnReceivedPurchaseList", (Object) products);
        }

        @Implementation
        protected static void nativeOnPurchaseStateChange(int notification, Object jdata, String pSignature) {
            record("nativeOnPurchaseStateChange", notification, jdata, pSignature);
        }
    }

    @Implements(AWAdManager.class)
    public static class AdManager {
        @Implementation
        protected static int initialiseProviders() {
            record("initialiseProviders");
            // Always returns 0 here and sets up no provider, whatever the native engine's own
            // result would be.
            return 0;
        }

        @Implementation
        protected static void nativeRequestAd() {
            record("nativeRequestAd");
        }
    }

    @Implements(AWAdProvider.class)
    public static class AdProvider {
        private int state;
        private int completedCount;

        @Implementation
        protected void nativeSetState(int p_state) {
            record("nativeSetState", p_state);
            state = p_state;
        }

        @Implementation
        protected int nativeGetState() {
            return state;
        }

        @Implementation
        protected void nativeIncrementCompletedCount() {
            record("nativeIncrementCompletedCount", ++completedCount);
        }
    }

    @Implements(AWFreshdesk.class)
    public static class Freshdesk {
        @Implementation
        protected static void onReceivedUnreadCount(int count) {
            record("onReceivedUnreadCount", count);
        }
    }

    @Implements(AWTools.class)
    public static class Tools {
        @Implementation
        protected static void setNativeBatteryInfo(byte level) {
            record("setNativeBatteryInfo", level);
        }

        @Implementation
        protected static void runAsyncFunctions() {
            record("runAsyncFunctions");
        }
    }

    @Implements(AuAndroidAudioDevice.class)
    public static class AudioDevice {
        @RealObject
        private AuAndroidAudioDevice device;

        /**
         * The engine's audio loop: fills the buffer with a tone and hands it to write() until a
         * stop is requested, pacing itself by the time the buffer takes to play.
         */
        @Implementation
        protected void audioFunc(short[] buffer) {
            record("audioFunc");
            // A channel count or sample rate of 0 is taken as 1, so neither division here can
            // throw. For example, a 4410-sample stereo buffer at 44100 Hz gives 2205 frames and 50
            // ms between writes.
            int frames = buffer.length / Math.max(1, device.m_channels);
            long playMillis = frames * 1000L / Math.max(1, device.m_sampleRate);
            while (!device.m_stopRequested) {
                for (int i = 0; i < buffer.length; ++i) {
                    // Writes a fixed square wave instead of the app's sound: 50 samples at +4000,
                    // then 50 at -4000, repeating.
                    buffer[i] = (short) ((i / 50) % 2 == 0 ? 4000 : -4000);
                }
                device.write();
                try {
                    Thread.sleep(playMillis);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
