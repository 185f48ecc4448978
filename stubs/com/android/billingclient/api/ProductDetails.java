/*
 * Stand-in for Google Play Billing, which is neither served here nor reachable: a product the
 * store offers.
 */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
