// Stand-in for com.android.billingclient.api.BillingClient of the Play Billing Library 1.x, with the
// members BillingManager, ProVersionDialogFragment and the activities call. There is no store here:
// the connection sets up, no purchase is owned, and asking for SKU details or a purchase answers
// BILLING_UNAVAILABLE. Results arrive on the main thread, the asynchronous ones posted to it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Response codes of the billing service. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    /** Kinds of product. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
    }

    /**
     * Test hook: the purchases the user's account owns. It starts empty (an unpaid user) and no
     * code of the app adds to it; only tests do.
     */
    public static final List<Purchase> OWNED_PURCHASES = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        mReady = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    /** Answers at once with the owned purchases. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(OWNED_PURCHASES));
    }

    /** No store answers, so the listener gets BILLING_UNAVAILABLE and no details. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.BILLING_UNAVAILABLE, null);
            }
        });
    }

    /** No store can sell, so the purchases listener gets BILLING_UNAVAILABLE. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
            }
        });
        return BillingResponse.BILLING_UNAVAILABLE;
    }
}
