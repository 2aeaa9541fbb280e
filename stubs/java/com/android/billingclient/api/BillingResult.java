// Stand-in for the Play billing client: a result, its response code and debug message.
package com.android.billingclient.api;

public class BillingResult {

    public final int mResponseCode;
    public final String mDebugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }
}
