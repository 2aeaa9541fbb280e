package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarolix.ctl.AWActivity;
import com.drarolix.sudokuotd.MainActivity;

import engine.Engine;
import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    @After
    public void close() {
        AppHost.close();
    }

    @Test
    public void quitStatusStopsTheEngineAndFinishes() {
        MainActivity activity = AppHost.launched();
        Engine.runTimerStatus = -11;
        AppHost.waitFor(() -> !Engine.calls("onStop").isEmpty());
        assertTrue(activity.quitRequested);
        assertTrue(activity.isFinishing());
        assertFalse(new File(activity.getFilesDir(), "runflag").exists());
        int ticks = Engine.calls("runTimer").size();
        AppHost.runMainThread(100);
        assertEquals(ticks, Engine.calls("runTimer").size());
    }

    @Test
    public void rateChangesStopAndRestartTicksAndPauseHoldsThem() {
        MainActivity activity = AppHost.launched();
        AWActivity.staticSetTimer(0);
        assertNull(activity.runningTimer);
        AppHost.runMainThread(100);
        int ticks = Engine.calls("runTimer").size();
        AppHost.runMainThread(100);
        assertEquals(ticks, Engine.calls("runTimer").size());

        AWActivity.staticSetTimer(3);
        AppHost.waitFor(() -> Engine.calls("runTimer").size() > ticks);

        AppHost.controller.pause();
        assertNull(activity.runningTimer);
        AWActivity.staticSetTimer(2);
        assertNull(activity.runningTimer);
        assertEquals(2, activity.timerTicks);
        AppHost.controller.resume();
        assertEquals(1, activity.timerTicks);
        assertTrue(activity.runningTimer != null);
    }
}
