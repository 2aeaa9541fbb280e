// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it). It answers
// unpaid: it connects only when the host binds its service connection, owns no purchases, knows
// no skus and ends every billing flow cancelled, unless a test's own call gives it sku details,
// purchases or a flow result.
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

import e.a.a.a.c_2;
import e.a.a.a.d_2;
import e.a.a.a.k;
import e.a.a.a.l;
import e.a.a.a.m;
import e.a.a.a.n;
import e.a.a.a.o;
import e.a.a.a.p;
import e.a.a.a.q;
import e.a.a.a.r;
import e.a.a.a.s;

public class BillingClientImpl extends d_2 {

    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a_4;
    /** The library version passed to the store. */
    public String b = "2.0.3";
    public final c_2 d;
    public final Context e_4;
    public h i;
    /** Whether subscriptions are supported. */
    public boolean j;
    /** Whether acknowledging purchases is supported. */
    public boolean n_2;

    /** Sku details the store knows. */
    public final List<q> skuDetails = new ArrayList<>();
    /** Owned purchases by sku type. */
    public final Map<String, List<o>> purchases = new HashMap<>();
    /** The result the next billing flow ends with, and the purchases (JSON) it returns. */
    public m flowResult = new m(1, "User canceled.");
    public final ArrayList<String> flowPurchases = new ArrayList<>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingClientImpl(Context context, int childDirected, int underAgeOfConsent, boolean enablePendingPurchases, k listener) {
        e_4 = context.getApplicationContext();
        d = new c_2(context, listener);
    }

    @Override
    public boolean a() {
        return a_4 == 2;
    }

    @Override
    public void a(r params, s listener) {
        if (!a()) {
            listener.onSkuDetailsResponse(n.n, null);
            return;
        }
        List<q> found = new ArrayList<>();
        for (q details : skuDetails) {
            if (params.b.contains(details.a()) && params.a.equals(details.b.optString("type"))) {
                found.add(details);
            }
        }
        listener.onSkuDetailsResponse(n.m_2, found);
    }

    @Override
    public o.a a(String skuType) {
        if (!a()) {
            return new o.a(n.n, null);
        }
        return new o.a(n.m_2, new ArrayList<>(purchases.getOrDefault(skuType, new ArrayList<>())));
    }

    /**
     * The flow's outcome goes out as the purchases-updated broadcast.
     */
    @Override
    public m a(Activity activity, l params) {
        m result = a() ? flowResult : n.n;
        Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        update.putExtra("responseCode", result.a);
        update.putExtra("debugMessage", result.b);
        update.putStringArrayListExtra("purchases", flowPurchases);
        activity.sendBroadcast(update);
        return result;
    }

    /**
     * Runs the task in the background; the timeout runs if the task has not finished in time.
     */
    public Future<?> a(Callable<?> task, long timeoutMillis, Runnable onTimeout) {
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
    public m b() {
        return n.n;
    }

    /**
     * The connection to the store's service: binding makes the client ready and reports setup.
     */
    public class h implements ServiceConnection {

        public final p a;

        /** The second argument is not used. */
        public h(p listener, Object unused) {
            a = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            a_4 = 2;
            j = true;
            n_2 = true;
            a.onBillingSetupFinished(n.m_2);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            a_4 = 0;
            a.onBillingServiceDisconnected();
        }
    }
}
