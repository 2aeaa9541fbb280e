// Stand-in for the crash-reporting kit for native crashes: handed to Fabric, reports nothing.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
