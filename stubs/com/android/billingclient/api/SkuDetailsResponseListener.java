// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener of the Play Billing
// Library 1.x: the SKU details callback of BillingClient.querySkuDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
