/*
 * Stand-in for Google Play Billing, which is neither served here nor reachable: the listener
 * given the purchases the user owns.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
