/*
 * Exercises GoogleAppStore against a billing service registered with Robolectric: setup, product
 * details, restoring owned purchases, the purchase flow and acknowledgement. Most tests build a
 * connected store with connectedStore() and then set fields on its BillingClientImpl that decide
 * what queries and billing flows return. Results are read from the AppStore native callbacks
 * recorded in Engine.calls. Because lastArgs returns the newest matching call, tests clear that
 * list before any action whose callback they check. launch() empties the static delayed-details
 * slot so that a request held back by one test is not replayed in another.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingResults;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.drarolix.ctl.GoogleAppStore;
import com.drarolix.ctl.util.AWAppStoreProduct;
import com.drarolix.ctl.util.AWAppStorePurchase;

import engine.Engine;
import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The title carries a bracketed suffix that the store must strip ("Gold Pack"). The micros
     * amount 1000000 must reach the product as rawPrice unchanged.
     */
    private static final String GOLD = "{\"productId\":\"gold\",\"type\":\"inapp\",\"title\":\"Gold Pack (Sudoku)\",\"price\":\"$1\",\"price_amount_micros\":1000000}";

    @Before
    public void launch() {
        AppHost.launched();
        GoogleAppStore.m_delayedRequestDetailsData = null;
    }

    @After
    public void close() {
        AppHost.close();
    }

    /** Puts the store's billing service on the device. */
    private static void installStore() {
        // Makes the billing BIND intent resolve to the Play Store service and binds that component
        // to an empty Binder. Without this, setup fails, as the first test shows.
        Application application = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), new Binder());
    }

    private static GoogleAppStore connectedStore() {
        installStore();
        GoogleAppStore store = new GoogleAppStore();
        // Setup finishes asynchronously; m_setupResult stays null until it has.
        AppHost.waitFor(() -> store.m_setupResult != null);
        return store;
    }

    private static BillingClientImpl client(GoogleAppStore store) {
        // The tests expect the store's client to be a BillingClientImpl, whose result fields they
        // change directly.
        return (BillingClientImpl) store.m_billingClient;
    }

    private static Object[] lastArgs(String name) {
        // This waits only until at least one matching call exists and then takes the newest one,
        // so an older call from an earlier action would satisfy it immediately unless the list was
        // cleared first.
        AppHost.waitFor(() -> !Engine.calls(name).isEmpty());
        List<Engine.Call> calls = Engine.calls(name);
        return calls.get(calls.size() - 1).args;
    }

    @Test
    public void withoutAStoreSetupFailsAndNothingIsQueried() {
        // No service is installed here, so the constructor's setup has nothing to bind to.
        GoogleAppStore store = new GoogleAppStore();
        assertTrue(store.getStatus(), store.getStatus().startsWith("Setup failed"));
        assertFalse(store.canMakePayments());
        store.requestDetails(new String[] {"gold"}, new String[0]);
        // Gives the main looper 50 ms so that a late product-list callback would have time to show
        // up before the check.
        AppHost.runMainThread(50);
        assertTrue(Engine.calls("nativeOnReceivedProductList").isEmpty());
    }

    @Test
    public void setupCachesFlagsAndReplaysDelayedDetails() throws Exception {
        installStore();
        GoogleAppStore store = new GoogleAppStore();
        // The request is made before setup has finished, and the details are added after it. The
        // gold product must still arrive, because the held request is sent once setup completes.
        store.requestDetails(new String[] {"gold"}, new String[0]);
        client(store).skuDetails.add(new SkuDetails(GOLD));
        AppHost.waitFor(() -> store.m_setupResult != null);
        assertEquals("OK", store.getStatus());
        // Setup stores subscriptionsSupported in the googleiap shared preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.drarolix.ctl.googleiap", Context.MODE_PRIVATE).getBoolean("subscriptionsSupported", false));
        Object[] received = lastArgs("nativeOnReceivedProductList");
        assertEquals(true, received[0]);
        AWAppStoreProduct product = (AWAppStoreProduct) ((Object[]) received[1])[0];
        assertEquals("Gold Pack", product.title);
        assertEquals(1000000, product.rawPrice);
        // A second store reports canMakePayments straight after construction, without waiting for
        // its own setup.
        assertTrue(new GoogleAppStore().canMakePayments());
    }

    @Test
    public void failedQueryGivesTheEngineNothing() {
        GoogleAppStore store = connectedStore();
        // Simulates losing the billing service, so the following query fails. The engine then gets
        // false and a null product array.
        client(store).mServiceConnection.onServiceDisconnected(null);
        store.requestDetails(new String[] {"gold"}, new String[0]);
        Object[] received = lastArgs("nativeOnReceivedProductList");
        assertEquals(false, received[0]);
        assertNull(received[1]);
    }

    @Test
    public void ownedPurchasesReachTheEngine() throws Exception {
        GoogleAppStore store = connectedStore();
        // The raw purchaseState 4 in this JSON must reach the engine's purchase record as 2.
        client(store).purchases.put("subs", List.of(new Purchase("{\"productId\":\"sub\",\"purchaseState\":4,\"purchaseToken\":\"t1\"}")));
        Engine.calls.clear();
        store.restorePurchases();
        Object[] purchases = (Object[]) lastArgs("nativeOnReceivedPurchaseList")[0];
        assertEquals(1, purchases.length);
        AWAppStorePurchase purchase = (AWAppStorePurchase) purchases[0];
        assertEquals("sub", purchase.sku);
        assertEquals(2, purchase.purchaseState);
        assertEquals("t1", purchase.purchaseToken);
    }

    private static Object[] buy(GoogleAppStore store, String sku) {
        Engine.calls.clear();
        store.purchaseProduct(sku);
        return lastArgs("nativeOnPurchaseStateChange");
    }

    @Test
    public void billingFlowEndsCancelledUnlessGivenAPurchaseOrAnError() throws Exception {
        GoogleAppStore store = connectedStore();
        // Without fetched details for "unknown", purchaseProduct starts no flow and sends no state
        // change.
        store.purchaseProduct("unknown");
        AppHost.runMainThread(50);
        assertTrue(Engine.calls("nativeOnPurchaseStateChange").isEmpty());
        // Loads the gold details so that the following purchases have a product to launch.
        client(store).skuDetails.add(new SkuDetails(GOLD));
        store.requestDetails(new String[] {"gold"}, new String[0]);
        lastArgs("nativeOnReceivedProductList");

        // A flow that ends with neither an OK result nor an error gives notification 3. It still
        // carries a purchase record for the SKU, and the third argument is null.
        Object[] cancelled = buy(store, "gold");
        assertEquals(3, cancelled[0]);
        assertEquals("gold", ((AWAppStorePurchase) cancelled[1]).sku);
        assertNull(cancelled[2]);

        // With an OK result, a purchase with a token gives 1. The same purchase with raw
        // purchaseState 4 gives 6.
        client(store).flowResult = BillingResults.OK;
        client(store).flowPurchases.add("{\"productId\":\"gold\",\"purchaseToken\":\"t2\"}");
        assertEquals(1, buy(store, "gold")[0]);
        client(store).flowPurchases.set(0, "{\"productId\":\"gold\",\"purchaseState\":4}");
        assertEquals(6, buy(store, "gold")[0]);

        // An error response gives notification 4, and the third argument holds the user-facing
        // message for that code.
        client(store).flowResult = new BillingResult(7, "Item already owned.");
        Object[] failed = buy(store, "gold");
        assertEquals(4, failed[0]);
        assertTrue(((String) failed[2]).startsWith("Sorry, this item is already owned."));
    }

    @Test
    public void acknowledgementNeedsAValidToken() throws Exception {
        GoogleAppStore store = connectedStore();
        client(store).purchases.put("inapp", List.of(new Purchase("{\"productId\":\"gold\",\"purchaseToken\":\"t3\",\"acknowledged\":false}")));
        // An empty token must fail with "Invalid purchase token." without stopping the valid
        // acknowledgement that follows.
        store.acknowledgePurchase("");
        store.acknowledgePurchase("t3");
        // The test waits for the success log, then checks the failure log, which was written
        // first, and finally checks that the stored purchase is now marked acknowledged.
        AppHost.waitFor(() -> ShadowLog.getLogsForTag("AWTRACE").stream().anyMatch(l -> l.msg.endsWith("Purchase acknowledgement successful.")));
        assertTrue(ShadowLog.getLogsForTag("AWTRACE").stream().anyMatch(l -> l.msg.endsWith("acknowledgement failed: Invalid purchase token.")));
        assertTrue(client(store).queryPurchases("inapp").mPurchaseList.get(0).mParsedJson.optBoolean("acknowledged"));
    }
}
