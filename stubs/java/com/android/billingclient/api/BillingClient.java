// Stand-in for the Play billing client: the billing client.
package com.android.billingclient.api;

import android.app.Activity;

public abstract class BillingClient {

    /** Whether the client is connected to the store. */
    public abstract boolean isReady();

    /** Queries sku details; the listener hears the result. */
    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    /** Queries the purchases of a sku type. */
    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    /** Launches a billing flow; its outcome reaches the purchases-updated listener. */
    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);
}
