// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): the listener for
// updated purchases.
package e.a.a.a;

import java.util.List;

public interface k {
    void onPurchasesUpdated(m result, List<o> purchases);
}
