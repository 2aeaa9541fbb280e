/*
 * Checks AWTools helpers and the activity's rotation flags under Robolectric: the device id,
 * network type, keyboard and orientation, outgoing intents, the error-log email, error alerts,
 * battery level, HTML unescaping, and asset and data files. Every test except the HTML one
 * launches the app through AppHost. Results are read from Robolectric shadows or from
 * Engine.calls. close() resets the static keepOrientation, keepOrientationSaved and
 * errorAlertShowing flags, which would otherwise carry from one test into the next.
 */
package tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.inputmethod.InputMethodManager;

import com.drarolix.ctl.AWActivity;
import com.drarolix.ctl.AWNDKLib;
import com.drarolix.ctl.GoogleAppStore;
import com.drarolix.ctl.util.AWTools;
import com.drarolix.sudokuotd.MainActivity;

import engine.Engine;
import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @After
    public void close() {
        AppHost.close();
        AWActivity.keepOrientation = false;
        AWActivity.keepOrientationSaved = false;
        AWTools.errorAlertShowing = false;
    }

    @Test
    public void deviceIdFallsBackToAStoredRandomOne() {
        MainActivity activity = AppHost.launched();
        String id = AWTools.getDeviceUniqueID();
        // The id is stored under deviceUniqueID in the library's shared preferences. A second call
        // must return that same stored value.
        assertEquals(id, activity.getSharedPreferences("com.drarolix.ctl", Context.MODE_PRIVATE).getString("deviceUniqueID", null));
        assertEquals(id, AWTools.getDeviceUniqueID());
    }

    @Test
    public void networkTypePrefersWifi() {
        MainActivity activity = AppHost.launched();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With WiFi disconnected and mobile connected, the type is AWNETWORKTYPE_WIRELESS. Once
        // WiFi connects it becomes AWNETWORKTYPE_DIRECT, even though mobile is still connected.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(AWTools.AWNETWORKTYPE_WIRELESS, AWTools.getNetworkType());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(AWTools.AWNETWORKTYPE_DIRECT, AWTools.getNetworkType());
        // With no active network, isNetworkAvailable reports false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(AWTools.isNetworkAvailable());
    }

    @Test
    public void keyboardLocksRotationWhileShown() {
        // The flag is set before launch so that the test can see the keyboard clear it and
        // hide_keyboard set it again.
        AWActivity.keepOrientation = true;
        MainActivity activity = AppHost.launched();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        AWTools.show_keyboard();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // While the keyboard shows, the activity is held in sensor portrait and keepOrientation is
        // off.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(AWActivity.keepOrientation);
        AWTools.hide_keyboard();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Hiding the keyboard makes the requested orientation unspecified again and restores
        // keepOrientation to true.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertTrue(AWActivity.keepOrientation);
    }

    @Test
    public void browserShareAndSupportEmailStartTheirIntents() {
        MainActivity activity = AppHost.launched();
        AWTools.launchBrowserURL("https://example.com/help");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/help", browser.getDataString());

        // Share and email go through a chooser, so the test reads the real intent from the
        // chooser's EXTRA_INTENT.
        AWTools.AWShowAndroidShare("Solved in 3:02");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Solved in 3:02", share.getStringExtra(Intent.EXTRA_TEXT));

        AWTools.sendSupportEmail();
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"support@studio.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Support", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void errorLogNamesTheAppItsVersionAndStore() {
        MainActivity activity = AppHost.launched();
        // The store is created before sending so that the subject can name it as "google".
        new GoogleAppStore();
        AWTools.sendErrorsEmail();
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Error Log for Sudoku v1.0 (google)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must include the text the engine returns from getAppInfo.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Engine stand-in"));
    }

    @Test
    public void errorAlertsShowOneAtATime() {
        AppHost.launched();
        // The first alert is shown and returns 0. While it is up, a second alert returns -1 and is
        // not shown, so the latest dialog still says "first".
        assertEquals(0, AWTools.errorAlert("first", false));
        assertEquals(-1, AWTools.errorAlert("second", false));
        assertEquals("first", Screen.message(Screen.alert()));
    }

    @Test
    public void batteryBroadcastSetsTheLevelInPercent() {
        MainActivity activity = AppHost.launched();
        // A level of 114 on a scale of 200 gives 114 * 100 / 200 = 57 percent. The engine receives
        // the same value as a byte.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 114).putExtra(BatteryManager.EXTRA_SCALE, 200));
        // Gives the main looper time to deliver the broadcast to the receiver.
        AppHost.runMainThread(10);
        assertEquals(57, AWTools.getRemainingBatteryPercent());
        assertEquals((byte) 57, Engine.calls("setNativeBatteryInfo").get(0).args[0]);
    }

    @Test
    public void unescapeHtmlDecodesKnownEntitiesOnly() {
        // Named entities (&amp;, &lt;, &eacute;) and decimal references such as &#65; are decoded.
        // An unknown name (&x;), a hex reference (&#x41;) and bare ampersands are left as they
        // are.
        assertEquals("a & b < A é &x; &#x41; &&", AWTools.unescapeHTML("a &amp; b &lt; &#65; &eacute; &x; &#x41; &&"));
    }

    @Test
    public void assetUnpacksOnceAndDataFilesAreReplacedAndDeleted() throws Exception {
        MainActivity activity = AppHost.launched();
        File unpacked = new File(AWNDKLib.getDataPath(), "puzzles.sqlite");
        Files.write(unpacked.toPath(), "stale".getBytes());
        // The unpacked copy is older (1000) than the asset time passed in (2000), so it must be
        // replaced by the packaged asset and stamped with 2000.
        unpacked.setLastModified(1000);
        AWTools.unpackAsset("puzzles.sqlite", 2000, false);
        assertEquals("placeholder puzzle database\n", new String(Files.readAllBytes(unpacked.toPath())));
        assertEquals(2000, unpacked.lastModified());
        Files.write(unpacked.toPath(), "kept".getBytes());
        unpacked.setLastModified(2000);
        // A copy stamped exactly 2000 counts as current and is left untouched.
        AWTools.unpackAsset("puzzles.sqlite", 2000, false);
        assertEquals("kept", new String(Files.readAllBytes(unpacked.toPath())));

        assertTrue(AWTools.writeByteArrayToFile("data.bin", new byte[] {1, 2, 3}, false));
        // The second, one-byte write must leave exactly {4}, so the file is overwritten rather
        // than appended to.
        assertTrue(AWTools.writeByteArrayToFile("data.bin", new byte[] {4}, false));
        File data = new File(activity.getFilesDir(), "data.bin");
        assertArrayEquals(new byte[] {4}, Files.readAllBytes(data.toPath()));
        AWTools.deleteDataFile("data.bin");
        assertFalse(data.exists());
        // Here the external data path is the same folder as the internal one.
        assertEquals(AWNDKLib.getDataPath(), AWNDKLib.getExternalDataPath());
    }
}
