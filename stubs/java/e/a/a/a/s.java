// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): the listener for
// sku details.
package e.a.a.a;

import java.util.List;

public interface s {
    void onSkuDetailsResponse(m result, List<q> skuDetails);
}
