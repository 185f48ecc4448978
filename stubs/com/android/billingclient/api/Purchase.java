/*
 * Stand-in for Google Play Billing, which is neither served here nor reachable: a purchase the
 * user owns. Only a test's call to BillingClient.recordPurchase makes one.
 */
package com.android.billingclient.api;

public final class Purchase {
    private final String productId;
    private final int purchaseState;
    private boolean acknowledged;

    Purchase(String productId, int purchaseState) {
        this.productId = productId;
        this.purchaseState = purchaseState;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void acknowledge() {
        acknowledged = true;
    }

    /**
     * Built from the product ID here, unlike Play's issued token.
     */
    public String getPurchaseToken() {
        return "token-" + productId;
    }
}
