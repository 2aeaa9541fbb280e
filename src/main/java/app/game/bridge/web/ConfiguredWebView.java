package app.game.bridge.web;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view shown by AWWebViewActivity, which sets its clients and settings.
 */
public class ConfiguredWebView extends WebView {

    public ConfiguredWebView(Context context) {
        super(context);
    }
}
