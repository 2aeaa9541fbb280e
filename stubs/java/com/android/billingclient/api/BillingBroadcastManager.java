// Stand-in for the Play billing client: the receiver of the purchases-updated broadcast and the
// context it is registered with.
package com.android.billingclient.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingBroadcastManager {

    public final Context mContext;
    public final BillingBroadcastReceiver mReceiver;

    public BillingBroadcastManager(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mReceiver = new BillingBroadcastReceiver(listener);
    }

    /**
     * Hands the result and the purchases (as JSON) of a broadcast to the listener.
     */
    public static class BillingBroadcastReceiver extends BroadcastReceiver {

        public final PurchasesUpdatedListener mListener;
        public boolean mIsRegistered;

        public BillingBroadcastReceiver(PurchasesUpdatedListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BillingResult result = new BillingResult(intent.getIntExtra("responseCode", 6), intent.getStringExtra("debugMessage"));
            List<Purchase> purchases = null;
            ArrayList<String> json = intent.getStringArrayListExtra("purchases");
            if (json != null) {
                purchases = new ArrayList<>();
                for (String purchase : json) {
                    try {
                        purchases.add(new Purchase(purchase));
                    } catch (JSONException e) {
                        Log.w("BillingClient", "Got an invalid purchase: " + e);
                    }
                }
            }
            mListener.onPurchasesUpdated(result, purchases);
        }
    }
}
