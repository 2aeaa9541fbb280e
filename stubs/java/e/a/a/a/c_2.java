// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): the receiver of the
// purchases-updated broadcast and the context it is registered with.
package e.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    public final Context a_4;
    public final b b;

    public c_2(Context context, k listener) {
        a_4 = context;
        b = new b(listener);
    }

    /**
     * Hands the result and the purchases (as JSON) of a broadcast to the listener.
     */
    public static class b extends BroadcastReceiver {

        public final k a;
        /** Whether the receiver is registered. */
        public boolean b;

        public b(k listener) {
            a = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            m result = new m(intent.getIntExtra("responseCode", 6), intent.getStringExtra("debugMessage"));
            List<o> purchases = null;
            ArrayList<String> json = intent.getStringArrayListExtra("purchases");
            if (json != null) {
                purchases = new ArrayList<>();
                for (String purchase : json) {
                    try {
                        purchases.add(new o(purchase));
                    } catch (JSONException e) {
                        Log.w("BillingClient", "Got an invalid purchase: " + e);
                    }
                }
            }
            a.onPurchasesUpdated(result, purchases);
        }
    }
}
