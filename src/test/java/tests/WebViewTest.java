/*
 * Starts AWWebViewActivity under Robolectric and follows one page load. The page opens at the
 * start URL with JavaScript on and the bridge object registered, a progress dialog appears when
 * the page starts, the window's progress bar tracks loading, and the dialog is gone once the page
 * finishes.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import app.game.bridge.web.JavaScriptBridge;

import com.drarolix.ctl.util.AWWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void pageLoadsWithJavaScriptAndTheBridgeWhileProgressShows() {
        AWWebViewActivity activity = Robolectric.buildActivity(AWWebViewActivity.class).setup().get();
        assertEquals("https://www.puzzlestudio.example", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("Android") instanceof JavaScriptBridge);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_PROGRESS));

        // Starting the page must create dialog id 0 as a ProgressDialog and show it.
        activity.webView.getWebViewClient().onPageStarted(activity.webView, "https://www.puzzlestudio.example", null);
        Dialog dialog = shadowOf(activity).getDialogById(0);
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        // 40 percent becomes 4000 because the window's progress bar runs from 0 to 10000.
        activity.webView.getWebChromeClient().onProgressChanged(activity.webView, 40);
        ProgressBar bar = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("progress_horizontal", "id", "android"));
        assertEquals(4000, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        activity.webView.getWebViewClient().onPageFinished(activity.webView, "https://www.puzzlestudio.example");
        // Once the page finishes, the shadow no longer knows dialog id 0, so the dialog was
        // removed rather than just hidden.
        assertNull(shadowOf(activity).getDialogById(0));
    }
}
