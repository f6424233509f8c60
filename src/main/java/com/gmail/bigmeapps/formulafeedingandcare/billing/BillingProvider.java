/*
 * Exposes a BillingManager to whatever code holds the implementing object.
 */
package com.gmail.bigmeapps.formulafeedingandcare.billing;

public interface BillingProvider {

    public BillingManager getBillingManager();
}
