// Stand-in for com.android.billingclient.api.BillingFlowParams of the Play Billing Library 1.x:
// what BillingManager.startPurchaseFlow builds for BillingClient.launchBillingFlow.
package com.android.billingclient.api;

/**
 * Unlike the library's class, this stub has no getters, so the SKU and type are never read back.
 */
public class BillingFlowParams {
    private String mSku;
    private String mType;

    private BillingFlowParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        private Builder() {}

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
