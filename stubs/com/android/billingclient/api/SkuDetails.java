// Stand-in for com.android.billingclient.api.SkuDetails of the Play Billing Library 1.x: the
// product details ProVersionDialogFragment reads. Without a store none are ever made.
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;
    private final String mType;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;

    SkuDetails(String sku, String type, String title, String description, String price) {
        mSku = sku;
        mType = type;
        mTitle = title;
        mDescription = description;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }
}
