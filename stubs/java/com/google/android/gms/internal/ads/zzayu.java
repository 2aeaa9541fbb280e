// Stand-in for the ads SDK's internal logger: errors go to the log.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class zzayu {

    public static void zzc(String message, Throwable cause) {
        Log.e("Ads", message, cause);
    }
}
