// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): the billing client.
package e.a.a.a;

import android.app.Activity;

public abstract class d_2 {

    /** Whether the client is connected to the store. */
    public abstract boolean a();

    /** Queries sku details; the listener hears the result. */
    public abstract void a(r params, s listener);

    /** Queries the purchases of a sku type. */
    public abstract o.a a(String skuType);

    /** Launches a billing flow; its outcome reaches the purchases-updated listener. */
    public abstract m a(Activity activity, l params);
}
