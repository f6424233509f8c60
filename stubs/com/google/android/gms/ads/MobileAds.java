// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK: MainActivity
// initialises ads for free users. There is no ad network here, so it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {}

    public static void initialize(Context context, String applicationCode) {
    }
}
