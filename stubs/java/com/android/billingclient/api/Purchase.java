// Stand-in for the Play billing client: a purchase, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    public final JSONObject mParsedJson;

    public Purchase(String json) throws JSONException {
        mParsedJson = new JSONObject(json);
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }

    /** The result of a purchases query: the purchases and the query's result. */
    public static class PurchasesResult {

        public final List<Purchase> mPurchaseList;
        public final BillingResult mBillingResult;

        public PurchasesResult(BillingResult result, List<Purchase> purchases) {
            mPurchaseList = purchases;
            mBillingResult = result;
        }
    }
}
