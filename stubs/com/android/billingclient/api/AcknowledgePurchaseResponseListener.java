/*
 * Stand-in for Google Play Billing, which is neither served here nor reachable: the listener
 * told whether a purchase was acknowledged.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
