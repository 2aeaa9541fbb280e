// Stand-in for the Play billing client: the parameters of a billing flow.
package com.android.billingclient.api;

public class BillingFlowParams {

    public SkuDetails mSkuDetails;
    /** Further flow options, which the stand-in does not use. */
    public String mOldSku;
    public String mOldSkuPurchaseToken;
    public String mAccountId;
    public boolean mVrPurchaseFlow;
    public int mReplaceSkusProrationMode;
    public String mDeveloperId;
}
