// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): the acknowledgement
// task. It marks the owned purchase with the token as acknowledged and reports on the main thread.
package e.a.a.a;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClientImpl;

import java.util.List;
import java.util.concurrent.Callable;

public class h implements Callable<Void> {

    public final BillingClientImpl a;
    public final e.a.a.a.a b;
    public final e.a.a.a.b c;

    public h(BillingClientImpl client, e.a.a.a.a params, e.a.a.a.b listener) {
        a = client;
        b = params;
        c = listener;
    }

    @Override
    public Void call() throws Exception {
        m result = new m(8, "Item not owned.");
        for (List<o> purchases : a.purchases.values()) {
            for (o purchase : purchases) {
                if (b.b.equals(purchase.a())) {
                    purchase.c.put("acknowledged", true);
                    result = n.m_2;
                }
            }
        }
        final m reported = result;
        new Handler(Looper.getMainLooper()).post(() -> c.onAcknowledgePurchaseResponse(reported));
        return null;
    }
}
