// Stand-in for the Play billing client: its log lines.
package com.android.billingclient.util;

import android.util.Log;

public class BillingHelper {

    public static void logVerbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }
}
