/*
 * Serializable record of one store purchase, sorted oldest first with the sku breaking ties.
 */
package com.drarolix.ctl.util;

import java.io.Serializable;

import proguard.annotation.Keep;

// Struct: AWAppStorePurchase
@Keep
public class AWAppStorePurchase implements Serializable, Comparable<AWAppStorePurchase> {
    public String sku;
    public long purchaseTime;
    public String orderId;
    public String purchaseToken;
    public int purchaseState;
    public long expiryTime;
    public boolean isAutoRenewing;
    public boolean isAcknowledged;

    /**
     * Equal purchase times, for example 100 and 100, fall through to comparing the sku strings
     * alphabetically.
     */
    @Override
    public int compareTo(AWAppStorePurchase o) {
        if (purchaseTime < o.purchaseTime)
            return -1;
        if (purchaseTime > o.purchaseTime)
            return 1;

        return sku.compareTo(o.sku);
    }

}
