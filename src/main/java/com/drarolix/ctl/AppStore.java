package com.drarolix.ctl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.drarolix.ctl.util.AWTools;

/**
 * Holds two store capability flags. They are cached in memory and in the SharedPreferences file
 * named by getPrefsFile, so the last known values are available at the next start.
 */
public abstract class AppStore {

    // Both flags are also stored in SharedPreferences
    public boolean m_billingSupported = false;
    public boolean m_subscriptionsSupported = false;

    /**
     * getPrefsFile is called from this constructor before subclass fields are initialised, so it
     * must not depend on them. With no activity, both flags stay false.
     */
    public AppStore() {
        AWActivity activity = AWTools.getActivity();
        if (activity != null) {
            activity.appStoreName = "google";
            SharedPreferences prefs = activity.getSharedPreferences(getPrefsFile(), Context.MODE_PRIVATE);
            m_billingSupported = prefs.getBoolean("billingSupported", false);
            m_subscriptionsSupported = prefs.getBoolean("subscriptionsSupported", false);

        }
    }

    public void setSubscriptionsSupported(boolean supported) {
        // The field is set even without an activity. In that case the value is kept in memory
        // only.
        m_subscriptionsSupported = supported;
        Activity activity = AWTools.getActivity();
        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences(getPrefsFile(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("subscriptionsSupported", m_subscriptionsSupported);
            // apply writes asynchronously. canMakePayments and supportsSubscriptions see the new
            // value at once through the field.
            editor.apply();
        }
    }

    public void setBillingSupported(boolean supported) {
        m_billingSupported = supported;
        Activity activity = AWTools.getActivity();
        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences(getPrefsFile(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("billingSupported", m_billingSupported);
            editor.apply();
        }
    }

    public abstract String getPrefsFile();

    /**
     * Requests details about the items in productIds and subscriptionIds.
     */
    @Keep public abstract void requestDetails(String[] productIds, String[] subscriptionIds);
    /**
     * Requests details about purchases made to the store.
     */
    @Keep public abstract void requestPurchases();
    /**
     * Requests that previous purchases be restored.
     */
    @Keep public abstract void restorePurchases();
    /**
     * Requests the store displays a UI allowing the user to purchase a in-app item.
     */
    @Keep public abstract void purchaseProduct(String productId);
    /**
     * Requests the store displays a UI allowing the user to purchase a subscription item.
     */
    @Keep public abstract void purchaseSubscription(String productId);
    /**
     * Queries the store for further information.
     */
    @Keep public abstract String getStatus();

    @Keep
    public abstract void onPower(boolean connected);

    /**
     * Native function receiving a list of product details.
     */
    public static native void nativeOnReceivedProductList(boolean queryState, Object[] products);
    /**
     * Native function receiving the user data.
     */
    public static native void nativeOnReceivedUserData(String userID);
    /**
     * Native function receiving a change in purchase state.
     */
    public static native void nativeOnPurchaseStateChange(int notification, Object jdata, String pSignature);
    /**
     * Native function receiving an array of purchase details.
     */
    public static native void nativeOnReceivedPurchaseList(Object[] products);

    /**
     * Returns the cached flag and never queries the store; final, so subclasses cannot override
     * it.
     */
    @Keep
    public final boolean canMakePayments() {
        return m_billingSupported;
    }
    @Keep
    public final boolean supportsSubscriptions() {
        return m_subscriptionsSupported;
    }
}
