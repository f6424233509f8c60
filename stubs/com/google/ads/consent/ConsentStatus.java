// Stand-in for com.google.ads.consent.ConsentStatus of the Google consent SDK: the user's choice
// about ads, UNKNOWN until one is made.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
