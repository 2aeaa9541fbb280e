// Stand-in for the Play billing client: the parameters of a sku details query.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    /** "inapp" or "subs". */
    public String mSkuType;
    public List<String> mSkusList;
}
