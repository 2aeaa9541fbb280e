package com.drarolix.sudokuotd;

import com.drarolix.ctl.AWActivity;

/**
 * The launcher activity, holding the title-specific parts on top of AWActivity. The engine's
 * native library is loaded once with the class; when it fails to link, AWActivity.onCreate only
 * shows an alert.
 */
public class MainActivity extends AWActivity {

    static {
        try {
            System.loadLibrary("game");
        } catch (UnsatisfiedLinkError e) {
            ndkLinkFailed = true;
        }
    }
}
