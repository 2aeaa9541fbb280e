/*
 * Connects the app to the Play billing service, fetches product and subscription details, reports
 * owned purchases, launches purchase flows and acknowledges purchases, passing results to the
 * native layer through AppStore callbacks queued on the view. The constructor builds the billing
 * client and binds the service itself; onBillingSetupFinished stores the result, sets the support
 * flags, replays a details request that was deferred in the static pending slot, and then queries
 * purchases. Detail responses fill m_skuMap, which must hold a sku before purchaseProduct or
 * purchaseSubscription can launch a flow. The sku of the last launched flow is kept so that
 * failures reaching onPurchasesUpdated can be labelled, and getStatus sums up the setup and query
 * results.
 */
package com.drarolix.ctl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseTask;
import com.android.billingclient.api.AcknowledgePurchaseTimeout;
import com.android.billingclient.api.BillingBroadcastManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingResults;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.util.BillingHelper;
import com.drarolix.ctl.util.AWAppStoreProduct;
import com.drarolix.ctl.util.AWAppStorePurchase;
import com.drarolix.ctl.util.AWTools;

import app.game.bridge.PurchaseStateChange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class GoogleAppStore extends AppStore implements PurchasesUpdatedListener, SkuDetailsResponseListener, BillingClientStateListener, AcknowledgePurchaseResponseListener
{
	/**
	 * Holds the arrays given to requestDetails while setup has not yet answered, stored exactly as
	 * received.
	 */
	public static class PendingDetailsRequest
	{
		public String[] products = null;
		public String[] subscriptions = null;
	}
	
	/**
	 * Static, so every instance shares it; it holds only the latest deferred request, so a second
	 * call before setup replaces the first.
	 */
	public static PendingDetailsRequest m_delayedRequestDetailsData;
	
	/**
	 * Keyed by sku, with entries from both the "inapp" and "subs" queries; nothing here removes
	 * entries, so later responses add to or overwrite earlier ones.
	 */
	public HashMap<String, SkuDetails> m_skuMap = new HashMap<String, SkuDetails>();
	
	/**
	 * Stays null until onBillingSetupFinished stores a result; requestDetails and getStatus read
	 * null as setup still pending.
	 */
	public BillingResult m_setupResult;
	/**
	 * Written by every onSkuDetailsResponse; two queries are issued per request, so it holds
	 * whichever answered last.
	 */
	public BillingResult m_queryResult;
	public BillingClient m_billingClient;
	
	@Keep
	public GoogleAppStore()
	{
		// With no activity nothing is set up and m_billingClient stays null.
		AWActivity activity = AWTools.getActivity();
		if (activity != null)
		{
			activity.appStoreName = "google";
			String status = "Creating billing client ";
			// The support flags logged here are the values held before this setup, since
			// setBillingSupported runs only later in onBillingSetupFinished.
			status += "(cached billing=" + canMakePayments() + ", " + "subs=" + supportsSubscriptions() + ")";
			AWTools.trace(AWTools.AWTRACE_DEBUG, status);
			
			// This object is passed as the client's purchases-updated listener, so purchase flow
			// results arrive in onPurchasesUpdated.
			BillingClientImpl client = new BillingClientImpl(activity, 0, 0, true, this);
			m_billingClient = client;
			
			// Connect to the billing service; a successful bind reports back later, other outcomes are reported here.
			BillingResult responseCode;
			if (client.isReady())
			{
				BillingHelper.logVerbose("BillingClient", "Service connection is valid. No need to re-initialize.");
				responseCode = BillingResults.OK;
			}
			else
			{
				// Per the log messages, state 1 means a connection is in progress and 3 means the
				// client is closed; any other state starts a new connection.
				int clientState = client.mClientState;
				if (clientState == 1)
				{
					BillingHelper.logWarn("BillingClient", "Client is already in the process of connecting to billing service.");
					responseCode = BillingResults.CLIENT_CONNECTING;
				}
				else if (clientState == 3)
				{
					BillingHelper.logWarn("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
					responseCode = BillingResults.SERVICE_DISCONNECTED;
				}
				else
				{
					// The client is marked as connecting before the receiver is registered and the
					// service bound, so a repeated start takes the state 1 branch.
					client.mClientState = 1;
					BillingBroadcastManager broadcastManager = client.mBroadcastManager;
					BillingBroadcastManager.BillingBroadcastReceiver receiver = broadcastManager.mReceiver;
					Context context = broadcastManager.mContext;
					IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
					// The flag stops the same receiver from being registered a second time.
					if (!receiver.mIsRegistered)
					{
						context.registerReceiver(broadcastManager.mReceiver, filter);
						receiver.mIsRegistered = true;
					}
					BillingHelper.logVerbose("BillingClient", "Starting in-app billing setup.");
					// The connection gets this object as its state listener, so a successful bind
					// reports through onBillingSetupFinished later on.
					client.mServiceConnection = client.new BillingServiceConnection(this, null);
					Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
					intent.setPackage("com.android.vending");
					// Only the first resolved service is used, and it must belong to the
					// com.android.vending package and have a class name.
					List<ResolveInfo> services = client.mApplicationContext.getPackageManager().queryIntentServices(intent, 0);
					if (services != null && !services.isEmpty())
					{
						ServiceInfo serviceInfo = services.get(0).serviceInfo;
						if (serviceInfo != null)
						{
							String packageName = serviceInfo.packageName;
							String className = serviceInfo.name;
							String message;
							if ("com.android.vending".equals(packageName) && className != null)
							{
								ComponentName component = new ComponentName(packageName, className);
								Intent bindIntent = new Intent(intent);
								bindIntent.setComponent(component);
								bindIntent.putExtra("playBillingLibraryVersion", client.mQualifiedVersionNumber);
								if (client.mApplicationContext.bindService(bindIntent, client.mServiceConnection, Context.BIND_AUTO_CREATE))
								{
									BillingHelper.logVerbose("BillingClient", "Service was bonded successfully.");
									// Returns without reporting a setup result; the service
									// connection delivers it once it connects.
									return;
								}
								message = "Connection to Billing service is blocked.";
							}
							else
							{
								message = "The device doesn't have valid Play Store.";
							}
							BillingHelper.logWarn("BillingClient", message);
						}
					}
					// Every failed path (no service resolved, wrong package or missing class, bind
					// refused) resets the state to 0 and reports billing as unavailable.
					client.mClientState = 0;
					BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
					responseCode = BillingResults.BILLING_UNAVAILABLE;
				}
			}
			// Runs at once for the ready, connecting, closed and unavailable cases, so
			// m_setupResult is set before the constructor returns in those cases.
			onBillingSetupFinished(responseCode);
		}
	}

	@Override
	public String getPrefsFile()
	{
		return "com.drarolix.ctl.googleiap";
	}
		
	@Keep
	@Override
	public final void requestDetails(String[] products, String[] subscriptions)
	{
		// A null setup result means setup has not answered; the arguments are saved here and
		// replayed from onBillingSetupFinished.
		if (m_setupResult == null)
		{
			// Delay until onBillingSetupFinished.
			String status = "GoogleAppStore.requestProductDetails products:" + Arrays.toString(products) + "; subs:" + Arrays.toString(subscriptions) + " - delayed until setup completes";
			AWTools.trace(AWTools.AWTRACE_DEBUG, status);
			m_delayedRequestDetailsData = new PendingDetailsRequest();
			m_delayedRequestDetailsData.products = products;
			m_delayedRequestDetailsData.subscriptions = subscriptions;
			return;
		}
		
		AWTools.trace(AWTools.AWTRACE_DEBUG, "GoogleAppStore.requestProductDetails products:" + Arrays.toString(products) + "; subs:" + Arrays.toString(subscriptions));
		
		final Activity activity = AWTools.getActivity();
		// Needs canMakePayments, which only a successful setup turns on, and both arrays non-null;
		// an empty array still sends its query.
		if (canMakePayments() && products != null && subscriptions != null && activity != null)
		{
	        // The two queries are posted to the activity's main looper rather than run on the
	        // calling thread.
	        new Handler(activity.getMainLooper()).post(new Runnable() 
	        {
	            public void run() 
	            {
	                try
	                {
		                List<String> productIds = Arrays.asList(products);
		                // Copied into a separate ArrayList for the params, rather than a list view
		                // over the caller's array.
		                List<String> skuList = new ArrayList<>(productIds);

						SkuDetailsParams inappParams = new SkuDetailsParams();
						inappParams.mSkuType = "inapp";
						inappParams.mSkusList = skuList;
						// Each query answers onSkuDetailsResponse on its own, so the native layer
						// can get a product list once per query.
						m_billingClient.querySkuDetailsAsync(inappParams, GoogleAppStore.this);

						List<String> subscriptionIds = Arrays.asList(subscriptions);
						List<String> subList = new ArrayList<>(subscriptionIds);

						SkuDetailsParams subsParams = new SkuDetailsParams();
						subsParams.mSkuType = "subs";
						subsParams.mSkusList = subList;
						m_billingClient.querySkuDetailsAsync(subsParams, GoogleAppStore.this);
	                }
	                catch (Exception e)
	                {
	                    // The exception is only printed; if the first query throws, the
	                    // subscription query is not sent.
	                    e.printStackTrace();
	                }
	            }
	        });
		}
	}
		
	@Keep
	@Override
	public void requestPurchases()
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "GoogleAppStore.requestPurchases");

		// Purchases of both types are merged; a type whose query returns a non-zero code is left
		// out, and the list is sent even when empty.
		final List<Purchase> purchases = new ArrayList<>();
		Purchase.PurchasesResult purchasesResult = m_billingClient.queryPurchases("inapp");
		if (purchasesResult.mBillingResult.mResponseCode == 0)
		{
			purchases.addAll(purchasesResult.mPurchaseList);
		}
		purchasesResult = m_billingClient.queryPurchases("subs");
		if (purchasesResult.mBillingResult.mResponseCode == 0)
		{
			purchases.addAll(purchasesResult.mPurchaseList);
		}

		// Format the purchase data and queue it to the native layer.
		final List<Object> purchaseList = new ArrayList<>();
		for (Purchase result : purchases)
		{
			AWAppStorePurchase purchase = new AWAppStorePurchase();
			purchase.sku = result.mParsedJson.optString("productId");
			purchase.orderId = result.mParsedJson.optString("orderId");
			purchase.purchaseTime = result.mParsedJson.optLong("purchaseTime");
			purchase.expiryTime = 0;
			// A raw purchaseState of 4 becomes 2; any other value, and a missing field (default
			// 1), becomes 1.
			purchase.purchaseState = (result.mParsedJson.optInt("purchaseState", 1) == 4) ? 2 : 1;
			purchase.isAutoRenewing = result.mParsedJson.optBoolean("autoRenewing");
			purchase.purchaseToken = result.getPurchaseToken();
			// A purchase with no acknowledged field counts as acknowledged.
			purchase.isAcknowledged = result.mParsedJson.optBoolean("acknowledged", true);

			purchaseList.add(purchase);
		}
		// The native callback runs later on the view's event queue, not on this thread.
		AWTools.queueEventOnView(new Runnable()
		{
		    public void run()
		    {
				AppStore.nativeOnReceivedPurchaseList(purchaseList.toArray());
		    }
		});
	}

	@Keep
	@Override
	public void onPower(boolean active)
	{
		// Purchases are refreshed only when turning active and billing was reported supported.
		if (active && canMakePayments())
		{
			requestPurchases();
		}
	}

	@Keep
	@Override
	public void restorePurchases()
	{
		requestPurchases();
	}

	@Keep
	@Override
	public void purchaseProduct(String sku)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "purchase attempt = " + sku);
		
		// Get the matching product details.
		final SkuDetails skuDetails = m_skuMap.get(sku);
		if (skuDetails == null)
		{
			return;
		}
		
		AWTools.runOnUiThread(new Runnable()
		{
		    public void run()
		    {
				AWActivity activity = AWTools.getActivity();
		    	if (m_billingClient != null && activity != null)
		    	{
					// Stored on the UI thread just before launch so onPurchasesUpdated can name
					// the sku if this flow fails.
					m_currentPurchaseSku = skuDetails;
					BillingFlowParams flowParams = new BillingFlowParams();
					flowParams.mSkuDetails = skuDetails;
					// With no old sku or token the flow is a plain purchase, not a replacement of
					// an existing one.
					flowParams.mOldSku = null;
					flowParams.mOldSkuPurchaseToken = null;
					flowParams.mAccountId = null;
					flowParams.mVrPurchaseFlow = false;
					flowParams.mReplaceSkusProrationMode = 0;
					flowParams.mDeveloperId = null;
					m_billingClient.launchBillingFlow(activity, flowParams);
		    	}
		    }
		}); 
	}

	@Keep
	@Override
	public void purchaseSubscription(String sku)
	{
		AWTools.trace(AWTools.AWTRACE_DEBUG, "subscription purchase attempt = " + sku);
		
		// Get the matching subscription details.
		final SkuDetails skuDetails = m_skuMap.get(sku);
		if (skuDetails == null)
		{
			return;
		}
		
		AWTools.runOnUiThread(new Runnable()
		{
		    public void run()
		    {
				AWActivity activity = AWTools.getActivity();
		    	if (m_billingClient != null && activity != null)
		    	{
					m_currentPurchaseSku = skuDetails;
					BillingFlowParams flowParams = new BillingFlowParams();
					flowParams.mSkuDetails = skuDetails;
					flowParams.mOldSku = null;
					flowParams.mOldSkuPurchaseToken = null;
					flowParams.mAccountId = null;
					flowParams.mVrPurchaseFlow = false;
					flowParams.mReplaceSkusProrationMode = 0;
					flowParams.mDeveloperId = null;
					m_billingClient.launchBillingFlow(activity, flowParams);
		    	}
		    }
		}); 
	}

	@Keep
	@Override
	public String getStatus()
	{
		// Checked in order: setup missing, setup failed, query missing, query failed; the setup
		// debug message is included once setup has succeeded.
		if (m_setupResult == null)
			return "Setup not responded";

		if (m_setupResult.mResponseCode != 0)
			return "Setup failed: " + m_setupResult.mDebugMessage;

		if (m_queryResult == null)
			return "Setup: " + m_setupResult.mDebugMessage + "; Query not responded";
		
		if (m_queryResult.mResponseCode != 0)
			return "Setup: " + m_setupResult.mDebugMessage + "; Query failed: " + m_queryResult.mDebugMessage;
		
		return "OK";
	}

	@Keep
	public final void acknowledgePurchase(final String inPurchaseToken)
	{
		// Only the purchase token is filled in; the developer payload stays null.
		AcknowledgePurchaseParams acknowledgePurchaseParams = new AcknowledgePurchaseParams(null);
		acknowledgePurchaseParams.mDeveloperPayload = null;
		acknowledgePurchaseParams.mPurchaseToken = inPurchaseToken;

        AWTools.trace(AWTools.AWTRACE_DEBUG, "GoogleAppStore.acknowledgePurchase");
        
        BillingClientImpl client = (BillingClientImpl) m_billingClient;
        
        BillingResult responseCode;
        // Checks run in order: no connection, then an empty token, then no acknowledgement
        // support. Each one reports its own code without queueing any work.
        if (! client.isReady())
        {
        	responseCode = BillingResults.SERVICE_DISCONNECTED;
        }
        else if (TextUtils.isEmpty(acknowledgePurchaseParams.mPurchaseToken))
        {
        	BillingHelper.logWarn("BillingClient", "Please provide a valid purchase token.");
        	responseCode = BillingResults.INVALID_PURCHASE_TOKEN;
        }
        else if (! client.mAcknowledgePurchaseSupported)
        {
        	responseCode = BillingResults.ACKNOWLEDGE_NOT_SUPPORTED;
        }
        else
        {
			// A non-null future returns without reporting here. Only a null one falls back to
			// client.getBillingResultForNullFutureResult() and is reported through
			// onAcknowledgePurchaseResponse.
			final Future<?> acknowledgement = client.executeAsync(new AcknowledgePurchaseTask(client, acknowledgePurchaseParams, this),
    				30000L, new AcknowledgePurchaseTimeout(this));
			if (acknowledgement != null)
			{
				return;
			}
			responseCode = client.getBillingResultForNullFutureResult();
        }
		// Every check that stops early, and a null future, ends here, and the listener only logs
		// the code.
		onAcknowledgePurchaseResponse(responseCode);
	}

	@Override
	public void onAcknowledgePurchaseResponse(final BillingResult result)
	{
		// Both outcomes are only traced; nothing goes to the native layer and no retry happens
		// here.
		if (result.mResponseCode == 0)
		{
			String status = "GoogleAppStore: Purchase acknowledgement successful.";
			AWTools.trace(AWTools.AWTRACE_DEBUG, status);
		}
		else
		{
			String status = "GoogleAppStore: Purchase acknowledgement failed: " + result.mDebugMessage;
			AWTools.trace(AWTools.AWTRACE_DEBUG, status);
		}
	}

	@Override
	public void onBillingServiceDisconnected()
	{
	}

	@Override
	public void onBillingSetupFinished(BillingResult accessResult)
	{
		// Without an activity the result is not stored, so m_setupResult stays null and
		// requestDetails keeps deferring.
		if (AWTools.getActivity() == null)
			return;

		m_setupResult = accessResult;
		// On failure only the result is kept: the support flags are left as they were and no
		// purchases are queried.
		if (m_setupResult.mResponseCode == 0)
		{
			AWTools.trace(AWTools.AWTRACE_DEBUG, "Setup successful.");
			
			if (m_billingClient != null)
			{
				setBillingSupported(true);
				BillingClientImpl client = (BillingClientImpl) m_billingClient;
				// If the client is not ready subscriptions count as unsupported; if it is ready,
				// the client's mSubscriptionsSupported flag decides.
				BillingResult subscriptionsSupported = ! client.isReady()
						? BillingResults.SERVICE_DISCONNECTED : client.mSubscriptionsSupported
						? BillingResults.OK : BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
				setSubscriptionsSupported(subscriptionsSupported.mResponseCode == 0);
			}

			if (m_delayedRequestDetailsData != null)
			{
				// Replayed after setBillingSupported(true) so the canMakePayments check passes,
				// and after m_setupResult is set so the call does not defer again; the slot is
				// cleared afterwards.
				requestDetails(m_delayedRequestDetailsData.products, m_delayedRequestDetailsData.subscriptions);
				m_delayedRequestDetailsData = null;
			}
			
			requestPurchases();
		}
	}

	@Override
	public void onSkuDetailsResponse(BillingResult queryResult, List<SkuDetails> skuDetailsList)
	{
		// Stored whatever the code, so getStatus shows the latest query outcome.
		m_queryResult = queryResult;
		if (m_queryResult.mResponseCode == 0)
		{
			for (SkuDetails skuDetails : skuDetailsList)
			{
				m_skuMap.put(skuDetails.getSku(), skuDetails);
			}
			
			// Format the product data and queue it to the native layer.
			final List<Object> productList = new ArrayList<>();
			// The list sent covers the whole map, not only this response, in HashMap order, which
			// is not fixed.
			for (Map.Entry<String, SkuDetails> entry : m_skuMap.entrySet())
			{
				SkuDetails skuDetails = entry.getValue();
				AWAppStoreProduct product = new AWAppStoreProduct();
				product.identifier = skuDetails.getSku();
				product.title = skuDetails.mParsedJson.optString("title"); 
				product.description = skuDetails.mParsedJson.optString("description");
				product.price = skuDetails.mParsedJson.optString("price");
				// Kept in micro-units as returned; for example a price of 0.99 arrives as 990000.
				product.rawPrice = skuDetails.mParsedJson.optLong("price_amount_micros");

				// The title is cut at its first '(' and trimmed, so "Gold Pack (Extra)" becomes
				// "Gold Pack"; a title without '(' is left unchanged.
				int openBracket = product.title.indexOf('(');
				if (openBracket != -1)
				{
					product.title = product.title.substring(0, openBracket);
					product.title = product.title.trim();
				}

				productList.add(product);
			}

			AWTools.queueEventOnView(new Runnable()
			{
			    public void run()
			    {
					AppStore.nativeOnReceivedProductList(true, productList.toArray());
			    }
			});
		}
		else
		{
			// On a failed query the native layer gets false and no list, and m_skuMap keeps its
			// earlier entries.
			AWTools.queueEventOnView(new Runnable()
			{
			    public void run()
			    {
					AppStore.nativeOnReceivedProductList(false, null);
			    }
			});
		}
	}

	/**
	 * Left empty, so purchase history responses are ignored.
	 */
	public void onPurchaseHistoryResponse(BillingResult result, List<Object> purchaseHistoryRecordList)
	{
	}

	/**
	 * Written by each launched flow and read only when a flow reports failure.
	 */
	public SkuDetails m_currentPurchaseSku = null;
	
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchaseList)
	{
		// A success code with a null list takes the failure branch and gets the default message.
		if (result.mResponseCode == 0 && purchaseList != null)
		{
			for (Purchase purchase : purchaseList)
			{
				AWAppStorePurchase purchaseData = new AWAppStorePurchase();
				purchaseData.sku = purchase.mParsedJson.optString("productId");
				purchaseData.orderId = purchase.mParsedJson.optString("orderId");
				purchaseData.purchaseTime = purchase.mParsedJson.optLong("purchaseTime");
				purchaseData.expiryTime = 0;
				purchaseData.purchaseState = (purchase.mParsedJson.optInt("purchaseState", 1) == 4) ? 2 : 1;
				purchaseData.isAutoRenewing = purchase.mParsedJson.optBoolean("autoRenewing");
				purchaseData.purchaseToken = purchase.getPurchaseToken();
				purchaseData.isAcknowledged = purchase.mParsedJson.optBoolean("acknowledged", true);
				AWTools.trace(AWTools.AWTRACE_DEBUG, "GoogleAppStore.onPurchasesUpdated(" + purchaseData.sku + ")");

				// State 2 maps to 6 and state 1 to 1; for example a raw purchaseState of 4 becomes
				// 2 and is sent as 6.
				int purchaseStateCode = (purchaseData.purchaseState == 2) ? 6 : 1;
				// Each purchase is queued as its own PurchaseStateChange event.
				AWTools.queueEventOnView(new PurchaseStateChange(purchaseStateCode, purchaseData));
			}
		}
		else
		{
			// Every failure code except 1 reports state code 4.
			int stateCode = 4;
			String message = null;

			switch (result.mResponseCode)
			{
				case 7:
					message = "Sorry, this item is already owned. Please restart the app to restore it, or send us a message to investigate";
					break;
				// Code 1 is the only case that changes the state code, to 3, and it leaves the
				// message null.
				case 1:
					stateCode = 3;
					break;
				case 2:
					message = "Sorry, the purchasing service is unavailable. Please check your network connection, restart the app and try again";
					break;
				case 3:
					message = "Sorry, this purchase is unavailable on your device";
					break;
				case 4:
					message = "Sorry, this product is not currently available to purchase";
					break;
				case 5:
					message = "Sorry, an error occurred while trying to purchase this product.";
					break;
				case -1:
					message = "Sorry, we have lost our connection to the Play Store. Please check your network connection, restart the app and try again";
					break;
				case -2:
					message = "Sorry, this purchase is not supported on your device";
					break;
				case -3:
					message = "Sorry, the request to purchase this product from the Play Store has failed (timeout)";
					break;
			    default:
			        message = "Sorry, the request to purchase this product from the Play Store has failed";
			        break;
			}

			final String errorMessage = message;
			final int errorStateCode = stateCode;

			final AWAppStorePurchase purchaseData = new AWAppStorePurchase();
			// The failure is labelled with the sku of the most recently launched flow, since the
			// callback carries no purchase.
			purchaseData.sku = m_currentPurchaseSku.getSku();
			purchaseData.orderId = null;
			purchaseData.purchaseTime = 0;
			purchaseData.expiryTime = 0;
			// Matches errorStateCode: 3 for response code 1, otherwise 4.
			purchaseData.purchaseState = (result.mResponseCode == 1) ? 3 : 4;
			purchaseData.isAutoRenewing = false;
			purchaseData.purchaseToken = null;
			purchaseData.isAcknowledged = false;

			AWTools.queueEventOnView(new Runnable()
			{
			    public void run()
			    {
					// The native layer gets the state code, the placeholder purchase and the
					// message, which is null for code 1.
					AppStore.nativeOnPurchaseStateChange(errorStateCode, purchaseData, errorMessage);
			    }
			});
		}
	}
}
