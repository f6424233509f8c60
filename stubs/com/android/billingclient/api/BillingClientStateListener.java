// Stand-in for com.android.billingclient.api.BillingClientStateListener of the Play Billing
// Library 1.x: the connection callbacks BillingManager implements.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}
