// Stand-in for the Play billing client: the details of a sku, read from their JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    public final JSONObject mParsedJson;

    public SkuDetails(String json) throws JSONException {
        mParsedJson = new JSONObject(json);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }
}
