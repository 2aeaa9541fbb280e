package app.game.bridge.web;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress in the activity's progress bar.
 */
public class WebChromeClientImpl extends WebChromeClient {

    public final Activity activity;

    public WebChromeClientImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // The window's progress runs from 0 to 10000.
        activity.setProgress(progress * 100);
    }
}
