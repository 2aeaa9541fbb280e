// Stand-in for the Play billing client: the parameters of an acknowledgement.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    public String mDeveloperPayload;
    public String mPurchaseToken;

    /** The argument is not used. */
    public AcknowledgePurchaseParams(Object unused) {
    }
}
