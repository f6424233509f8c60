// Stand-in for com.google.ads.consent.ConsentInformation of the Google consent SDK, with the
// members MainActivity and CustomGdprHelper call. There is no consent server here, so the place of
// the request is unknown. The status that is set is kept in the app's SharedPreferences, so it
// lasts across launches.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    private static final String PREFERENCES = "consent_information";
    private static final String CONSENT_STATUS = "consent_status";

    private final SharedPreferences mPreferences;

    private ConsentInformation(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** No server has told where the request comes from, so its place is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(mPreferences.getString(CONSENT_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        mPreferences.edit().putString(CONSENT_STATUS, consentStatus.name()).commit();
    }
}
