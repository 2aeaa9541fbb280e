package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import app.game.bridge.ActivityLifecycleListener;

import com.drarolix.ctl.AWActivity;
import com.drarolix.sudokuotd.MainActivity;

import engine.Engine;
import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @After
    public void close() {
        AppHost.close();
    }

    @Test
    public void listenersAndEngineHearEachStep() {
        MainActivity activity = AppHost.launched();
        List<String> heard = new ArrayList<>();
        ActivityLifecycleListener listener = new ActivityLifecycleListener() {
            public void onActivityDestroyed(AWActivity a) { heard.add("destroyed"); }
            public void onActivityPaused(AWActivity a) { heard.add("paused"); }
            public void onActivityResumed(AWActivity a) { heard.add("resumed"); }
            public void onActivityStarted(AWActivity a) { heard.add("started"); }
            public void onActivityStopped(AWActivity a) { heard.add("stopped"); }
        };
        activity.lifecycleListeners.add(new WeakReference<>(listener));
        List<Intent> results = new ArrayList<>();
        activity.activityResultListeners.add((request, result, data) -> results.add(data));

        AppHost.controller.pause().stop().restart().resume();
        Intent data = new Intent("result");
        activity.onActivityResult(7, Activity.RESULT_OK, data);
        AppHost.controller.pause().stop().destroy();

        assertEquals(List.of("paused", "stopped", "started", "resumed", "paused", "stopped", "destroyed"), heard);
        assertEquals(List.of(data), results);
        AppHost.waitFor(() -> Engine.calls("onPowerEvent").size() == 2);
        assertEquals(2, Engine.calls("onStop").size());
        assertEquals(1, Engine.calls("onDestroy").size());
    }

    private static File files() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    private static void writeRunFlag(String content) throws IOException {
        try (FileWriter writer = new FileWriter(new File(files(), "runflag"))) {
            writer.write(content);
        }
    }

    private static void writeSavesAndOtherFiles() throws IOException {
        for (String name : new String[] {"a.save", "network.json", "keep.txt"}) {
            assertTrue(new File(files(), name).createNewFile());
        }
    }

    /** Presses Restore Defaults: the .save and network.json files go, the rest stays. */
    private static void restoreDefaultsDeletesOnlySaves(AlertDialog dialog) {
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        String[] left = files().list();
        Arrays.sort(left);
        assertEquals(List.of("keep.txt", "puzzles.sqlite", "runflag"), List.of(left));
    }

    @Test
    public void thirdUnfinishedRunWaitsForTheRecoveryDialogAndClearsAdDirectories() throws IOException {
        writeRunFlag("2\n1\n");
        File ads = new File(files(), "adc3");
        assertTrue(ads.mkdirs());
        Files.write(new File(ads, "cached").toPath(), new byte[] {1});
        writeSavesAndOtherFiles();
        MainActivity activity = AppHost.launch(9.81f);
        AlertDialog dialog = Screen.alert();
        assertEquals("Oh no!", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        assertFalse(ads.exists());
        assertEquals("2\n1\n", new String(Files.readAllBytes(new File(files(), "runflag").toPath())));
        AppHost.runMainThread(500);
        assertTrue(Engine.calls("startApp").isEmpty());
        restoreDefaultsDeletesOnlySaves(dialog);
        AppHost.waitFor(() -> AppHost.started(activity));
    }

    @Test
    public void newVersionCodeResetsTheRunCount() throws IOException {
        writeRunFlag("2\n99\n");
        MainActivity activity = AppHost.launch(9.81f);
        assertFalse(activity.recoveryRequested);
        assertEquals("1\n1\n", new String(Files.readAllBytes(new File(files(), "runflag").toPath())));
    }

    @Test
    public void upsideDownStartOffersRecoveryAndRestoreDefaultsDeletesSaves() throws IOException {
        writeSavesAndOtherFiles();
        MainActivity activity = AppHost.launch(-9.0f);
        AlertDialog dialog = Screen.alert();
        assertEquals("Recovery mode!", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        assertFalse(activity.startupComplete);
        restoreDefaultsDeletesOnlySaves(dialog);
        AppHost.waitFor(() -> AppHost.started(activity));
    }

    @Test
    public void withoutAccelerometerStartupGoesOnAfterTheWait() {
        MainActivity activity = AppHost.launch(null);
        AppHost.runMainThread(500);
        assertFalse(activity.startupComplete);
        AppHost.waitFor(() -> AppHost.started(activity));
    }

    /** Clicks a button of the dialog; its listener runs on the main thread. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHost.runMainThread(10);
    }

    @Test
    public void exitDialogYesStopsTheEngineAndFinishes() {
        MainActivity activity = AppHost.launched();
        activity.showDialog(8);
        AlertDialog dialog = Screen.alert();
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.showDialog(8);
        click(Screen.alert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.quitRequested);
        assertTrue(activity.isFinishing());
        assertEquals(1, Engine.calls("onStop").size());
    }

    @Test
    public void refusingAdsConsentQuits() {
        MainActivity activity = AppHost.launched();
        activity.showDialog(9);
        click(Screen.alert(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.quitRequested);
        assertTrue(activity.isFinishing());
    }
}
