// Stand-in for Google Play Billing's BillingFlowParams.ProductDetailsParams (and its Builder), not
// the real library: c = the ProductDetails, d = the offer token.
package com.android.billingclient.api;

public final class ProductDetailsParams {
    public final ProductDetails productDetails;
    public final String offerToken;

    public ProductDetailsParams(Builder builder) {
        this.productDetails = (ProductDetails) builder.c;
        this.offerToken = (String) builder.d;
    }

    @Override
    public String toString() {
        return "ProductDetailsParams{" + productDetails + ", offerToken=" + offerToken + "}";
    }

    public static final class Builder {
        public Object c;
        public Object d;
    }
}
