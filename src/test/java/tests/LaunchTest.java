package tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.drarolix.ctl.AWActivity;
import com.drarolix.ctl.AWNDKLib;
import com.drarolix.ctl.util.AWTools;
import com.drarolix.sudokuotd.MainActivity;

import engine.Engine;
import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void close() {
        AppHost.close();
        AWActivity.ndkLinkFailed = false;
        AWTools.errorAlertShowing = false;
    }

    @Test
    public void launchShowsLoadingThenHandsOverToTheEngine() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        for (String name : new String[] {"old.pdb", "base.json", "overlay.json", "a.downloading", "game.save"}) {
            assertTrue(new File(files, name).createNewFile());
        }
        MainActivity activity = AppHost.launch(9.81f);
        assertEquals("Loading", activity.defaultView.title);
        assertSame(activity.gameView, activity.mainLayout.getChildAt(0));
        String[] left = files.list();
        Arrays.sort(left);
        assertArrayEquals(new String[] {"game.save", "puzzles.sqlite", "runflag"}, left);

        AppHost.waitFor(() -> AppHost.started(activity));
        assertArrayEquals(new String[] {"game.pdb"}, (String[]) Engine.calls("startApp").get(0).args[0]);
        assertNull(activity.defaultView);
        assertTrue(activity.gameView.hasFocus());
        int ticks = Engine.calls("runTimer").size();
        AppHost.waitFor(() -> Engine.calls("runTimer").size() > ticks + 2);
    }

    @Test
    public void consentStoredBeforeLaunchSwitchesAnalytics() {
        assertFalse(AppHost.launch(9.81f).analytics.collectionEnabled);
        AWNDKLib.updateGDPRConsentSharedPreference(1);
        AppHost.close();
        assertTrue(AppHost.launch(9.81f).analytics.collectionEnabled);
        assertEquals(1, Engine.calls("setGDPRConsent").get(0).args[0]);
    }

    @Test
    public void linkFailureOnlyAlerts() {
        AWActivity.ndkLinkFailed = true;
        MainActivity activity = AppHost.launch(9.81f);
        assertTrue(Screen.message(Screen.alert()).contains("there was an error loading the game code, and Sudoku must quit"));
        assertNull(activity.gameView);
        assertTrue(Engine.calls.isEmpty());
    }

    @Test
    public void expiredBetaAlerts() {
        Engine.startAppStatus = -15;
        MainActivity activity = AppHost.launch(9.81f);
        assertEquals("This application is beta and has now expired", Screen.message(Screen.alert()));
        assertFalse(activity.startupComplete);
        assertTrue(activity.defaultView != null);
    }

    @Test
    public void fatalStartupStatusAlertsWithSendLog() {
        Engine.startAppStatus = -3;
        AppHost.launch(9.81f);
        AlertDialog alert = Screen.alert();
        assertTrue(Screen.message(alert).contains("Error code -3."));
        assertEquals("Send Log", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void unsupportedScreenSizeIsNamed() {
        Engine.startAppStatus = -17;
        MainActivity activity = AppHost.launch(9.81f);
        String message = Screen.message(Screen.alert());
        assertTrue(message, message.endsWith("has a screen resolution of " + activity.gameView.getWidth() + "x" + activity.gameView.getHeight() + "."));
    }

    @Test
    public void positiveErrorCodeOnlyInforms() {
        AppHost.launched();
        AWActivity.onError(5);
        AlertDialog alert = Screen.alert();
        assertTrue(Screen.message(alert).contains("reporting error code 5."));
        assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }
}
