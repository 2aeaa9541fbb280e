// Starts the app as a user does, with Robolectric as the device: the launcher activity comes up,
// the engine stand-in starts, the loading screen goes, a frame is drawn and one key is pressed,
// then the app is paused, stopped and destroyed. Prints the app's trace and what reached the engine.
package host;

import android.view.KeyEvent;

import com.drarolix.sudokuotd.MainActivity;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        MainActivity activity = AppHost.launched();
        System.out.println("== engine started, heartbeat running, loading screen gone, game view focused: " + activity.gameView.hasFocus());
        AppHost.drawFrame(activity, AppHost.gl(null));
        activity.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        AppHost.waitFor(() -> !Engine.calls("onKeyEvent").isEmpty() && !Engine.calls("onPaint").isEmpty());
        AppHost.controller.pause().stop().destroy();
        System.out.println("== what reached the engine:");
        Map<String, Integer> counts = new TreeMap<>();
        for (Engine.Call call : Engine.calls) {
            if (counts.merge(call.name, 1, Integer::sum) == 1) {
                System.out.println("   " + call);
            }
        }
        System.out.println("== calls per native: " + counts);
    }
}
