/*
 * Stand-in for Google Play Billing, which is neither served here nor reachable: which kind of
 * purchases to list; the stand-in has one-time products only.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Type ignored, unlike Play Billing.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
