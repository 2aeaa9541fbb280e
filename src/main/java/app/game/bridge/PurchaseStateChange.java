/*
 * Holds a purchase state code and purchase, and when run passes both to the app store's native
 * purchase-state callback with null as the third argument.
 */
package app.game.bridge;

import com.drarolix.ctl.AppStore;
import com.drarolix.ctl.util.AWAppStorePurchase;

public final class PurchaseStateChange implements Runnable {
    private final int stateCode;
    private final AWAppStorePurchase purchase;

    public PurchaseStateChange(int stateCode, AWAppStorePurchase purchase) {
        this.stateCode = stateCode;
        this.purchase = purchase;
    }

    @Override
    public final void run() {
        AppStore.nativeOnPurchaseStateChange(this.stateCode, this.purchase, null);
    }
}
