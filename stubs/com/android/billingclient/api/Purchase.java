// Stand-in for com.android.billingclient.api.Purchase of the Play Billing Library 1.x: an owned
// product (only its SKU is read) and the PurchasesResult of BillingClient.queryPurchases.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String mSku;

    /** Made only by tests, for BillingClient.OWNED_PURCHASES. */
    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchaseList;

        PurchasesResult(int responseCode, List<Purchase> purchaseList) {
            mResponseCode = responseCode;
            mPurchaseList = purchaseList;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }
    }
}
