// Stand-in for Google Play Billing's QueryProductDetailsParams.Product builder, not the real
// library: productId and productType ("inapp" or "subs"); build() checks and copies them.
package com.android.billingclient.api;

public final class ProductParams {
    public String productId;
    public String productType;

    public ProductParams build() {
        if (productId == null) {
            throw new IllegalArgumentException("Product id must be provided.");
        }
        if (productType == null) {
            throw new IllegalArgumentException("Product type must be provided.");
        }
        ProductParams product = new ProductParams();
        product.productId = productId;
        product.productType = productType;
        return product;
    }

    @Override
    public String toString() {
        return productType + ":" + productId;
    }
}
