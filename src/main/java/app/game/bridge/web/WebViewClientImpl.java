package app.game.bridge.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the activity's dialog 0 while a page loads and removes it once the page has loaded.
 */
public class WebViewClientImpl extends WebViewClient {

    public final Activity activity;

    public WebViewClientImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.showDialog(0);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.removeDialog(0);
    }
}
