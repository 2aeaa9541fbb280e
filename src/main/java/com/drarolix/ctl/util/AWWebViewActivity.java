/*
 * Activity that fills its window with a single web view, turns on JavaScript, exposes a
 * JavaScriptBridge to the page as "Android", and loads a fixed start page while the window
 * progress bar is shown.
 */
package com.drarolix.ctl.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;

import app.game.bridge.web.ConfiguredWebView;
import app.game.bridge.web.JavaScriptBridge;
import app.game.bridge.web.WebChromeClientImpl;
import app.game.bridge.web.WebViewClientImpl;

public class AWWebViewActivity extends Activity {

    public ConfiguredWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, which runs below.
        requestWindowFeature(Window.FEATURE_PROGRESS);

        // Build the UI
        webView = new ConfiguredWebView(this);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        setContentView(webView);

        // Activate the progress UI then load the page
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        webView.getSettings().setJavaScriptEnabled(true);

        // Page scripts reach the bridge's exposed methods through the global name Android.
        webView.addJavascriptInterface(new JavaScriptBridge(), "Android");
        webView.loadUrl("https://www.puzzlestudio.example");
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id){
            case 0:
                // Only id 0 gets a dialog: an indeterminate progress dialog with empty title and
                // message.
                return ProgressDialog.show(this,"","",true);

            default:
                return null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
