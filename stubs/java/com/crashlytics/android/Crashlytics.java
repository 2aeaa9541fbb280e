// Stand-in for the crash-reporting kit for Java crashes: handed to Fabric, reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
