package com.gmail.bigmeapps.formulafeedingandcare.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles many of the details of the Play Billing communication, making it easier to deal with the
 * purchasing flow.
 * The way this is used is the following:
 * 1. When the BillingManager is constructed, it immediately creates a BillingClient and uses it
 * to connect to Google Play.
 * 2. Requests made while the client is not connected first start a connection and run once
 * the setup has finished.
 * 3. When the purchase flow is complete BillingManager calls the BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Product id of the one in-app item. queryPurchases compares the first owned purchase against
     * it.
     */
    public static final String SKU_PREMIUM = "premium_version";

    /**
     * Known SKUs keyed by SkuType. Only INAPP is filled, so getSkus returns null for any other
     * type.
     */
    private static final HashMap<String, List<String>> SKUS = new HashMap<>();

    static {
        // put purchase sku
        List<String> types = new ArrayList<>();
        types.add(SKU_PREMIUM);
        SKUS.put(BillingClient.SkuType.INAPP, types);
    }

    private final BillingUpdatesListener mBillingUpdatesListener;

    private final BillingClient mBillingClient;
    /**
     * Set only by the connection callbacks. While false, every request starts a new connection and
     * runs only once setup succeeds.
     */
    private boolean mIsBillingClientConnected;

    private final Activity mActivity;

    // Interface to receive notification of changes to purchase state.
    public interface BillingUpdatesListener {
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    // Interface for receiving the result of a purchases query.
    public interface QueryPurchaseListener {
        void onQueryPurchasesFinished(boolean isPurchased, int currentBillingServiceResponseCode);
    }

    // Constructs a new BillingManager and starts connecting to Google Play.
    public BillingManager(Activity activity, BillingUpdatesListener billingUpdatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = billingUpdatesListener;
        // This class is the purchases listener, so purchase results arrive at onPurchasesUpdated
        // below.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        // Start setup. This is asynchronous and NOT IMMEDIATELY.
        startServiceConnection(null);
    }

    // Callback for when a purchase is finished.
    @Override
    public void onPurchasesUpdated(int response, List<Purchase> purchases) {
        // Any non-OK result is dropped and the listener is not called.
        if (response == BillingClient.BillingResponse.OK) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        }
    }

    // Starts a connection to Google Play and executes runnable on setup finish.
    private void startServiceConnection(final Runnable executeOnSuccess) {

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // On a non-OK setup code the pending request is never run and the flag is left
                // unchanged.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready.
                    mIsBillingClientConnected = true;
                    // Execute request on the newly created connection.
                    if (executeOnSuccess != null) {
                        // The flag is already true here, so requests made from inside the runnable
                        // run directly.
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startServiceConnection() method.
                mIsBillingClientConnected = false;
            }
        });
    }

    // Query Google Play Billing for existing SKU details, connecting first if needed.
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        // Runnable is created, which we execute on connection to Google Play
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // skuList and itemType are captured when the request is created, so a deferred run
                // uses the values from the original call.
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
                // Every response code is passed on to the caller's listener, not only OK.
                mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                    }
                });
            }
        };

        if (mIsBillingClientConnected) {
            queryRequest.run();
        } else {
            // Start a connection and then execute queryRequest.
            startServiceConnection(queryRequest);
        }
    }

    /**
     * Returns the shared list itself, so changing it changes the SKUs seen by every caller.
     */
    public List<String> getSkus(@BillingClient.SkuType String itemType) {
        return SKUS.get(itemType);
    }

    // Start a purchase flow for the given sku and billing type.
    public void startPurchaseFlow(final String skuId, @BillingClient.SkuType final String billingType) {
        // Runnable is created, which launches the billing flow once connected to Google Play
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setType(billingType)
                        .setSku(skuId)
                        .build();

                // Uses the activity given at construction, also when it runs later after a
                // connection finishes.
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        };

        if (mIsBillingClientConnected) {
            purchaseFlowRequest.run();
        } else {
            // Start a connection and then execute pending request.
            startServiceConnection(purchaseFlowRequest);
        }
    }

    // Query Google Play Billing for existing in-app purchases.
    public void queryPurchases(final QueryPurchaseListener queryPurchaseListener) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // Only INAPP purchases are queried. The result comes back directly, so the
                // listener is called before run() returns.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                onQueryPurchasesFinished(purchasesResult, queryPurchaseListener);
            }
        };

        // This is the same connect-or-run logic as the two methods above, kept in one helper.
        executeServiceRequest(queryToExecute);
    }

    // Run the request if connected. Otherwise, create a connection and run it afterwards.
    private void executeServiceRequest(Runnable runnable) {
        if (mIsBillingClientConnected) {
            runnable.run();
        } else {
            // Start a connection and then execute pending request.
            startServiceConnection(runnable);
        }
    }

    // Reports the result of queryPurchases(QueryPurchaseListener) to the listener.
    // @param purchasesResult the result from queryPurchases(QueryPurchaseListener)
    private void onQueryPurchasesFinished(Purchase.PurchasesResult purchasesResult,
                                          QueryPurchaseListener queryPurchaseListener) {
        // No listener or bad result code: report failure if possible, then quit
        if (queryPurchaseListener == null || purchasesResult.getResponseCode() != BillingClient.BillingResponse.OK) {
            // With a null listener there is nowhere to report, so the result is discarded.
            if (queryPurchaseListener != null) {
                queryPurchaseListener.onQueryPurchasesFinished(false, purchasesResult.getResponseCode());
            }
            return;
        }

        List<Purchase> purchaseList = purchasesResult.getPurchasesList();
        // An empty list means nothing is owned. isPurchased alone does not mean premium.
        boolean isPurchased = purchaseList.size() > 0;

        // check if there is a premium purchase on the app
        // This only checks for premium purchases.
        if (isPurchased && purchaseList.get(0).getSku().equals(SKU_PREMIUM)) {
            // Both branches pass 0 because the result code was already checked to be OK.
            queryPurchaseListener.onQueryPurchasesFinished(true, 0);
        } else {
            queryPurchaseListener.onQueryPurchasesFinished(false, 0);
        }
    }

    // clean resources in Billing client
    public void destroy() {
        if (mBillingClient != null) {
            // Ends the connection started in the constructor or by a later request.
            mBillingClient.endConnection();
        }
    }
}
