// Stand-in for the Play billing client. It answers unpaid: it connects only when the host binds its
// service connection, owns no purchases, knows no skus and ends every billing flow cancelled,
// unless a test's own call gives it sku details, purchases or a flow result.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BillingClientImpl extends BillingClient {

    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int mClientState;
    /** The library version passed to the store. */
    public String mQualifiedVersionNumber = "2.0.3";
    public final BillingBroadcastManager mBroadcastManager;
    public final Context mApplicationContext;
    public BillingServiceConnection mServiceConnection;
    public boolean mSubscriptionsSupported;
    public boolean mAcknowledgePurchaseSupported;

    /** Sku details the store knows. */
    public final List<SkuDetails> skuDetails = new ArrayList<>();
    /** Owned purchases by sku type. */
    public final Map<String, List<Purchase>> purchases = new HashMap<>();
    /** The result the next billing flow ends with, and the purchases (JSON) it returns. */
    public BillingResult flowResult = new BillingResult(1, "User canceled.");
    public final ArrayList<String> flowPurchases = new ArrayList<>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingClientImpl(Context context, int childDirected, int underAgeOfConsent, boolean enablePendingPurchases, PurchasesUpdatedListener listener) {
        mApplicationContext = context.getApplicationContext();
        mBroadcastManager = new BillingBroadcastManager(context, listener);
    }

    @Override
    public boolean isReady() {
        return mClientState == 2;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!isReady()) {
            listener.onSkuDetailsResponse(BillingResults.SERVICE_DISCONNECTED, null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : skuDetails) {
            if (params.mSkusList.contains(details.getSku()) && params.mSkuType.equals(details.mParsedJson.optString("type"))) {
                found.add(details);
            }
        }
        listener.onSkuDetailsResponse(BillingResults.OK, found);
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(BillingResults.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResults.OK, new ArrayList<>(purchases.getOrDefault(skuType, new ArrayList<>())));
    }

    /**
     * The flow's outcome goes out as the purchases-updated broadcast.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = isReady() ? flowResult : BillingResults.SERVICE_DISCONNECTED;
        Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        update.putExtra("responseCode", result.mResponseCode);
        update.putExtra("debugMessage", result.mDebugMessage);
        update.putStringArrayListExtra("purchases", flowPurchases);
        activity.sendBroadcast(update);
        return result;
    }

    /**
     * Runs the task in the background; the timeout runs if the task has not finished in time.
     */
    public Future<?> executeAsync(Callable<?> task, long timeoutMillis, Runnable onTimeout) {
        Future<?> future = executor.submit(task);
        mainHandler.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                onTimeout.run();
            }
        }, timeoutMillis);
        return future;
    }

    /** The result when a request could not be queued. */
    public BillingResult getBillingResultForNullFutureResult() {
        return BillingResults.SERVICE_DISCONNECTED;
    }

    /**
     * The connection to the store's service: binding makes the client ready and reports setup.
     */
    public class BillingServiceConnection implements ServiceConnection {

        public final BillingClientStateListener mListener;

        /** The second argument is not used. */
        public BillingServiceConnection(BillingClientStateListener listener, Object unused) {
            mListener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mClientState = 2;
            mSubscriptionsSupported = true;
            mAcknowledgePurchaseSupported = true;
            mListener.onBillingSetupFinished(BillingResults.OK);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mClientState = 0;
            mListener.onBillingServiceDisconnected();
        }
    }
}
