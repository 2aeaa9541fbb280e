// Stand-in for the Play billing client: the acknowledgement task. It marks the owned purchase with
// the token as acknowledged and reports on the main thread.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

public class AcknowledgePurchaseTask implements Callable<Void> {

    public final BillingClientImpl mClient;
    public final AcknowledgePurchaseParams mParams;
    public final AcknowledgePurchaseResponseListener mListener;

    public AcknowledgePurchaseTask(BillingClientImpl client, AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mClient = client;
        mParams = params;
        mListener = listener;
    }

    @Override
    public Void call() throws Exception {
        BillingResult result = new BillingResult(8, "Item not owned.");
        for (List<Purchase> purchases : mClient.purchases.values()) {
            for (Purchase purchase : purchases) {
                if (mParams.mPurchaseToken.equals(purchase.getPurchaseToken())) {
                    purchase.mParsedJson.put("acknowledged", true);
                    result = BillingResults.OK;
                }
            }
        }
        final BillingResult reported = result;
        new Handler(Looper.getMainLooper()).post(() -> mListener.onAcknowledgePurchaseResponse(reported));
        return null;
    }
}
