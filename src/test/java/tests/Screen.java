package tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import host.AppHost;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests read off the screen. */
final class Screen {

    /** The alert shown last, once one is shown. */
    static AlertDialog alert() {
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
