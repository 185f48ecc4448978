/*
 * Stand-in for Google Play Billing, which is neither served here nor reachable: the listener
 * told when the connection to the store is made or lost.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
