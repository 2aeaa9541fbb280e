// Stand-in for the Play billing client: reports that an acknowledgement timed out.
package com.android.billingclient.api;

public class AcknowledgePurchaseTimeout implements Runnable {

    public final AcknowledgePurchaseResponseListener mListener;

    public AcknowledgePurchaseTimeout(AcknowledgePurchaseResponseListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        mListener.onAcknowledgePurchaseResponse(new BillingResult(-3, "Timeout communicating with service."));
    }
}
