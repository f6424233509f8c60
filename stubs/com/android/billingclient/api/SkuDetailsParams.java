// Stand-in for com.android.billingclient.api.SkuDetailsParams of the Play Billing Library 1.x:
// what BillingManager.querySkuDetailsAsync builds for BillingClient.querySkuDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

/**
 * Unlike the library's class, this stub has no getters, so the SKU list and type are never read
 * back.
 */
public class SkuDetailsParams {
    private List<String> mSkusList;
    private String mType;

    private SkuDetailsParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        private Builder() {}

        public Builder setSkusList(List<String> skusList) {
            mParams.mSkusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
