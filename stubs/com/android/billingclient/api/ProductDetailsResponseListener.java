/*
 * Stand-in for Google Play Billing, which is neither served here nor reachable: the listener
 * given the products asked for.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
