// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of the Play Billing
// Library 1.x: the purchase result callback BillingManager implements.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
